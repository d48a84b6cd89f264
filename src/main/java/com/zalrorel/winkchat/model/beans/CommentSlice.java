/*
 * One page of replies, with the authors listed apart from the comments. toComments joins them into
 * one list ready to show. It changes the Comment objects in place as it goes.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the replies to one comment, with their authors in users and the total in count.
 */
public class CommentSlice {
    public List<Comment> comments;
    public List<User> users;
    public int count;

    /**
     * The replies of this page with their authors set, leaving out the parent comment (parentId,
     * written by parentUserId) itself, which the page shows above them.
     */
    public List<Comment> toComments(String parentUserId, long parentId) {
        List<Comment> list = new ArrayList<>();
        // A page without comments gives an empty list, never null.
        if (comments == null) {
            return list;
        }
        for (Comment comment : comments) {
            // The parent is skipped only when both its id and its author match; a reply that has
            // the same id but another author stays.
            if (comment.id == parentId && parentUserId != null && parentUserId.equals(comment.user_id)) {
                continue;
            }
            if (users != null) {
                for (User user : users) {
                    // Linear search per comment; the first user with a matching id wins, and a
                    // comment with no match keeps its current user.
                    if (user.id != null && user.id.equals(comment.user_id)) {
                        comment.user = user;
                        break;
                    }
                }
            }
            list.add(comment);
        }
        return list;
    }
}
