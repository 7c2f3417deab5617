/*
 * Requests a password reset through "auth.forgotPassword". No session is needed, because it
 * extends BaseRequest and sends only the account identifier.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

/**
 * This class is for requesting a forgotten password reset
 */
public class ForgotPasswordRequest extends BaseRequest<StringWrappedResponse> {
    public static final String JSON_USERNAME = "username";

    private final String mEmail;

    public ForgotPasswordRequest(String aEmail) {
        mEmail = aEmail;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        // The email is sent under the key "username"; no other parameters are added.
        jsonObject.addProperty(JSON_USERNAME, mEmail);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.forgotPassword";
    }
}
