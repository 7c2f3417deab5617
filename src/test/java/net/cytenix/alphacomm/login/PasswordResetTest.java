/*
 * Robolectric tests of the forgotten-password flow from the login screen. requestCode asks for a
 * reset and reads the code from the mail in TestBackend's outbox, and the tests then submit it
 * with new passwords. One test checks that a good code makes the new password work. The other
 * checks that mismatched passwords or a wrong code leave the old password in force.
 */
package net.cytenix.alphacomm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.utils.Singletons;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /** Asks for a reset of the account's password and answers the code the stand-in mailed. */
    private static String requestCode(AppDriver app, String email) {
        // The code input only becomes visible once the reset request was accepted.
        app.click(R.id.forgot_password).type(R.id.email, email).click(R.id.submit);
        assertEquals(View.VISIBLE, app.view(R.id.input_code_container).getVisibility());
        // Takes the first outbox mail whose first line addresses this email. The (?s) flag lets .*
        // cross line breaks, so the replace keeps only the digits after the mail's last ": " at
        // its very end. If nothing matches, the whole mail comes back unchanged.
        String mail = TestBackend.SERVER.getOutbox().stream()
                .filter(sent -> sent.startsWith("An: " + email + "\n")).findFirst().get();
        return mail.replaceAll("(?s).*: (\\d+)$", "$1");
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatLogsIn() {
        AppDriver app = new AppDriver().tab("settings");
        String email = AppDriver.register("alt123");

        String code = requestCode(app, email);
        app.type(R.id.code, code).type(R.id.new_password, "neu456").type(R.id.new_password_confirm, "neu456")
                .click(R.id.submit);

        assertEquals(app.activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginFragment);
        app.logIn(email, "neu456", false);
        assertTrue(Singletons.getAuthManager().isAuthorized());
    }

    @Test
    public void aWrongCodeOrMismatchedPasswordsResetNothing() {
        // Starts from the history tab instead of settings, so the flow is exercised from a second
        // gated tab's login screen.
        AppDriver app = new AppDriver().tab("history");
        String email = AppDriver.register("alt123");
        String code = requestCode(app, email);

        // Mismatched new passwords disable submit before anything is sent.
        app.type(R.id.code, code).type(R.id.new_password, "neu456").type(R.id.new_password_confirm, "neu457");
        assertFalse(app.view(R.id.submit).isEnabled());
        // A code with an extra digit passes the form, but the server refuses it with error 504,
        // leaving ForgotPasswordFragment open.
        app.type(R.id.code, code + "9").type(R.id.new_password_confirm, "neu456").click(R.id.submit);

        assertEquals(app.activity.getString(R.string.err_504_Password_reset_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ForgotPasswordFragment);
        // Backing out to login and logging in with alt123 shows that the old password still holds.
        app.activity.onBackPressed();
        AppDriver.idle();
        app.logIn(email, "alt123", false);
        assertTrue(Singletons.getAuthManager().isAuthorized());
    }
}
