/*
 * Holds the room as reported on entry: owner id, mode, online count, silent and charm flags, a
 * running PK, and the seat, waiter and role lists. The lists start empty and the getters hand out
 * the live lists, so a caller's changes alter this object.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.chatRoom.bean.MicrListBean;
import com.zalrorel.winkchat.model.beans.Photo;
import com.zalrorel.winkchat.model.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The room as the server reports it on entry: seat 0 is the owner's seat, the others are the mic
 * seats; waiters ask for a seat; roles list the hosts and muted users.
 */
public class RoomData {
    public int seq;
    public String master_id;
    public int mode;
    public int onlines;
    public boolean silent;
    public boolean miccharm;
    public RoomPk pk;
    private Photo bg;
    private List<MicrListBean> seats = new ArrayList<>();
    private List<UserInfo> waiters = new ArrayList<>();
    private List<RoomUserRole> roles = new ArrayList<>();

    public List<MicrListBean> getSeats() {
        return seats;
    }

    /**
     * The mic seats after the owner's; the beans are the same objects as in getSeats.
     */
    public List<MicrListBean> getMicrList() {
        // Math.min keeps an empty seat list from calling subList(1, 0), which would throw; five
        // seats give the four mic seats at indices 1 to 4. The copy means adding or removing
        // entries leaves seats unchanged.
        return new ArrayList<>(seats.subList(Math.min(1, seats.size()), seats.size()));
    }

    public List<UserInfo> getWaiters() {
        return waiters;
    }

    public List<RoomUserRole> getRoles() {
        return roles;
    }

    public Photo getBg() {
        return bg;
    }
}
