/*
 * Plain data holder carrying an invite's hash, room id, timeout and receive time.
 */
package com.zalrorel.winkchat.chatRoom.inviteUp;

public class InviteUpBusBean {
    public String hash;
    public int roomid;
    public int timeout;
    public long receiveTime;
}
