/*
 * Plain bean for one privilege row: an icon photo and two strings.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * One VIP privilege: picture, title and description.
 */
public class VipDescBean {
    public Photo icon;
    public String title;
    public String des;
}
