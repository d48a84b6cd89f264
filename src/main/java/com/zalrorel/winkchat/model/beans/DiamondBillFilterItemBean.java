/*
 * Plain holder pairing a filter's display name with the type value it stands for.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * One filter of the diamond bill; type is sent back as the bill's typ.
 */
public class DiamondBillFilterItemBean {
    public String type;
    public String name;
}
