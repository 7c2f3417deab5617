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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.AutopopupEventsDto;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.network.dto.CalendarDto;
import net.cytenix.alphacomm.network.dto.CalendarOptionsDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * The auto top-up screens, reached through their deep link by a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTopUpTest {

    /**
     * Typed into the screens as 01761234567; the list shows it as +49 176 1234567.
     */
    private static final String NUMBER = "+491761234567";
    /**
     * A second auto top-up, so that removing the first still leaves one row.
     */
    private static final String OTHER_NUMBER = "+491769876543";
    /**
     * Each use wraps this in new Intent(DEEP_LINK), so the shared static instance is not handed to
     * an activity.
     */
    private static final Intent DEEP_LINK = new Intent(Intent.ACTION_VIEW,
            Uri.parse("net.cytenix.alphacomm.aufladen://autotopup"));

    /**
     * Set by open(); each test must call it before using the driver.
     */
    private AppDriver app;

    /**
     * Logs in with the token kept, before any test starts the activity.
     */
    @Before
    public void logIn() {
        AppDriver.logInNewAccount(true);
    }

    @Test
    public void createsAnAutoTopUpPaidWithACardAddedOnTheProviderPage() throws IOException {
        // A new account has no auto top-up, so the empty-state view shows.
        open();
        View list = app.await(AutoTopUpListFragment.class).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_view).getVisibility());
        list.findViewById(R.id.add).performClick();
        View create = app.await(AutoTopUpFragment.class).getView();
        enterNumberAndFirstProduct();
        // Choosing the low-balance event is what lets submit go through; the third test checks
        // that rule.
        create.findViewById(R.id.once_the_credit_less_than_label).performClick();
        create.findViewById(R.id.submit).performClick();

        // "Kreditkarte" is the first method; the account has no card, so the provider page opens.
        ListView methods = app.await(AutoTopUpPaymentChooserFragment.class).getView().findViewById(android.R.id.list);
        shadowOf(methods).performItemClick(0);
        app.await(WebViewFragment.class);
        app.browseProviderPage();

        View details = app.await(AutoTopUpDetailsFragment.class).getView();
        // 15 is the amount of the first product picked in enterNumberAndFirstProduct.
        assertTrue(AppDriver.text(details, R.id.amount_text).startsWith("Wir laden 15"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.once_the_credit_less_than_container).getVisibility());
        // Remove is hidden for a new auto top-up; for an existing one it shows, as the second test
        // uses.
        assertEquals(View.GONE, details.findViewById(R.id.remove).getVisibility());
        details.findViewById(R.id.submit).performClick();

        View row = awaitRow();
        assertEquals("+49 176 1234567", AppDriver.text(row, R.id.phone_number));
        // The balance has a non-breaking space before the euro sign.
        assertEquals("Dein Guthaben: 0,00\u00a0€", AppDriver.text(row, R.id.balance));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void editsTheEventsWithNumberAndAmountLockedThenRemovesTheAutoTopUp() throws IOException {
        // Row 0 of the list is the NUMBER item, since OTHER_NUMBER is the one left after removal.
        createThroughApi();
        createThroughApi(OTHER_NUMBER);
        open();
        shadowOf((ListView) awaitRow().getParent()).performItemClick(0);
        // On an existing item, the details screen's submit leads into the edit screen.
        app.await(AutoTopUpDetailsFragment.class).getView().findViewById(R.id.submit).performClick();
        View edit = app.await(AutoTopUpFragment.class).getView();
        // In edit mode the number and amount are locked; the stored 2500 shows as "25".
        assertFalse(edit.findViewById(R.id.input_phone_number).isEnabled());
        assertFalse(edit.findViewById(R.id.amount_text).isEnabled());
        assertEquals("25", AppDriver.text(edit, R.id.amount_text));
        assertTrue(((CheckBox) edit.findViewById(R.id.once_the_credit_less_than)).isChecked());
        // Clicking a label toggles its checkbox: low balance goes off here and the day-of-month
        // event comes on.
        edit.findViewById(R.id.once_the_credit_less_than_label).performClick();
        edit.findViewById(R.id.day_of_month_label_part_1).performClick();
        ((Spinner) edit.findViewById(R.id.day_of_month_spinner)).setSelection(14);
        edit.findViewById(R.id.submit).performClick();
        // Success closes the edit screen back to the tab's content.
        TestBackend.waitFor(() -> app.top() == null);
        assertEquals(app.activity.getString(R.string.auto_top_up_item_updated), ShadowToast.getTextOfLatestToast());
        AutoTopUpDto stored = storedAutoTopUp().payload;
        // The locked amount is saved unchanged as 2500.
        assertEquals(2500, stored.getAmount().intValue());
        assertFalse(stored.getEvents().isLowBalance());
        assertTrue(stored.getEvents().getCalendar().getOptions().isEnabled());
        assertEquals(15, stored.getEvents().getCalendar().getOptions().getDom());

        // A new deep link intent reopens the list in the running activity.
        app.controller.newIntent(new Intent(DEEP_LINK));
        shadowOf((ListView) awaitRow().getParent()).performItemClick(0);
        View details = app.await(AutoTopUpDetailsFragment.class).getView();
        assertEquals("jeden Monat am 15. Tag", AppDriver.text(details, R.id.day_of_month));
        assertEquals(View.GONE, details.findViewById(R.id.once_the_credit_less_than_container).getVisibility());
        details.findViewById(R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = app.await(AutoTopUpListFragment.class).getView().findViewById(android.R.id.list);
        // The list reloads, and only the OTHER_NUMBER item remains.
        TestBackend.waitFor(() -> list.getCount() == 1);
        assertEquals("+49 176 9876543", AppDriver.text(awaitRow(), R.id.phone_number));
        assertEquals(app.activity.getString(R.string.autotopup_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(804, storedAutoTopUp().error.getCode());
    }

    @Test
    public void aFailedLoadOffersTryAgainAndSubmitNeedsAtLeastOneEvent() {
        open();
        View add = app.await(AutoTopUpListFragment.class).getView().findViewById(R.id.add);
        // Going offline before the click makes the create screen's first load fail.
        Runnable online = app.offline();
        add.performClick();
        View create = app.await(AutoTopUpFragment.class).getView();
        View tryAgain = create.findViewById(R.id.no_internet_container);
        // The screen itself stays visible; only its content is swapped for the try-again
        // container.
        assertEquals(View.VISIBLE, create.getVisibility());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.content).getVisibility());
        online.run();
        tryAgain.findViewById(R.id.no_internet_try_again).performClick();
        // Products show again once the retried request has answered.
        TestBackend.waitFor(() -> app.<ViewGroup>view(R.id.products).getChildCount() > 0);
        assertEquals(View.GONE, tryAgain.getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.content).getVisibility());
        enterNumberAndFirstProduct();
        View submit = create.findViewById(R.id.submit);
        // With no event chosen, submit looks disabled but still handles a click: it shows a toast
        // and the screen stays.
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(app.activity.getString(R.string.select_event_for_charging), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof AutoTopUpFragment);
        // Each of these three labels alone enables submit, and unticking it disables submit again,
        // so any single event is enough.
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
        createThroughApi();
        open();
        View row = awaitRow();
        // The update control shows even after a successful details load.
        assertEquals(View.VISIBLE, row.findViewById(R.id.update).getVisibility());

        // Removed elsewhere: the update fails, the item is no longer loaded and a tap does nothing.
        TestBackend.Result<WrappedResultDto<Boolean>> deleted = new TestBackend.Result<>();
        // Deleted through the API, so the row on screen keeps its earlier data until it is
        // updated.
        Singletons.getRestApi().deleteAutoTopUp(NUMBER, deleted);
        deleted.await();
        row.findViewById(R.id.update).performClick();
        row = awaitRow();
        // The failed details request replaces the balance with the failure text.
        assertEquals(app.activity.getString(R.string.failed_to_load_balance), AppDriver.text(row, R.id.balance));
        assertEquals(View.VISIBLE, row.findViewById(R.id.update).getVisibility());
        // A tap on a row whose details failed leaves the list on top; idle lets any reaction run
        // before the check.
        shadowOf((ListView) row.getParent()).performItemClick(0);
        AppDriver.idle();
        assertTrue(app.top() instanceof AutoTopUpListFragment);

        // Recreating the same number lets the same row's update succeed and the row open again.
        createThroughApi();
        row.findViewById(R.id.update).performClick();
        row = awaitRow();
        assertEquals("Dein Guthaben: 0,00\u00a0€", AppDriver.text(row, R.id.balance));
        shadowOf((ListView) row.getParent()).performItemClick(0);
        app.await(AutoTopUpDetailsFragment.class);
    }

    //--------------------------------------------------------------------------------------------

    private void open() {
        // Each call builds a fresh activity from a copy of the deep link.
        app = new AppDriver(new Intent(DEEP_LINK));
    }

    /** A 25 € auto top-up on low balance, paid with a card stored through the provider page. */
    private void createThroughApi() throws IOException {
        createThroughApi(NUMBER);
    }

    private void createThroughApi(String number) throws IOException {
        TestBackend.Result<UrlDto> page = new TestBackend.Result<>();
        // Only the aliasId query parameter of the provider page's redirect is used.
        Singletons.getRestApi().createCreditCard("net.cytenix.alphacomm.aufladen://checkout/success", page);
        Uri redirect = Uri.parse(AppDriver.providerRedirect(page.await().payload.getUrl()));
        AutoTopUp autoTopUp = new AutoTopUp(number, new BigDecimal(2500),
                new AutopopupEventsDto(true, false, new CalendarDto(new CalendarOptionsDto(false, 1))));
        autoTopUp.setPayment("creditcard");
        autoTopUp.setOptions(new AutopopupOptionsDto(Long.parseLong(redirect.getQueryParameter("aliasId"))));
        TestBackend.Result<WrappedResultDto<Boolean>> created = new TestBackend.Result<>();
        Singletons.getRestApi().createAutoTopUp(autoTopUp, created);
        assertNull(created.await().error);
    }

    private TestBackend.Result<AutoTopUpDto> storedAutoTopUp() {
        TestBackend.Result<AutoTopUpDto> stored = new TestBackend.Result<>();
        Singletons.getRestApi().getAutoTopUp(NUMBER, stored);
        return stored.await();
    }

    private void enterNumberAndFirstProduct() {
        // Both fields get the same number, so the confirmation matches.
        app.type(R.id.input_phone_number, "01761234567").type(R.id.input_phone_number_confirmation, "01761234567");
        // Row 0 is the first product, whose amount the first test reads as 15.
        app.<ViewGroup>view(R.id.products).getChildAt(0).performClick();
    }

    /** The list's first row once its details request has answered. */
    private View awaitRow() {
        // firstRow is read again on each poll, because the list can rebuild its rows while the
        // request answers.
        TestBackend.waitFor(() -> app.top() instanceof AutoTopUpListFragment && firstRow() != null
                && firstRow().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return firstRow();
    }

    private View firstRow() {
        // top() is null while the tab's content shows, so callers check it first, as awaitRow
        // does.
        View list = app.top().getView();
        // getView is null before the fragment has a view, and getChildAt(0) is null while the list
        // has no rows.
        return list == null ? null : ((ListView) list.findViewById(android.R.id.list)).getChildAt(0);
    }
}
