/*
 * Holds the hot tab's reply in public fields with no logic; HotBean pairs one label with its
 * rooms, using RoomListBean's label type so both replies share labels.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.Banner;

import java.util.List;

/**
 * The hot tab: rooms grouped under their labels (hots), the banners shown at banner_pos, and the
 * labels with their room counts.
 */
public class HotRoomListBean {
    public List<HotBean> hots;
    public List<Banner> banners;
    public int banner_pos;
    public List<RoomListBean.RoomTagBean> labelexs;

    public static class HotBean {
        public RoomListBean.RoomTagBean label;
        public List<ChatRoomBean> rooms;
    }
}
