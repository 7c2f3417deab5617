/*
 * Describes one selectable payment method: an enabled flag, a raw cost, a display name and a logo
 * URL. It can be passed between Android components as a Parcelable, and can also be serialized.
 * getCost returns the stored cost divided by 100, and getName never returns null. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class PaymentMethodDto implements Parcelable, Serializable {

    /**
     * Divisor applied in getCost; the stored mCost stays undivided.
     */
    private static final BigDecimal CENTS_IN = new BigDecimal("100");

    private boolean mEnabled = true;

    private BigDecimal mCost;

    private String mName;

    private String mLogoUrl;


    /**
     * Reads fields in the exact order writeToParcel writes them: flag as int, cost as
     * Serializable, then name and logo. Adding or reordering a field on one side only breaks
     * unparcelling.
     */
    protected PaymentMethodDto(Parcel in) {
        mEnabled = in.readInt() != 0;
        mCost = (BigDecimal) in.readSerializable();
        mName = in.readString();
        mLogoUrl = in.readString();
    }

    /**
     * Copies price and name from the order's payment method; the logo URL stays null.
     */
    public PaymentMethodDto(OrderPaymentMethod orderPaymentMethod) {
        mEnabled = true;
        mCost = orderPaymentMethod.getPrice();
        mName = orderPaymentMethod.getName();
    }

    @Deprecated
    public PaymentMethodDto(boolean enabled, BigDecimal cost, String name) {
        mEnabled = enabled;
        mCost = cost;
        mName = name;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * A null cost is stored as ZERO first. The division uses DECIMAL32, that is seven significant
     * digits rounded half-even, so a stored 250 returns 2.5.
     */
    public BigDecimal getCost() {
        if (mCost == null) {
            mCost = BigDecimal.ZERO;
        }
        return mCost.divide(CENTS_IN, MathContext.DECIMAL32);
    }

    public String getName() {
        // Null and empty names both come back as "".
        return TextUtils.isEmpty(mName) ? "" : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mEnabled=" + mEnabled +
                ", mCost=" + mCost +
                ", mName='" + mName + '\'' +
                ", mLogoUrl='" + mLogoUrl + '\'' +
                '}';
    }

    /* ----------------------             Parcelable             ----------------------------*/

    public static final Creator<PaymentMethodDto> CREATOR = new Creator<PaymentMethodDto>() {
        @Override
        public PaymentMethodDto createFromParcel(Parcel in) {
            return new PaymentMethodDto(in);
        }

        @Override
        public PaymentMethodDto[] newArray(int size) {
            return new PaymentMethodDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0, and the parcel constructor restores it with readInt()
        // != 0.
        dest.writeInt(mEnabled ? 1 : 0);
        dest.writeSerializable(mCost);
        dest.writeString(mName);
        dest.writeString(mLogoUrl);
    }

}
