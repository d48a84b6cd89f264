/*
 * Update info bean. Every field except version_code is private and can only be read through its
 * getter, so outside code can read these values but never set them. getVersion_code returns the
 * same value as the public field.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The newest app version: its name, code, notes and download url; a critical one must be
 * installed.
 */
public class UpdateBean {
    private String version;
    public int version_code;
    private String info;
    private String url;
    private boolean isCritical;

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCritical() {
        return isCritical;
    }
}
