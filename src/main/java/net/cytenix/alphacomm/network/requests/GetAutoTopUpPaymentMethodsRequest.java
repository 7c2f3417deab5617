/*
 * Fetches the payment methods allowed for auto top-up through "autotopup.paymentmethods". It
 * extends BaseRequest, not SessionRequest, and writes the user agent and the session value into
 * the body itself.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * This class provides data container for service call which returns supported and/or enabled
 * payment methods
 */
public class GetAutoTopUpPaymentMethodsRequest extends BaseRequest<PaymentMethodsResponse> {
    public static final String JSON_PARAM_USER_AGENT = "userAgent";
    public static final String JSON_SESSION = "session";

    @Override
    protected void fillParams(JsonObject jsonObject) {
        jsonObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
        // The session is read from the auth manager each time the body is filled, so it reflects
        // the login state at send time, not at construction.
        jsonObject.addProperty(JSON_SESSION, Singletons.getAuthManager().getSession());
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.paymentmethods";
    }
}
