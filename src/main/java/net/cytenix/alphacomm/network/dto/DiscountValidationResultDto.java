/*
 * Records a validated discount as either a code or a title, together with an integer value, and
 * can be parcelled or Java-serialized. Callers build one through the two static factories, each of
 * which leaves the other text field null, so the kind of result shows in which field is set.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DiscountValidationResultDto implements Parcelable, Serializable {

    private String mDiscountCode;
    private int mDiscountValue;
    private String mTitle;

    public static DiscountValidationResultDto fromCode(String discountCode, int discountValue) {
        return new DiscountValidationResultDto(discountCode, null, discountValue);
    }

    public static DiscountValidationResultDto fromTitle(String title, int discountValue) {
        return new DiscountValidationResultDto(null, title, discountValue);
    }

    /**
     * Parameter order is code, title, value, which differs from the code, value, title order used
     * in the parcel.
     */
    private DiscountValidationResultDto(String discountCode, String title, int discountValue) {
        mDiscountCode = discountCode;
        mDiscountValue = discountValue;
        mTitle = title;
    }

    public String getDiscountCode() {
        return mDiscountCode;
    }

    public int getDiscountValue() {
        return mDiscountValue;
    }

    /**
     * Returns the stored String as a CharSequence, null for results made by fromCode.
     */
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mDiscountCode='" + mDiscountCode + '\'' +
                ", mDiscountValue='" + mDiscountValue + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code, value, title; the parcel constructor must read in the same order, including
        // the int between the two strings.
        dest.writeString(this.mDiscountCode);
        dest.writeInt(this.mDiscountValue);
        dest.writeString(this.mTitle);
    }

    protected DiscountValidationResultDto(Parcel in) {
        this.mDiscountCode = in.readString();
        this.mDiscountValue = in.readInt();
        this.mTitle = in.readString();
    }

    public static final Parcelable.Creator<DiscountValidationResultDto> CREATOR = new Parcelable.Creator<DiscountValidationResultDto>() {
        @Override
        public DiscountValidationResultDto createFromParcel(Parcel source) {
            return new DiscountValidationResultDto(source);
        }

        @Override
        public DiscountValidationResultDto[] newArray(int size) {
            return new DiscountValidationResultDto[size];
        }
    };
}
