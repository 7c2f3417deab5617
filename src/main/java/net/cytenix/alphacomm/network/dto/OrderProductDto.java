/*
 * Holds one line item of an order as the network layer supplies it: status, product name, title,
 * delivery string, delivery result, raw price and service amounts, image and type. Amount getters
 * turn a missing value into zero, and the price getters pass that raw amount through
 * Utils.amountToPrice. The type predicates and isDirectOrder classify the item by plain string
 * checks on mType and mDelivery. Equality and hashing use eight fields and leave mType out, so two
 * items that differ only in type are equal.
 */
package net.cytenix.alphacomm.network.dto;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class OrderProductDto implements Serializable {

    /**
     * Maps each delivery mode to the lowercase string found in the delivery field. In this class
     * only DIRECT is read, by isDirectOrder.
     */
    public enum Delivery {

        DIRECT("direct"),
        PIN("pin");

        private final String value;

        Delivery(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Possible values of mType, each tested by exact, case-sensitive equals in one of the is*
     * predicates. A null or unknown type makes all four predicates return false.
     */
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_PAYMENT = "payment";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_DISCOUNT = "discount";

    private OrderStatus mStatus;

    private String mProduct;

    private String mTitle;

    private String mDelivery;

    private DeliveryResult mResult;

    private BigDecimal mPrice;

    private BigDecimal mServiceAmount;

    private String mImage;

    private String mType;


    public OrderStatus getStatus() {
        return mStatus;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getDelivery() {
        return mDelivery;
    }

    public DeliveryResult getResult() {
        return mResult;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    /**
     * Raw amount before conversion. A null price is replaced by ZERO and written back, so after
     * the first call equals, hashCode and toString see ZERO rather than null.
     */
    public BigDecimal getAmount() {
        if (mPrice == null) {
            mPrice = BigDecimal.ZERO;
        }
        return mPrice;
    }

    /**
     * Same amount as getAmount, converted by Utils.amountToPrice; a missing price goes in as ZERO.
     */
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    public BigDecimal getServiceAmount() {
        if (mServiceAmount == null) {
            mServiceAmount = BigDecimal.ZERO;
        }
        return mServiceAmount;
    }

    public BigDecimal getServiceCostPrice() {
        return Utils.amountToPrice(getServiceAmount());
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * A null title falls back to the product name, which may itself be null; an empty title is
     * returned as is.
     */
    public String getTitle() {
        return mTitle == null ?
                getProduct() :
                mTitle;
    }

    public boolean isProduct() {
        return TYPE_PRODUCT.equals(mType);
    }

    public boolean isPayment() {
        return TYPE_PAYMENT.equals(mType);
    }

    public boolean isService() {
        return TYPE_SERVICE.equals(mType);
    }

    public boolean isDiscount() {
        return TYPE_DISCOUNT.equals(mType);
    }

    /**
     * The empty check comes first so a null delivery returns false without a NullPointerException.
     * The match uses contains, not equals, so any delivery string that includes "direct" counts.
     */
    public boolean isDirectOrder() {
        return !TextUtils.isEmpty(mDelivery)
               && mDelivery.contains(Delivery.DIRECT.getValue());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderProductDto that = (OrderProductDto) o;

        // Status and result are compared by reference with !=, the other fields by null-safe
        // equals, where two nulls count as equal.
        if (mStatus != that.mStatus) return false;
        if (mProduct != null ? !mProduct.equals(that.mProduct) : that.mProduct != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mDelivery != null ? !mDelivery.equals(that.mDelivery) : that.mDelivery != null) return false;
        if (mResult != that.mResult) return false;
        if (mPrice != null ? !mPrice.equals(that.mPrice) : that.mPrice != null) return false;
        if (mServiceAmount != null ? !mServiceAmount.equals(that.mServiceAmount) : that.mServiceAmount != null)
            return false;
        return mImage != null ? mImage.equals(that.mImage) : that.mImage == null;
    }

    @Override
    public int hashCode() {
        // Folds the same eight fields as equals with the usual multiplier 31, counting null as 0,
        // so equal items hash alike.
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mProduct != null ? mProduct.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDelivery != null ? mDelivery.hashCode() : 0);
        result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        result = 31 * result + (mServiceAmount != null ? mServiceAmount.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OrderProductDto{" +
               "mStatus=" + mStatus +
               ", mProduct='" + mProduct + '\'' +
               ", mTitle='" + mTitle + '\'' +
               ", mDelivery='" + mDelivery + '\'' +
               ", mResult=" + mResult +
               ", mPrice=" + mPrice +
               ", mServiceAmount=" + mServiceAmount +
               ", mImage='" + mImage + '\'' +
               '}';
    }

}
