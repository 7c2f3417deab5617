/*
 * Builds the auth.token POST request that signs in with a token, layered on SessionRequest so the
 * parent's parameters come first, followed by device id and token. isRestoreSession returns true,
 * setting it apart from the password login.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

/**
 * login in with token method
 *
 */
public class LoginWithToken extends SessionRequest<LoginResponse> {

    private static final String JSON_TOKEN = "token";
    private final String mToken;
    private final String mDeviceId;

    public LoginWithToken(String uid, String token) {
        mDeviceId = uid;
        mToken = token;
    }

    public HttpType getMethod() {
        return HttpType.POST;
    }

    protected void fillParams(JsonObject paramsObject) {
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_PARAM_DEVICE_ID, mDeviceId);
        paramsObject.addProperty(JSON_TOKEN, mToken);
    }

    protected String getMethodName() {
        return "auth.token";
    }

    @Override
    public boolean isRestoreSession() {
        return true;
    }
}
