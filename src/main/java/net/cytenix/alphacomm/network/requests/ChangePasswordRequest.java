/*
 * Posts the old and the new password to "auth.changePassword" together with the session
 * parameters, and expects a StringWrappedResponse. Both strings are sent exactly as given; nothing
 * here compares them or checks their format.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

/**
 * This class is for changing password
 */
public class ChangePasswordRequest extends SessionRequest<StringWrappedResponse> {
    public static final String JSON_NEW_PASSWORD = "newpassword";
    public static final String JSON_OLD_PASSWORD = "oldpassword";

    private final String mOldPassword;
    private final String mNewPassword;

    public ChangePasswordRequest(String aOldPassword, String aNewPassword) {
        mOldPassword = aOldPassword;
        mNewPassword = aNewPassword;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        // The base call supplies the session parameters that this authenticated call depends on.
        super.fillParams(jsonObject);
        // JsonObject.addProperty turns a null string into JSON null, so a missing password is sent
        // as null rather than left out.
        jsonObject.addProperty(JSON_OLD_PASSWORD, mOldPassword);
        jsonObject.addProperty(JSON_NEW_PASSWORD, mNewPassword);
    }

    @Override
    protected String getMethodName() {
        return "auth.changePassword";
    }
}
