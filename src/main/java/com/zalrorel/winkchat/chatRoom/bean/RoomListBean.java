/*
 * Holds one room list reply: the page of rooms with its banners, and the label counts that
 * RoomRxBean carries onward to the lobby; RoomTagBean is shared with the hot tab's reply.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.Banner;
import com.zalrorel.winkchat.model.beans.Config;

import java.util.List;

/**
 * One page of the rooms of a label, and the labels with their room counts (labelexs), which add or
 * remove the lobby's tabs.
 */
public class RoomListBean {
    public RoomsBean rooms;
    public List<RoomTagBean> labelexs;

    /**
     * The rooms of the page and the banners shown among them at banner_pos.
     */
    public static class RoomsBean {
        public List<ChatRoomBean> rooms;
        public List<Banner> banners;
        public int banner_pos;
    }

    /**
     * A room label and how many rooms it holds now.
     */
    public static class RoomTagBean {
        public Config.result.RoomBean.RoomLabelBean label;
        public int room_num;
    }

    /**
     * Posted on the bus after a list loaded: the lobby adds or removes tabs by labelexs, and hides
     * the tab strip when isClearTag is set.
     */
    public static class RoomRxBean {
        public List<RoomTagBean> labelexs;
        public boolean isClearTag;

        public RoomRxBean(List<RoomTagBean> labelexs) {
            // The one-argument form keeps isClearTag false, so the tab strip stays shown.
            this(labelexs, false);
        }

        public RoomRxBean(List<RoomTagBean> labelexs, boolean isClearTag) {
            // The list is stored as given, not copied, so the receiver sees later changes to it.
            this.labelexs = labelexs;
            this.isClearTag = isClearTag;
        }
    }
}
