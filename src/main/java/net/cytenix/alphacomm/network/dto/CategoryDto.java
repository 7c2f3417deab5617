/*
 * Describes a product category whose fields Gson fills from the JSON keys given in the
 * annotations, and which can be parcelled or Java-serialized. A non-null products range marks the
 * category as accepting a custom amount. getTitle builds display text from the title or, failing
 * that, the deprecated friendly name, optionally substituting a price. Parcelling writes the range
 * as a Serializable and the products as a typed array rebuilt with ProductDto.CREATOR, in a fixed
 * field order that the parcel constructor mirrors.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryDto implements Parcelable, Serializable {
    private static final String PRICE = ":price";

    @SerializedName("name")
    private String mName;

    @SerializedName("image")
    private String mImage;

    @SerializedName("products-range")
    private ProductRangeDto mProductsRange;

    @Deprecated
    @SerializedName("friendly-name")
    private String mFriendlyName;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("products")
    private ProductDto[] mProducts;

    public CategoryDto(String name, String image, ProductRangeDto productsRange, String friendlyName, String title, ProductDto[] products) {
        mName = name;
        mImage = image;
        mProductsRange = productsRange;
        mFriendlyName = friendlyName;
        mTitle = title;
        mProducts = products;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * True whenever a products-range object was present, whatever its contents.
     */
    public boolean withCustomAmount() {
        return mProductsRange != null;
    }

    public ProductRangeDto getProductsRange() {
        return mProductsRange;
    }

    public String getTitle() {
        // Passing null takes the no-price branch, so the raw title or friendly name comes back
        // unchanged, placeholders included.
        return getTitle(null);
    }

    /**
     * Prefers the title, then the deprecated friendly name, else returns an empty string. With a
     * non-empty price, every ":price" placeholder is replaced by it. Example: title "Top up
     * :price" with price "10.00" gives "Top up 10.00". For the friendly name, the text before the
     * first placeholder is dropped before replacing; a friendly name without one is kept whole.
     */
    public String getTitle(String price) {
        if (TextUtils.isEmpty(price)) {
            if (!TextUtils.isEmpty(mTitle)) {
                return mTitle;
            }

            if (!TextUtils.isEmpty(mFriendlyName)) {
                return mFriendlyName;
            }
        } else {
            if (!TextUtils.isEmpty(mTitle)) {
                return mTitle.replace(PRICE, price);
            }

            if (!TextUtils.isEmpty(mFriendlyName)) {
                // indexOf gives -1 when there is no placeholder, and max turns that into 0 so the
                // whole string stays; e.g. "Card :price EUR" becomes ":price EUR", then "10.00
                // EUR" for price "10.00".
                String convertedFriendlyName = mFriendlyName.substring(Math.max(0, mFriendlyName.indexOf(PRICE)));

                return convertedFriendlyName.replace(PRICE, price);
            }
        }

        // Reached when both title and friendly name are null or empty, with or without a price.
        return "";
    }

    public ProductDto[] getProducts() {
        return mProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeString(this.mImage);
        // The range is written as a Serializable and cast back to ProductRangeDto in the parcel
        // constructor.
        dest.writeSerializable(this.mProductsRange);
        dest.writeString(this.mFriendlyName);
        dest.writeString(this.mTitle);
        dest.writeTypedArray(this.mProducts, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added at the same
     * position in both methods.
     */
    protected CategoryDto(Parcel in) {
        this.mName = in.readString();
        this.mImage = in.readString();
        this.mProductsRange = (ProductRangeDto) in.readSerializable();
        this.mFriendlyName = in.readString();
        this.mTitle = in.readString();
        this.mProducts = in.createTypedArray(ProductDto.CREATOR);
    }

    public static final Creator<CategoryDto> CREATOR = new Creator<CategoryDto>() {
        @Override
        public CategoryDto createFromParcel(Parcel source) {
            return new CategoryDto(source);
        }

        @Override
        public CategoryDto[] newArray(int size) {
            return new CategoryDto[size];
        }
    };
}
