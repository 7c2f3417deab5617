/*
 * Describes an order with its id, line products, status, date, MSISDN, payment method, gift flag
 * and amount, and can be Java-serialized. Products are split by OrderProductDto.isProduct: the
 * first entry for which it is true is the core product, and each entry for which it is false is
 * non-core, so later true entries appear in neither result. The status and amount getters replace
 * null with UNKNOWN and zero and store that, and getPrice passes the amount through
 * Utils.amountToPrice.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cytenix.alphacomm.utils.Utils;

public class OrderDto implements Serializable {
    private long mOrderId;
    private OrderProductDto[] mProducts;
    private OrderStatus mStatus;
    private Date mDate;
    private String mMsisdn;
    private OrderPaymentMethod mPaymentMethod;
    private boolean mIsGift;
    private BigDecimal mAmount;

    public boolean isGift() {
        return mIsGift;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public Date getDate() {
        return mDate;
    }

    public OrderStatus getStatus() {
        // The field is replaced on first read; equals and hashCode read the field itself, so they
        // see null until a getter has run.
        if (mStatus == null) {
            mStatus = OrderStatus.UNKNOWN;
        }
        return mStatus;
    }

    public OrderProductDto[] getProducts() {
        return mProducts;
    }

    public long getOrderId() {
        return mOrderId;
    }

    public OrderPaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public BigDecimal getAmount() {
        // A missing amount becomes zero and is kept, so getPrice also starts from zero.
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }
        return mAmount;
    }

    public BigDecimal getPrice() {
        // Unlike getAmount, returns the amount after conversion by Utils.amountToPrice.
        return Utils.amountToPrice(getAmount());
    }

    public OrderProductDto getCoreProduct() {
        // -1 from getCoreIndex means a null array or no entry with isProduct true, giving null.
        final int coreIndex = getCoreIndex();
        if (coreIndex >= 0) {
            return mProducts[coreIndex];
        }
        return null;
    }

    /**
     * Collects every entry whose isProduct() is false, in array order; none for a null array.
     */
    public List<OrderProductDto> getNonCoreProducts() {
        final List<OrderProductDto> ret = new ArrayList<>();
        if (mProducts == null) {
            return ret;
        }
        // A null element in the array raises NullPointerException when isProduct is called.
        for (final OrderProductDto orderProduct : mProducts) {
            if (!orderProduct.isProduct()) {
                ret.add(orderProduct);
            }
        }
        return ret;
    }

    /**
     * Linear scan that returns the first index whose entry reports isProduct, else -1; e.g.
     * entries [false, true, true] give 1.
     */
    private int getCoreIndex() {
        if (mProducts == null) {
            return -1;
        }

        for (int i = 0; i < mProducts.length; i++) {
            if (mProducts[i].isProduct()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderDto orderDto = (OrderDto) o;

        if (mOrderId != orderDto.mOrderId) return false;
        if (mIsGift != orderDto.mIsGift) return false;
        // Arrays.equals compares elements pairwise with their own equals and treats two null
        // arrays as equal.
        if (!Arrays.equals(mProducts, orderDto.mProducts)) return false;
        if (mStatus != orderDto.mStatus) return false;
        if (mDate != null ? !mDate.equals(orderDto.mDate) : orderDto.mDate != null) return false;
        if (mMsisdn != null ? !mMsisdn.equals(orderDto.mMsisdn) : orderDto.mMsisdn != null)
            return false;
        if (mPaymentMethod != null ? !mPaymentMethod.equals(orderDto.mPaymentMethod) : orderDto.mPaymentMethod != null)
            return false;
        return mAmount != null ? mAmount.equals(orderDto.mAmount) : orderDto.mAmount == null;

    }

    @Override
    public int hashCode() {
        int result = (int) (mOrderId ^ (mOrderId >>> 32));
        // Array contents, not identity, feed the hash, matching Arrays.equals in equals.
        result = 31 * result + (mProducts != null ? Arrays.hashCode(mProducts) : 0);
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        result = 31 * result + (mPaymentMethod != null ? mPaymentMethod.hashCode() : 0);
        result = 31 * result + (mIsGift ? 1 : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OrderDto{" +
                "mOrderId=" + mOrderId +
                ", mProducts=" + Arrays.toString(mProducts) +
                ", mStatus=" + mStatus +
                ", mDate=" + mDate +
                ", mMsisdn='" + mMsisdn + '\'' +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mIsGift=" + mIsGift +
                ", mAmount=" + mAmount +
                '}';
    }
}
