/*
 * Builds the auth.register POST request for a new account. It extends BaseRequest directly, so no
 * session parameters are added, and fillParams writes the device id, credentials, a locale and two
 * empty arrays. All values except the locale come from the constructor.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.RegistrationResponse;
import net.cytenix.alphacomm.utils.Utils;

public class RegistrationRequest extends BaseRequest<RegistrationResponse> {

    public static final String JSON_AUTH_USERNAME = "username";
    public static final String JSON_AUTH_PASSWORD = "password";
    public static final String JSON_AUTH_DETAILS = "details";
    public static final String JSON_AUTH_SETTINGS = "settings";
    /**
     * Declared here under its own name and used in place of the inherited JSON_PARAM_DEVICE_ID
     * that the login requests use.
     */
    public static final String JSON_AUTH_DEVICE_ID = "deviceId";
    public static final String JSON_AUTH_LOCALE = "locale";

    private final String mUserName;
    private final String mPassword;
    private final String mUid;

    public RegistrationRequest(String uid, String userName, String password) {
        mUid = uid;
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        paramsObject.addProperty(JSON_AUTH_DEVICE_ID, mUid);
        paramsObject.addProperty(JSON_AUTH_USERNAME, mUserName);
        paramsObject.addProperty(JSON_AUTH_PASSWORD, mPassword);
        // The locale is read from Utils.getPhoneLocaleCapitals() at fill time, not at
        // construction.
        paramsObject.addProperty(JSON_AUTH_LOCALE, Utils.getPhoneLocaleCapitals());
        // New JsonArray instances on each call, so details and settings are always sent as empty
        // arrays and no instance is shared between calls.
        paramsObject.add(JSON_AUTH_DETAILS, new JsonArray());
        paramsObject.add(JSON_AUTH_SETTINGS, new JsonArray());
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.register";
    }
}
