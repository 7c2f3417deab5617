/*
 * Builds the auth.login POST request, sending a device id and username and, when one was given, a
 * password. The constructor chosen sets mWithPassword, which alone decides whether a password key
 * appears. isLogin returns true to mark it apart from other requests.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

public class LoginRequest extends BaseRequest<LoginResponse> {

    public static final String JSON_PARAM_USERNAME = "username";
    public static final String JSON_PARAM_PASSWORD = "password";

    private final String mEmail;
    private final String mPassword;
    private final String mDeviceId;

    /**
     * Set only by the constructors: true for the three-argument form, false for the two-argument
     * form.
     */
    private boolean mWithPassword;

    public LoginRequest(String uid, String email, String password) {
        mDeviceId = uid;
        mEmail = email;
        mPassword = password;

        mWithPassword = true;
    }

    public LoginRequest(String uid, String email) {
        mDeviceId = uid;
        mEmail = email;
        mPassword = null;

        mWithPassword = false;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        // JSON_PARAM_DEVICE_ID is not declared here, so it comes from BaseRequest.
        paramsObject.addProperty(JSON_PARAM_DEVICE_ID, mDeviceId);
        paramsObject.addProperty(JSON_PARAM_USERNAME, mEmail);

        if (mWithPassword) {
            paramsObject.addProperty(JSON_PARAM_PASSWORD, mPassword);
        }
    }

    @Override
    protected String getMethodName() {
        return "auth.login";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    public boolean isLogin() {
        return true;
    }

}
