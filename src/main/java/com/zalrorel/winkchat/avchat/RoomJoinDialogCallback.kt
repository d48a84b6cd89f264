/*
 * Answers the dialog shown for an INROOM_ error: the left button closes the call screen and the
 * right one fetches the room.
 */
package com.zalrorel.winkchat.avchat

import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RoomJoinDialogCallback(private val throwable: Throwable, private val activity: AudioChatActivity) : RoomConfirmDialog.ButtonClickCallback {

    override fun onLeftButtonClick() {
        activity.finish()
    }

    override fun onRightButtonClick() {
        // The room id follows the prefix, so INROOM_42 gives 42. The request runs on the io
        // scheduler, and RoomInfoNetObserver receives the result on the main thread.
        iPost.getRoom(throwable.message!!.replace("INROOM_", "").toInt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RoomInfoNetObserver(activity, activity, activity))
    }

}
