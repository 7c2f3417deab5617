/*
 * Pairs a session string with a token string; equality and hash cover both fields and allow nulls.
 * Either constructor may be used, and the no-argument one leaves both fields null.
 */
package net.cytenix.alphacomm.network.dto;

public class LoginResult {
    private String mToken;
    private String mSession;

    public LoginResult() {
    }

    /**
     * Takes session first, then token; since both are Strings, swapped arguments would compile and
     * store them in the wrong fields.
     */
    public LoginResult(String session, String token) {
        mSession = session;
        mToken = token;
    }

    public String getSession() {
        return mSession;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginResult that = (LoginResult) o;

        if (mToken != null ? !mToken.equals(that.mToken) : that.mToken != null) return false;
        return mSession != null ? mSession.equals(that.mSession) : that.mSession == null;

    }

    @Override
    public int hashCode() {
        // Token and session both feed the hash, matching the two fields equals compares.
        int result = mToken != null ? mToken.hashCode() : 0;
        result = 31 * result + (mSession != null ? mSession.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints token and session in full.
        return getClass().getSimpleName() + "{" +
                "mToken='" + mToken + '\'' +
                ", mSession='" + mSession + '\'' +
                '}';
    }
}
