/*
 * Deletes a stored credit card by its numeric id through "creditcard.delete", sending the id with
 * the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeleteCreditCardRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_CARD_ID = "cardId";

    private final long mId;

    public DeleteCreditCardRequest(long aId) {
        mId = aId;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The long is sent as a JSON number, for example "cardId":42, unlike DeleteSepaRequest,
        // which sends its id as a string.
        jsonObject.addProperty(JSON_CARD_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "creditcard.delete";
    }
}
