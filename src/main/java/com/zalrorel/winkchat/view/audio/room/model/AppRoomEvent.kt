/*
 * Maps the integer code on an incoming app room message to its event, and typeOfValue turns a code
 * back into its constant.
 */
package com.zalrorel.winkchat.view.audio.room.model

/**
 * Room events the app's server sends into the chat room, by the code each message carries. The
 * codes sit above NIM's notification types, so the two never overlap.
 */
enum class AppRoomEvent(val value: Int) {
    enter(1001), leave(1002), sit(1003), stand(1004), lockMic(1005), muteMic(1006), kick(1007),
    edited(1008), bgUpdated(1009), modeUpdated(1010), toggleSilent(1011), toggleMiccharm(1012),
    miccharmUpdated(1013), tagMic(1014), gift(1015), fudai(1016), pkstart(1017), pkvote(1018),
    pkclose(1019), showRank(1020), wheelWinner(1021), expression(1022);

    companion object {
        /**
         * Scans the constants in declared order; an unknown code such as 999 gives null rather
         * than throwing, so callers must handle null.
         */
        @JvmStatic
        fun typeOfValue(value: Int): AppRoomEvent? = values().firstOrNull { it.value == value }
    }
}
