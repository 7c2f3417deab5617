/*
 * Robolectric tests of the order history tab, driven through AppDriver against TestBackend, with
 * each test starting from a freshly logged-in account. One test walks the tab from offline through
 * the empty state to paging. One opens an order's detail screen to mail the receipt and order the
 * product again. The last builds HistoryAdapter and HistoryItemFragment directly from orders
 * parsed by GsonFactory, to check titles and which detail buttons show. Asynchronous loads are
 * awaited with TestBackend.waitFor rather than assumed done after one idle pass.
 */
package net.cytenix.alphacomm.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Singletons;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Phone number passed to every AppDriver.placeOrder call in these tests.
     */
    private static final String NUMBER = "01701234567";

    private AppDriver app;

    /**
     * Runs before each test, so every test gets its own new account and a new AppDriver bound to
     * it.
     */
    @Before
    public void logIn() {
        AppDriver.logInNewAccount(false);
        app = new AppDriver();
    }

    /**
     * Selects the named tab and answers the view of that tab's root fragment as it is at the time
     * of the call.
     */
    private View open(String tab) {
        return app.tab(tab).root().getView();
    }

    /**
     * Builds the row at position from the list's adapter with no recycled view and checks its
     * texts. Every row checked here must show PayPal as payment method and a non-empty date, and
     * must show the gift marker only when gift is true.
     */
    private static void assertRow(ListView list, int position, String title, String price, String status, boolean gift) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, AppDriver.text(row, R.id.order_id));
        assertEquals(price, AppDriver.text(row, R.id.product_price));
        assertEquals(status, AppDriver.text(row, R.id.status));
        assertEquals("PayPal", AppDriver.text(row, R.id.payment_method_name));
        assertTrue(AppDriver.text(row, R.id.date).length() > 0);
        assertEquals(gift ? View.VISIBLE : View.GONE, row.findViewById(R.id.is_gift).getVisibility());
    }

    @Test
    public void listsTheOrdersTwentyAtATime() {
        // offline() cuts the connection and answers a Runnable that restores it, so the first
        // history load fails and shows the retry container.
        Runnable online = app.offline();
        View history = open("history");
        View tryAgain = history.findViewById(R.id.no_internet_container);
        TestBackend.waitFor(() -> tryAgain.getVisibility() == View.VISIBLE);

        // The connection is restored before try-again is clicked, so the retry succeeds; with no
        // orders placed yet, the tab shows its no-data view and hides the retry container.
        online.run();
        tryAgain.findViewById(R.id.no_internet_try_again).performClick();
        TestBackend.waitFor(() -> history.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tryAgain.getVisibility());

        // The first order, placed with both flags true, is the one later checked at position 20 as
        // a paid gift, which shows that rows run newest first. Twenty more orders make 21 in all,
        // one more than a page.
        AppDriver.placeOrder(1, NUMBER, true, true);
        for (int i = 0; i < 20; i++) {
            AppDriver.placeOrder(0, NUMBER, false, false);
        }
        // Coming back to the tab starts again with the first page, and so does clearing its back
        // stack, as a finished order does, with still one load-more footer.
        for (int visit = 0; visit < 2; visit++) {
            open("shop");
            ListView list = open("history").findViewById(R.id.history);
            // Waits for 20 + 1 because a ListView with a footer wraps its adapter in a
            // HeaderViewListAdapter, whose count includes the load-more footer.
            TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 1);
            ListAdapter first = list.getAdapter();
            // Clearing the back stack must reload the first page, which the test detects as a new
            // adapter instance replacing first.
            app.root().clearBackStack();
            TestBackend.waitFor(() -> list.getAdapter() != first);
            assertEquals(1, list.getFooterViewsCount());
            assertRow(list, 0, "Guthaben 15\u00a0€", "15,00\u00a0€", "In Bearbeitung", false);
            // Loading more fetches only the 21st order. With nothing left to load, the footer goes
            // and the count is exactly 21, now without a footer.
            list.findViewById(R.id.load_more).performClick();
            TestBackend.waitFor(() -> list.getFooterViewsCount() == 0);
            assertEquals(21, list.getAdapter().getCount());
            assertRow(list, 20, "Guthabencode 15 €", "15,50\u00a0€", "Bezahlt", true);
        }
    }

    @Test
    public void detailsSendTheReceiptAndOrderTheSameProductAgain() {
        // placeOrder answers the new order's id, which the detail screen must show as its order
        // id.
        long id = AppDriver.placeOrder(1, NUMBER, false, true);
        ListView list = open("history").findViewById(R.id.history);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        // Position 0 is the only order; idle lets the fragment transaction run before app.top() is
        // read.
        list.performItemClick(null, 0, 0);
        AppDriver.idle();
        View details = app.top().getView();
        assertEquals(String.valueOf(id), AppDriver.text(details, R.id.order_id));

        details.findViewById(R.id.get_receipt).performClick();
        // The receipt request is asynchronous, so the test waits for the success toast and then
        // looks in the server's outbox for a mail naming this order id.
        TestBackend.waitFor(() -> app.activity.getString(R.string.receipt_was_successfully_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestBackend.SERVER.getOutbox().stream().anyMatch(mail -> mail.contains("Ihr Beleg zur Bestellung " + id)));

        // The next button orders again: it opens PaymentMethodsFragment with an Order argument
        // whose product is the one bought before.
        details.findViewById(R.id.next).performClick();
        AppDriver.idle();
        assertTrue(app.top() instanceof PaymentMethodsFragment);
        assertEquals("guthabencode-15", ((Order) app.top().getArguments().getSerializable("order")).getProduct().getName());
    }

    /**
     * Gson's fromJson reads leniently, so the single-quoted JSON parses. The price is the product
     * name's digits with two zeros appended, so "aufladen-20" gives a price of 2000.
     */
    private static String orderJson(String product, String delivery, String status, String payment) {
        return "{'orderId':1,'status':'" + status + "','date':1700000000,'paymentMethod':{'id':'" + payment
                + "','name':'x'},'products':[{'type':'product','product':'" + product + "','title':'x','delivery':'"
                + delivery + "','price':" + product.replaceAll("\\D", "") + "00}]}";
    }

    @Test
    public void titlesComeFromTheCategoriesAndOnlyPaidOrdersNotBySepaOfferTheReceipt() {
        // A paid SEPA order, a paid auto top-up by credit card and a pending PayPal order, each
        // covering one rule for the detail buttons.
        OrderDto[] orders = GsonFactory.create().fromJson("[" + orderJson("aufladen-20", "pin", "paid", "sepa-direct-debit")
                + "," + orderJson("auto-15", "direct", "paid", "creditcard")
                + "," + orderJson("aufladen-25", "pin", "pending", "paypal") + "]", OrderDto[].class);
        // Fetches the providers into a TestBackend.Result and blocks on await, because
        // HistoryAdapter needs the providers to turn product ids into category titles.
        TestBackend.Result<ProviderDto[]> providers = new TestBackend.Result<>();
        Singletons.getRestApi().getProviders(providers);
        HistoryAdapter adapter = new HistoryAdapter(app.activity, new ArrayList<>(Arrays.asList(orders)), providers.await().payload);
        String[] titles = {"Guthaben 20\u00a0€", "Automatische Aufladung 15\u00a0€", "Guthaben 25\u00a0€"};
        // Receipt and "send again": SEPA offers no receipt, an auto top-up is not sent again, an
        // unpaid order has no receipt.
        int[][] actions = {{View.GONE, View.VISIBLE}, {View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}};
        open("history");
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], AppDriver.text(adapter.getView(i, null, null), R.id.order_id));
            // Shows each order's detail fragment on top, then compares its title and button
            // visibilities with entry i of titles and actions.
            app.activity.showFragment(HistoryItemFragment.newInstance(orders[i]));
            AppDriver.idle();
            View details = app.top().getView();
            assertEquals(titles[i], AppDriver.text(details, R.id.product_title_text));
            assertEquals(actions[i][0], details.findViewById(R.id.get_receipt).getVisibility());
            assertEquals(actions[i][1], details.findViewById(R.id.next).getVisibility());
        }

        // A friendly name without the placeholder stays whole; a price is put in as it reads.
        assertEquals("Guthaben", new CategoryDto(null, null, null, "Guthaben", null, null).getTitle("15 €"));
        // Example: "Top-up :price" with "$15" gives "Top-up $15"; the text is replaced verbatim,
        // without reformatting.
        assertEquals("Top-up $15", new CategoryDto(null, null, null, null, "Top-up :price", null).getTitle("$15"));
    }
}
