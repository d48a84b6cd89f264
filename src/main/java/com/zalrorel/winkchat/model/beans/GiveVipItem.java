/*
 * Lets a candidate receiver travel as a Parcelable: the Parcel constructor and writeToParcel
 * handle the same six fields in the same order, and CREATOR rebuilds items and arrays from that
 * stream.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user offered as the receiver of a VIP or gift present; fromType is the tab it was picked on.
 */
public class GiveVipItem implements Parcelable {
    public String id;
    public String nick;
    public String avatar;
    public boolean vip;
    public boolean selected;
    public int fromType;

    public GiveVipItem() {
    }

    protected GiveVipItem(Parcel in) {
        id = in.readString();
        nick = in.readString();
        avatar = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        vip = in.readByte() != 0;
        selected = in.readByte() != 0;
        fromType = in.readInt();
    }

    /**
     * The order here must match the Parcel constructor field for field, or every later value is
     * read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(fromType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiveVipItem> CREATOR = new Creator<GiveVipItem>() {
        @Override
        public GiveVipItem createFromParcel(Parcel in) {
            return new GiveVipItem(in);
        }

        @Override
        public GiveVipItem[] newArray(int size) {
            return new GiveVipItem[size];
        }
    };
}
