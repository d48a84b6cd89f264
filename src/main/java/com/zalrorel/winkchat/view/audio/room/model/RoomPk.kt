/*
 * Describes a running PK and its players as parsed from room messages; the nested enter and leave
 * classes are bus events that flag players.
 */
package com.zalrorel.winkchat.view.audio.room.model

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * A room PK: type 1 is a personal PK, 2 a team PK and 3 a popularity vote. timeout is in seconds;
 * endTime is set on the device from it.
 */
class RoomPk {
    var id: String? = null
    var type: Int = 0
    var timeout: Long = 0
    /**
     * Milliseconds since the epoch, because the countdown subtracts System.currentTimeMillis from
     * it; 0 means unset and the countdown never starts.
     */
    var endTime: Long = 0
    var voted_id: String? = null
    var players: MutableList<RoomPKPlayer>? = null

    class RoomPKPlayer {
        var user: UserInfo? = null
        var score: Int = 0
        var team: Int = 0
        /**
         * Null until an enter or leave event names the player; true after they left the room.
         */
        var left: Boolean? = null
    }

    /** A user entered the room while the PK runs. */
    class RoomPkEnter(val userId: String)

    /** A user left the room while the PK runs. */
    class RoomPkLeave(val userId: String)
}
