/*
 * Public fields named as in the server's reply, with no logic of their own.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A login: the API token. DataBean describes a ban: type 0 the account, otherwise the device,
 * since created_at (seconds, as text) for days days, 0 meaning for ever.
 */
public class Authorization {
    public String token;

    public static class DataBean {
        public int type;
        public String reason;
        public String created_at;
        /**
         * Counts whole days; 0 is the permanent case.
         */
        public int days;
    }
}
