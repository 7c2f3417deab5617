/*
 * Defines the session operations the app relies on: querying stored login state, recording or
 * refreshing a login, logging out, taking a snapshot as AuthInfo and restoring a session from a
 * deep link.
 */
package net.cytenix.alphacomm.auth;

import net.cytenix.alphacomm.network.dto.LoginResult;

public interface IAuthManager {

    boolean hasSession();

    boolean isAuthorized();

    String getSession();

    String getToken();

    boolean isLoggedInAsGuest();

    String getUserName();

    void login(String userName, boolean isGuest, boolean isSaveFor90days, LoginResult loginResult);

    void updateSession(LoginResult loginResult, boolean isSaveFor90days);

    void logout();

    AuthInfo getAuthInfo();

    void restoreSessionFromDeepLink(String deepLink);
}
