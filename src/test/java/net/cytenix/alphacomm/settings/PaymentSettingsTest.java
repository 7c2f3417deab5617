/*
 * Drives the payment settings screen through AppDriver while TestBackend.SERVER stores the payment
 * accounts. Each test logs in a fresh account first, so the list starts with one add row each for
 * card, PayPal and SEPA in groups 0 to 2. Accounts are added either through the provider page in
 * the web view, or straight through the REST API followed by providerRedirect. They are then
 * checked in the expandable list's group and child views. Deleting asks for confirmation and then
 * for the password, and the server's payment list is read afterwards to see what it kept.
 */
package net.cytenix.alphacomm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;
import net.cytenix.alphacomm.utils.Singletons;

@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {

    private AppDriver app;

    @Before
    public void logIn() {
        // A new account for every test, so no payment account from an earlier test shows up in the
        // list.
        AppDriver.logInNewAccount(false);
        app = new AppDriver();
    }

    /** Settings, then its payment settings row, loaded. */
    private ExpandableListView openPaymentSettings() {
        // Opens the settings tab and taps its payment settings row; await then blocks until
        // PaymentSettingsFragment is on top.
        app.tab("settings").settingsRow(SettingsItemEnum.PAYMENT_SETTINGS);
        return app.await(PaymentSettingsFragment.class).requireView().findViewById(android.R.id.list);
    }

    private static View row(ExpandableListView list, int group) {
        // Asks the adapter for a new collapsed group view instead of a child already laid out, so
        // each call reflects the adapter's current data.
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    @Test
    public void addsACreditCardThroughTheProviderPage() throws IOException {
        ExpandableListView list = openPaymentSettings();
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Kreditkarte hinzufügen", AppDriver.text(row(list, 0), R.id.subtitle));
        assertEquals("PayPal hinzufügen", AppDriver.text(row(list, 1), R.id.subtitle));
        assertEquals("SEPA-Lastschrift hinzufügen", AppDriver.text(row(list, 2), R.id.subtitle));
        // While no card is stored, its row has no remove button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.remove).getVisibility());

        row(list, 0).performClick();
        app.await(WebViewFragment.class);
        // Completing the provider page returns to the settings, which report the new card in a
        // dialog.
        app.browseProviderPage();
        app.await(PaymentSettingsFragment.class);
        AlertDialog dialog = AppDriver.dialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kreditkarte hinzugefügt", AppDriver.title(dialog));

        // Fetched again from the fragment on top after the return from the web view, instead of
        // reusing the list found before.
        ExpandableListView stored = app.top().getView().findViewById(android.R.id.list);
        assertEquals("VISA ************1111", AppDriver.text(row(stored, 0), R.id.subtitle));
        assertEquals(View.VISIBLE, row(stored, 0).findViewById(R.id.remove).getVisibility());
        // Tapping a stored row expands it to the card details instead of opening the provider
        // page.
        row(stored, 0).performClick();
        assertTrue(stored.isGroupExpanded(0));
        View card = stored.getExpandableListAdapter().getChildView(0, 0, true, null, stored);
        assertEquals("Max Mustermann", AppDriver.text(card, R.id.card_name));
        assertEquals("12/29", AppDriver.text(card, R.id.card_expiry));
    }

    /** Stores a PayPal account at the stand-in, as its provider page does. */
    private static void storePayPal() throws IOException {
        TestBackend.Result<UrlDto> page = new TestBackend.Result<>();
        // Asks the server for the PayPal provider page, with the app's success link as the return
        // target; following that page's redirect stores the account.
        Singletons.getRestApi().createPayPal("net.cytenix.alphacomm.aufladen://checkout/success", page);
        AppDriver.providerRedirect(page.await().payload.getUrl());
    }

    private static void click(int button) {
        AppDriver.dialog().getButton(button).performClick();
    }

    @Test
    public void deletesPayPalAfterTheIdentityIsConfirmed() throws IOException {
        storePayPal();
        TestBackend.Result<UrlDto> sepaPage = new TestBackend.Result<>();
        Singletons.getRestApi().createSepa("net.cytenix.alphacomm.aufladen://checkout/success", sepaPage);
        AppDriver.providerRedirect(sepaPage.await().payload.getUrl());
        ExpandableListView list = openPaymentSettings();
        // With both accounts stored, row 1 shows the PayPal account's address and row 2 the SEPA
        // holder, whose child view holds the IBAN and the post code.
        assertEquals("max.mustermann@example.com", AppDriver.text(row(list, 1), R.id.subtitle));
        assertEquals("Max Mustermann", AppDriver.text(row(list, 2), R.id.subtitle));
        View sepa = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
        assertEquals("DE89370400440532013000", AppDriver.text(sepa, R.id.iban));
        assertEquals("10115", AppDriver.text(sepa, R.id.post_code));

        // Deleting takes two steps: confirm in the first dialog, then type the password into a
        // second dialog that appears asynchronously.
        row(list, 1).findViewById(R.id.remove).performClick();
        assertEquals("PayPal löschen", AppDriver.title(AppDriver.dialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> AppDriver.dialog().findViewById(R.id.password) != null);
        ((EditText) AppDriver.dialog().findViewById(R.id.password)).setText(AppDriver.PASSWORD);
        click(AlertDialog.BUTTON_POSITIVE);
        // Once the server has deleted the account, row 1 falls back to its add text and loses its
        // remove button, and the server's list holds no PayPal entry.
        TestBackend.waitFor(() -> "PayPal hinzufügen".equals(AppDriver.text(row(list, 1), R.id.subtitle)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.remove).getVisibility());
        TestBackend.Result<PaymentListDto> stored = new TestBackend.Result<>();
        Singletons.getRestApi().getPaymentList(stored);
        assertEquals(0, stored.await().payload.getPaypal().length);

        // The emptied row acts as an add row again and opens the provider page.
        row(list, 1).performClick();
        app.await(WebViewFragment.class);
    }

    @Test
    public void aFailedLoadOffersTryAgainAndACancelledPasswordKeepsTheAccount() throws IOException {
        storePayPal();
        // offline returns the Runnable that brings the connection back.
        Runnable online = app.offline();
        ExpandableListView list = openPaymentSettings();
        View tryAgain = app.top().getView().findViewById(R.id.no_internet_container);
        // A load that fails shows the try-again container and leaves the list with no groups.
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        online.run();
        tryAgain.findViewById(R.id.no_internet_try_again).performClick();
        // Once online again, try again loads the three groups and hides the container.
        TestBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(View.GONE, tryAgain.getVisibility());

        row(list, 1).findViewById(R.id.remove).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> AppDriver.dialog().findViewById(R.id.password) != null);
        // The neutral button cancels the password dialog; the app shows the identity-not-confirmed
        // toast and keeps the account, both in the list and on the server.
        click(AlertDialog.BUTTON_NEUTRAL);
        // Lets the posted work run so that the toast and the list are up to date before they are
        // checked.
        AppDriver.idle();
        assertEquals(app.activity.getString(R.string.err_511_identity_must_be_confirmed), ShadowToast.getTextOfLatestToast());
        assertEquals("max.mustermann@example.com", AppDriver.text(row(list, 1), R.id.subtitle));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.remove).getVisibility());
        TestBackend.Result<PaymentListDto> stored = new TestBackend.Result<>();
        Singletons.getRestApi().getPaymentList(stored);
        assertEquals(1, stored.await().payload.getPaypal().length);
    }
}
