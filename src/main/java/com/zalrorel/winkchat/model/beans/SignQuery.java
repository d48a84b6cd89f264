/*
 * Wraps the two sign-in counters in nested result; both ints stay 0 unless set.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The daily sign-in state: days signed in a row and which day of the cycle today is.
 */
public class SignQuery {
    public static class result {
        public int continue_days;
        public int current_day;
    }
}
