/*
 * An image row: a small and a large URL with the image's width and height.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class ImageContent extends MessageContent {
    public String imgUrl;
    public String imgUrlBig;
    public int width;
    public int height;
}
