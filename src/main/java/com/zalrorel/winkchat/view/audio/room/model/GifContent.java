/*
 * An animated row whose played flag records that the animation has run.
 */
package com.zalrorel.winkchat.view.audio.room.model;

/**
 * An animated expression: the animation plays once, then the still image stays.
 */
public class GifContent extends MessageContent {
    public String gifUrl;
    public String imgUrl;
    public boolean played;
}
