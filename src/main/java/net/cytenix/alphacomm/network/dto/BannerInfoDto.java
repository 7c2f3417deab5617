/*
 * Immutable pair of an image string and a link string that can be written to an Android Parcel or
 * Java-serialized. Equality and hash use both fields and allow nulls, so two banners with the same
 * image and link compare equal. The parcel constructor reads fields in the order writeToParcel
 * writes them, and CREATOR is what Android calls to rebuild instances.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BannerInfoDto implements Serializable, Parcelable {

    private final String mImage;
    private final String mLink;

    public BannerInfoDto(String image, String link) {
        mImage = image;
        mLink = link;
    }

    public String getImage() {
        return mImage;
    }

    public String getLink() {
        return mLink;
    }

    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "mImage='" + mImage + '\'' +
                ", mLink='" + mLink + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerInfoDto that = (BannerInfoDto) o;

        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        return mLink != null ? mLink.equals(that.mLink) : that.mLink == null;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over both fields, with null counting as 0, consistent with
        // equals.
        int result = mImage != null ? mImage.hashCode() : 0;
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mImage);
        dest.writeString(this.mLink);
    }

    /**
     * Must read mImage then mLink, the order writeToParcel writes them; swapping either side would
     * swap the two values on the receiving end.
     */
    protected BannerInfoDto(Parcel in) {
        this.mImage = in.readString();
        this.mLink = in.readString();
    }

    public static final Creator<BannerInfoDto> CREATOR = new Creator<BannerInfoDto>() {
        @Override
        public BannerInfoDto createFromParcel(Parcel source) {
            return new BannerInfoDto(source);
        }

        @Override
        public BannerInfoDto[] newArray(int size) {
            return new BannerInfoDto[size];
        }
    };
}
