package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VIP present sent in chat: record_id to claim it, its days, message and claim deadline in
 * seconds. sender and userId are filled in by the chat that shows it.
 */
public class GiveVipMsg implements Parcelable {
    public long record_id;
    public int days;
    public String message;
    public long pick_expired_time;
    public boolean sender;
    public String userId;
    /** The line the conversation list shows for it. */
    public String title;

    public GiveVipMsg() {
    }

    protected GiveVipMsg(Parcel in) {
        record_id = in.readLong();
        days = in.readInt();
        message = in.readString();
        pick_expired_time = in.readLong();
        sender = in.readByte() != 0;
        userId = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(record_id);
        dest.writeInt(days);
        dest.writeString(message);
        dest.writeLong(pick_expired_time);
        dest.writeByte((byte) (sender ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiveVipMsg> CREATOR = new Creator<GiveVipMsg>() {
        @Override
        public GiveVipMsg createFromParcel(Parcel in) {
            return new GiveVipMsg(in);
        }

        @Override
        public GiveVipMsg[] newArray(int size) {
            return new GiveVipMsg[size];
        }
    };
}
