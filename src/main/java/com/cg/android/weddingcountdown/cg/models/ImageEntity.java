/*
 * Holds one image attached to a countdown, either a bundled resource or a library image as marked
 * by imageType, and stored as a row of TABLE_IMAGES. It also travels between Android components as
 * a Parcelable. Equality and hashing rest only on imageUri, so two images with the same path count
 * as one in sets and maps.
 */
package com.cg.android.weddingcountdown.cg.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TABLE_IMAGES")
public class ImageEntity implements Parcelable {

    public static final int IMAGE_TYPE_RESOURCE = 0;
    public static final int IMAGE_TYPE_LIBRARY = 1;

    @DatabaseField(columnName = "IMAGE_ID", generatedId = true)
    private int imageId;

    /**
     * Column id holds the owning countdown's key; foreignAutoRefresh reloads that countdown's
     * fields when the image is read.
     */
    @DatabaseField(columnName = "id", foreign = true, foreignAutoRefresh = true)
    private CountdownEntity countdownEntity;

    @DatabaseField(columnName = "IMAGE_TYPE")
    private int imageType;

    @DatabaseField(columnName = "IMAGE_PATH")
    private String imageUri;

    /**
     * The countdown's image collection sorts on this column so default images come first.
     */
    @DatabaseField(columnName = "IS_DEFAULT_IMAGE")
    private boolean isDefault;

    public ImageEntity() {

    }

    public ImageEntity(CountdownEntity countdownEntity, int imageType, String imageUri, boolean isDefault) {
        this.countdownEntity = countdownEntity;
        this.imageUri = imageUri;
        this.imageType = imageType;
        this.isDefault = isDefault;
    }

    public int getImageId() {
        return imageId;
    }

    public CountdownEntity getCountdownEntity() {
        return countdownEntity;
    }

    public void setCountdownEntity(CountdownEntity countdownEntity) {
        this.countdownEntity = countdownEntity;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path is compared; id, type, default flag and owner are ignored.
        ImageEntity obj = (ImageEntity) o;
        return this.imageUri.equals(obj.getImageUri());
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same path.
        return this.imageUri.hashCode();
    }

    /**
     * No special content flags; the image holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the parcel constructor below.
        dest.writeInt(imageId);
        dest.writeInt(imageType);
        dest.writeString(this.imageUri);
        // The flag goes out as a single byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (this.isDefault ? 1 : 0));
    }

    /**
     * The owning countdown is not in the parcel, so a copy rebuilt here has countdownEntity null.
     */
    private ImageEntity(Parcel in) {
        this.imageId = in.readInt();
        this.imageType = in.readInt();
        this.imageUri = in.readString();
        this.isDefault = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild single images and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<ImageEntity> CREATOR = new Parcelable.Creator<ImageEntity>() {
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
