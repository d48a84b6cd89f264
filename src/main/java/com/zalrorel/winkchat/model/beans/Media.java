/*
 * Carries one album or feed item as both Parcelable and Serializable; type says whether photo or
 * video holds the content.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An album or feed media: type 1 is a photo, 2 a video. A private media stays locked until the
 * viewer unlocks it.
 */
public class Media implements Parcelable, Serializable {
    public long id;
    public int type;
    public Photo photo;
    public Video video;
    public boolean isPrivate;
    public boolean locked;

    public Media() {
    }

    protected Media(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        // photo and video are nested Parcelables read with their own class loaders; either may be
        // null, since writeParcelable writes a null marker that readParcelable turns back into
        // null.
        photo = in.readParcelable(Photo.class.getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
        // isPrivate and locked take one byte each, 1 for true.
        isPrivate = in.readByte() != 0;
        locked = in.readByte() != 0;
    }

    /**
     * Keep this order identical to the Parcel constructor: id, type, photo, video, isPrivate,
     * locked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeParcelable(photo, flags);
        dest.writeParcelable(video, flags);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
