/*
 * Posts the user's password to "auth.confirmidentity" along with the session parameters, and
 * expects a BooleanResponse in return.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.basic.BooleanResponse;

public class ConfirmIdentityRequest extends SessionRequest<BooleanResponse> {
    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    public ConfirmIdentityRequest(String aPassword) {
        mPassword = aPassword;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        // The session parameters come first from the base; the password is then added under
        // "password".
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_PASSWORD, mPassword);
    }

    @Override
    protected String getMethodName() {
        return "auth.confirmidentity";
    }
}
