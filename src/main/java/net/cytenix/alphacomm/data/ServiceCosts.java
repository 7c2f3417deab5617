package net.cytenix.alphacomm.data;

import java.io.Serializable;

/**
 * Service costs of an order: a title to show and a price in cents. Serializable because it
 * travels inside an Order.
 */
public class ServiceCosts implements Serializable {

    private final String mTitle;
    private final int mPrice;

    public ServiceCosts(String title, int price) {
        mTitle = title;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * In cents, e.g. 35 for 0,35 €.
     */
    public int getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mTitle='" + mTitle + '\'' +
                ", mPrice=" + mPrice +
                '}';
    }
}
