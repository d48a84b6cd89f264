/*
 * Extends the room MessageContent so a custom payload travels as a room message; the reader picks
 * T to match action.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.view.audio.room.model.MessageContent;

/**
 * A custom room message: action names what it shows, such as room.imShowGift, and data carries
 * the content for it.
 */
public class DiyBean<T> extends MessageContent {
    public String action;
    public T data;
}
