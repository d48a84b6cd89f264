/*
 * Parcelable holder of the bound phone. The Parcel constructor must read fields in the order
 * writeToParcel writes them, so any new field goes into both at the same place.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Accounts bound to the user; UserInfo carries it in its parcel.
 */
public class BindAccount implements Parcelable {
    public String phone;

    public BindAccount() {
    }

    protected BindAccount(Parcel in) {
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindAccount> CREATOR = new Creator<BindAccount>() {
        @Override
        public BindAccount createFromParcel(Parcel in) {
            return new BindAccount(in);
        }

        @Override
        public BindAccount[] newArray(int size) {
            return new BindAccount[size];
        }
    };
}
