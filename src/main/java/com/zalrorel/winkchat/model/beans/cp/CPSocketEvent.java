/*
 * Socket couple-event bean with private fields read through getters; action is an int code and
 * peer_id is a string.
 */
package com.zalrorel.winkchat.model.beans.cp;

/**
 * Socket push -323: a couple event, with the action that happened and the peer it involves.
 */
public class CPSocketEvent {
    private int action;
    private String peer_id;

    public int getAction() {
        return action;
    }

    public String getPeer_id() {
        return peer_id;
    }
}
