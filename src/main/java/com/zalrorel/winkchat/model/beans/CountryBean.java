/*
 * A country entry that can travel both as a Parcelable and as a Serializable. The Parcel
 * constructor reads the five strings in the order writeToParcel writes them, code, en, locale,
 * t_zh, sc, so the two must change together. Any new field has to be added to both.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A country of the phone prefix list: dialing code, English and Chinese names and locale.
 */
public class CountryBean implements Parcelable, Serializable {
    public String code;
    public String en;
    public String locale;
    public String t_zh;
    public String sc;

    public CountryBean() {
    }

    protected CountryBean(Parcel in) {
        code = in.readString();
        en = in.readString();
        locale = in.readString();
        t_zh = in.readString();
        sc = in.readString();
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The text the list is sorted by, character by character as pinyin: the Chinese name.
     */
    public String getPinyin() {
        // Never returns null; a missing sc gives an empty name, which sorts before every other
        // name in ascending string order.
        return sc == null ? "" : sc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(en);
        dest.writeString(locale);
        dest.writeString(t_zh);
        dest.writeString(sc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountryBean> CREATOR = new Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel in) {
            return new CountryBean(in);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };
}
