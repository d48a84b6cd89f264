/*
 * Adds a pick id and the chat fragment to Redpacket. Both are plain fields, set and read through
 * their accessors.
 */
package com.zalrorel.winkchat.view.msg;

import androidx.fragment.app.Fragment;

import com.zalrorel.winkchat.model.beans.Redpacket;

/**
 * A red packet of a chat as v1/account/getRedpacket answers it. The chat hands on the packet's pick id and itself
 * with it, so that the dialog showing the packet can pick it for that chat.
 */
public class RedPackageInfo extends Redpacket {
    /**
     * transient keeps these fields out of Java serialization and, under Gson's default settings,
     * out of any JSON it writes or reads.
     */
    private transient long id;
    /**
     * This field holds a strong reference to the fragment for as long as this object lives.
     */
    private transient Fragment chatFragment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Fragment getChatFragment() {
        return chatFragment;
    }

    public void setChatFragment(Fragment chatFragment) {
        this.chatFragment = chatFragment;
    }
}
