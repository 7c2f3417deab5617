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

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.utils.Singletons;

/** A call whose session has expired: renewed with the stored token, or the user is logged out. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    /**
     * The clock offset lives on the static server shared by all tests, so it is reset each time;
     * otherwise later tests would start with expired sessions.
     */
    @After
    public void resetServerClock() {
        TestBackend.SERVER.setClockOffset(0);
    }

    private AppDriver changePasswordAfterExpiry(boolean remainLoggedIn) {
        AppDriver app = new AppDriver();
        String email = AppDriver.register("alt123");
        app.tab("settings").logIn(email, "alt123", remainLoggedIn);
        // Half an hour passes on the stand-in: the session has ended, a 90-day token has not.
        TestBackend.SERVER.setClockOffset(31 * 60);

        // The change is the first request after expiry, so its answer decides which of the two
        // outcomes the tests see.
        return app.changePassword("alt123", "neu456", "neu456");
    }

    @Test
    public void aStoredTokenRenewsTheSessionUnseen() {
        AppDriver app = changePasswordAfterExpiry(true);
        // top() being null shows that the change password screen closed after success.
        assertEquals(app.activity.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(Singletons.getAuthManager().isAuthorized());
        assertNull(app.top());
    }

    @Test
    public void withoutATokenTheUserIsLoggedOutAndTold() {
        AppDriver app = changePasswordAfterExpiry(false);
        assertEquals(app.activity.getString(R.string.err_600_session_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(Singletons.getAuthManager().hasSession());
        assertTrue(app.top() instanceof LoginFragment);
    }
}
