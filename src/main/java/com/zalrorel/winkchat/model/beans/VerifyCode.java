/*
 * Parcelable so it can cross Android component boundaries. writeToParcel and the Parcel
 * constructor both use the order hash then timeout, and the two must stay in step.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A verification code sent by SMS: the hash to confirm it with and the seconds before a new one
 * may be asked for.
 */
public class VerifyCode implements Parcelable {
    public String phone_code_hash;
    public int timeout;

    public VerifyCode() {
    }

    /**
     * Reads the string first and the int second, mirroring writeToParcel; swapping either side
     * would read the values into the wrong fields.
     */
    protected VerifyCode(Parcel in) {
        phone_code_hash = in.readString();
        timeout = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone_code_hash);
        dest.writeInt(timeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel.
     */
    public static final Creator<VerifyCode> CREATOR = new Creator<VerifyCode>() {
        @Override
        public VerifyCode createFromParcel(Parcel in) {
            return new VerifyCode(in);
        }

        @Override
        public VerifyCode[] newArray(int size) {
            return new VerifyCode[size];
        }
    };
}
