/*
 * Holds one chat room's data, both for showing it in a list with several row layouts and for
 * passing it between Android components inside a Parcel. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, because a Parcel is read back by position, not by
 * name. CREATOR is the hook the platform calls to rebuild instances. The nested CoverBean follows
 * the same pattern for the cover image and adds a presence byte for its nullable id.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalrorel.winkchat.model.beans.Banner;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.UserInfo;

import java.util.List;

public class ChatRoomBean implements Parcelable, MultiItemEntity {
    @Override
    public int getItemType() {
        // The list adapter reads this value to choose the row layout, so it must be set before the
        // bean is added to the list.
        return itemType;
    }

    public int roomid;
    public int no;
    public UserInfo user;
    public String name;
    public String announcement;
    public int onlines;
    public int status;
    public CoverBean cover;
    public Config.result.RoomBean.RoomLabelBean label;
    public int sharing;
    public int mode;
    public Photo bg;
    public String password;
    public int mask;
    public boolean agora;

    /**
     * writeToParcel does not write these fields, so a copy rebuilt from a Parcel has them at Java
     * defaults: null, false or 0.
     */
    public String title;
    public String icon;
    public List<Banner> banners;
    public boolean no_reserved;
    public int itemType;
    public boolean isShowMore;
    public boolean fromCreate;

    public int getRoomid() {
        return roomid;
    }

    public static class CoverBean implements Parcelable {
        public Long id;
        public String hash;
        public String small_url;
        public String big_url;
        public int w;
        public int h;

        public CoverBean() {
        }

        protected CoverBean(Parcel in) {
            // A leading byte marks whether an id follows. For example, a null id is stored as the
            // single byte 0, while id 42 is stored as byte 1 followed by the long 42.
            if (in.readByte() == 0) {
                id = null;
            } else {
                id = in.readLong();
            }
            // The reads follow the write order in writeToParcel: small_url, big_url, hash, w, h.
            // This differs from the declaration order, so any change must be made on both sides.
            small_url = in.readString();
            big_url = in.readString();
            hash = in.readString();
            w = in.readInt();
            h = in.readInt();
        }

        public static final Creator<CoverBean> CREATOR = new Creator<CoverBean>() {
            @Override
            public CoverBean createFromParcel(Parcel in) {
                return new CoverBean(in);
            }

            @Override
            public CoverBean[] newArray(int size) {
                return new CoverBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag byte lets a null Long survive the trip, since writeLong cannot take null;
            // it must match the check in the Parcel constructor.
            if (id == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(id);
            }
            dest.writeString(small_url);
            dest.writeString(big_url);
            dest.writeString(hash);
            dest.writeInt(w);
            dest.writeInt(h);
        }
    }

    public ChatRoomBean() {
    }

    /**
     * Each read mirrors one write in writeToParcel, in order. Adding, removing or swapping one
     * field on only one side shifts every later value. Two swapped ints would be misread without
     * any error.
     */
    protected ChatRoomBean(Parcel in) {
        roomid = in.readInt();
        no = in.readInt();
        // The nested Parcelables are read with their own class's loader so that their CREATORs can
        // be found.
        user = in.readParcelable(UserInfo.class.getClassLoader());
        name = in.readString();
        announcement = in.readString();
        onlines = in.readInt();
        status = in.readInt();
        cover = in.readParcelable(CoverBean.class.getClassLoader());
        sharing = in.readInt();
        mode = in.readInt();
        bg = in.readParcelable(Photo.class.getClassLoader());
        password = in.readString();
        mask = in.readInt();
        // Booleans travel as one byte, and any nonzero value reads back as true.
        agora = in.readByte() != 0;
        fromCreate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomid);
        dest.writeInt(no);
        dest.writeParcelable(user, flags);
        dest.writeString(name);
        dest.writeString(announcement);
        dest.writeInt(onlines);
        dest.writeInt(status);
        dest.writeParcelable(cover, flags);
        dest.writeInt(sharing);
        dest.writeInt(mode);
        dest.writeParcelable(bg, flags);
        dest.writeString(password);
        dest.writeInt(mask);
        dest.writeByte((byte) (agora ? 1 : 0));
        dest.writeByte((byte) (fromCreate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoomBean> CREATOR = new Creator<ChatRoomBean>() {
        @Override
        public ChatRoomBean createFromParcel(Parcel in) {
            return new ChatRoomBean(in);
        }

        @Override
        public ChatRoomBean[] newArray(int size) {
            return new ChatRoomBean[size];
        }
    };
}
