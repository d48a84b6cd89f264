/*
 * Holds one seat's state in mutable fields, plus a list type for multi-type adapters.
 */
package com.zalrorel.winkchat.chatRoom.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * One seat of a room: its user (null when empty), whether it is locked, its mic state (0 open, 1
 * closed by its user, 2 closed by a manager), its charm and its tag (0 none, 1 boss, 2 host).
 * isClearHeadRing marks a head ring just taken off. In the PK dialog's seat list the owner's seat
 * (isOwer) is item type 1 and the others type 2; isSelect marks the seats picked for the PK.
 */
class MicrListBean : MultiItemEntity {
    var user: UserInfo? = null
    var locked = false
    var muted = 0
    var charm = 0
    var tag_id = 0
    var isClearHeadRing = false
    var isSelect = false
    var isOwer = false

    /**
     * The type follows isOwer alone, so the owner's seat must have isOwer set before its list is
     * drawn to get the type-1 layout; every other seat is type 2.
     */
    override fun getItemType() = if (isOwer) 1 else 2
}
