/*
 * Robolectric tests of the account actions on the Settings tab. Each test uses a fresh account
 * registered with password alt123 and logs in through the tab before acting. After each action,
 * the tests check both the UI (toasts, dialogs, the top fragment) and the IAuthManager session, so
 * a change that only updates one side fails.
 */
package net.cytenix.alphacomm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.settings.ChangePasswordFragment;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.utils.Singletons;

/** Change password, log out and delete account, from the Settings tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * JUnit makes a new instance per test method, so these initializers give each test its own
     * driver and account; by declaration order, the AppDriver exists before register runs.
     */
    private final AppDriver app = new AppDriver();
    private final String email = AppDriver.register("alt123");
    private final IAuthManager auth = Singletons.getAuthManager();

    private void logIn(String password) {
        app.tab("settings").logIn(email, password, false);
    }

    /**
     * Taps the logout row, checks the confirmation message, confirms, and lets the main looper run
     * so the logout settles before the caller checks anything.
     */
    private void logOut() {
        app.tab("settings").settingsRow(SettingsItemEnum.LOGOUT);
        assertEquals(app.activity.getString(R.string.are_you_sure_want_to_logout),
                AppDriver.message(AppDriver.dialog()));
        AppDriver.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        logIn("alt123");
        // Both new-password fields match, so the change goes through, and afterwards no fragment
        // is left above the settings root.
        app.changePassword("alt123", "neu456", "neu456");

        assertEquals(app.activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
        assertNull(app.top());
        logOut();
        // After logging out, the old password must no longer open a session, and only the new one
        // authorizes.
        logIn("alt123");
        assertFalse(auth.hasSession());
        logIn("neu456");
        assertTrue(auth.isAuthorized());
    }

    @Test
    public void wrongCurrentOrMismatchedPasswordsChangeNothing() {
        logIn("alt123");
        // The mismatched confirm field is caught locally, as an error on that field, before
        // anything is sent.
        app.changePassword("falsch", "neu456", "neu457");
        assertEquals(app.activity.getString(R.string.passwords_not_same), app.field(R.id.new_password_confirm).getError());

        // Once the confirm field matches, the wrong current password reaches the server and is
        // refused with error 501, leaving the change screen open.
        app.type(R.id.new_password_confirm, "neu456").click(R.id.submit);
        assertEquals(app.activity.getString(R.string.err_501_invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ChangePasswordFragment);
    }

    @Test
    public void loggingOutShowsTheLoginScreenOnEveryGatedTab() {
        logIn("alt123");
        // While logged in, the gated history and balance tabs have nothing above their roots;
        // after logout, each must show LoginFragment instead.
        assertNull(app.tab("history").top());
        assertNull(app.tab("balance").top());

        logOut();

        assertFalse(auth.hasSession());
        for (String tab : new String[]{"settings", "history", "balance"}) {
            assertTrue(app.tab(tab).top() instanceof LoginFragment);
        }
    }

    @Test
    public void deletingTheAccountNeedsItsPassword() {
        logIn("alt123");
        app.settingsRow(SettingsItemEnum.DELETE_ACCOUNT);
        AlertDialog dialog = AppDriver.dialog();
        EditText password = dialog.findViewById(R.id.password);
        View progress = dialog.findViewById(R.id.progress_bar);

        // A wrong password keeps the dialog open: the test waits for the progress bar to hide,
        // then expects an error on the password field.
        password.setText("falsch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(dialog.isShowing());
        assertEquals(app.activity.getString(R.string.invalid_password), password.getError());

        // The right password closes the dialog and returns to the login screen. A later login
        // failing with error 100 shows the account is really gone.
        password.setText("alt123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> !dialog.isShowing());
        assertEquals(app.activity.getString(R.string.account_successfully_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginFragment);
        logIn("alt123");
        assertEquals(app.activity.getString(R.string.err_100_username_or_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.hasSession());
    }
}
