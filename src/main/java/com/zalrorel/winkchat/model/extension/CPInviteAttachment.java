/*
 * Wraps a CPInvite in the attachment envelope. The class name is the type key, so if the class
 * were renamed, messages sent under the old name would parse to null.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.CPInvite;

/**
 * A CP invitation; the receiver opens it from the chat.
 */
public class CPInviteAttachment implements MsgAttachment {
    public CPInvite data;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
