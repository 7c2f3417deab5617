/*
 * Holds a numeric SEPA id and eleven string values for account and address data, exposed only
 * through getters. The class declares no setters and no constructor, so within it the fields keep
 * their defaults of 0 and null until something outside assigns them. equals and hashCode use the
 * same twelve fields, so equal instances always hash alike and can serve as map keys or set
 * members.
 */
package net.cytenix.alphacomm.network.dto;

public class SepaDto {

    private long mSepaId;

    private String mAccountHolder;

    private String mIban;

    private String mBic;

    private String mBankName;

    private String mFirstname;

    private String mLastname;

    private String mStreet;

    private String mNumber;

    private String mAddition;

    private String mZipcode;

    private String mCity;

    public long getSepaId() {
        return mSepaId;
    }

    public String getAccountHolder() {
        return mAccountHolder;
    }

    public String getIban() {
        return mIban;
    }

    public String getBic() {
        return mBic;
    }

    public String getBankName() {
        return mBankName;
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

    public String getAddition() {
        return mAddition;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public String getCity() {
        return mCity;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without any field being compared.
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance is never equal to a
        // plain SepaDto, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        SepaDto sepaDto = (SepaDto) o;

        if (mSepaId != sepaDto.mSepaId) return false;
        // Each string check treats two nulls as equal and null against non-null as different; for
        // example, mIban null on both sides passes, while null against an empty string fails.
        if (mAccountHolder != null ? !mAccountHolder.equals(sepaDto.mAccountHolder) : sepaDto.mAccountHolder != null)
            return false;
        if (mIban != null ? !mIban.equals(sepaDto.mIban) : sepaDto.mIban != null) return false;
        if (mBic != null ? !mBic.equals(sepaDto.mBic) : sepaDto.mBic != null) return false;
        if (mBankName != null ? !mBankName.equals(sepaDto.mBankName) : sepaDto.mBankName != null)
            return false;
        if (mFirstname != null ? !mFirstname.equals(sepaDto.mFirstname) : sepaDto.mFirstname != null)
            return false;
        if (mLastname != null ? !mLastname.equals(sepaDto.mLastname) : sepaDto.mLastname != null)
            return false;
        if (mStreet != null ? !mStreet.equals(sepaDto.mStreet) : sepaDto.mStreet != null)
            return false;
        if (mNumber != null ? !mNumber.equals(sepaDto.mNumber) : sepaDto.mNumber != null)
            return false;
        if (mAddition != null ? !mAddition.equals(sepaDto.mAddition) : sepaDto.mAddition != null)
            return false;
        if (mZipcode != null ? !mZipcode.equals(sepaDto.mZipcode) : sepaDto.mZipcode != null)
            return false;
        // The last check's result is returned directly, so true comes back only when mCity also
        // matches.
        return !(mCity != null ? !mCity.equals(sepaDto.mCity) : sepaDto.mCity != null);

    }

    @Override
    public int hashCode() {
        // Folds the long id into an int by XOR of its high and low halves, so high bits still
        // count after the cast; for example, an id of (1L << 32) + 5 gives 1 ^ 5 = 4.
        int result = (int) (mSepaId ^ (mSepaId >>> 32));
        // Each field multiplies the running value by 31 and adds its own hash, with null counting
        // as 0, in the same field order equals checks; int overflow simply wraps.
        result = 31 * result + (mAccountHolder != null ? mAccountHolder.hashCode() : 0);
        result = 31 * result + (mIban != null ? mIban.hashCode() : 0);
        result = 31 * result + (mBic != null ? mBic.hashCode() : 0);
        result = 31 * result + (mBankName != null ? mBankName.hashCode() : 0);
        result = 31 * result + (mFirstname != null ? mFirstname.hashCode() : 0);
        result = 31 * result + (mLastname != null ? mLastname.hashCode() : 0);
        result = 31 * result + (mStreet != null ? mStreet.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + (mAddition != null ? mAddition.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        return result;
    }
}
