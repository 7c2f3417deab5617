package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.CreditCardsResponse;

/**
 * Fetches the stored credit cards. Sends only the session parameters; an account without cards
 * is answered with error 610.
 */
public class GetCreditCardsRequest extends SessionRequest<CreditCardsResponse> {

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "creditcard.list";
    }
}
