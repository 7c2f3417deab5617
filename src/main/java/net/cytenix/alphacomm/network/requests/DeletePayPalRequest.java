/*
 * Deletes a stored PayPal entry by its numeric id through "paypal.delete", sending the id with the
 * session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeletePayPalRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_PAYPAL_ID = "paypalId";

    private final long mId;

    public DeletePayPalRequest(long aId) {
        mId = aId;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The id is written as a JSON number under "paypalId".
        jsonObject.addProperty(JSON_PAYPAL_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "paypal.delete";
    }
}
