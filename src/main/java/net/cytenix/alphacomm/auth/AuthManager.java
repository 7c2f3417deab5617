/*
 * Keeps the current login state in shared preferences under fixed keys and exposes it through
 * IAuthManager. login writes the user name and guest flag, then delegates to updateSession for the
 * session, token and 90-day flag. getAuthInfo reads those same keys back into an AuthInfo.
 * restoreSessionFromDeepLink takes an encrypted AuthInfo from a success or failure deep link and
 * replays it through login. Having a session means only that the stored "session" string is
 * non-empty.
 */
package net.cytenix.alphacomm.auth;

import android.text.TextUtils;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;

public class AuthManager implements IAuthManager {

    private static final String TAG = AuthManager.class.getSimpleName();

    private final SharedPreferenceHelper mPreferenceHelper;

    private static final String UNAUTHORIZED = "unathorized";

    public AuthManager(final SharedPreferenceHelper preferenceHelper) {
        mPreferenceHelper = preferenceHelper;
    }

/* P U B L I C */

    @Override
    public boolean hasSession() {
        return !TextUtils.isEmpty(getSession());
    }

    @Override
    public boolean isAuthorized() {
        // A guest login also stores a session, so being authorized means holding a session that
        // was not created as a guest.
        return hasSession() && !isLoggedInAsGuest();
    }

    @Override
    public String getSession() {
        return mPreferenceHelper.getString("session");
    }

    @Override
    public String getToken() {
        return mPreferenceHelper.getString("token");
    }

    @Override
    public boolean isLoggedInAsGuest() {
        return mPreferenceHelper.getBoolean("is_guest");
    }

    @Override
    public String getUserName() {
        String userName = mPreferenceHelper.getString("login");
        if (TextUtils.isEmpty(userName)) {
            // Callers never get null or an empty name: when no login is stored they receive the
            // UNAUTHORIZED placeholder.
            userName = UNAUTHORIZED;
        }
        return userName;
    }

    @Override
    public void login(String userName, boolean isGuest, boolean isSaveFor90days, LoginResult loginResult) {
        mPreferenceHelper.writeString("login", userName);
        mPreferenceHelper.writeBoolean("is_guest", isGuest);
        updateSession(loginResult, isSaveFor90days);
    }

    @Override
    public void updateSession(LoginResult loginResult, boolean isSaveFor90days) {
        mPreferenceHelper.writeString("session", loginResult.getSession());
        // The token is kept only when the user chose to stay signed in for 90 days. Otherwise an
        // empty string overwrites any earlier token, so with the flag false the "token" value
        // becomes "".
        String token = isSaveFor90days ? loginResult.getToken() : "";
        mPreferenceHelper.writeString("token", token);
        mPreferenceHelper.writeBoolean("is_save_for_90_days", isSaveFor90days);
    }

    @Override
    public void logout() {
        mPreferenceHelper.clear(
                "login",
                "is_guest",
                "session",
                "token");
    }

    private boolean isSaveFor90Days() {
        return mPreferenceHelper.getBoolean("is_save_for_90_days");
    }

    @Override
    public AuthInfo getAuthInfo() {

        // The LoginResult is rebuilt from the stored session and token, so when the 90-day flag
        // was off its token is the empty string written by updateSession.
        return new AuthInfo(getUserName(), isLoggedInAsGuest(), isSaveFor90Days(), new LoginResult(getSession(), getToken()));
    }

    private void login(AuthInfo authInfo) {
        // Replays a decrypted AuthInfo through the public login, so every preference is written
        // exactly as in a normal login.
        login(authInfo.getUserName(), authInfo.isGuest(), authInfo.isSaveFor90days(), authInfo.getLoginResult());
    }

    @Override
    public void restoreSessionFromDeepLink(String deepLink) {

        // the encrypted auth info starts right after the prefix and its trailing separator
        int beginIndex;

        if (deepLink.startsWith(Constants.SUCCESS_DEEPLINK_URL)) {
            beginIndex = 50;
        } else if (deepLink.startsWith(Constants.FAILURE_DEEPLINK_URL)) {
            beginIndex = 48;
        } else {
            beginIndex = -1;
        }

        // A non-positive index means neither known prefix matched, and the link is only logged.
        if (beginIndex > 0) {
            String encryptedAuthInfo = deepLink.substring(beginIndex);
            // decrypt returns null for both decryption and JSON failures, and either case is
            // logged the same way as an unknown prefix.
            AuthInfo authInfo = AuthInfo.decrypt(encryptedAuthInfo);
            if (authInfo != null) {
                login(authInfo);
            } else {
                logIncorrectDeeplink(deepLink);
            }
        } else {
            logIncorrectDeeplink(deepLink);
        }

    }

    private void logIncorrectDeeplink(String deepLink) {
        CLogger.w(TAG, "Impossible to restore session with deepLink: " + deepLink);
    }

}
