package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PayPalAgreementsResponse;

/**
 * Fetches the stored PayPal billing agreements. Sends only the session parameters; an account
 * without agreements is answered with error 710.
 */
public class GetPayPalAgreementsRequest extends SessionRequest<PayPalAgreementsResponse> {

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "paypal.list";
    }
}
