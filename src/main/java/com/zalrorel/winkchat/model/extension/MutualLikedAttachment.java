/*
 * Holds a single flag, which is false until set. toJson ignores send and passes the object to
 * CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The two users liked each other; popup asks the receiver's app to show it at once.
 */
public class MutualLikedAttachment implements MsgAttachment {
    public boolean popup;

    /**
     * Returns the public field as it stands, for callers that read it through a getter.
     */
    public boolean getPopup() {
        return popup;
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
