package com.zalrorel.winkchat.view.audio.room

/**
 * A gift being sent from a room: the room's screen and who hears whether it went out.
 */
class StartDonateAction(val activity: BaseAudioRoomActivity, val listener: (Boolean) -> Unit)
