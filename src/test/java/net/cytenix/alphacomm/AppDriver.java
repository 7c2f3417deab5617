package net.cytenix.alphacomm;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import backend.PaidOrders;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Drives MainActivity as a user would, for the tests: tabs, the shown screen's views, settings
 * rows and dialogs; and accounts and orders made through the app's API against the stand-in.
 */
public class AppDriver {

    /** The password of the accounts logInNewAccount makes. */
    public static final String PASSWORD = "Geheim123";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        this(null);
    }

    /** Starts MainActivity with the intent, if any. */
    public AppDriver(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    public static String newEmail() {
        return "kunde" + System.nanoTime() + "@example.de";
    }

    /** Registers a new account through the app's API, as the registration screen does; answers its email. */
    public static String register(String password) {
        Context app = RuntimeEnvironment.getApplication();
        Singletons.init(app);
        String email = newEmail();
        TestBackend.Result<RegistrationInfo> registered = new TestBackend.Result<>();
        Singletons.getRestApi().register(Utils.getUid(app), email, password, registered);
        assertNull(registered.await().error);
        return email;
    }

    /** Registers a new account (PASSWORD) and logs it in through the app's API, as the login screen does. */
    public static LoginResult logInNewAccount(boolean remainLoggedIn) {
        String email = register(PASSWORD);
        TestBackend.Result<LoginResult> login = new TestBackend.Result<>();
        Singletons.getRestApi().login(Utils.getUid(RuntimeEnvironment.getApplication()), email, PASSWORD,
                remainLoggedIn, login);
        assertNull(login.await().error);
        return login.payload;
    }

    /**
     * Places an order of the category's first product through the app's API, as the order
     * overview does, paid (by test code) when asked; answers its id.
     */
    public static long placeOrder(int category, String msisdn, boolean gift, boolean paid) {
        TestBackend.Result<ProviderDto[]> providers = new TestBackend.Result<>();
        Singletons.getRestApi().getProviders(providers);
        ProviderDto provider = providers.await().payload[0];
        Order order = new Order(provider.getCategories()[category].getProducts()[0], provider);
        order.setPhoneNumber(msisdn);
        order.setAsGift(gift);
        order.setPaymentMethod(new PaymentMethodDto(true, BigDecimal.ZERO, "paypal"));
        order.setPaymentMethodParams(new HashMap<String, String>());
        order.setCountryCode("DE");
        TestBackend.Result<UrlDto> created = new TestBackend.Result<>();
        Singletons.getRestApi().createOrder(order, System.currentTimeMillis() / 1000, created);
        long id = Utils.getUrlParameterLong(created.await().payload.getUrl(), "orderId");
        if (paid) {
            PaidOrders.setPaid(TestBackend.SERVER, id);
        }
        return id;
    }

    /** What the stand-in's provider page at that address redirects to once it is done. */
    public static String providerRedirect(String page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    /** What the shown screen's web view loaded last. */
    public String loadedUrl() {
        return shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
    }

    /** The shown screen's web view goes on to the link, as its page sends it there. */
    public void arriveAt(String link) {
        WebView webView = view(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);
    }

    /** The provider page in the shown web view is done: the web view follows its redirect. */
    public void browseProviderPage() throws IOException {
        arriveAt(providerRedirect(loadedUrl()));
    }

    public AppDriver tab(String tag) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
        return this;
    }

    /** The shown tab's screen. */
    public TabRootFragment root() {
        return (TabRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The screen shown over the tab's content, null when the content shows. */
    public Fragment top() {
        return root().getTopFragment();
    }

    /** Waits until that screen shows over the tab's content and has loaded. */
    public <T extends BaseFragment> T await(Class<T> screen) {
        TestBackend.waitFor(() -> screen.isInstance(top()) && !((BaseFragment) top()).isLoading());
        return screen.cast(top());
    }

    /** A view of the shown screen: the one over the tab's content, else the content. */
    public <T extends View> T view(int id) {
        return (top() != null ? top() : root()).requireView().findViewById(id);
    }

    public EditText field(int id) {
        return view(id);
    }

    public AppDriver type(int id, String text) {
        field(id).setText(text);
        return this;
    }

    /** Clicks and waits until the screen's request, if it started one, has answered. */
    public AppDriver click(int id) {
        BaseFragment screen = (BaseFragment) top();
        view(id).performClick();
        TestBackend.waitFor(() -> !screen.isLoading());
        return this;
    }

    public AppDriver logIn(String email, String password, boolean remainLoggedIn) {
        type(R.id.email, email).type(R.id.password, password);
        if (remainLoggedIn) {
            view(R.id.remain_logged_in_label).performClick();
        }
        return click(R.id.submit);
    }

    /** Settings' change password screen, filled in and submitted. */
    public AppDriver changePassword(String current, String changed, String confirmation) {
        settingsRow(SettingsItemEnum.CHANGE_PASSWORD);
        return type(R.id.password, current).type(R.id.new_password, changed)
                .type(R.id.new_password_confirm, confirmation).click(R.id.submit);
    }

    /** Taps the item's row of the shown Settings tab; its list leaves the auto top-up out. */
    public void settingsRow(SettingsItemEnum item) {
        ListView list = root().requireView().findViewById(android.R.id.list);
        list.getChildAt(item.ordinal() > SettingsItemEnum.AUTO_TOP_UP.ordinal() ? item.ordinal() - 1 : item.ordinal())
                .performClick();
        idle();
    }

    /** Takes the device off the network; running the answer puts it back on. */
    public Runnable offline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        shadow.setActiveNetworkInfo(null);
        return () -> shadow.setActiveNetworkInfo(network);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The dialog Dialogs showed last. */
    public static AlertDialog dialog() {
        return Dialogs.dialog.get();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String title(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
