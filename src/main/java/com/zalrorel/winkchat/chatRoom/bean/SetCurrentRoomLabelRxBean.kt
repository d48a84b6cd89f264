package com.zalrorel.winkchat.chatRoom.bean

/**
 * Posted on the bus to switch the lobby to the tab of the label with this name.
 */
class SetCurrentRoomLabelRxBean(val label: String?)
