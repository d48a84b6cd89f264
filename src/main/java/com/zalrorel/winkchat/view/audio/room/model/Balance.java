/*
 * Holds the end-of-room summary as a Parcelable so it can travel between screens in a Bundle or
 * Intent. The private constructor reads exactly what writeToParcel writes, field by field in the
 * same order, and CREATOR rebuilds instances from that stream. Donation nests the same pattern for
 * each donor and is written inside the list.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrorel.winkchat.model.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What closing a room earned its owner: messages, visitors, diamonds and the donors.
 */
public class Balance implements Parcelable {
    public int msgs;
    public int members;
    public int diamond;
    public List<Donation> donations = new ArrayList<>();

    public Balance() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so adding or moving a field means
     * changing both methods alike.
     */
    protected Balance(Parcel in) {
        msgs = in.readInt();
        members = in.readInt();
        diamond = in.readInt();
        // A list written as null comes back from createTypedArrayList as null, not empty, even
        // though the field starts as an empty list.
        donations = in.createTypedArrayList(Donation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgs);
        dest.writeInt(members);
        dest.writeInt(diamond);
        // writeTypedList writes the size, then each Donation through its own writeToParcel.
        dest.writeTypedList(donations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Balance> CREATOR = new Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel in) {
            return new Balance(in);
        }

        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };

    /** One donor and the diamonds their gifts brought. */
    public static class Donation implements Parcelable {
        public UserInfo user;
        public int diamond;

        public Donation() {
        }

        protected Donation(Parcel in) {
            // Passing UserInfo's class loader lets the app's class be found while unparcelling; a
            // user written as null reads back as null.
            user = in.readParcelable(UserInfo.class.getClassLoader());
            diamond = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
            dest.writeInt(diamond);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Donation> CREATOR = new Creator<Donation>() {
            @Override
            public Donation createFromParcel(Parcel in) {
                return new Donation(in);
            }

            @Override
            public Donation[] newArray(int size) {
                return new Donation[size];
            }
        };
    }
}
