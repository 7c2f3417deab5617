package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One iDEAL bank: the id sent with the payment and the name shown to the user. Built from one
 * entry of the map in BanksDto.
 */
public class BankDto implements Parcelable, Serializable {

    private final String mId;
    private final String mName;

    public BankDto(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    /**
     * The name, so a plain ArrayAdapter shows the bank as the user knows it.
     */
    @Override
    public String toString() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor: id, then name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mName);
    }

    protected BankDto(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
    }

    public static final Creator<BankDto> CREATOR = new Creator<BankDto>() {
        @Override
        public BankDto createFromParcel(Parcel source) {
            return new BankDto(source);
        }

        @Override
        public BankDto[] newArray(int size) {
            return new BankDto[size];
        }
    };
}
