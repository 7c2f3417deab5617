package net.cytenix.alphacomm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.history.HistoryTest;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;
import net.cytenix.alphacomm.utils.Singletons;

@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {

    private MainActivity mActivity;

    @Before
    public void logIn() {
        mActivity = HistoryTest.loggedIn();
    }

    private Fragment top() {
        return ((TabRootFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).getTopFragment();
    }

    /** Settings, then its payment settings row, loaded. */
    private ExpandableListView openPaymentSettings() {
        ((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        shadowOf(Looper.getMainLooper()).idle();
        ListView settings = ((TabRootFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent))
                .getView().findViewById(android.R.id.list);
        settings.getAdapter().getView(2, null, settings).performClick();
        TestBackend.waitFor(() -> top() instanceof PaymentSettingsFragment && !((BaseFragment) top()).isLoading());
        return top().getView().findViewById(android.R.id.list);
    }

    private static View row(ExpandableListView list, int group) {
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in's provider page: where it redirects once it has stored the account. */
    private static String providerRedirect(WebView webView) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    @Test
    public void addsACreditCardThroughTheProviderPage() throws IOException {
        ExpandableListView list = openPaymentSettings();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Kreditkarte hinzufügen", text(row(list, 0), R.id.subtitle));
        assertEquals("PayPal hinzufügen", text(row(list, 1), R.id.subtitle));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.remove).getVisibility());

        row(list, 0).performClick();
        TestBackend.waitFor(() -> top() instanceof WebViewFragment);
        WebView webView = top().getView().findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, providerRedirect(webView), null);
        TestBackend.waitFor(() -> top() instanceof PaymentSettingsFragment && !((BaseFragment) top()).isLoading());
        AlertDialog dialog = Dialogs.dialog.get();
        assertTrue(dialog.isShowing());
        assertEquals("Kreditkarte hinzugefügt", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));

        ExpandableListView stored = top().getView().findViewById(android.R.id.list);
        assertEquals("VISA ************1111", text(row(stored, 0), R.id.subtitle));
        assertEquals(View.VISIBLE, row(stored, 0).findViewById(R.id.remove).getVisibility());
        row(stored, 0).performClick();
        assertTrue(stored.isGroupExpanded(0));
        View card = stored.getExpandableListAdapter().getChildView(0, 0, true, null, stored);
        assertEquals("Max Mustermann", text(card, R.id.card_name));
        assertEquals("12/29", text(card, R.id.card_expiry));
    }

    /** Stores a PayPal account at the stand-in, as its provider page does. */
    private static void storePayPal() throws IOException {
        TestBackend.Result<UrlDto> page = new TestBackend.Result<>();
        Singletons.getRestApi().createPayPal("net.cytenix.alphacomm.aufladen://checkout/success", page);
        ((HttpURLConnection) new URL(page.await().payload.getUrl()).openConnection()).getResponseCode();
    }

    private static void click(int button) {
        Dialogs.dialog.get().getButton(button).performClick();
    }

    @Test
    public void deletesPayPalAfterTheIdentityIsConfirmed() throws IOException {
        storePayPal();
        ExpandableListView list = openPaymentSettings();
        assertEquals("max.mustermann@example.com", text(row(list, 1), R.id.subtitle));

        row(list, 1).findViewById(R.id.remove).performClick();
        assertEquals("PayPal löschen", text(Dialogs.dialog.get().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        click(AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> Dialogs.dialog.get().findViewById(R.id.password) != null);
        ((EditText) Dialogs.dialog.get().findViewById(R.id.password)).setText("Geheim123");
        click(AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> "PayPal hinzufügen".equals(text(row(list, 1), R.id.subtitle)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.remove).getVisibility());
        TestBackend.Result<PaymentListDto> stored = new TestBackend.Result<>();
        Singletons.getRestApi().getPaymentList(stored);
        assertEquals(0, stored.await().payload.getPaypal().length);

        row(list, 1).performClick();
        TestBackend.waitFor(() -> top() instanceof WebViewFragment);
    }

    @Test
    public void aFailedLoadOffersTryAgainAndACancelledPasswordKeepsTheAccount() throws IOException {
        storePayPal();
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ExpandableListView list = openPaymentSettings();
        View tryAgain = top().getView().findViewById(R.id.no_internet_container);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        tryAgain.findViewById(R.id.no_internet_try_again).performClick();
        TestBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(View.GONE, tryAgain.getVisibility());

        row(list, 1).findViewById(R.id.remove).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> Dialogs.dialog.get().findViewById(R.id.password) != null);
        click(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.err_511_identity_must_be_confirmed), ShadowToast.getTextOfLatestToast());
        assertEquals("max.mustermann@example.com", text(row(list, 1), R.id.subtitle));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.remove).getVisibility());
        TestBackend.Result<PaymentListDto> stored = new TestBackend.Result<>();
        Singletons.getRestApi().getPaymentList(stored);
        assertEquals(1, stored.await().payload.getPaypal().length);
    }
}
