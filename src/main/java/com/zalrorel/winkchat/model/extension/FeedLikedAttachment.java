/*
 * IM attachment that carries the liker and the whole Feed; CustomAttachParser writes both inside
 * data under this class's name.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.nearby.Feed;

/**
 * Someone liked the user's post: who, and the post.
 */
public class FeedLikedAttachment implements MsgAttachment {
    public UserInfo user;
    public Feed feed;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
