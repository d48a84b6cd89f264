/*
 * Plain holder for one income source; put '#' before color when parsing it as an Android colour.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Diamonds earned from one source; color is hex digits without '#'.
 */
public class DiamondDetail {
    public String name;
    public String icon;
    public String color;
    public int diamond;
}
