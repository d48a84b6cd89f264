/*
 * Per-receiver record of one gift send. Two records are equal when their receiver id joined with
 * hit_id matches.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

public class GiftInfo implements Serializable {

    public User from;
    public User to;
    public String random_id;
    public int gift_id;
    public int hits;
    public String hit_id;
    public boolean all;
    public int amount;

    public String getId(){
        // Example: receiver id "u1" and hit_id "h9" give "u1h9".
        return to.getId() + hit_id;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof GiftInfo) {
            return getId().equals(((GiftInfo) obj).getId());
        }
        return false;
    }
}
