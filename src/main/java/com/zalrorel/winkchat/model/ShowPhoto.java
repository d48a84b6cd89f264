package com.zalrorel.winkchat.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.IThumbViewInfo;

/**
 * One picture handed to the image preview: its url and the on-screen bounds it zooms from.
 */
public class ShowPhoto implements IThumbViewInfo {
    private String url;
    private Rect bounds;

    public ShowPhoto(String url) {
        this.url = url;
    }

    protected ShowPhoto(Parcel in) {
        url = in.readString();
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<ShowPhoto> CREATOR = new Creator<ShowPhoto>() {
        @Override
        public ShowPhoto createFromParcel(Parcel in) {
            return new ShowPhoto(in);
        }

        @Override
        public ShowPhoto[] newArray(int size) {
            return new ShowPhoto[size];
        }
    };
}
