/*
 * Reports a HandlerUserType action's Boolean outcome with nullable info text.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.view.audio.room.model.HandlerUserType

interface HandlerUserListener {
    fun onHandlerUserResult(type: HandlerUserType, result: Boolean, info: String?)
}
