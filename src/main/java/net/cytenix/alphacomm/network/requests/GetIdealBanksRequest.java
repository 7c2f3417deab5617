/*
 * Describes a POST request with method name get.idealbanks whose result is parsed as a
 * BanksResponse, by overriding the base request's hooks for HTTP verb, method name and parameters.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.BanksResponse;
import net.cytenix.alphacomm.utils.Utils;

public class GetIdealBanksRequest extends BaseRequest<BanksResponse> {

    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "get.idealbanks";
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        // The only parameter is the user agent from Utils.getUserAgent(); it is read on every
        // fillParams call rather than stored at construction.
        paramsObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
    }
}
