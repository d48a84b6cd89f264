/*
 * Talk record bean; star is a float rating and time is numeric text.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Someone the user talked with, when (seconds, as text) and the star rating given.
 */
public class Talked {
    /** The record's id, which deleteTalked takes. */
    public String id;
    public User user;
    public String time;
    public float star;
}
