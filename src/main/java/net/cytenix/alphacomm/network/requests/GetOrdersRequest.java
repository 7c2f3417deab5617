/*
 * Builds a paged POST request for method get.orders on top of SessionRequest, so whatever the
 * parent writes travels with the page position. Constructor arguments are stored and written only
 * when fillParams runs.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetOrdersResponse;

public class GetOrdersRequest extends SessionRequest<GetOrdersResponse> {

    public static final String JSON_LIMIT = "limit";
    public static final String JSON_PAGE = "page";
    public final int mPageIndex;
    public final int mPageLimit;

    /**
     * Argument order is index then limit, the reverse of the order they are written; neither value
     * is checked.
     */
    public GetOrdersRequest(int pageIndex, int pageLimit) {
        mPageIndex = pageIndex;
        mPageLimit = pageLimit;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        // Parent parameters go in first, and dropping this call would leave out whatever
        // SessionRequest adds. Example: new GetOrdersRequest(2, 20) then adds limit 20 and page 2.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_LIMIT, mPageLimit);
        paramsObject.addProperty(JSON_PAGE, mPageIndex);
    }

    @Override
    protected String getMethodName() {
        return "get.orders";
    }
}
