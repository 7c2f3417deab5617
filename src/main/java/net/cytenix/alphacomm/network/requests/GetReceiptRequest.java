/*
 * Builds the session-bound POST request for method order.resendReceipt, carrying one order id and
 * expecting a StringWrappedResponse. The id is fixed at construction and written after the
 * parent's parameters.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

public class GetReceiptRequest extends SessionRequest<StringWrappedResponse> {

    private static final String JSON_ORDER_ID = "orderId";
    private final long mOrderId;

    public GetReceiptRequest(long id) {
        mOrderId = id;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // Unlike OrderStatusRequest, the id is sent whatever its value, including zero or
        // negative.
        paramsObject.addProperty(JSON_ORDER_ID, mOrderId);
    }

    @Override
    protected String getMethodName() {
        return "order.resendReceipt";
    }
}
