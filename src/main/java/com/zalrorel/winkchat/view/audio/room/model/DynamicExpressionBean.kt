/*
 * Builds the room.expression payload for sending: the constructor arguments become the Data object
 * and the action is fixed.
 */
package com.zalrorel.winkchat.view.audio.room.model

import com.zalrorel.winkchat.model.beans.DiyBean

/**
 * The "room.expression" message: an animated expression and, for dice-like types, the still frame
 * it stops on.
 */
class DynamicExpressionBean(imageUrl: String, gifUrl: String, type: Int) : DiyBean<DynamicExpressionBean.Data>() {
    /**
     * Fills the action and data inherited from DiyBean, so every new instance is complete and
     * ready to send.
     */
    init {
        action = ACTION
        data = Data(imageUrl, gifUrl, type)
    }

    class Data(val imageUrl: String, val gifUrl: String, val type: Int)

    companion object {
        const val ACTION = "room.expression"
    }
}
