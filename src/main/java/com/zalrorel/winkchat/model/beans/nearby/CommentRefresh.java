/*
 * Event bean that pairs a long feed id with an int count.
 */
package com.zalrorel.winkchat.model.beans.nearby;

/**
 * Posted on RxBus2 when a reply was added: the new reply count of the comment on feedId.
 */
public class CommentRefresh {
    public long feedId;
    public int count;
}
