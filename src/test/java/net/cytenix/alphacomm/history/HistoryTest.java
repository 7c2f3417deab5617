package net.cytenix.alphacomm.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import backend.BackendServer;
import backend.PaidOrders;
import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private MainActivity mActivity;
    private TabHost mTabs;

    /** Opens the app logged in as a new account (password "Geheim123"), as the login screen would. */
    public static MainActivity loggedIn() {
        BackendServer server = TestBackend.SERVER;
        Context app = RuntimeEnvironment.getApplication();
        Singletons.init(app);
        String email = "kunde" + System.nanoTime() + "@example.de";
        TestBackend.Result<RegistrationInfo> registered = new TestBackend.Result<>();
        Singletons.getRestApi().regist(Utils.getUid(app), email, "Geheim123", registered);
        registered.await();
        TestBackend.Result<LoginResult> login = new TestBackend.Result<>();
        Singletons.getRestApi().login(Utils.getUid(app), email, "Geheim123", false, login);
        login.await();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Before
    public void logIn() {
        mActivity = loggedIn();
        mTabs = mActivity.findViewById(android.R.id.tabhost);
    }

    /** Places an order through the stand-in's API as the shop would, paid when asked. */
    private static long order(int category, int product, boolean gift, boolean paid) {
        TestBackend.Result<ProviderDto[]> providers = new TestBackend.Result<>();
        Singletons.getRestApi().getProviders(providers);
        ProviderDto provider = providers.await().payload[0];
        Order order = new Order(provider.getCategories()[category].getProducts()[product], provider);
        order.setPhoneNumber("01701234567");
        order.setAsGift(gift);
        order.setPaymentMethod(new PaymentMethodDto(true, BigDecimal.ZERO, "paypal"));
        order.setPaymentMethodParams(new HashMap<>());
        TestBackend.Result<UrlDto> created = new TestBackend.Result<>();
        Singletons.getRestApi().createOrder(order, System.currentTimeMillis(), created);
        long id = Utils.getUrlParameterLong(created.await().payload.getUrl(), "orderId");
        if (paid) {
            PaidOrders.setPaid(TestBackend.SERVER, id);
        }
        return id;
    }

    private View open(String tab) {
        mTabs.setCurrentTabByTag(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
    }

    private Fragment top() {
        return ((TabRootFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).getTopFragment();
    }

    private static void assertRow(ListView list, int position, String title, String price, String status, boolean gift) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.order_id)).getText().toString());
        assertEquals(price, ((TextView) row.findViewById(R.id.product_price)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("PayPal", ((TextView) row.findViewById(R.id.payment_method_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);
        assertEquals(gift ? View.VISIBLE : View.GONE, row.findViewById(R.id.is_gift).getVisibility());
    }

    @Test
    public void listsTheOrdersTwentyAtATime() {
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View history = open("history");
        View tryAgain = history.findViewById(R.id.no_internet_container);
        TestBackend.waitFor(() -> tryAgain.getVisibility() == View.VISIBLE);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        tryAgain.findViewById(R.id.no_internet_try_again).performClick();
        TestBackend.waitFor(() -> history.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tryAgain.getVisibility());

        order(1, 0, true, true);
        for (int i = 0; i < 20; i++) {
            order(0, 0, false, false);
        }
        // Coming back to the tab starts again with the first page.
        for (int visit = 0; visit < 2; visit++) {
            open("shop");
            ListView list = open("history").findViewById(R.id.history);
            TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 1);
            assertEquals(1, list.getFooterViewsCount());
            assertRow(list, 0, "Guthaben 15\u00a0€", "15,00\u00a0€", "In Bearbeitung", false);
            list.findViewById(R.id.load_more).performClick();
            TestBackend.waitFor(() -> list.getFooterViewsCount() == 0);
            assertEquals(21, list.getAdapter().getCount());
            assertRow(list, 20, "Guthabencode 15 €", "15,50\u00a0€", "Bezahlt", true);
        }
    }

    @Test
    public void detailsSendTheReceiptAndOrderTheSameProductAgain() {
        long id = order(1, 0, false, true);
        ListView list = open("history").findViewById(R.id.history);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View details = top().getView();
        assertEquals(String.valueOf(id), ((TextView) details.findViewById(R.id.order_id)).getText().toString());

        details.findViewById(R.id.get_receipt).performClick();
        TestBackend.waitFor(() -> mActivity.getString(R.string.receipt_was_successfully_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestBackend.SERVER.getOutbox().stream().anyMatch(mail -> mail.contains("Ihr Beleg zur Bestellung " + id)));

        details.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof PaymentMethodsFragment);
        assertEquals("guthabencode-15", ((Order) top().getArguments().getSerializable("order")).getProduct().getName());
    }

    private static String orderJson(String product, String delivery, String status, String payment) {
        return "{'orderId':1,'status':'" + status + "','date':1700000000,'paymentMethod':{'id':'" + payment
                + "','name':'x'},'products':[{'type':'product','product':'" + product + "','title':'x','delivery':'"
                + delivery + "','price':" + product.replaceAll("\\D", "") + "00}]}";
    }

    @Test
    public void titlesComeFromTheCategoriesAndOnlyPaidOrdersNotBySepaOfferTheReceipt() {
        OrderDto[] orders = GsonFactory.create().fromJson("[" + orderJson("aufladen-20", "pin", "paid", "sepa-direct-debit")
                + "," + orderJson("auto-15", "direct", "paid", "creditcard")
                + "," + orderJson("aufladen-25", "pin", "pending", "paypal") + "]", OrderDto[].class);
        TestBackend.Result<ProviderDto[]> providers = new TestBackend.Result<>();
        Singletons.getRestApi().getProviders(providers);
        HistoryAdapter adapter = new HistoryAdapter(mActivity, new ArrayList<>(Arrays.asList(orders)), providers.await().payload);
        String[] titles = {"Guthaben 20\u00a0€", "Automatische Aufladung 15\u00a0€", "Guthaben 25\u00a0€"};
        // Receipt and "send again": SEPA offers no receipt, an auto top-up is not sent again, an
        // unpaid order has no receipt.
        int[][] actions = {{View.GONE, View.VISIBLE}, {View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}};
        open("history");
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) adapter.getView(i, null, null).findViewById(R.id.order_id)).getText().toString());
            mActivity.showFragment(HistoryItemFragment.newInstance(orders[i]));
            shadowOf(Looper.getMainLooper()).idle();
            View details = top().getView();
            assertEquals(titles[i], ((TextView) details.findViewById(R.id.product_title_text)).getText().toString());
            assertEquals(actions[i][0], details.findViewById(R.id.get_receipt).getVisibility());
            assertEquals(actions[i][1], details.findViewById(R.id.next).getVisibility());
        }
    }
}
