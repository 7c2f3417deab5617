/*
 * Describes the cached product list fetch, whose URL is a per-app JSON file path rather than one
 * built from the method path. getUrl, isCached and an empty fillParams together mean the request
 * adds no parameters of its own and is selected by URL alone.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.GetProductsResponse;

public class GetProductsRequest extends BaseRequest<GetProductsResponse> {

    /**
     * Built once when the class loads, from the build-time APP_ID.
     */
    private final static String PRODUCT_URL = "product-list/" + BuildConfig.APP_ID + ".json";

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    /**
     * The URL ignores normalizedPath and is built per app. For example, an APP_ID of "x" gives baseUrl +
     * "product-list/x.json".
     */
    @Override
    public String getUrl(String baseUrl, String normalizedPath) {
        return baseUrl + PRODUCT_URL;
    }

    @Override
    protected String getMethodName() {
        return "get.providers";
    }

    /**
     * Returns true unconditionally; among these requests it is the only one that overrides
     * isCached.
     */
    @Override
    public boolean isCached() {
        return true;
    }

    /**
     * Adds nothing, so the product list is chosen only by the URL.
     */
    @Override
    protected void fillParams(JsonObject paramsObject) {

    }
}
