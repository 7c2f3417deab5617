/*
 * Deletes a stored SEPA direct debit entry through "sepadirectdebit.delete". The numeric id is
 * held as a string, so it is sent as a JSON string.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeleteSepaRequest extends SessionRequest<BooleanWrappedResponse> {
   public static final String JSON_SEPA_ID = "sepaId";

    private final String mId;

    public DeleteSepaRequest(long aId) {
        // The id is converted once, at construction, so 42 is sent as "sepaId":"42" rather than as
        // a number.
        mId = Long.toString(aId);
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_SEPA_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.delete";
    }
}
