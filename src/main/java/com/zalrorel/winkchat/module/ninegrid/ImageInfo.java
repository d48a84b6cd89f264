/*
 * A plain holder with public fields, filled field by field before NineGridViewWrapper.setInfo
 * receives it.
 */
package com.zalrorel.winkchat.module.ninegrid;

/**
 * What NineGridViewWrapper marks on a photo: the media id mid, whether it is private, whether it is
 * still locked for the viewer, and the owner uid.
 */
public class ImageInfo {
    public long mid;
    public boolean isPrivate;
    public boolean locked;
    public String uid;
}
