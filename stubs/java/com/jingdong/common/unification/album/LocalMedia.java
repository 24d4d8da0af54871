// Stand-in for JD's LocalMedia.
package com.jingdong.common.unification.album;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

public class LocalMedia implements Parcelable {
    private final String path;
    private final long duration;
    private final String pictureType;

    public LocalMedia(String path, boolean isChecked) {
        this(path, 0, isChecked, MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase()));
    }

    public LocalMedia(String path, long duration, boolean isChecked, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.pictureType = pictureType == null ? "image/jpeg" : pictureType;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getPictureType() {
        return pictureType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalMedia && path.equals(((LocalMedia) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeString(pictureType);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in.readString(), in.readLong(), false, in.readString());
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
