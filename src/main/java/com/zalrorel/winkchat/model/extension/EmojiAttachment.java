/*
 * Holds an emoji id; it doesn't implement MsgAttachment, so CustomAttachParser never builds it.
 */
package com.zalrorel.winkchat.model.extension;

/**
 * The custom emoji an image message shows (the chat reads its id from the message's remote extension).
 */
public class EmojiAttachment {
    public String id;

    public EmojiAttachment(String id) {
        this.id = id;
    }
}
