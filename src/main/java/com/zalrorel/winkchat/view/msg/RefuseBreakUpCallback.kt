/*
 * Handles the buttons of a breakup-proposal dialog. The right button opens the consent
 * confirmation from BreakUpConfirmAction, and the left button refuses. Refusing posts from_id and
 * divorce_id on an IO thread and passes the reply, on the main thread, to RefuseBreakUpResult,
 * which reads this callback's msg and key.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.CPBreakUp
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Handle break up refuse click
class RefuseBreakUpCallback(
    val fragment: P2PChatFragment,
    val data: CPBreakUp,
    val msg: Msg,
    val key: String,
    private val confirmAction: BreakUpConfirmAction
) : RoomConfirmDialog.ButtonClickCallback {

    /**
     * This calls the action as a function, which shows the second confirm dialog with the fee
     * warning.
     */
    override fun onRightButtonClick() = confirmAction()

    override fun onLeftButtonClick() {
        // The fragment is passed as both observer arguments of the result handler.
        iPost
            .refuse(data.from_id, data.divorce_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RefuseBreakUpResult(
                    fragment,
                    fragment,
                    this
                )
            )
    }

}
