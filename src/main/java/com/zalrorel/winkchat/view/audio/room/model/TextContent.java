/*
 * A plain text row holding the message text as given.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class TextContent extends MessageContent {
    public String content;

    public TextContent(String content) {
        this.content = content;
    }
}
