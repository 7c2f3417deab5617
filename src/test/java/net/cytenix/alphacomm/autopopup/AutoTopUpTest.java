package net.cytenix.alphacomm.autopopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;
import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.AutopopupEventsDto;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.network.dto.CalendarDto;
import net.cytenix.alphacomm.network.dto.CalendarOptionsDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * The auto top-up screens, reached through their deep link by a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTopUpTest {

    private static final String NUMBER = "+491761234567";
    private static final Intent DEEP_LINK = new Intent(Intent.ACTION_VIEW,
            Uri.parse("net.cytenix.alphacomm.aufladen://autotopup"));

    private ActivityController<MainActivity> mController;

    @Test
    public void createsAnAutoTopUpPaidWithACardAddedOnTheProviderPage() throws IOException {
        login();
        open();
        View list = await(AutoTopUpListFragment.class).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_view).getVisibility());
        list.findViewById(R.id.add).performClick();
        View create = await(AutoTopUpFragment.class).getView();
        enterNumberAndFirstProduct(create);
        create.findViewById(R.id.once_the_credit_less_than_label).performClick();
        create.findViewById(R.id.submit).performClick();

        // "Kreditkarte" is the first method; the account has no card, so the provider page opens.
        ListView methods = await(AutoTopUpPaymentChooserFragment.class).getView().findViewById(android.R.id.list);
        shadowOf(methods).performItemClick(0);
        WebView webView = await(WebViewFragment.class).getView().findViewById(R.id.webview);
        String redirect = providerRedirect(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);

        View details = await(AutoTopUpDetailsFragment.class).getView();
        assertTrue(text(details, R.id.amount_text).startsWith("Wir laden 15"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.once_the_credit_less_than_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.remove).getVisibility());
        details.findViewById(R.id.submit).performClick();

        View row = awaitRow();
        assertEquals("+49 176 1234567", text(row, R.id.phone_number));
        assertEquals("Dein Guthaben: 0,00\u00a0€", text(row, R.id.balance));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void editsTheEventsWithNumberAndAmountLockedThenRemovesTheAutoTopUp() throws IOException {
        login();
        createThroughApi();
        open();
        shadowOf((ListView) awaitRow().getParent()).performItemClick(0);
        await(AutoTopUpDetailsFragment.class).getView().findViewById(R.id.submit).performClick();
        View edit = await(AutoTopUpFragment.class).getView();
        assertFalse(edit.findViewById(R.id.input_phone_number).isEnabled());
        assertFalse(edit.findViewById(R.id.amount_text).isEnabled());
        assertEquals("25", text(edit, R.id.amount_text));
        assertTrue(((CheckBox) edit.findViewById(R.id.once_the_credit_less_than)).isChecked());
        edit.findViewById(R.id.once_the_credit_less_than_label).performClick();
        edit.findViewById(R.id.day_of_month_label_part_1).performClick();
        ((Spinner) edit.findViewById(R.id.day_of_month_spinner)).setSelection(14);
        edit.findViewById(R.id.submit).performClick();
        TestBackend.waitFor(() -> top() == null);
        assertEquals(string(R.string.auto_top_up_item_updated), ShadowToast.getTextOfLatestToast());
        AutoTopUpDto stored = storedAutoTopUp().payload;
        assertEquals(2500, stored.getAmount().intValue());
        assertFalse(stored.getEvents().isLowBalance());
        assertTrue(stored.getEvents().getCalendar().getOptions().isEnabled());
        assertEquals(15, stored.getEvents().getCalendar().getOptions().getDom());

        mController.newIntent(new Intent(DEEP_LINK));
        shadowOf((ListView) awaitRow().getParent()).performItemClick(0);
        View details = await(AutoTopUpDetailsFragment.class).getView();
        assertEquals("jeden Monat am 15. Tag", text(details, R.id.day_of_month));
        assertEquals(View.GONE, details.findViewById(R.id.once_the_credit_less_than_container).getVisibility());
        details.findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View list = await(AutoTopUpListFragment.class).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_view).getVisibility());
        assertEquals(string(R.string.autotopup_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(804, storedAutoTopUp().error.getCode());
    }

    @Test
    public void submitNeedsAtLeastOneEvent() {
        login();
        open();
        await(AutoTopUpListFragment.class).getView().findViewById(R.id.add).performClick();
        View create = await(AutoTopUpFragment.class).getView();
        enterNumberAndFirstProduct(create);
        View submit = create.findViewById(R.id.submit);
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(string(R.string.select_event_for_charging), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof AutoTopUpFragment);
        for (int label : new int[]{R.id.once_the_credit_less_than_label, R.id.when_plan_is_due_label,
                R.id.day_of_month_label_part_2}) {
            create.findViewById(label).performClick();
            assertTrue(submit.isEnabled());
            create.findViewById(label).performClick();
            assertFalse(submit.isEnabled());
        }
    }

    @Test
    public void onlyAnItemWhoseDetailsLoadedOpensAndAFailedOneOffersAnUpdate() throws IOException {
        login();
        createThroughApi();
        open();
        View row = awaitRow();
        assertEquals(View.VISIBLE, row.findViewById(R.id.update).getVisibility());

        // Removed elsewhere: the update fails, the item is no longer loaded and a tap does nothing.
        TestBackend.Result<WrappedResultDto<Boolean>> deleted = new TestBackend.Result<>();
        Singletons.getRestApi().deleteAutoTopUp(NUMBER, deleted);
        deleted.await();
        row.findViewById(R.id.update).performClick();
        row = awaitRow();
        assertEquals(string(R.string.failed_to_load_balance), text(row, R.id.balance));
        assertEquals(View.VISIBLE, row.findViewById(R.id.update).getVisibility());
        shadowOf((ListView) row.getParent()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof AutoTopUpListFragment);

        createThroughApi();
        row.findViewById(R.id.update).performClick();
        row = awaitRow();
        assertEquals("Dein Guthaben: 0,00\u00a0€", text(row, R.id.balance));
        shadowOf((ListView) row.getParent()).performItemClick(0);
        await(AutoTopUpDetailsFragment.class);
    }

    //--------------------------------------------------------------------------------------------

    /** Registers a new account and logs in as LoginFragment does, keeping the session. */
    private void login() {
        BackendServer server = TestBackend.SERVER;
        Singletons.init(RuntimeEnvironment.getApplication());
        String uid = Utils.getUid(RuntimeEnvironment.getApplication());
        String email = "autotopup" + System.nanoTime() + "@example.de";
        TestBackend.Result<RegistrationInfo> registered = new TestBackend.Result<>();
        Singletons.getRestApi().regist(uid, email, "Geheim123", registered);
        assertNull(registered.await().error);
        TestBackend.Result<LoginResult> loggedIn = new TestBackend.Result<>();
        Singletons.getRestApi().login(uid, email, "Geheim123", true, loggedIn);
        assertNull(loggedIn.await().error);
    }

    private void open() {
        mController = Robolectric.buildActivity(MainActivity.class, new Intent(DEEP_LINK)).setup();
    }

    /** A 25 € auto top-up on low balance, paid with a card stored through the provider page. */
    private void createThroughApi() throws IOException {
        TestBackend.Result<UrlDto> page = new TestBackend.Result<>();
        Singletons.getRestApi().createCreditCard("net.cytenix.alphacomm.aufladen://checkout/success", page);
        Uri redirect = Uri.parse(providerRedirect(page.await().payload.getUrl()));
        AutoTopUp autoTopUp = new AutoTopUp(NUMBER, new BigDecimal(2500),
                new AutopopupEventsDto(true, false, new CalendarDto(new CalendarOptionsDto(false, 1))));
        autoTopUp.setPayment("creditcard");
        autoTopUp.setOptions(new AutopopupOptionsDto(Long.parseLong(redirect.getQueryParameter("aliasId"))));
        TestBackend.Result<WrappedResultDto<Boolean>> created = new TestBackend.Result<>();
        Singletons.getRestApi().createAutoPopUp(autoTopUp, created);
        assertNull(created.await().error);
    }

    private TestBackend.Result<AutoTopUpDto> storedAutoTopUp() {
        TestBackend.Result<AutoTopUpDto> stored = new TestBackend.Result<>();
        Singletons.getRestApi().getAutoPopUp(NUMBER, stored);
        return stored.await();
    }

    /** What the provider page redirects to once it has stored the account. */
    private static String providerRedirect(String page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    private static void enterNumberAndFirstProduct(View create) {
        ((EditText) create.findViewById(R.id.input_phone_number)).setText("01761234567");
        ((EditText) create.findViewById(R.id.input_phone_number_confirmation)).setText("01761234567");
        ((ViewGroup) create.findViewById(R.id.products)).getChildAt(0).performClick();
    }

    private Fragment top() {
        return ((TabRootFragment) mController.get().getSupportFragmentManager()
                .findFragmentById(R.id.realtabcontent)).getTopFragment();
    }

    private <T extends BaseFragment> T await(Class<T> screen) {
        TestBackend.waitFor(() -> screen.isInstance(top()) && !((BaseFragment) top()).isLoading());
        return screen.cast(top());
    }

    /** The list's first row once its details request has answered. */
    private View awaitRow() {
        TestBackend.waitFor(() -> top() instanceof AutoTopUpListFragment && firstRow() != null
                && firstRow().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return firstRow();
    }

    private View firstRow() {
        View list = top().getView();
        return list == null ? null : ((ListView) list.findViewById(android.R.id.list)).getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return mController.get().getString(id);
    }
}
