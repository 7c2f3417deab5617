/*
 * Walks the purchase flow through AppDriver against TestBackend.SERVER, from the shop screen
 * through number entry, payment method, method fields and order overview to the provider page and
 * the result screen. The helpers chain these steps. openShop waits for the shop's data, buy goes
 * from a product row to a chosen method, and pay submits the overview and returns the provider
 * URL, from which orderId reads the order the server created. PaidOrders.setPaid marks an order
 * paid before its provider page is completed. The Order in the top fragment's arguments shows what
 * each screen stored.
 */
package net.cytenix.alphacomm.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.PaidOrders;
import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.shop.input.InputNumberFragment;
import net.cytenix.alphacomm.shop.payment.ChooseCountryFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentContactSupportFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFailureFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentSuccessFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesValidator;

/**
 * Shop and purchase: from the shop screen through number, payment method and order overview to
 * the provider page and the order's result, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFlowTest {

    /** The number this class's top-ups go to. */
    private static final String NUMBER = "015123456789";

    /**
     * Set by openShop, so every test that uses it calls openShop first.
     */
    private AppDriver app;

    private String text(int id) {
        // Formatted prices use a no-break space before the euro sign; turning it into a plain
        // space lets expected strings such as "15,00 €" be written normally.
        return ((TextView) app.view(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static <T> T await(TestBackend.Result<T> result) {
        // Fails the test on any server error before handing back the payload, so callers only ever
        // see payloads of successful calls.
        assertNull(result.await().error);
        return result.payload;
    }

    private void openShop() {
        app = new AppDriver();
        // The shop is ready only when the category pager has an adapter and the banner list shows
        // at least one item; both load asynchronously.
        TestBackend.waitFor(() -> ((ViewPager) app.view(R.id.categories)).getAdapter() != null
                && ((RecyclerView) app.view(R.id.banners)).getChildCount() > 0);
    }

    /** The row of the product named so on its category page. */
    private View productRow(String name) {
        ViewPager pager = (ViewPager) app.view(R.id.categories);
        // Only pages the pager has already created as children are searched, so a product on a
        // page not yet created is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(android.R.id.list);
            // Pages without a list or an adapter are skipped, and the instanceof check skips items
            // that are not products.
            ListAdapter products = list == null ? null : list.getAdapter();
            for (int p = 0; products != null && p < products.getCount(); p++) {
                if (products.getItem(p) instanceof ProductDto && ((ProductDto) products.getItem(p)).getName().equals(name)) {
                    return products.getView(p, null, list);
                }
            }
        }
        // Reached when no page holds the name, failing the test with that name as its message.
        throw new AssertionError(name);
    }

    private void chooseMethod(String name) {
        ListView list = (ListView) app.view(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PaymentMethodDto) list.getAdapter().getItem(i)).getName().equals(name)) {
                // Passing the position as the id too, this fires the list's item click listener
                // just as a tap would.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name);
    }

    /** From the shop to the payment method; a top-up of a number gets the number first. */
    private void buy(String product, String method) {
        productRow(product).findViewById(R.id.card_view).performClick();
        // Only names starting with "aufladen" count as top-ups of a number; these need the number
        // and its confirmation before the payment methods.
        if (product.startsWith("aufladen")) {
            app.await(InputNumberFragment.class);
            app.type(R.id.input_phone_number, NUMBER);
            app.type(R.id.input_phone_number_confirmation, NUMBER);
            app.view(R.id.next).performClick();
        }
        app.await(PaymentMethodsFragment.class);
        chooseMethod(method);
    }

    private Order order() {
        // The Order travels in the top fragment's arguments under "order", so the copy held by
        // each screen can be checked.
        return (Order) app.top().getArguments().getSerializable("order");
    }

    private void submitOverview() {
        app.await(OrderDetailsFragment.class);
        ((CheckBox) app.view(R.id.terms_of_use)).setChecked(true);
        app.view(R.id.next).performClick();
    }

    /** Submits the overview; answers the provider page the web view opened. */
    private String pay() {
        submitOverview();
        app.await(PaymentFragment.class);
        return app.loadedUrl();
    }

    private static long orderId(String url) {
        // Takes the digits after "orderId=", e.g. ".../provider/pay?orderId=42" gives 42; with no
        // match replaceAll returns the whole URL and parseLong throws.
        return Long.parseLong(url.replaceAll(".*orderId=(\\d+).*", "$1"));
    }

    private static String dialogText() {
        // Fails unless the latest dialog is still showing, then returns its message with no-break
        // spaces made plain.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return AppDriver.message(ShadowDialog.getLatestDialog()).replace('\u00a0', ' ');
    }

    private static long amountOnTheStandIn(long orderId) {
        TestBackend.Result<OrderDto> order = new TestBackend.Result<>();
        Singletons.getRestApi().getOrderStatus(orderId, order);
        // Reads the order back from the server; its amount is in cents, as the 1350 expected for
        // 13,50 € shows.
        return await(order).getAmount().longValue();
    }

    @Test
    public void showsTheCategoriesBannersCustomAmountAndTheWayToTheVoucher() {
        openShop();
        // Two category pages and two banners, both loaded from the server.
        assertEquals(2, ((ViewPager) app.view(R.id.categories)).getAdapter().getCount());
        assertEquals("So einfach ist das!", text(R.id.initial_page_header));
        productRow("aufladen-25");
        productRow("guthabencode-30");

        RecyclerView banners = (RecyclerView) app.view(R.id.banners);
        assertEquals(2, banners.getAdapter().getItemCount());
        banners.getChildAt(0).performClick();
        app.await(WebViewFragment.class);
        // The first banner opens its promotion page under the server's base URL in the web view.
        assertEquals(TestBackend.SERVER.getBaseUrl() + "about/promotions/wunschbetrag", app.loadedUrl());
        app.root().popFragment();

        app.type(R.id.amount_text, "200");
        // 200 is out of range, so apply stays disabled, but pressing done on the keyboard still
        // submits and shows the range dialog.
        assertFalse(app.view(R.id.apply_amount_button).isEnabled());
        app.field(R.id.amount_text).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialogText(), dialogText().contains("zwischen 5 € und 100 €"));
        ShadowDialog.getLatestDialog().dismiss();

        app.view(R.id.redeem_code).performClick();
        app.await(InputCodeFragment.class);
    }

    @Test
    public void aCustomAmountMustLieInTheCategoryRange() {
        openShop();
        EditText amount = app.field(R.id.amount_text);
        View apply = app.view(R.id.apply_amount_button);
        // The bounds are inclusive: 4 and 101 are refused and 5 is allowed. "1x00" and "1000" are
        // accepted too, and the field ends up holding "100", so the field changes what is typed
        // before the range check.
        String[] typed = {"4", "101", "5", "1x00", "1000"};
        boolean[] allowed = {false, false, true, true, true};
        for (int i = 0; i < typed.length; i++) {
            amount.setText(typed[i]);
            assertEquals(typed[i], allowed[i], apply.isEnabled());
        }
        assertEquals("100", amount.getText().toString());
        amount.setText("");
        // An empty amount submitted with done shows the invalid-amount dialog instead of the range
        // dialog.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Bitte gib einen gültigen Betrag ein.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        amount.setText("5");
        apply.performClick();
        app.await(InputNumberFragment.class);
        // A custom amount becomes a top-up, so it goes on to number entry, with a title and a
        // price taken from the amount.
        assertEquals("Guthaben 5 € / 5,00 €", text(R.id.title) + " / " + text(R.id.product_price));
    }

    @Test
    public void aProductForANumberAsksForItTheOthersGoStraightToThePaymentMethods() {
        openShop();
        productRow("aufladen-15").findViewById(R.id.card_view).performClick();
        app.await(InputNumberFragment.class);
        // Two spellings of one number, local with a space and international with +49, count as
        // equal; next is enabled only once both fields are filled.
        app.type(R.id.input_phone_number, "01512 3456789");
        assertFalse(app.view(R.id.next).isEnabled());
        app.type(R.id.input_phone_number_confirmation, "+49 1512 3456789");
        assertTrue(app.view(R.id.next).isEnabled());
        app.view(R.id.next).performClick();
        app.await(PaymentMethodsFragment.class);
        ListAdapter methods = ((ListView) app.view(android.R.id.list)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < methods.getCount(); i++) {
            names.append(((PaymentMethodDto) methods.getItem(i)).getName()).append(' ');
        }
        // The methods come in the order the server sends; the trailing space comes from the loop's
        // separator.
        assertEquals("paypal creditcard ideal sofort ", names.toString());

        // Clearing the back stack returns to the shop, so another product row can be tapped.
        app.root().clearBackStack();
        // A code product needs no number, so it goes straight to the payment methods.
        productRow("guthabencode-15").findViewById(R.id.card_view).performClick();
        app.await(PaymentMethodsFragment.class);
    }

    @Test
    public void onlyGermanMobileNumbersAreValid() {
        // Valid numbers are normalised to the +49 form, whether they start with 0 or 0049; a
        // foreign, too short or non-numeric input gives null.
        assertEquals("+491719876543", ValuesValidator.validateMobilePhone("0171 9876543"));
        assertEquals("+491609876543", ValuesValidator.validateMobilePhone("0049 160 9876543"));
        for (String number : new String[]{"+43 664 9876543", "0171 987", "Telefon"}) {
            assertNull(number, ValuesValidator.validateMobilePhone(number));
        }
    }

    @Test
    public void payPalAndTheCardTakeTheStoredAccountOrAddOneOnTheProviderPage() throws IOException {
        AppDriver.logInNewAccount(false);
        openShop();
        for (String method : new String[]{"paypal", "creditcard"}) {
            // The overview's params hold the stored account under paypalId for PayPal and under
            // aliasId for the card.
            String key = method.equals("paypal") ? "paypalId" : "aliasId";
            buy("guthabencode-15", method);
            app.await(WebViewFragment.class);
            // With no account stored yet, choosing the method opens the provider page; completing
            // it adds the account and leads on to the overview.
            app.browseProviderPage();
            app.await(OrderDetailsFragment.class);
            String added = order().getPaymentMethodParams().get(key);
            assertTrue(method, added.matches("\\d+"));
            // Going back and choosing the same method again must reuse the account just added and
            // skip the provider page.
            app.root().popFragment();
            chooseMethod(method);
            app.await(OrderDetailsFragment.class);
            assertEquals(added, order().getPaymentMethodParams().get(key));
            app.root().clearBackStack();
        }
    }

    @Test
    public void iDealAsksForTheBankAndAddressFieldsAreChecked() {
        openShop();
        buy("guthabencode-15", "ideal");
        app.await(PaymentMethodFieldsFragment.class);
        // iDEAL offers five banks in a spinner and no name fields; submitting with the default
        // bank puts only the bank param into the order.
        assertEquals(5, ((Spinner) app.view(R.id.bank)).getAdapter().getCount());
        assertEquals(View.GONE, app.view(R.id.first_name).getVisibility());
        app.view(R.id.submit).performClick();
        app.await(OrderDetailsFragment.class);
        assertEquals("{bank=ABNANL2A}", order().getPaymentMethodParams().toString());

        app.root().clearBackStack();
        buy("guthabencode-15", "sofort");
        app.await(PaymentMethodFieldsFragment.class);
        // Sofort hides the bank spinner and asks for name and address instead.
        assertEquals(View.GONE, app.view(R.id.bank).getVisibility());
        int[] fields = {R.id.first_name, R.id.last_name, R.id.street, R.id.house_number, R.id.post_code, R.id.city};
        String[] values = {"Max", "Mustermann", "Musterstraße", "zwölf", "1011", "Berlin"};
        for (int i = 0; i < fields.length; i++) {
            app.type(fields[i], values[i]);
        }
        app.view(R.id.submit).performClick();
        // The house number "zwölf" is refused: the fields fragment stays on top and marks that
        // field with an error, while "12a" is accepted.
        assertTrue(app.top() instanceof PaymentMethodFieldsFragment);
        assertTrue(app.field(R.id.house_number).getError() != null);
        app.type(R.id.house_number, "12a");
        app.view(R.id.submit).performClick();
        app.await(OrderDetailsFragment.class);
        Map<String, String> params = order().getPaymentMethodParams();
        // The fields map to the params firstname, lastname, street, number, zipcode and city; the
        // four-digit post code 1011 passes.
        assertEquals("Max Mustermann Musterstraße 12a 1011 Berlin", String.join(" ", params.get("firstname"),
                params.get("lastname"), params.get("street"), params.get("number"), params.get("zipcode"), params.get("city")));
    }

    @Test
    public void theOverviewChecksTheDiscountCodeAndSubmitsOnlyAfterTheTerms() {
        openShop();
        buy("aufladen-15", "paypal");
        app.await(OrderDetailsFragment.class);
        assertEquals("Guthaben 15 € / PayPal / 15,00 €",
                text(R.id.product_title_text) + " / " + text(R.id.payment_method_name) + " / " + text(R.id.sum));
        // Next stays disabled until the terms box is checked.
        assertFalse(app.view(R.id.next).isEnabled());

        app.type(R.id.discount_code, "FALSCH");
        // The discount code is checked asynchronously while it is typed; an unknown code shows the
        // failed icon and leaves the sum unchanged.
        TestBackend.waitFor(() -> app.view(R.id.result_icon).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_failed, shadowOf(((ImageView) app.view(R.id.result_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("15,00 €", text(R.id.sum));
        app.type(R.id.discount_code, "WILLKOMMEN5");
        TestBackend.waitFor(() -> app.view(R.id.discount_label_container).getVisibility() == View.VISIBLE);
        // WILLKOMMEN5 takes 5,00 € off the 15,00 € product, leaving 10,00 €.
        assertEquals("-5,00 € / 10,00 €", text(R.id.discount_price) + " / " + text(R.id.sum));

        // Sending the order as a gift reveals the country chooser; the Locale with country AT is
        // picked and shown in the overview.
        app.view(R.id.send_gift_checkbox).performClick();
        app.view(R.id.country_container).performClick();
        app.await(ChooseCountryFragment.class);
        ListView countries = (ListView) app.view(android.R.id.list);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (((Locale) countries.getAdapter().getItem(i)).getCountry().equals("AT")) {
                countries.performItemClick(null, i, i);
            }
        }
        app.view(R.id.select).performClick();
        app.await(OrderDetailsFragment.class);
        assertTrue(text(R.id.country).contains(new Locale("", "AT").getDisplayCountry()));
        assertFalse(app.view(R.id.next).isEnabled());
        ((CheckBox) app.view(R.id.terms_of_use)).setChecked(true);
        assertTrue(app.view(R.id.next).isEnabled());
        app.view(R.id.next).performClick();
        app.await(PaymentFragment.class);
        // The chosen country is stored in the order, and the order the server created is marked as
        // a gift.
        assertEquals("AT", order().getCountryCode());
        TestBackend.Result<OrderDto> created = new TestBackend.Result<>();
        Singletons.getRestApi().getOrderStatus(orderId(app.loadedUrl()), created);
        assertTrue(await(created).isGift());
    }

    @Test
    public void serviceCostsAndTheDiscountCountInTheTotal() {
        openShop();
        View row = productRow("guthabencode-15");
        // Code products show a service fee on their row, top-ups do not.
        assertEquals(View.VISIBLE, row.findViewById(R.id.service_costs_price).getVisibility());
        assertEquals("Servicegebühr 0,50\u00a0€", AppDriver.text(row, R.id.service_costs_price));
        assertEquals(View.GONE, productRow("aufladen-15").findViewById(R.id.service_costs_price).getVisibility());
        buy("guthabencode-15", "paypal");
        app.await(OrderDetailsFragment.class);
        // The fee counts in the total: 15,00 + 0,50 = 15,50 €. SOMMER2 brings it down to 13,50 €,
        // and the server's amount agrees at 1350 cents.
        assertEquals("0,50 € / 15,50 €", text(R.id.service_costs_price) + " / " + text(R.id.sum));
        app.type(R.id.discount_code, "SOMMER2");
        TestBackend.waitFor(() -> app.view(R.id.discount_label_container).getVisibility() == View.VISIBLE);
        assertEquals("13,50 €", text(R.id.sum));
        assertEquals(1350, amountOnTheStandIn(orderId(pay())));
    }

    @Test
    public void anUnpaidOrderShowsTheFailureScreenWithAnotherMethodOrTheWayHome() throws IOException {
        openShop();
        buy("aufladen-15", "paypal");
        // The provider page is completed without the order being paid, which leads to the failure
        // screen.
        pay();
        app.browseProviderPage();
        app.await(PaymentFailureFragment.class);
        ((Spinner) app.view(R.id.payment_methods)).setSelection(3);
        app.view(R.id.try_again).performClick();
        app.await(PaymentMethodFieldsFragment.class);
        app.root().popFragment();
        app.await(PaymentFailureFragment.class);
        app.view(R.id.go_to_home).performClick();
        // Going home leaves no fragment on top.
        assertNull(app.top());
    }

    @Test
    public void aPaidOrderShowsItsCodeAndTheRatingDialogOnceALowRatingSendsFeedback() throws IOException {
        openShop();
        // getShownDialogs counts every dialog shown during the test, so a count still at 1 in
        // round 2 proves that the rating dialog is not shown again after feedback was sent.
        for (int round = 1; round <= 2; round++) {
            buy("guthabencode-15", "paypal");
            // setPaid must succeed before the provider page completes, so the return leads to the
            // success screen.
            assertTrue(PaidOrders.setPaid(TestBackend.SERVER, orderId(pay())));
            app.browseProviderPage();
            app.await(PaymentSuccessFragment.class);
            // The code delivered for a paid order has 16 digits.
            assertTrue(text(R.id.delivery_code).matches("\\d{16}"));
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
            if (round == 1) {
                ((ViewGroup) rating.findViewById(R.id.smiley_bar)).getChildAt(1).performClick();
                rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ((EditText) rating.findViewById(R.id.feedback_input)).setText("Mehr Zahlarten bitte");
                rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestBackend.waitFor(() -> !rating.isShowing());
                app.view(R.id.go_to_home).performClick();
            }
        }
    }

    @Test
    public void aPaidDirectTopUpShowsTheNumberAndAHighRatingLeadsToTheStore() throws IOException {
        openShop();
        buy("aufladen-25", "paypal");
        PaidOrders.setPaid(TestBackend.SERVER, orderId(pay()));
        app.browseProviderPage();
        app.await(PaymentSuccessFragment.class);
        assertEquals(View.VISIBLE, app.view(R.id.delivery_phone_number_container).getVisibility());
        assertEquals("+4915123456789", text(R.id.delivery_phone_number).replace(" ", ""));
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.smiley_bar)).getChildAt(3).performClick();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Ja, gerne", rating.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=net.cytenix.alphacomm.aufladen",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOrderStillPendingShowsTheWayToTheCustomerService() {
        openShop();
        buy("guthabencode-30", "paypal");
        // Arrives at the success link straight away, with the order not marked paid and no
        // provider page completed, so the support screen is shown.
        app.arriveAt("net.cytenix.alphacomm.aufladen://checkout/success?orderId=" + orderId(pay()));
        app.await(PaymentContactSupportFragment.class);
        app.view(R.id.contact_support).performClick();
        app.await(WebViewFragment.class);
    }

    @Test
    public void iDealLeavesForTheBrowserAndItsReturnLinkShowsTheOrdersResult() throws IOException {
        String session = AppDriver.logInNewAccount(false).getSession();
        openShop();
        buy("guthabencode-15", "ideal");
        app.await(PaymentMethodFieldsFragment.class);
        app.view(R.id.submit).performClick();
        submitOverview();
        // iDEAL leaves the app: the provider page is opened by starting an external activity, not
        // in the in-app web view.
        TestBackend.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        String page = shadowOf(app.activity).getNextStartedActivity().getDataString();
        assertTrue(page, page.startsWith(TestBackend.SERVER.getBaseUrl() + "provider/pay?orderId="));
        // Logging out first shows that following the return link brings back the session from
        // before.
        Singletons.getAuthManager().logout();

        // The return link arrives as a new VIEW intent to the running activity.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AppDriver.providerRedirect(page))));
        app.await(PaymentFailureFragment.class);
        assertEquals(session, Singletons.getAuthManager().getSession());
        // Once the order is paid, the same link leads to the success screen instead.
        assertTrue(PaidOrders.setPaid(TestBackend.SERVER, orderId(page)));
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AppDriver.providerRedirect(page))));
        app.await(PaymentSuccessFragment.class);
    }

    @Test
    public void aReturnLinkRestoresOnlyTheOrderSavedForIt() {
        openShop();
        Order order = new Order(new ProductDto("guthabencode-15", new BigDecimal(1500), "Guthabencode 15 €", "",
                BigDecimal.ZERO, ProductDto.PRODUCT_WITHOUT_MSISDN), null);
        // save returns the suffix that is appended to the return link: the order id, an underscore
        // and 13.
        String orderInfo = order.save(app.activity);
        assertEquals(order.getId() + "_13", orderInfo);
        String link = "net.cytenix.alphacomm.aufladen://checkout/success/Auth";
        // removeOrderInfoFromDeeplink strips that suffix again; a link without a suffix gives
        // null.
        assertEquals(link, Order.removeOrderInfoFromDeeplink(link + orderInfo));
        assertEquals(order.getId(), Order.restoreFromDeeplink(app.activity, app.activity, link + orderInfo).getId());
        // Restoring works only when both parts match what was saved: another id, or another number
        // after the underscore, gives null.
        assertNull(Order.restoreFromDeeplink(app.activity, app.activity, link + (order.getId() + 1) + "_13"));
        assertNull(Order.restoreFromDeeplink(app.activity, app.activity, link + order.getId() + "_12"));
        assertNull(Order.removeOrderInfoFromDeeplink(link));
    }
}
