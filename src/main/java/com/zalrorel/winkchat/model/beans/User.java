/*
 * Serializable user bean read by lists and cards. Its getters return the raw fields, and isGender
 * and isAge return the int fields as they are.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A user as lists and cards show it. photoPosition and isSelected are kept by the screens.
 */
public class User implements Serializable {
    public String id;
    public String name;
    public Photo photo;
    public List<Media> medias;
    public List<Tag> tags;
    public int gender;
    public int age;
    public int constellation;
    public String cc;
    public String city;
    public int distance;
    public String virtual_distance;
    public boolean online;
    public int od;
    public boolean vip;
    public int viplvl;
    public int charmlv;
    public int follow_state;
    public int roomid;
    public boolean is_live;
    public int sex;

    /**
     * Not transient, so Java serialization writes this field, and isSelected below, along with the
     * server's fields.
     */
    public int photoPosition;
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isOnline() {
        return online;
    }

    public int isGender() {
        return gender;
    }

    public int isAge() {
        return age;
    }
}
