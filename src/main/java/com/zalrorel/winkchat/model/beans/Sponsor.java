/*
 * Sponsor bean whose getId exposes id; txt keeps its %1 and %2 placeholders for whoever formats
 * it.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The sponsor naming a gift: its name, the user behind it and the announcement text, where %1
 * and %2 stand for the sender and the gift.
 */
public class Sponsor {
    public int id;
    public String name;
    public String txt;
    public User user;

    public int getId() {
        return id;
    }
}
