/*
 * Posts a new auto top-up to "autotopup.create", adding its fields to the session parameters that
 * SessionRequest puts in the body. Payment, msisdn and amount go in as plain properties. Options
 * and events are turned into JSON trees with the injected Gson, so their nested structure follows
 * that Gson's adapters and field naming.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * This class is for adding new AutoTopUp
 */
public class AddAutoTopUpRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_OPTIONS = "options";
    private static final String JSON_MSISDN = "msisdn";
    private static final String JSON_PAYMENT = "payment";
    private static final String JSON_AMOUNT = "amount";
    private static final String JSON_EVENTS = "events";

    private final AutoTopUp mAutoTopUp;
    /**
     * Used only to turn options and events into JSON trees.
     */
    private final Gson mGson;

    public AddAutoTopUpRequest(AutoTopUp aAutoTopUpObj, Gson gson) {
        mAutoTopUp = aAutoTopUpObj;
        mGson = gson;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(final JsonObject jsonObject) {
        // Keeps the parameters added by the SessionRequest base; without this call the body would
        // lack them.
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_PAYMENT, mAutoTopUp.getPayment());
        jsonObject.addProperty(JSON_MSISDN, mAutoTopUp.getMsisdn());
        jsonObject.addProperty(JSON_AMOUNT, mAutoTopUp.getAmount());
        // Gson.toJsonTree(null) returns JsonNull, so missing options or events are sent as null
        // instead of being left out.
        jsonObject.add(JSON_OPTIONS, mGson.toJsonTree(mAutoTopUp.getOptions()));
        jsonObject.add(JSON_EVENTS, mGson.toJsonTree(mAutoTopUp.getEvents()));
    }

    @Override
    protected String getMethodName() {
        return "autotopup.create";
    }
}
