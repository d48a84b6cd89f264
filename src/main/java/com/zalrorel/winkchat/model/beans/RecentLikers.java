/*
 * Holds a likers summary; the nested User keeps only a photo and is Parcelable, so likers can be
 * written to a Parcel.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The latest users who liked the current user, how many did in all and how many are unseen.
 */
public class RecentLikers {
    /**
     * An ArrayList rather than a List, the type putParcelableArrayList expects.
     */
    public ArrayList<User> users;
    public int total;
    public int unread;

    public static class User implements Parcelable {
        public Photo photo;

        public User() {
        }

        protected User(Parcel in) {
            // photo is read with Photo's class loader and may be null; writeParcelable and
            // readParcelable carry a null through unchanged.
            photo = in.readParcelable(Photo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(photo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }
}
