/*
 * Checks how AuthManager keeps a login in shared preferences. Each check builds a fresh manager
 * over the same preferences to see what a later start would read. The second test rebuilds a
 * session from an encrypted payment return link and rejects bad links.
 */
package net.cytenix.alphacomm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AuthManager auth = newManager();

    private AuthManager newManager() {
        return new AuthManager(new SharedPreferenceHelper(context));
    }

    @Test
    public void keepsTheSessionAndOnlyARememberedTokenUntilLogout() {
        // With both flags false, the session s1 is kept but the token t1 is not, as the empty
        // getToken below shows.
        auth.login("a@example.de", false, false, new LoginResult("s1", "t1"));
        AuthManager stored = newManager();
        assertTrue(stored.isAuthorized());
        assertEquals("a@example.de", stored.getUserName());
        assertEquals("s1", stored.getSession());
        assertEquals("", stored.getToken());
        // The session value must not appear in plain form in the raw preference file under the key
        // "session".
        assertFalse(context.getSharedPreferences("net.cytenix.alphacomm.aufladen", Context.MODE_PRIVATE)
                .getString("session", "").contains("s1"));

        // Passing true with a new result makes the token persist: a fresh manager reads t2.
        auth.updateSession(new LoginResult("s2", "t2"), true);
        assertEquals("t2", newManager().getToken());

        // With the first flag true, a session exists but the user does not count as authorized.
        auth.login("gast@example.de", true, false, new LoginResult("s3", "t3"));
        assertTrue(auth.hasSession());
        assertFalse(auth.isAuthorized());

        auth.logout();
        AuthManager loggedOut = newManager();
        assertFalse(loggedOut.hasSession());
        // After logout, a fresh manager reports this placeholder name instead of an email.
        assertEquals("unathorized", loggedOut.getUserName());
    }

    @Test
    public void aPaymentReturnLinkRestoresTheSessionItCarries() {
        // The AuthInfo is encrypted once, and the same text is reused for both return prefixes.
        auth.login("a@example.de", false, true, new LoginResult("s1", "t1"));
        AuthInfo info = auth.getAuthInfo();
        String encrypted = info.encrypt();
        // Both the success and the failure prefix must restore an AuthInfo equal to the one logged
        // in.
        for (String prefix : new String[]{Constants.SUCCESS_DEEPLINK_URL, Constants.FAILURE_DEEPLINK_URL}) {
            auth.logout();
            auth.restoreSessionFromDeepLink(prefix + "/" + encrypted);
            assertEquals(info, auth.getAuthInfo());
            assertTrue(auth.isAuthorized());
        }

        auth.logout();
        // A payload that does not decrypt, and a valid payload under another path, must both leave
        // no session.
        auth.restoreSessionFromDeepLink(Constants.SUCCESS_DEEPLINK_URL + "/kaputt");
        auth.restoreSessionFromDeepLink("net.cytenix.alphacomm.aufladen://autotopup/" + encrypted);
        assertFalse(auth.hasSession());
    }
}
