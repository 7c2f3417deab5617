/*
 * Loads the auto top-up set up for one phone number through "autotopup.get". It posts the number
 * with the session parameters and expects an AutoTopUpResponse.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.AutoTopUpResponse;

public class GetAutoTopUpRequest extends SessionRequest<AutoTopUpResponse> {
    private static final String JSON_MSISDN = "msisdn";
    private final String mPhoneNumber;

    public GetAutoTopUpRequest(String aPhoneNumber) {
        mPhoneNumber = aPhoneNumber;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The phone number is sent under "msisdn", after the session parameters added by the base.
        jsonObject.addProperty(JSON_MSISDN, mPhoneNumber);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.get";
    }
}
