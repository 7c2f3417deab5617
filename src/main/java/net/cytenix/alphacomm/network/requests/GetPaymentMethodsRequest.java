/*
 * Describes a POST request with method name get.paymentmethods whose result type is
 * PaymentMethodsResponse; it extends BaseRequest directly rather than SessionRequest and sends
 * only the user agent.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;
import net.cytenix.alphacomm.utils.Utils;

public class GetPaymentMethodsRequest extends BaseRequest<PaymentMethodsResponse> {

    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "get.paymentmethods";
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        // The user agent is fetched from Utils on each call, so a changed value is picked up by
        // later requests.
        paramsObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
    }
}
