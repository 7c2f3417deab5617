/*
 * Asks "get.requiredfields" which extra fields a payment method needs. It posts the payment method
 * name with the session parameters and expects a GetFieldsForPaymentMethodResponse.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetFieldsForPaymentMethodResponse;

/**
 * This class provides data container for service call which returns specific required fields for
 * provided payment method
 */
public class GetFieldsForPaymentMethodRequest extends SessionRequest<GetFieldsForPaymentMethodResponse> {
    public static final String JSON_PARAM_PAYMENT = "payment";

    /**
     * Holds a payment method name, sent as "payment"; it is unrelated to getMethodName, which
     * returns the API call name.
     */
    private final String mMethodName;

    public GetFieldsForPaymentMethodRequest(String aMethodName) {
        mMethodName = aMethodName;
    }

    @Override
    protected void fillParams(JsonObject aJsonObject) {
        super.fillParams(aJsonObject);
        aJsonObject.addProperty(JSON_PARAM_PAYMENT, mMethodName);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "get.requiredfields";
    }
}
