/*
 * Plain holder; private_cond is text, and rules lists nested Rule entries that carry only an int
 * type each.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * Posting settings: default place, how many private photos a post may hold and, when none, the
 * condition to unlock them.
 */
public class PartSetting {
    public String default_poi;
    public int private_limit;
    public String private_cond;
    public List<Rule> rules;

    public static class Rule {
        public int type;
    }
}
