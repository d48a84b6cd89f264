/*
 * Plain holder; moment reuses Moment.result, and feed comes from the nearby Feed type.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.model.beans.nearby.Feed;

/**
 * What a notification points at: a moment, or a feed with the comment and the reply.
 */
public class NotificationDetail {
    public Moment.result moment;
    public Feed feed;
    public Comment comment;
    public Comment reply;
}
