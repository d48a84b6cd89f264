/*
 * Plain holder with a nested To type per recipient; from is the sender as a User, and the to list
 * may hold several recipients of one bag.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A lucky bag hit in a room: who sent it, which bag, the hit count of the combo hit_id, and each
 * recipient with the gift the bag gave them.
 */
public class FudaiEventBean {
    public User from;
    public int fudai_id;
    public String hit_id;
    public int hits;
    public List<To> to;

    public static class To {
        public String id;
        public String name;
        public int gift_id;
    }
}
