/*
 * Reply bean for the user info request. It extends RCallback and wraps a ResultBean with an ok
 * flag, both behind getters and setters. ResultBean carries the profile fields and holds the photo
 * as an UpLoadPhotoBean. NotifySettingBean, nested inside ResultBean, is parcelable: it writes its
 * three switches in the order msg, call, sys and reads them back in that same order.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the user info request; UserInfo converts to and from it.
 */
public class UserInfoBean extends RCallback {
    private boolean ok;
    private ResultBean result;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        public String id;
        public String name;
        public UpLoadPhotoBean photo;
        public int gender;
        public int age;
        public String cc;
        public boolean vip;
        public int viplvl;
        public boolean online;

        public boolean isVip() {
            return vip;
        }

        public boolean isOnline() {
            return online;
        }

        /**
         * The user's notification switches, 1 on and 0 off: messages, calls and system notices.
         */
        public static class NotifySettingBean implements Parcelable {
            /**
             * Each switch starts at 1, so a bean made with the no-argument constructor has every
             * notification on.
             */
            public int msg = 1;
            public int call = 1;
            public int sys = 1;

            public NotifySettingBean() {
            }

            /**
             * Overwrites those defaults with the values that were written, read in write order:
             * msg, then call, then sys; reordering only one side would swap the switches.
             */
            protected NotifySettingBean(Parcel in) {
                msg = in.readInt();
                call = in.readInt();
                sys = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(msg);
                dest.writeInt(call);
                dest.writeInt(sys);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android finds this field by name to recreate the bean from a Parcel.
             */
            public static final Creator<NotifySettingBean> CREATOR = new Creator<NotifySettingBean>() {
                @Override
                public NotifySettingBean createFromParcel(Parcel in) {
                    return new NotifySettingBean(in);
                }

                @Override
                public NotifySettingBean[] newArray(int size) {
                    return new NotifySettingBean[size];
                }
            };
        }
    }
}
