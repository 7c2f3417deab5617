package net.cytenix.alphacomm.network.requests;

import com.google.gson.Gson;

import net.cytenix.alphacomm.data.AutoTopUp;

/**
 * This class is for updating an existing AutoTopUp. The body is the one AddAutoTopUpRequest
 * builds (payment, msisdn, amount, options, events and the session parameters); the msisdn
 * names the auto top-up to change.
 */
public class UpdateAutoTopUpRequest extends AddAutoTopUpRequest {

    public UpdateAutoTopUpRequest(AutoTopUp aAutoTopUpObj, Gson gson) {
        super(aAutoTopUpObj, gson);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.update";
    }
}
