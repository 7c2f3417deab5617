package net.cytenix.alphacomm.network.dto;

/**
 * One page of the order history, newest first.
 */
public class OrdersDto {

    private OrderDto[] mOrders;

    /**
     * Returns the held array without copying; it may be null.
     */
    public OrderDto[] getOrders() {
        return mOrders;
    }
}
