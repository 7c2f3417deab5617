package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.GetBannersInfoResponse;

/**
 * This class provides data container for service call which returns links for specific product
 * within app which delivers this sdk
 */
public class GetBannersInfoRequest extends BaseRequest<GetBannersInfoResponse> {
    /**
     * Fixed per build through BuildConfig.APP_ID; it is appended directly to the base URL.
     */
    private static final String BANNERS_URL = "banners/" + BuildConfig.APP_ID + ".json";

    @Override
    public HttpType getMethod() {
        return HttpType.GET;
    }

    /**
     * normalizedPath is not used. baseUrl needs its own trailing slash, because no separator is added
     * here.
     */
    @Override
    public String getUrl(String baseUrl, String normalizedPath) {
        return baseUrl + BANNERS_URL;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
    }

    @Override
    protected String getMethodName() {
        return "get.banners";
    }

    /**
     * The banner response may be served from cache instead of fetched again.
     */
    @Override
    public boolean isCached() {
        return true;
    }
}
