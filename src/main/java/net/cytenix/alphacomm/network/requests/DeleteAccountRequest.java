/*
 * Asks "auth.delete" to remove the account, sending the password with the session parameters, and
 * expects a BooleanResponse in return.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.basic.BooleanResponse;

public class DeleteAccountRequest extends SessionRequest<BooleanResponse> {
    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    public DeleteAccountRequest(String aPassword) {
        mPassword = aPassword;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The password follows the session parameters added by the base call, under the key
        // "password".
        jsonObject.addProperty(JSON_PASSWORD, mPassword);
    }

    @Override
    protected String getMethodName() {
        return "auth.delete";
    }
}
