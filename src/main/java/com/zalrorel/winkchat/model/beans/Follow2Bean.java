/*
 * Plain public-field bean for one user in a follow list: profile data, counts, follow state,
 * online and VIP flags, and a photo with URLs and size. tags is declared as List<?>, so readers
 * get its elements without a known type.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class Follow2Bean {

    public int age;
    public String cc;
    public String city;
    public int charmlv;
    public int coinlv;
    public int distance;
    public int fans_num;
    public int follow_num;
    public int follow_state;
    public int gender;
    public int height;
    public String id;
    public String name;
    public int od;
    public boolean online;
    public PhotoBean photo;
    public boolean vip;
    public int viplvl;
    public int weight;
    public List<?> tags;

    public static class PhotoBean {

        public int id;
        public String hash;
        public String big_url;
        public String small_url;
        public int w;
        public int h;

    }

}
