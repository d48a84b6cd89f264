/*
 * Plain data holder: a format string with its arguments, a room id and a gift.
 */
package com.zalrorel.winkchat.allGG;

import com.zalrorel.winkchat.model.beans.Gift;

import java.util.List;

public class GgAnimBean {
    public String format;
    public List<String> args;
    public int roomid;
    public Gift gift;
}
