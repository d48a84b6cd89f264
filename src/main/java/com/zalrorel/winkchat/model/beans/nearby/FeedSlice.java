/*
 * Reply for one page of posts; each feed finds its author in users through its user_id.
 */
package com.zalrorel.winkchat.model.beans.nearby;

import com.zalrorel.winkchat.model.beans.User;

import java.util.List;

/**
 * A page of feeds with their authors.
 */
public class FeedSlice {
    public List<Feed> feeds;
    public List<User> users;
}
