/*
 * Serves as both Parcelable and Serializable so it can travel inside Media, Moment and the likers
 * list either way; the Parcel constructor and writeToParcel share one field order.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An uploaded picture in two sizes, w by h pixels.
 */
public class Photo implements Parcelable, Serializable {
    public long id;
    public String hash;
    public String big_url;
    public String small_url;
    /**
     * w and h stay 0 until set, as on a photo from createDefaultPhoto.
     */
    public int w;
    public int h;

    public Photo() {
    }

    /**
     * A photo with no picture yet (id 0), what a sign-up keeps when no avatar of its own is chosen.
     */
    public static Photo createDefaultPhoto() {
        return new Photo();
    }

    /**
     * Reads id, hash, big_url, small_url, w and h in the order writeToParcel writes them; changing
     * one side alone misreads every later field.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        hash = in.readString();
        big_url = in.readString();
        small_url = in.readString();
        w = in.readInt();
        h = in.readInt();
    }

    /**
     * Getters return the stored URLs as they are; either may be null, as on a photo from
     * createDefaultPhoto.
     */
    public String getBig_url() {
        return big_url;
    }

    public String getSmall_url() {
        return small_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(hash);
        dest.writeString(big_url);
        dest.writeString(small_url);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
