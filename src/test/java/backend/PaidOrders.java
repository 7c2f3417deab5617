package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Test code alone gets an order paid: the backend stand-in itself never takes a payment.
 */
public final class PaidOrders {

    private PaidOrders() {
    }

    /**
     * Marks an order paid and delivers it: a direct top-up credits the number, a PIN product gets
     * its top-up code. Returns false for an unknown order.
     */
    public static boolean setPaid(BackendServer server, long orderId) {
        Backend backend = server.mBackend;
        synchronized (backend) {
            Backend.Order order = backend.mOrders.get(orderId);
            if (order == null) {
                return false;
            }
            if (!Backend.STATUS_PAID.equals(order.status)) {
                order.status = Backend.STATUS_PAID;
                if (order.isDirect()) {
                    order.result = new JsonPrimitive(order.msisdn);
                    backend.credit(order.msisdn, order.product.get("amount").getAsLong());
                } else {
                    JsonObject delivery = new JsonObject();
                    delivery.addProperty("topupCode", backend.randomDigits(16));
                    order.result = delivery;
                }
            }
            return true;
        }
    }
}
