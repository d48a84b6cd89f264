/*
 * Holds the couple reply as public fields with no logic; created_at is kept in a long and days is
 * sent separately rather than derived from it.
 */
package com.zalrorel.winkchat.cp;

import com.zalrorel.winkchat.model.beans.User;

import java.util.List;

/**
 * A couple as getCpState returns it: the user and the peer (from_id proposed), the worn ring and
 * the ring item ids they own, intimacy, the two vows, the days together and the start (seconds).
 */
public class CPStatesBean {
    public User user;
    public User peer;
    public String from_id;
    public int ring_id;
    public List<Integer> rings;
    public int intimacy;
    public int days;
    public long created_at;
    public String vow;
    public String vow2;
}
