/*
 * Builds the auth.resetPassword POST request that sets a new password using a reset code. It is a
 * direct BaseRequest with no session parameters, and sends three strings taken as they are from
 * the constructor.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

public class ResetPasswordRequest extends BaseRequest<StringWrappedResponse> {

    private static final String JSON_NEW_PASSWORD = "newPassword";
    private static final String JSON_RESET_TOKEN = "resetKey";
    private static final String JSON_USERNAME = "username";

    private final String mEmail;
    private final String mCode;
    private final String mNewPassword;

    public ResetPasswordRequest(String email, String code, String newPassword) {
        mEmail = email;
        mCode = code;
        mNewPassword = newPassword;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        // The constructor's email is sent under the username key and the code under resetKey, so
        // the field names here differ from the JSON names.
        paramsObject.addProperty(JSON_USERNAME, mEmail);
        paramsObject.addProperty(JSON_RESET_TOKEN, mCode);
        paramsObject.addProperty(JSON_NEW_PASSWORD, mNewPassword);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.resetPassword";
    }
}
