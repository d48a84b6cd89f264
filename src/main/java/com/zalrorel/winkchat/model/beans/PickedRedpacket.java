package com.zalrorel.winkchat.model.beans;

import androidx.fragment.app.Fragment;

/**
 * A red packet the user opened or is about to open. A chat hands on the packet's pick id and itself with it, so
 * that the dialog showing the packet can pick it for that chat.
 */
public class PickedRedpacket extends Redpacket {
    private transient long id;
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
