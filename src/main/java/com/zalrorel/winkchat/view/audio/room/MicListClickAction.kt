/*
 * Handles taps on a seat in the audio room's mic list and chooses what to do from the seat's
 * state. For a locked seat, guests are asked to log in, ordinary audience members see a toast, and
 * managers get a bottom list dialog. For a free seat, guests and visitors are asked to log in, and
 * other users either take the seat or open their microphone. For an occupied seat, the seated
 * user's avatar action opens. Seat requests go through the activity's mVolceIm with a one-based
 * seat number.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.view.BaseApplication
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

/**
 * This class is a function type, so it can be passed directly as the (bean, index) callback. The
 * index is the zero-based list position, and every seat request below sends index + 1.
 */
internal class MicListClickAction(private val activity: AudienceAudioRoomActivity) : (MicrListBean, Int) -> Unit {
    override fun invoke(bean: MicrListBean, index: Int) {
        if (bean.locked) {
            // 麦位锁住。 是否需要展示麦位排序设置
            if (activity.userStyle == RoomUserStyle.GUEST) {
                // 游客，提示登录
                UserManager.getInstance().judgeLoginAndShowDialog(activity)
            } else if (!activity.userStyle.isManager()) {
                // 普通观众，提示麦位没有打开
                activity.showCustomToast(R.string.Live_MicLocked.toText())
            } else {
                // 显示麦位排序设置
                val topDescription =
                    activity.getString(R.string.Live_MicOrderSetting) + " \n" + activity.getString(R.string.Live_SetHostOrBoss)
                // The spans below split the text at the heading's length: the heading is dark and
                // bold, and the rest is small and lighter.
                val micOrderSettingDesc = SpannableString(topDescription)
                micOrderSettingDesc.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    0,
                    activity.getString(R.string.Live_MicOrderSetting).length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                micOrderSettingDesc.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    activity.getString(R.string.Live_MicOrderSetting).length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // This span starts one past the heading, skipping the space, so the newline and
                // subtitle get the 11dip size. For a heading of 4 chars, the bold span covers 0 to
                // 4 and this span covers 5 to the end.
                micOrderSettingDesc.setSpan(
                    AbsoluteSizeSpan(11, true), /* 设置字体大小 true表示前面的字体大小单位为dip */
                    activity.getString(R.string.Live_MicOrderSetting).length + 1,
                    topDescription.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                micOrderSettingDesc.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    activity.getString(R.string.Live_MicOrderSetting).length + 1,
                    topDescription.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Only the host gets the extra item to take the seat; other managers can only
                // unlock it.
                if (activity.userStyle == RoomUserStyle.HOST) {
                    // Each action item is the wrapper format filled with its label and then parsed
                    // as HTML.
                    activity.bottomListDialog.setItemList(
                        micOrderSettingDesc,
                        Html.fromHtml(
                            java.lang.String.format(
                                activity.bottomListDialogItemWrapper,
                                activity.getString(R.string.Live_UnlockMic)
                            )
                        ),
                        Html.fromHtml(
                            java.lang.String.format(
                                activity.bottomListDialogItemWrapper,
                                R.string.Live_OnMic.toText()
                            )
                        )
                    )
                } else {
                    activity.bottomListDialog.setItemList(
                        micOrderSettingDesc,
                        Html.fromHtml(
                            java.lang.String.format(
                                activity.bottomListDialogItemWrapper,
                                activity.getString(R.string.Live_UnlockMic)
                            )
                        )
                    )
                }
                activity.bottomListDialog.show()
                // The chosen item's text is compared with string resources, so each branch label
                // must exactly match the text shown in the dialog.
                activity.bottomListDialog.setCallbackResId {
                    when (it) {
                        R.string.Live_OnMic.toText() -> {
                            // These mic actions run only while mSeatLayout is false. Taking a seat
                            // stores the one-based seat in mIndex before the request is sent.
                            if (!BaseApplication.mSeatLayout) {
                                BaseApplication.mIndex = index + 1
                                // 上麦
                                activity.initNavigationButton(true, true, true)
                                activity.mVolceIm?.requestTakeSeat()
                                Log.d(AudienceAudioRoomActivity.TAG, "onRightMicClicker: ")
                            }
                        }

                        activity.getString(R.string.Live_SilenceMic) -> {
                            if (!BaseApplication.mSeatLayout) {
                                // 静麦
                                activity.initNavigationButton(
                                    false, true, true
                                )
                                activity.mVolceIm?.requestMuteMicrophone()
                            }
                        }

                        activity.getString(R.string.Live_UnsilenceMic) -> {
                            if (!BaseApplication.mSeatLayout) {
                                // 解麦
                                activity.initNavigationButton(true, true, true)
                                activity.mVolceIm?.requestResumeMicrophone()
                            }
                        }

                        activity.getString(R.string.Live_UnlockMic) -> {
                            // Lock and kick requests go straight to mVolceIm with the one-based
                            // seat number; if mVolceIm is null, nothing is sent.
                            activity.mVolceIm?.requestLockSeat(false, index + 1)
                        }

                        activity.getString(R.string.Live_LockMic) -> {
                            activity.mVolceIm?.requestLockSeat(true, index + 1)
                        }

                        activity.getString(R.string.Live_Kick) -> {
                            activity.mVolceIm?.requestKickOff(index + 1)
                        }
                    }
                }
            }
        } else if (!bean.locked && bean.user == null) {
            // 麦位空闲
            HandlerPool.post {
                // This runs inside the HandlerPool post. Guests and visitors only get the login
                // prompt, and the post returns early.
                if (activity.userStyle == RoomUserStyle.GUEST) {
                    // 游客，提示登录
                    UserManager.getInstance().judgeLoginAndShowDialog(activity)
                    // 没有上麦不需要切换音频输入设备
                    return@post
                }
                if (activity.userStyle == RoomUserStyle.VISITOR) {
                    // 游客，提示登录
                    UserManager.getInstance().judgeLoginAndShowDialog(activity)
                    // 没有上麦不需要切换音频输入设备
                    return@post
                }
                // When mSeatLayout is set, a dialog asks the user to open the microphone instead
                // of requesting a seat.
                if (BaseApplication.mSeatLayout) {
                    GuestApplyOpenMicroPhone.newInstance(object : GuestApplyOpenMicroPhone.Action {
                        override fun apply(v: View) {
                            // Audio is unmuted only if the local stream is not already active.
                            // Then mSeatLayout is cleared, so later taps take the normal seat
                            // path.
                            if (!activity.mRtcControlCenter.isLocalAudioStreamActive) {
                                activity.mRtcControlCenter.unmuteLocalAudio(true, true)
                                BaseApplication.mSeatLayout = false
                                activity.initNavigationButton(true, false, true)
                            }
                        }
                    }).show(activity.supportFragmentManager, "guestApplyOpenMicroPhone")
                } else {
                    if (!BaseApplication.mSeatLayout) {
                        // Same take-seat sequence as the dialog's on-mic item: record the
                        // one-based seat, update the navigation buttons, then request the seat.
                        BaseApplication.mIndex = index + 1
                        // 上麦
                        activity.initNavigationButton(true, true, true)
                        activity.mVolceIm?.requestTakeSeat()
                        Log.d(AudienceAudioRoomActivity.TAG, "onRightMicClicker: ")
                    }
                }
            }
        } else if (!bean.locked && bean.user != null) {
            // 用户头像
            bean.user?.let {
                // An occupied, unlocked seat passes the seated user's id to the activity's avatar
                // handler.
                activity.onAvatarClick(it.id)
            }
        }
    }

}
