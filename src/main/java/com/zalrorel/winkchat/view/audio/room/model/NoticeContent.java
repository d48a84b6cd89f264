/*
 * A notice row with an optional title above its text.
 */
package com.zalrorel.winkchat.view.audio.room.model;

/**
 * A system notice; with a null title the list shows the system notification label.
 */
public class NoticeContent extends MessageContent {
    public String title;
    public String content;

    /**
     * Leaves title null, so this notice shows the system notification label.
     */
    public NoticeContent(String content) {
        this.content = content;
    }

    public NoticeContent(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
