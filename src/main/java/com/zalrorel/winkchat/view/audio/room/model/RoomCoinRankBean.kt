/*
 * One ranking entry; user is lateinit, so reading it before it is set throws.
 */
package com.zalrorel.winkchat.view.audio.room.model

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * One row of a room's coin ranking.
 */
class RoomCoinRankBean {
    var coin: Int = 0
    lateinit var user: UserInfo
}
