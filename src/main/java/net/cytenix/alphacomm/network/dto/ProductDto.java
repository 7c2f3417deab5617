/*
 * Models a purchasable product: id, name, raw amount, title, image, delivery result, raw service
 * amount and request type. Gson maps the annotated fields from JSON keys; mId and mResult carry no
 * annotation. It can also be built from scalar values, copied from an OrderProductDto, or rebuilt
 * from a Parcel. Amount getters store ZERO for null, and getImage(ProviderDto) stores a fallback
 * image, so these reads can change what equals and hashCode see. writeToParcel and the Parcel
 * constructor must stay in step field by field.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class ProductDto implements Parcelable, Serializable {

    /**
     * Request type values. requiresMsisdn is true only for an exact match with
     * PRODUCT_WITH_MSISDN.
     */
    public static final String PRODUCT_WITHOUT_MSISDN = "application/request-transaction.v1";
    public static final String PRODUCT_WITH_MSISDN = "application/request-transaction-msisdn.v1";

    /**
     * Set only by the first constructor and by unparcelling; every other path leaves it 0.
     */
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("amount")
    private BigDecimal mAmount;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    private String mImage;

    /**
     * Typed as the DeliveryResult interface but filled from a DeliveryResultDto. writeToParcel
     * passes it to writeParcelable, so its type must be Parcelable.
     */
    private DeliveryResult mResult;

    @SerializedName("serviceAmount")
    private BigDecimal mServiceAmount;

    @SerializedName("requestType")
    private String mRequestType;


    /**
     * Leaves mServiceAmount and mRequestType null; getServiceAmount later turns the null into
     * ZERO.
     */
    public ProductDto(long id,
                      String name,
                      BigDecimal amount,
                      String title,
                      String image,
                      DeliveryResultDto result) {
        mId = id;
        mName = name;
        mAmount = amount;
        mTitle = title;
        mImage = image;
        mResult = result;
    }

    /**
     * Takes no id or result, so mId is 0 and mResult is null. Price and service charge are stored
     * raw and are converted only by getPrice and getServiceCostPrice.
     */
    public ProductDto(String name,
                      BigDecimal price,
                      String title,
                      String image,
                      BigDecimal serviceCharge,
                      String requestType) {
        mName = name;
        mAmount = price;
        mTitle = title;
        mImage = image;
        mServiceAmount = serviceCharge;
        mRequestType = requestType;
    }

    /**
     * The order item's amount getters return ZERO for null, so the copy never holds a null amount.
     * Its title already falls back to the product name. Id stays 0 and the request type is left
     * null.
     */
    public ProductDto(OrderProductDto orderProductDto) {
        mName = orderProductDto.getProduct();
        mAmount = orderProductDto.getAmount();
        mTitle = orderProductDto.getTitle();
        mResult = orderProductDto.getResult();
        mImage = orderProductDto.getImage();
        mServiceAmount = orderProductDto.getServiceAmount();
        mRequestType = null;
    }

    public String getName() {
        return mName;
    }

    /**
     * A null amount is replaced by ZERO and kept, which changes later equals and hashCode results.
     */
    public BigDecimal getAmount() {
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }
        return mAmount;
    }

    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * If the image is null or empty, the provider's image is copied in and kept, so plain getImage
     * returns it afterwards too. currentProvider must be non-null whenever the image is empty.
     */
    public String getImage(ProviderDto currentProvider) {
        if (TextUtils.isEmpty(mImage)) {
            mImage = currentProvider.getImage();
        }
        return mImage;
    }

    public String getImage() {
        return mImage;
    }

    public void setResult(DeliveryResultDto result) {
        mResult = result;
    }

    public DeliveryResult getResult() {
        return mResult;
    }

    /**
     * Same lazy zero as getAmount; getServiceCostPrice converts the result with
     * Utils.amountToPrice.
     */
    public BigDecimal getServiceAmount() {
        if (mServiceAmount == null) {
            mServiceAmount = BigDecimal.ZERO;
        }
        return mServiceAmount;
    }

    public BigDecimal getServiceCostPrice() {
        return Utils.amountToPrice(getServiceAmount());
    }

    public void setServiceAmount(BigDecimal serviceAmount) {
        mServiceAmount = serviceAmount;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    @SuppressWarnings("unused")
    public boolean requiresMsisdn() {
        // Null request type gives false, because equals is called on the constant.
        return PRODUCT_WITH_MSISDN.equals(mRequestType);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductDto that = (ProductDto) o;

        // Compares the id first, then the strings and amounts null-safely, and mResult by
        // reference. The BigDecimal equals is scale-sensitive, so 5.0 and 5.00 differ.
        if (mId != that.mId) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mAmount != null ? !mAmount.equals(that.mAmount) : that.mAmount != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        if (mResult != that.mResult) return false;
        if (mServiceAmount != null ? !mServiceAmount.equals(that.mServiceAmount) : that.mServiceAmount != null)
            return false;
        return mRequestType != null ? mRequestType.equals(that.mRequestType) : that.mRequestType == null;
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int by XOR-ing its high and low 32 bits, then adds the same
        // seven other fields as equals. The order differs from equals, but the field set matches,
        // so equal products hash alike.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mServiceAmount != null ? mServiceAmount.hashCode() : 0);
        result = 31 * result + (mRequestType != null ? mRequestType.hashCode() : 0);
        result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
               "mId=" + mId +
               ", mName='" + mName + '\'' +
               ", mAmount=" + mAmount +
               ", mTitle='" + mTitle + '\'' +
               ", mImage='" + mImage + '\'' +
               ", mResult=" + mResult +
               ", mServiceAmount='" + mServiceAmount + '\'' +
               ", mRequestType='" + mRequestType + '\'' +
               '}';
    }

    /* ----------------------             Parcelable             ----------------------------*/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract read back in the Parcel constructor. Amounts travel as
        // Serializable and the result as a nested Parcelable.
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeSerializable(mAmount);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeParcelable(mResult, flags);
        dest.writeSerializable(mServiceAmount);
        dest.writeString(mRequestType);
    }

    protected ProductDto(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mAmount = (BigDecimal) in.readSerializable();
        mTitle = in.readString();
        mImage = in.readString();
        // Uses DeliveryResultDto's class loader to resolve the nested Parcelable; other result
        // classes would need a loader that can see them.
        mResult = in.readParcelable(DeliveryResultDto.class.getClassLoader());
        mServiceAmount = (BigDecimal) in.readSerializable();
        mRequestType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild products and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<ProductDto> CREATOR = new Creator<ProductDto>() {
        @Override
        public ProductDto createFromParcel(Parcel in) {
            return new ProductDto(in);
        }

        @Override
        public ProductDto[] newArray(int size) {
            return new ProductDto[size];
        }
    };

}
