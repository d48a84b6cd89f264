/*
 * Plain holder for one friend row: account identifies the IM user, sex uses the IM library's
 * GenderEnum, and vip with viplvl give the membership level, with getters for name, age and vip.
 */
package com.zalrorel.winkchat.model.beans;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

/**
 * A friend row built from the IM user info.
 */
public class FriendInfo {
    public String account;
    public String name;
    public String avater;
    public String countty;
    public GenderEnum sex;
    public int age;
    public boolean vip;
    public int viplvl;
    public boolean isOnline;

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public boolean isVip() {
        return vip;
    }
}
