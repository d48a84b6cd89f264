/*
 * Handles the two buttons of the SDK choice dialog. The left button sets the shared Config value's
 * h4 flag to true and the right button sets it to false. Both then relabel the clicked ItemView
 * from the flag as stored.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.iwidget.ItemView

class MeFragmentInitViewClickCallback(private val clickedView: View?) :
    RoomConfirmDialog.ButtonClickCallback {

    override fun onLeftButtonClick() {
        // If getConfigValue returns null, nothing is stored. The label below then reads a null
        // flag and takes the else text.
        Config.getConfigValue()?.let {
            it.h4 = true
        }
        (clickedView as ItemView).setRightText(
            if (Config.getConfigValue()?.h4 == true) {
                "声网SDK"
            } else {
                "云信SDK"
            }
        )
    }

    override fun onRightButtonClick() {
        Config.getConfigValue()?.let {
            it.h4 = false
        }
        (clickedView as ItemView).setRightText(
            if (Config.getConfigValue()?.h4 == true) {
                "声网SDK"
            } else {
                "云信SDK"
            }
        )
    }
}
