/*
 * A plain holder that fastjson fills from the JSON a page passes to share.
 */
package com.zalrorel.winkchat.view.web.bean;

/**
 * What a web page asks to share: picture, link, title and text.
 */
public class ShareInfo {
    public String iconUrl;
    public String linkUrl;
    public String title;
    public String desc;
}
