package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PaymentListResponse;

/**
 * Fetches every stored payment account of the user (credit cards, PayPal agreements, SEPA
 * direct debits) in one call. Sends only the session parameters.
 */
public class GetPaymentListRequest extends SessionRequest<PaymentListResponse> {

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "payment.list";
    }
}
