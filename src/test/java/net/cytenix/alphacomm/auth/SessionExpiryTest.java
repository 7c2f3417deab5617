package net.cytenix.alphacomm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.login.AccountDriver;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.utils.Singletons;

/** A call whose session has expired: renewed with the stored token, or the user is logged out. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @After
    public void resetServerClock() {
        AccountDriver.SERVER.setClockOffset(0);
    }

    private AccountDriver changePasswordAfterExpiry(boolean remainLoggedIn) {
        AccountDriver app = new AccountDriver();
        String email = app.registered("alt123");
        app.tab("settings").logIn(email, "alt123", remainLoggedIn);
        // Half an hour passes on the stand-in: the session has ended, a 90-day token has not.
        AccountDriver.SERVER.setClockOffset(31 * 60);

        app.settingsRow(SettingsItemEnum.CHANGE_PASSWORD);
        app.type(R.id.password, "alt123").type(R.id.new_password, "neu456")
                .type(R.id.new_password_confirm, "neu456").click(R.id.submit);
        return app;
    }

    @Test
    public void aStoredTokenRenewsTheSessionUnseen() {
        AccountDriver app = changePasswordAfterExpiry(true);
        assertEquals(app.activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(Singletons.getAuthManager().isAuthorized());
        assertNull(app.top());
    }

    @Test
    public void withoutATokenTheUserIsLoggedOutAndTold() {
        AccountDriver app = changePasswordAfterExpiry(false);
        assertEquals(app.activity.getString(R.string.err_600_session_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(Singletons.getAuthManager().hasSession());
        assertTrue(app.top() instanceof LoginFragment);
    }
}
