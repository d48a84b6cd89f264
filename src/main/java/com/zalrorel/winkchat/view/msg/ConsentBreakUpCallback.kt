/*
 * Reacts to the breakup confirm dialog. The right button posts a consent for the breakup named by
 * from_id and divorce_id, runs it on an IO thread and delivers the reply to ConsentBreakUpResult
 * on the main thread.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Handle break up agree click
class ConsentBreakUpCallback(val dialog: RoomConfirmDialog, val action: BreakUpConfirmAction) : RoomConfirmDialog.ButtonClickCallback {

    override fun onRightButtonClick() {
        // The fragment is passed as both observer arguments of the result handler.
        iPost
            .consent(action.data.from_id, action.data.divorce_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ConsentBreakUpResult(
                    action.fragment,
                    action.fragment,
                    this
                )
            )
    }

    /**
     * Choosing the left (no) button sends no request.
     */
    override fun onLeftButtonClick() {
    }

}
