/*
 * Plain holder of three strings for one language choice in a list.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A language the app can show: its code, its name in English and in itself.
 */
public class LanguageCodeBean {
    public String code;
    public String base;
    public String orig;
}
