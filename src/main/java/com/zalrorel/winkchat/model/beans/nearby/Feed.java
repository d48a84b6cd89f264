/*
 * Serializable post bean. user_id links the post to the users list of its page, and likes, liked
 * and comments hold the reaction state shown with it.
 */
package com.zalrorel.winkchat.model.beans.nearby;

import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.beans.Place;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.Video;

import java.io.Serializable;
import java.util.List;

/**
 * A feed post (type 1 a moment, 2 an activity sign-up) with photos in medias or one video.
 * created_at is in seconds; user is joined in from the users of the page it came with.
 */
public class Feed implements Serializable {
    public long id;
    public int type;
    public String user_id;
    public User user;
    public String text;
    public List<Media> medias;
    public Video video;
    public Place place;
    public int likes;
    public boolean liked;
    public int comments;
    public long created_at;
    /**
     * Ready-made text forms of the time and distance, kept next to the numeric created_at.
     */
    public String virtual_create_at;
    public String distance_str;
}
