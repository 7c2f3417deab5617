/*
 * Builds the session-bound order.status POST request for a single order, answered with a
 * GetOrderResponse. The order id is optional in the body: it is only added when positive.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetOrderResponse;

public class OrderStatusRequest extends SessionRequest<GetOrderResponse> {

    public static final String ORDER_ID = "orderId";
    private final long mOrderId;

    public OrderStatusRequest(long id) {
        mOrderId = id;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // Example: new OrderStatusRequest(0), or any negative id, sends just the parent's
        // parameters with no orderId key; an id of 15 adds orderId 15.
        if (mOrderId > 0) {
            paramsObject.addProperty(ORDER_ID, mOrderId);
        }
    }

    @Override
    protected String getMethodName() {
        return "order.status";
    }

}
