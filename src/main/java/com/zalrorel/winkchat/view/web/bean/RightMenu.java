/*
 * A plain holder that fastjson fills from the JSON a page passes to setRightMenu.
 */
package com.zalrorel.winkchat.view.web.bean;

/**
 * The title bar's right button a web page asks for: an icon or a title, and the script it runs.
 */
public class RightMenu {
    public String icon;
    public String title;
    public String callBack;
}
