/*
 * Holds one stored PayPal agreement: a numeric id, a label, the holder's name, address parts and
 * an msisdn. The class offers getters only. equals and hashCode treat two agreements as the same
 * when all nine fields match.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class PayPalAgreementDto implements Serializable {

    /**
     * Primitive int, so it is 0 rather than null until assigned, and equals compares it by value.
     */
    private int mPaypalId;

    private String mLabel;

    private String mFirstname;

    private String mLastname;

    private String mStreet;

    private String mNumber;

    private String mZipcode;

    private String mCity;

    private String mMsisdn;


    public int getPaypalId() {
        return mPaypalId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public String getCity() {
        return mCity;
    }

    public String getMsisdn() {
        return mMsisdn;
    }


    /**
     * Compares the cheap int id first, then each string with a null-safe equals in which two nulls
     * are equal. A differing subclass fails the getClass check even when the fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayPalAgreementDto that = (PayPalAgreementDto) o;

        if (mPaypalId != that.mPaypalId) return false;
        if (mLabel != null ? !mLabel.equals(that.mLabel) : that.mLabel != null) return false;
        if (mFirstname != null ? !mFirstname.equals(that.mFirstname) : that.mFirstname != null)
            return false;
        if (mLastname != null ? !mLastname.equals(that.mLastname) : that.mLastname != null)
            return false;
        if (mStreet != null ? !mStreet.equals(that.mStreet) : that.mStreet != null) return false;
        if (mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) return false;
        if (mZipcode != null ? !mZipcode.equals(that.mZipcode) : that.mZipcode != null)
            return false;
        if (mCity != null ? !mCity.equals(that.mCity) : that.mCity != null) return false;
        return mMsisdn != null ? mMsisdn.equals(that.mMsisdn) : that.mMsisdn == null;
    }

    @Override
    public int hashCode() {
        // Seeds the hash with the id and folds in the eight strings with multiplier 31, null
        // counting as 0. It covers the same fields as equals, so equal agreements hash alike.
        int result = mPaypalId;
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mFirstname != null ? mFirstname.hashCode() : 0);
        result = 31 * result + (mLastname != null ? mLastname.hashCode() : 0);
        result = 31 * result + (mStreet != null ? mStreet.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        return result;
    }

}
