package net.cytenix.alphacomm.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.PaidOrders;
import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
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
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;

/**
 * Shop and purchase: from the shop screen through number, payment method and order overview to
 * the provider page and the order's result, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFlowTest {

    private static final BackendServer SERVER = TestBackend.SERVER;

    private MainActivity mActivity;

    private TabRootFragment shop() {
        return (TabRootFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private Fragment top() {
        return shop().getTopFragment();
    }

    private View view(int id) {
        return (top() != null ? top() : shop()).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString().replace('\u00a0', ' ');
    }

    private void await(Class<? extends BaseFragment> type) {
        TestBackend.waitFor(() -> type.isInstance(top()) && !((BaseFragment) top()).isLoading());
    }

    private static <T> T await(TestBackend.Result<T> result) {
        assertNull(result.await().error);
        return result.payload;
    }

    private ActivityController<MainActivity> openShop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        TestBackend.waitFor(() -> ((ViewPager) view(R.id.categories)).getAdapter() != null
                && ((RecyclerView) view(R.id.banners)).getChildCount() > 0);
        return controller;
    }

    /** A new account, logged in before the app starts; answers its session. */
    private static String login() {
        Application app = RuntimeEnvironment.getApplication();
        Singletons.init(app);
        String email = "shop" + System.nanoTime() + "@example.de";
        TestBackend.Result<RegistrationInfo> registered = new TestBackend.Result<>();
        Singletons.getRestApi().regist(Utils.getUid(app), email, "Geheim123", registered);
        await(registered);
        TestBackend.Result<LoginResult> login = new TestBackend.Result<>();
        Singletons.getRestApi().login(Utils.getUid(app), email, "Geheim123", false, login);
        return await(login).getSession();
    }

    /** The row of the product named so on its category page. */
    private View productRow(String name) {
        ViewPager pager = (ViewPager) view(R.id.categories);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(android.R.id.list);
            ListAdapter products = list == null ? null : list.getAdapter();
            for (int p = 0; products != null && p < products.getCount(); p++) {
                if (products.getItem(p) instanceof ProductDto && ((ProductDto) products.getItem(p)).getName().equals(name)) {
                    return products.getView(p, null, list);
                }
            }
        }
        throw new AssertionError(name);
    }

    private void chooseMethod(String name) {
        ListView list = (ListView) view(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PaymentMethodDto) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name);
    }

    /** From the shop to the payment method; a top-up of a number gets the number first. */
    private void buy(String product, String method) {
        productRow(product).findViewById(R.id.card_view).performClick();
        if (product.startsWith("aufladen")) {
            await(InputNumberFragment.class);
            ((EditText) view(R.id.input_phone_number)).setText("015123456789");
            ((EditText) view(R.id.input_phone_number_confirmation)).setText("015123456789");
            view(R.id.next).performClick();
        }
        await(PaymentMethodsFragment.class);
        chooseMethod(method);
    }

    private Order order() {
        return (Order) top().getArguments().getSerializable("order");
    }

    private void submitOverview() {
        await(OrderDetailsFragment.class);
        ((CheckBox) view(R.id.terms_of_use)).setChecked(true);
        view(R.id.next).performClick();
    }

    /** Submits the overview; answers the provider page the web view opened. */
    private String pay() {
        submitOverview();
        await(PaymentFragment.class);
        return shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
    }

    private static long orderId(String url) {
        return Long.parseLong(url.replaceAll(".*orderId=(\\d+).*", "$1"));
    }

    /** Where the provider page at that address sends the browser. */
    private static String redirect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    /** The web view's page goes on to the link, as the provider page sends it there. */
    private void arriveAt(String link) {
        WebView webView = (WebView) view(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
    }

    private void browseProviderPage() throws IOException {
        arriveAt(redirect(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl()));
    }

    private static String dialogText() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().replace('\u00a0', ' ');
    }

    private static long amountOnTheStandIn(long orderId) {
        TestBackend.Result<OrderDto> order = new TestBackend.Result<>();
        Singletons.getRestApi().getOrderStatus(orderId, order);
        return await(order).getAmount().longValue();
    }

    @Test
    public void showsTheCategoriesBannersCustomAmountAndTheWayToTheVoucher() {
        openShop();
        assertEquals(2, ((ViewPager) view(R.id.categories)).getAdapter().getCount());
        assertEquals("So einfach ist das!", text(R.id.initial_page_header));
        productRow("aufladen-25");
        productRow("guthabencode-30");

        RecyclerView banners = (RecyclerView) view(R.id.banners);
        assertEquals(2, banners.getAdapter().getItemCount());
        banners.getChildAt(0).performClick();
        await(WebViewFragment.class);
        assertEquals(SERVER.getBaseUrl() + "about/promotions/wunschbetrag",
                shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        shop().popFragment();

        ((EditText) view(R.id.amount_text)).setText("200");
        assertFalse(view(R.id.apply_amount_button).isEnabled());
        ((EditText) view(R.id.amount_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(dialogText(), dialogText().contains("zwischen 5 € und 100 €"));
        ShadowDialog.getLatestDialog().dismiss();

        view(R.id.redeem_code).performClick();
        await(InputCodeFragment.class);
    }

    @Test
    public void aCustomAmountMustLieInTheCategoryRange() {
        openShop();
        EditText amount = (EditText) view(R.id.amount_text);
        View apply = view(R.id.apply_amount_button);
        String[] typed = {"4", "101", "5", "1x00", "1000"};
        boolean[] allowed = {false, false, true, true, true};
        for (int i = 0; i < typed.length; i++) {
            amount.setText(typed[i]);
            assertEquals(typed[i], allowed[i], apply.isEnabled());
        }
        assertEquals("100", amount.getText().toString());
        amount.setText("");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Bitte gib einen gültigen Betrag ein.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        amount.setText("5");
        apply.performClick();
        await(InputNumberFragment.class);
        assertEquals("Guthaben 5 € / 5,00 €", text(R.id.title) + " / " + text(R.id.product_price));
    }

    @Test
    public void aProductForANumberAsksForItTheOthersGoStraightToThePaymentMethods() {
        openShop();
        productRow("aufladen-15").findViewById(R.id.card_view).performClick();
        await(InputNumberFragment.class);
        ((EditText) view(R.id.input_phone_number)).setText("0170 1234567");
        assertFalse(view(R.id.next).isEnabled());
        ((EditText) view(R.id.input_phone_number_confirmation)).setText("+49 170 1234567");
        assertTrue(view(R.id.next).isEnabled());
        view(R.id.next).performClick();
        await(PaymentMethodsFragment.class);
        ListAdapter methods = ((ListView) view(android.R.id.list)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < methods.getCount(); i++) {
            names.append(((PaymentMethodDto) methods.getItem(i)).getName()).append(' ');
        }
        assertEquals("paypal creditcard ideal sofort ", names.toString());

        shop().clearBackStack();
        productRow("guthabencode-15").findViewById(R.id.card_view).performClick();
        await(PaymentMethodsFragment.class);
    }

    @Test
    public void onlyGermanMobileNumbersAreValid() {
        assertEquals("+491701234567", ValuesValidator.validateMobilePhone("0170 1234567"));
        assertEquals("+491761234567", ValuesValidator.validateMobilePhone("0049 176 1234567"));
        for (String number : new String[]{"+43 664 1234567", "0170 123", "Telefon"}) {
            assertNull(number, ValuesValidator.validateMobilePhone(number));
        }
    }

    @Test
    public void payPalAndTheCardTakeTheStoredAccountOrAddOneOnTheProviderPage() throws IOException {
        login();
        openShop();
        for (String method : new String[]{"paypal", "creditcard"}) {
            String key = method.equals("paypal") ? "paypalId" : "aliasId";
            buy("guthabencode-15", method);
            await(WebViewFragment.class);
            browseProviderPage();
            await(OrderDetailsFragment.class);
            String added = order().getPaymentMethodParams().get(key);
            assertTrue(method, added.matches("\\d+"));
            shop().popFragment();
            chooseMethod(method);
            await(OrderDetailsFragment.class);
            assertEquals(added, order().getPaymentMethodParams().get(key));
            shop().clearBackStack();
        }
    }

    @Test
    public void iDealAsksForTheBankAndAddressFieldsAreChecked() {
        openShop();
        buy("guthabencode-15", "ideal");
        await(PaymentMethodFieldsFragment.class);
        assertEquals(5, ((Spinner) view(R.id.bank)).getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.first_name).getVisibility());
        view(R.id.submit).performClick();
        await(OrderDetailsFragment.class);
        assertEquals("{bank=ABNANL2A}", order().getPaymentMethodParams().toString());

        shop().clearBackStack();
        buy("guthabencode-15", "sofort");
        await(PaymentMethodFieldsFragment.class);
        assertEquals(View.GONE, view(R.id.bank).getVisibility());
        int[] fields = {R.id.first_name, R.id.last_name, R.id.street, R.id.house_number, R.id.post_code, R.id.city};
        String[] values = {"Max", "Mustermann", "Musterstraße", "zwölf", "1011", "Berlin"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view(fields[i])).setText(values[i]);
        }
        view(R.id.submit).performClick();
        assertTrue(top() instanceof PaymentMethodFieldsFragment);
        assertTrue(((EditText) view(R.id.house_number)).getError() != null);
        ((EditText) view(R.id.house_number)).setText("12a");
        view(R.id.submit).performClick();
        await(OrderDetailsFragment.class);
        Map<String, String> params = order().getPaymentMethodParams();
        assertEquals("Max Mustermann Musterstraße 12a 1011 Berlin", String.join(" ", params.get("firstname"),
                params.get("lastname"), params.get("street"), params.get("number"), params.get("zipcode"), params.get("city")));
    }

    @Test
    public void theOverviewChecksTheDiscountCodeAndSubmitsOnlyAfterTheTerms() {
        openShop();
        buy("aufladen-15", "paypal");
        await(OrderDetailsFragment.class);
        assertEquals("Guthaben 15 € / PayPal / 15,00 €",
                text(R.id.product_title_text) + " / " + text(R.id.payment_method_name) + " / " + text(R.id.sum));
        assertFalse(view(R.id.next).isEnabled());

        ((EditText) view(R.id.discount_code)).setText("FALSCH");
        TestBackend.waitFor(() -> view(R.id.result_icon).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_failed, shadowOf(((ImageView) view(R.id.result_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("15,00 €", text(R.id.sum));
        ((EditText) view(R.id.discount_code)).setText("WILLKOMMEN5");
        TestBackend.waitFor(() -> view(R.id.discount_label_container).getVisibility() == View.VISIBLE);
        assertEquals("-5,00 € / 10,00 €", text(R.id.discount_price) + " / " + text(R.id.sum));

        view(R.id.send_gift_checkbox).performClick();
        view(R.id.country_container).performClick();
        await(ChooseCountryFragment.class);
        ListView countries = (ListView) view(android.R.id.list);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (((Locale) countries.getAdapter().getItem(i)).getCountry().equals("AT")) {
                countries.performItemClick(null, i, i);
            }
        }
        view(R.id.select).performClick();
        await(OrderDetailsFragment.class);
        assertTrue(text(R.id.country).contains(new Locale("", "AT").getDisplayCountry()));
        assertFalse(view(R.id.next).isEnabled());
        ((CheckBox) view(R.id.terms_of_use)).setChecked(true);
        assertTrue(view(R.id.next).isEnabled());
        view(R.id.next).performClick();
        await(PaymentFragment.class);
        assertEquals("AT", order().getCountryCode());
        TestBackend.Result<OrderDto> created = new TestBackend.Result<>();
        Singletons.getRestApi().getOrderStatus(orderId(shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl()), created);
        assertTrue(await(created).isGift());
    }

    @Test
    public void serviceCostsAndTheDiscountCountInTheTotal() {
        openShop();
        buy("guthabencode-15", "paypal");
        await(OrderDetailsFragment.class);
        assertEquals("0,50 € / 15,50 €", text(R.id.service_costs_price) + " / " + text(R.id.sum));
        ((EditText) view(R.id.discount_code)).setText("SOMMER2");
        TestBackend.waitFor(() -> view(R.id.discount_label_container).getVisibility() == View.VISIBLE);
        assertEquals("13,50 €", text(R.id.sum));
        assertEquals(1350, amountOnTheStandIn(orderId(pay())));
    }

    @Test
    public void anUnpaidOrderShowsTheFailureScreenWithAnotherMethodOrTheWayHome() throws IOException {
        openShop();
        buy("aufladen-15", "paypal");
        pay();
        browseProviderPage();
        await(PaymentFailureFragment.class);
        ((Spinner) view(R.id.payment_methods)).setSelection(3);
        view(R.id.try_again).performClick();
        await(PaymentMethodFieldsFragment.class);
        shop().popFragment();
        await(PaymentFailureFragment.class);
        view(R.id.go_to_home).performClick();
        assertNull(top());
    }

    @Test
    public void aPaidOrderShowsItsCodeAndTheRatingDialogOnceALowRatingSendsFeedback() throws IOException {
        openShop();
        for (int round = 1; round <= 2; round++) {
            buy("guthabencode-15", "paypal");
            assertTrue(PaidOrders.setPaid(SERVER, orderId(pay())));
            browseProviderPage();
            await(PaymentSuccessFragment.class);
            assertTrue(text(R.id.delivery_code).matches("\\d{16}"));
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
            if (round == 1) {
                ((ViewGroup) rating.findViewById(R.id.smiley_bar)).getChildAt(1).performClick();
                rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ((EditText) rating.findViewById(R.id.feedback_input)).setText("Mehr Zahlarten bitte");
                rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestBackend.waitFor(() -> !rating.isShowing());
                view(R.id.go_to_home).performClick();
            }
        }
    }

    @Test
    public void aPaidDirectTopUpShowsTheNumberAndAHighRatingLeadsToTheStore() throws IOException {
        openShop();
        buy("aufladen-25", "paypal");
        PaidOrders.setPaid(SERVER, orderId(pay()));
        browseProviderPage();
        await(PaymentSuccessFragment.class);
        assertEquals(View.VISIBLE, view(R.id.delivery_phone_number_container).getVisibility());
        assertEquals("+4915123456789", text(R.id.delivery_phone_number).replace(" ", ""));
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.smiley_bar)).getChildAt(3).performClick();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Ja, gerne", rating.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=net.cytenix.alphacomm.aufladen",
                shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOrderStillPendingShowsTheWayToTheCustomerService() {
        openShop();
        buy("guthabencode-30", "paypal");
        arriveAt("net.cytenix.alphacomm.aufladen://checkout/success?orderId=" + orderId(pay()));
        await(PaymentContactSupportFragment.class);
        view(R.id.contact_support).performClick();
        await(WebViewFragment.class);
    }

    @Test
    public void iDealLeavesForTheBrowserAndItsReturnLinkShowsTheOrdersResult() throws IOException {
        String session = login();
        ActivityController<MainActivity> controller = openShop();
        buy("guthabencode-15", "ideal");
        await(PaymentMethodFieldsFragment.class);
        view(R.id.submit).performClick();
        submitOverview();
        TestBackend.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        String page = shadowOf(mActivity).getNextStartedActivity().getDataString();
        assertTrue(page, page.startsWith(SERVER.getBaseUrl() + "provider/pay?orderId="));
        Singletons.getAuthManager().logout();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(page))));
        await(PaymentFailureFragment.class);
        assertEquals(session, Singletons.getAuthManager().getSession());
        assertTrue(PaidOrders.setPaid(SERVER, orderId(page)));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(page))));
        await(PaymentSuccessFragment.class);
    }

    @Test
    public void aReturnLinkRestoresOnlyTheOrderSavedForIt() {
        openShop();
        Order order = new Order(new ProductDto("guthabencode-15", new BigDecimal(1500), "Guthabencode 15 €", "",
                BigDecimal.ZERO, ProductDto.PRODUCT_WITHOUT_MSISDN), null);
        String orderInfo = order.save(mActivity);
        assertEquals(order.getId() + "_13", orderInfo);
        String link = "net.cytenix.alphacomm.aufladen://checkout/success/Auth";
        assertEquals(link, Order.removeOrderInfoFromDeeplink(link + orderInfo));
        assertEquals(order.getId(), Order.restoreFromDeeplink(mActivity, mActivity, link + orderInfo).getId());
        assertNull(Order.restoreFromDeeplink(mActivity, mActivity, link + (order.getId() + 1) + "_13"));
        assertNull(Order.restoreFromDeeplink(mActivity, mActivity, link + order.getId() + "_12"));
        assertNull(Order.removeOrderInfoFromDeeplink(link));
    }
}
