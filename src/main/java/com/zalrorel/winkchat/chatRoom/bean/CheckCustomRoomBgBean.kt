/*
 * Holds the answer of a custom background check, with the matching background.
 */
package com.zalrorel.winkchat.chatRoom.bean

/**
 * Whether a picture with the same checksum was uploaded before; data is that background.
 */
class CheckCustomRoomBgBean {
    var exist = false
    var data: RoomBgBean? = null
}
