package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.view.audio.room.model.MessageContent;

/**
 * A message the app itself sends into the room's chat: an action name and its data, sent as JSON.
 */
public class DiyBean<T> extends MessageContent {
    public String action;
    public T data;
}
