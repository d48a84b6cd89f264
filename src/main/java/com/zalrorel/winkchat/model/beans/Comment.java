/*
 * Plain public fields; user stays null until CommentSlice.toComments sets it.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * A comment on a feed. user is joined in from the users of the page it came with.
 */
public class Comment implements Serializable {
    public long id;
    public String user_id;
    public User user;
    public String content;
    public boolean liked;
    public int child_count;
}
