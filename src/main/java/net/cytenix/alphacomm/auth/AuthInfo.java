/*
 * Holds a user's login identity and session result as an immutable value and turns it into an
 * encrypted string and back. encrypt serializes the object to JSON with the shared Gson factory
 * and passes that text through AESCrypt. decrypt reverses both steps and returns null when either
 * decryption or JSON parsing fails. equals and hashCode are built over all four fields.
 */
package net.cytenix.alphacomm.auth;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.utils.AESCrypt;
import net.cytenix.alphacomm.utils.CLogger;

public class AuthInfo {

    private final String userName;

    private final boolean isGuest;

    private final boolean isSaveFor90days;

    private final LoginResult loginResult;

    public boolean isSaveFor90days() {
        return isSaveFor90days;
    }

    public AuthInfo(String userName, boolean isGuest, boolean isSaveFor90days, LoginResult loginResult) {
        this.userName = userName;
        this.isGuest = isGuest;
        this.isSaveFor90days = isSaveFor90days;
        this.loginResult = loginResult;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public String encrypt() {

        // The JSON comes from the shared Gson factory, so decrypt must read it back with a
        // matching factory for the fields to round-trip.
        final String srcString = GsonFactory.create().toJson(this);
        String result;
        try {
            result = AESCrypt.encrypt(srcString);
        } catch (Exception e) {
            CLogger.logStackTrace(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            result = srcString;
        }
        return result;
    }

    public static AuthInfo decrypt(final String encryptedString) {

        String resultString;
        try {
            resultString = AESCrypt.decrypt(encryptedString);
        } catch (Exception e) {
            CLogger.logStackTrace(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // A decryption failure is logged and recorded to Crashlytics, and the caller gets null
            // without any parsing being attempted.
            return null;
        }

        AuthInfo authInfo = null;

        try {
            // A JsonSyntaxException leaves authInfo null; unlike a decryption failure it is only
            // logged and is not sent to Crashlytics.
            authInfo = GsonFactory.create().fromJson(resultString, AuthInfo.class);
        } catch (JsonSyntaxException e) {
            CLogger.logStackTrace(e);
        }

        return authInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthInfo authInfo = (AuthInfo) o;

        if (isGuest != authInfo.isGuest) return false;
        if (isSaveFor90days != authInfo.isSaveFor90days) return false;
        // userName and loginResult are dereferenced directly here and in hashCode, so instances
        // that are compared or hashed need both to be non-null.
        return userName.equals(authInfo.userName) && loginResult.equals(authInfo.loginResult);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination over the same four fields that equals compares,
        // so equal objects produce equal hashes.
        int result = userName.hashCode();
        result = 31 * result + (isGuest ? 1 : 0);
        result = 31 * result + (isSaveFor90days ? 1 : 0);
        result = 31 * result + loginResult.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "userName='" + userName + '\'' +
                ", isGuest=" + isGuest +
                ", isSaveFor90days=" + isSaveFor90days +
                ", loginResult=" + loginResult +
                '}';
    }
}
