/*
 * Removes the auto top-up for one phone number by posting to "autotopup.delete" with the session
 * parameters. It expects a BooleanWrappedResponse in return.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * Sends a single msisdn string under "msisdn" to delete its auto top-up.
 */
public class DeleteAutoTopUpRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_MSISDN = "msisdn";

    private final String mMsisdn;

    public DeleteAutoTopUpRequest(String aMsisdn) {
        mMsisdn = aMsisdn;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        // Without the base call the session parameters would be missing and only msisdn would be
        // sent.
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_MSISDN, mMsisdn);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.delete";
    }
}
