/*
 * Checks a discount code through "discount.validate" without a session. It extends BaseRequest and
 * sends only the user agent and the code.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.DiscountValidateResponse;
import net.cytenix.alphacomm.utils.Utils;

public class DiscountValidateRequest extends BaseRequest<DiscountValidateResponse> {
    public static final String JSON_PARAM_USER_AGENT = "userAgent";
    public static final String JSON_PARAM_DISCOUNT_CODE = "discountCode";

    private final String mDiscountCode;

    public DiscountValidateRequest(String aDiscountCode) {
        mDiscountCode = aDiscountCode;
    }

    @Override
    protected void fillParams(JsonObject aJsonObject) {
        // The user agent is read from Utils when the body is built, not when the request is
        // constructed.
        aJsonObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
        aJsonObject.addProperty(JSON_PARAM_DISCOUNT_CODE, mDiscountCode);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "discount.validate";
    }
}
