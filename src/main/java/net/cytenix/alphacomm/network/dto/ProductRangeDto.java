/*
 * Describes an allowed amount range for the products whose ids start with a given prefix, plus the
 * request type to use. Gson fills the fields from the snake-case and camel-case keys named in the
 * annotations. The min and max getters replace null with zero and return values converted by
 * Utils.amountToPrice. The request type getter never returns null.
 */
package net.cytenix.alphacomm.network.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class ProductRangeDto implements Serializable {

    @SerializedName("id_prefix")
    private String mIdPrefix;

    @SerializedName("min")
    private BigDecimal mMin;

    @SerializedName("max")
    private BigDecimal mMax;

    @SerializedName("requestType")
    private String mRequestType;

    public String getIdPrefix() {
        return mIdPrefix;
    }

    /**
     * Stores ZERO for a missing minimum but keeps the field raw; only the returned value is
     * converted, so repeated calls never convert twice.
     */
    public BigDecimal getMin() {
        if (mMin == null) {
            mMin = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMin);
    }

    public BigDecimal getMax() {
        if (mMax == null) {
            mMax = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMax);
    }

    public String getRequestType() {
        // A missing request type becomes "", so callers can compare it without a null check.
        return mRequestType == null ? "" : mRequestType;
    }

}
