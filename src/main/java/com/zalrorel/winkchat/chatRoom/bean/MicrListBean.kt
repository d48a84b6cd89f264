package com.zalrorel.winkchat.chatRoom.bean

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * One seat of a room: its user (null when empty), whether it is locked, its mic state (0 open, 1
 * closed by its user, 2 closed by a manager), its charm and its tag (0 none, 1 boss, 2 host).
 * isClearHeadRing marks a head ring just taken off.
 */
class MicrListBean {
    var user: UserInfo? = null
    var locked = false
    var muted = 0
    var charm = 0
    var tag_id = 0
    var isClearHeadRing = false
}
