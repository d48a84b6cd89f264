/*
 * Video bean that implements both Parcelable and Serializable, so it can travel in a Parcel or
 * inside a Serializable holder such as Feed. writeToParcel writes id, url, cover, preview_url and
 * duration, in that order. The Parcel constructor reads them back in the same order, so adding a
 * field means adding it at the same position on both sides.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An uploaded video or animation: its file, cover picture, preview and length in seconds.
 */
public class Video implements Parcelable, Serializable {
    public long id;
    public String url;
    public Photo cover;
    public String preview_url;
    public int duration;

    public Video() {
    }

    protected Video(Parcel in) {
        id = in.readLong();
        url = in.readString();
        // The cover is rebuilt through Photo's own CREATOR found with Photo's class loader; a
        // cover written as null reads back as null.
        cover = in.readParcelable(Photo.class.getClassLoader());
        preview_url = in.readString();
        duration = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public Photo getCover() {
        return cover;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeParcelable(cover, flags);
        dest.writeString(preview_url);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
