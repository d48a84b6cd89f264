/*
 * Sends the selected gift, or a fudai, to the chosen users in the room, and drives a progress
 * ring. Each click restarts the CircularProgressView animation and stores it in activity.animator.
 * Then, if a gift is selected, recipients exist and no request is pending, it posts the donate
 * call inside main. On a result it updates the cached coin balance and the hit counter. Failures
 * are handled in the checkAndGet lambdas: they clear the pending flag, show a pay dialog or a
 * toast for known reasons, and end the animation.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.view.iwidget.CircularProgressView

class GiftSendClickListener(private val clickedView: View, private val time: Int, preventTime: Int,private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val progressView = activity.findViewById<CircularProgressView>(R.id.line_click_progress)
        // The animation runs from 0, with 5000 as its second argument. When it ends,
        // animatorEndMethod runs, so the end handling lives on the activity.
        activity.animator = progressView.setProgress(0, 5000) {
            activity.animatorEndMethod.invoke()
        }
        activity.apply {
            if (curGift != 0) {
                // sendGiftRequesting blocks a second request while one is pending. It is cleared
                // both in the failure lambdas and after a result returns.
                if (!curUserIds.isNullOrEmpty() && !sendGiftRequesting) {
                    sendGiftRequesting = true

                    main {
                        // curIsFudai picks the endpoint. Both calls send hitNum + 1, so when
                        // hitNum is 2 the request carries 3.
                        val result = if (!curIsFudai) {
                            val donateGiftFlag = iPost.roomDonate(
                                chatRoomInfo.roomid,
                                curUserIds,
                                curGift,
                                hitNum + 1,
                                curHitId,
                                false,
                                curIsPackage,
                                1,
                                sendAllMic
                            ).checkAndGet(
                                activity
                            ) { reason, _, _ ->
                                sendGiftRequesting = false
                                // The lambda returns whether the reason was dealt with here.
                                // COIN_LOW and SLOT_LOW show UI and yield true; any other reason
                                // yields false to checkAndGet.
                                val handled = when (reason) {
                                    "COIN_LOW" -> {
                                        showBottomPayDialog(activity, 32)
                                        true
                                    }

                                    "SLOT_LOW" -> {
                                        //本地背包不足
                                        val msg =
                                            activity.getString(R.string.Mall_GiftsInBagIsLow)
                                        showCustomToast(msg)
                                        true
                                    }

                                    else -> false
                                }
                                // The animator is ended only if it is still running, and
                                // animatorEndMethod is then called directly.
                                animator?.apply {
                                    if (isRunning) {
                                        end()
                                    }
                                }
                                animatorEndMethod.invoke()
                                handled
                            }
                            donateGiftFlag
                        } else {
                            val donateFudaiFromRoom = iPost.donateFudaiFromRoom(
                                curUserIds,
                                curGift,
                                hitNum + 1,
                                curHitId,
                                chatRoomInfo.roomid, false, sendAllMic
                            )
                                .checkAndGet { reason, _, _ ->
                                    sendGiftRequesting = false
                                    // The fudai path handles only COIN_LOW, and it calls
                                    // checkAndGet without the activity argument.
                                    val handled = when (reason) {
                                        "COIN_LOW" -> {
                                            showBottomPayDialog(activity, 32)
                                            true
                                        }

                                        else -> false
                                    }
                                    animator?.apply {
                                        if (isRunning) {
                                            end()
                                        }
                                    }
                                    animatorEndMethod.invoke()
                                    handled
                                }

                            donateFudaiFromRoom
                        }
                        sendGiftRequesting = false
                        val userInfo = UserManager.getInstance().userInfo
                        // result.coin replaces the cached balance on UserManager's userInfo,
                        // stored as a string.
                        userInfo.coin = result.coin.toString()
                        // hitNum is incremented after a result returns, which feeds the hitNum + 1
                        // of the next click.
                        hitNum += 1
                        if (true) {
                            // This starts the animator created at the top of this click, so the
                            // progress ring runs again.
                            animator?.start()
                        } else {
                            animator?.apply {
                                if (isRunning) {
                                    end()
                                }
                            }
                            animatorEndMethod.invoke()
                        }
                    }
                }
            }
        }
    }
}
