/*
 * Holds a top-up code and/or a file payload given as content, MIME type and extension. It
 * implements DeliveryResult, returns the code through getValue and offers hasTopUpCode and
 * hasImageCode to tell which parts are present. Instances are mutable through setters, can be
 * parcelled or Java-serialized, and compare by all four fields.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class DeliveryResultDto implements Serializable, Parcelable, DeliveryResult {
    private String mTopupCode;
    private String mFileContent;
    private String mFileMimetype;
    private String mFileExtension;

    /**
     * Any argument may be null; the has* checks treat null and empty alike.
     */
    public DeliveryResultDto(String topupCode, String fileContent, String fileMimetype,
                             String fileExtension) {
        mTopupCode = topupCode;
        mFileContent = fileContent;
        mFileMimetype = fileMimetype;
        mFileExtension = fileExtension;
    }

    /**
     * Returns the top-up code set by the constructor or setTopupCode.
     */
    public String getValue() {
        return mTopupCode;
    }

    public void setTopupCode(String topupCode) {
        mTopupCode = topupCode;
    }

    public String getFileContent() {
        return mFileContent;
    }

    public void setFileContent(String fileContent) {
        mFileContent = fileContent;
    }

    public String getFileMimetype() {
        return mFileMimetype;
    }

    public void setFileMimetype(String fileMimetype) {
        mFileMimetype = fileMimetype;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    public void setFileExtension(String fileExtension) {
        mFileExtension = fileExtension;
    }

    /**
     * False for both null and an empty string, via TextUtils.isEmpty.
     */
    public boolean hasTopUpCode() {
        return !TextUtils.isEmpty(mTopupCode);
    }

    /**
     * Checks only that the file content is non-empty; MIME type and extension are not looked at.
     */
    public boolean hasImageCode() {
        return !TextUtils.isEmpty(mFileContent);
    }

    /**
     * All four fields must match, with null matching only null; hashCode must change in step when
     * a field is added here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeliveryResultDto that = (DeliveryResultDto) o;

        if (mTopupCode != null ? !mTopupCode.equals(that.mTopupCode) : that.mTopupCode != null)
            return false;
        if (mFileContent != null ? !mFileContent.equals(that.mFileContent) : that.mFileContent != null)
            return false;
        if (mFileMimetype != null ? !mFileMimetype.equals(that.mFileMimetype) : that.mFileMimetype != null)
            return false;
        return mFileExtension != null ? mFileExtension.equals(that.mFileExtension) : that.mFileExtension == null;

    }

    @Override
    public int hashCode() {
        int result = mTopupCode != null ? mTopupCode.hashCode() : 0;
        result = 31 * result + (mFileContent != null ? mFileContent.hashCode() : 0);
        result = 31 * result + (mFileMimetype != null ? mFileMimetype.hashCode() : 0);
        result = 31 * result + (mFileExtension != null ? mFileExtension.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Includes the full file content, so the output grows with the payload.
        return "DeliveryResultDto{" +
                "mTopupCode='" + mTopupCode + '\'' +
                "mFileContent='" + mFileContent + '\'' +
                ", mFileMimetype='" + mFileMimetype + '\'' +
                ", mFileExtension='" + mFileExtension + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTopupCode);
        dest.writeString(this.mFileContent);
        dest.writeString(this.mFileMimetype);
        dest.writeString(this.mFileExtension);
    }

    /**
     * Leaves every field null until the setters are used.
     */
    public DeliveryResultDto() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them.
     */
    protected DeliveryResultDto(Parcel in) {
        this.mTopupCode = in.readString();
        this.mFileContent = in.readString();
        this.mFileMimetype = in.readString();
        this.mFileExtension = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<DeliveryResultDto> CREATOR = new Parcelable.Creator<DeliveryResultDto>() {
        @Override
        public DeliveryResultDto createFromParcel(Parcel source) {
            return new DeliveryResultDto(source);
        }

        @Override
        public DeliveryResultDto[] newArray(int size) {
            return new DeliveryResultDto[size];
        }
    };
}
