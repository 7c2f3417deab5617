package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;

/**
 * Sends the redirect value with the session parameters; the answer is the URL of the page that
 * adds a SEPA direct debit agreement.
 */
public class SepaCreateRequest extends SessionRequest<UrlResponse> {
    private static final String JSON_REDIRECT = "redirect";
    private final String mRedirect;

    public SepaCreateRequest(String aRedirect) {
        mRedirect = aRedirect;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        // Keep the super call so the SessionRequest parameters stay in the body.
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_REDIRECT, mRedirect);
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.create";
    }
}
