/*
 * Base of every row content; transient keeps the cached styled text out of serialization.
 */
package com.zalrorel.winkchat.view.audio.room.model;

/**
 * The content of one row of the room's message list. alreadyGetContent caches the styled text once
 * the row was drawn.
 */
public class MessageContent {
    public transient CharSequence alreadyGetContent;
}
