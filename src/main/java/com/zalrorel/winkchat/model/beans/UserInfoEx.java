/*
 * Bean parsed from the profile extension JSON; isVip returns vip and effect_ids holds long ids.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * The JSON extension of a user's IM profile.
 */
public class UserInfoEx {
    public String cc;
    public boolean vip;
    public int viplvl;
    public boolean is_official;
    public List<Long> effect_ids;

    public boolean isVip() {
        return vip;
    }
}
