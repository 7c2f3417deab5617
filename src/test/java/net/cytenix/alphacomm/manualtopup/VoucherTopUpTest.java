package net.cytenix.alphacomm.manualtopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;

/**
 * Redeeming a voucher from the shop against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTopUpTest {

    private static final BackendServer SERVER = TestBackend.SERVER;

    private TabRootFragment mShop;

    private View view(int id) {
        return mShop.getTopFragment().getView().findViewById(id);
    }

    /** Enters the code and the number on the voucher screen and answers the result dialog. */
    private AlertDialog redeem(String code) {
        mShop.getView().findViewById(R.id.redeem_code).performClick();
        TestBackend.waitFor(() -> mShop.getTopFragment() instanceof InputCodeFragment);
        View topUp = view(R.id.perform_topup_button);
        ((EditText) view(R.id.input_phone_number)).setText("0170 7654321");
        ((EditText) view(R.id.input_code)).setText(code.substring(1));
        assertFalse(topUp.isEnabled());
        ((EditText) view(R.id.input_code)).setText(code);
        assertTrue(topUp.isEnabled());
        topUp.performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCodeAndAMobileNumberTopUpOnceThenThePinIsSpent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mShop = (TabRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        TestBackend.waitFor(() -> ((ViewPager) mShop.getView().findViewById(R.id.categories)).getAdapter() != null);

        AlertDialog result = redeem("9876543210987");
        assertEquals("Dein Guthaben wurde erfolgreich aufgeladen.", message(result));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !result.isShowing());
        assertNull(mShop.getTopFragment());

        AlertDialog again = redeem("9876543210987");
        assertEquals("Der Aufladecode ist ungültig oder wurde bereits eingelöst.", message(again));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !again.isShowing());
        assertTrue(mShop.getTopFragment() instanceof InputCodeFragment);
    }

    @Test
    public void eachStatusHasItsMessageAndOnlySuccessCountsAsDone() {
        String[] statuses = {"success", "invalid_voucher", "invalid_msisdn", "limit_exceeded", "failure"};
        int[] messages = {R.string.code_input_voucher_topup_success, R.string.code_input_voucher_topup_invalid_voucher,
                R.string.code_input_voucher_topup_invalid_msisdn, R.string.code_input_voucher_topup_limit_exceeded,
                R.string.code_input_voucher_topup_failure};
        for (int i = 0; i < statuses.length; i++) {
            VoucherDto voucher = GsonFactory.create().fromJson("{\"status\":\"" + statuses[i] + "\"}", VoucherDto.class);
            assertEquals(statuses[i], messages[i], voucher.getResultMessage());
            assertEquals(statuses[i], i == 0, voucher.isTransactionSuccessful());
        }
        try {
            GsonFactory.create().fromJson("{\"status\":\"unbekannt\"}", VoucherDto.class).getResultMessage();
            fail("an unknown status has no message");
        } catch (IllegalStateException expected) {
            // no message for it
        }
    }
}
