/*
 * Server reply for the gift backpack, plus a static copy kept for replies that report no change.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * The gift backpack. revision is sent back on the next request so the server can answer
 * NOT_MODIFIED, and lastBagBean is the copy kept for that case.
 */
public class BagBean {
    /**
     * Static, so it lives for the whole process and is shared by every caller.
     */
    public static BagBean lastBagBean;

    public int revision;
    public int unread;
    public List<Slot> slots;

    /**
     * n of gift gift_id.
     */
    public static class Slot {
        public int gift_id;
        public int n;

        /**
         * The config gift with gift_id, null when the config does not know it.
         */
        public Gift getGift() {
            // Looked up on each call, so the result follows the current gift config.
            return Gift.getGiftOfConfig(gift_id);
        }
    }
}
