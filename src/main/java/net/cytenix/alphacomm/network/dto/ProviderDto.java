package net.cytenix.alphacomm.network.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One provider of the product list with its categories. Serializable because it travels inside
 * an Order.
 */
public class ProviderDto implements Serializable {

    @SerializedName("image")
    private String mImage;

    @SerializedName("categories")
    private CategoryDto[] mCategories;

    /**
     * Default logo for the provider's products that have no image of their own.
     */
    public String getImage() {
        return mImage;
    }

    /**
     * Returns the held array without copying; it may be null.
     */
    public CategoryDto[] getCategories() {
        return mCategories;
    }
}
