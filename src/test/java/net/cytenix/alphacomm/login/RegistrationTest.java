/*
 * Robolectric tests of RegistrationFragment, opened from the settings tab's login screen. A new
 * email with matching passwords registers the account, logs it in and confirms in a dialog. A
 * duplicate email or differing passwords leave no session.
 */
package net.cytenix.alphacomm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.utils.Singletons;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void registeringLogsTheNewAccountInAndConfirms() {
        AppDriver app = new AppDriver().tab("settings");
        app.click(R.id.register);
        String email = AppDriver.newEmail();

        app.type(R.id.email, email).type(R.id.password, "geheim1").type(R.id.confirm_password, "geheim1")
                .click(R.id.submit);

        // Success must both show the confirmation dialog and leave IAuthManager authorized for
        // this email with a non-empty token.
        assertEquals(app.activity.getString(R.string.registration_successful_message),
                AppDriver.message(AppDriver.dialog()));
        IAuthManager auth = Singletons.getAuthManager();
        assertTrue(auth.isAuthorized());
        assertEquals(email, auth.getUserName());
        assertFalse(auth.getToken().isEmpty());
        assertNull(app.top());
        ListView settings = app.root().requireView().findViewById(android.R.id.list);
        // Lets pending main-looper work run before the list's first child, which holds the new
        // email, is read.
        AppDriver.idle();
        assertEquals(email, AppDriver.text(settings.getChildAt(0), R.id.text));
    }

    @Test
    public void existingEmailOrDifferentPasswordsRegisterNothing() {
        AppDriver app = new AppDriver().tab("settings");
        String email = AppDriver.register("geheim1");
        app.click(R.id.register);

        // Differing passwords are caught while typing, with an error on the confirm field and
        // submit disabled.
        app.type(R.id.email, email).type(R.id.password, "geheim1").type(R.id.confirm_password, "geheim2");
        assertEquals(app.activity.getString(R.string.passwords_not_same), app.field(R.id.confirm_password).getError());
        assertFalse(app.view(R.id.submit).isEnabled());

        // With matching passwords the form submits, and the server refuses the existing email with
        // error 110, keeping RegistrationFragment open.
        app.type(R.id.confirm_password, "geheim1").click(R.id.submit);
        assertEquals(app.activity.getString(R.string.err_110_account_already_exists_update_failed),
                ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof RegistrationFragment);
        assertFalse(Singletons.getAuthManager().hasSession());
    }
}
