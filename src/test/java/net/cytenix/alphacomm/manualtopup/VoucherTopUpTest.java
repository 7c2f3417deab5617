/*
 * Robolectric tests of voucher redemption. The first drives InputCodeFragment from the shop
 * through TestBackend: it tops up once with PIN, then sees the same PIN refused. The second parses
 * each status into VoucherDto and checks its message and success flag. openWithNumber and redeem
 * read the app field, so the test must set it before calling them.
 */
package net.cytenix.alphacomm.manualtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;

/**
 * Redeeming a voucher from the shop against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTopUpTest {

    /**
     * Voucher code that TestBackend accepts once; the top-up button only enables for its full
     * length.
     */
    private static final String PIN = "9876543210987";

    /**
     * Set by the test that drives the UI; both helpers depend on it.
     */
    private AppDriver app;

    /** Opens the voucher screen from the shop and enters the number; answers the top-up button. */
    private View openWithNumber() {
        app.view(R.id.redeem_code).performClick();
        app.await(InputCodeFragment.class);
        app.type(R.id.input_phone_number, "0170 7654321");
        return app.view(R.id.perform_topup_button);
    }

    /** Enters the code, tops up and answers the result dialog. */
    private AlertDialog redeem(View topUp, String code) {
        app.type(R.id.input_code, code);
        assertTrue(topUp.isEnabled());
        topUp.performClick();
        // The result dialog appears only after the asynchronous top-up, so the test waits for a
        // showing dialog and takes ShadowDialog's latest one.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCodeAndAMobileNumberTopUpOnceThenThePinIsSpent() {
        app = new AppDriver();
        // Waits until the shop's categories pager has an adapter, so the shop has loaded before
        // its redeem button is used.
        TestBackend.waitFor(() -> ((ViewPager) app.view(R.id.categories)).getAdapter() != null);

        View topUp = openWithNumber();
        // A code one digit short of PIN must leave the top-up button disabled.
        app.type(R.id.input_code, PIN.substring(1));
        assertFalse(topUp.isEnabled());
        AlertDialog result = redeem(topUp, PIN);
        assertEquals("Dein Guthaben wurde erfolgreich aufgeladen.", AppDriver.message(result));
        // Confirming the success dialog closes the voucher screen, leaving nothing above the shop
        // root.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !result.isShowing());
        assertNull(app.top());

        // Redeeming the same PIN again shows the spent-code message, and confirming it keeps
        // InputCodeFragment open for another try.
        AlertDialog again = redeem(openWithNumber(), PIN);
        assertEquals("Der Aufladecode ist ungültig oder wurde bereits eingelöst.", AppDriver.message(again));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !again.isShowing());
        assertTrue(app.top() instanceof InputCodeFragment);
    }

    @Test
    public void eachStatusHasItsMessageAndOnlySuccessCountsAsDone() {
        // statuses[i] pairs with messages[i], and only index 0, "success", counts as a successful
        // transaction. Each status string is also passed as the assertion message, so a failure
        // names its status.
        String[] statuses = {"success", "invalid_voucher", "invalid_msisdn", "limit_exceeded", "failure"};
        int[] messages = {R.string.code_input_voucher_topup_success, R.string.code_input_voucher_topup_invalid_voucher,
                R.string.code_input_voucher_topup_invalid_msisdn, R.string.code_input_voucher_topup_limit_exceeded,
                R.string.code_input_voucher_topup_failure};
        for (int i = 0; i < statuses.length; i++) {
            VoucherDto voucher = GsonFactory.create().fromJson("{\"status\":\"" + statuses[i] + "\"}", VoucherDto.class);
            assertEquals(statuses[i], messages[i], voucher.getResultMessage());
            assertEquals(statuses[i], i == 0, voucher.isTransactionSuccessful());
        }
        // A status outside the five known ones makes getResultMessage throw IllegalStateException;
        // if nothing is thrown, fail ends the test.
        try {
            GsonFactory.create().fromJson("{\"status\":\"unbekannt\"}", VoucherDto.class).getResultMessage();
            fail("an unknown status has no message");
        } catch (IllegalStateException expected) {
            // no message for it
        }
    }
}
