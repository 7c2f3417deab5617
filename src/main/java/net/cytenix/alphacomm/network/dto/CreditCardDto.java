/*
 * Holds a saved payment card's id, number, brand, name and expiry, and can be Java-serialized. The
 * expiry getter reformats a four-character value into a slash-separated form, while equality and
 * hashing cover all five fields as stored.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class CreditCardDto implements Serializable {
    private long mCardId;
    private String mCardNumber;
    private String mCardBrand;
    private String mCardName;
    private String mCardExp;

    public long getCardId() {
        return mCardId;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getCardBrand() {
        return mCardBrand;
    }

    public String getCardName() {
        return mCardName;
    }

    public String getCardExp() {
        // Only a value of exactly four characters is split, e.g. "0925" becomes "09/25"; null or
        // any other length is returned as stored.
        if (mCardExp != null && mCardExp.length() == 4) {
            return mCardExp.substring(0, 2) + "/" + mCardExp.substring(2, 4);
        }
        return mCardExp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardDto that = (CreditCardDto) o;

        if (mCardId != that.mCardId) return false;
        if (mCardNumber != null ? !mCardNumber.equals(that.mCardNumber) : that.mCardNumber != null)
            return false;
        if (mCardBrand != null ? !mCardBrand.equals(that.mCardBrand) : that.mCardBrand != null)
            return false;
        if (mCardName != null ? !mCardName.equals(that.mCardName) : that.mCardName != null)
            return false;
        // Compares the raw stored expiry, not the formatted getter result.
        return mCardExp != null ? mCardExp.equals(that.mCardExp) : that.mCardExp == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does, then mixes in the other fields with multiplier 31.
        int result = (int) (mCardId ^ (mCardId >>> 32));
        result = 31 * result + (mCardNumber != null ? mCardNumber.hashCode() : 0);
        result = 31 * result + (mCardBrand != null ? mCardBrand.hashCode() : 0);
        result = 31 * result + (mCardName != null ? mCardName.hashCode() : 0);
        result = 31 * result + (mCardExp != null ? mCardExp.hashCode() : 0);
        return result;
    }
}
