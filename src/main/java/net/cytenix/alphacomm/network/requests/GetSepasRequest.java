package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.SepasResponse;

/**
 * Fetches the stored SEPA direct debit agreements. Sends only the session parameters; an account
 * without agreements is answered with error 910.
 */
public class GetSepasRequest extends SessionRequest<SepasResponse> {

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.list";
    }
}
