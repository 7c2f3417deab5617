/*
 * Holds a payment method's id, name and price as read-only values that can be Java-serialized,
 * compared and printed.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPaymentMethod implements Serializable {

    private String mId;
    private String mName;
    private BigDecimal mPrice;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderPaymentMethod that = (OrderPaymentMethod) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        // BigDecimal.equals also compares scale, so prices 1.0 and 1.00 make two otherwise
        // identical methods unequal.
        return mPrice != null ? mPrice.equals(that.mPrice) : that.mPrice == null;

    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        // BigDecimal.hashCode also depends on scale, which keeps the hash consistent with equals.
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The price is printed via BigDecimal.toString, which may use exponent notation.
        return getClass().getSimpleName() + "{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mPrice=" + mPrice +
                '}';
    }
}
