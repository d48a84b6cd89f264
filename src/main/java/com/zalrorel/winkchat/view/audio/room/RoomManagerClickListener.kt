/*
 * Opens the room manager pop-up menu when the bound view is clicked and turns each menu choice
 * into an action on the AudioRoomActivity. Each branch reads the activity's state (single mode, PK
 * state and type, room mode, room id) and RoomInfoManager's state at the moment of the choice, so
 * one item can lead to a toast, a confirmation dialog or an immediate change. Mike charm requests
 * run inside launchMain and activity.main blocks through iPost and checkAndGet. The silent toggle
 * uses RxJava chains subscribed on the io scheduler and observed on the main thread, with the
 * activity cast to INetObserver. The base class receives time2 for its repeated-click handling.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.LiveRoomBgActivity
import com.zalrorel.winkchat.chatRoom.RoomSettingActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomHostOrMuteDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomManagerPopDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class RoomManagerClickListener(private val view: View,
                               private val time: Int,
                               time2: Int,
                               private val activity: AudioRoomActivity) : OnPreventRepeatedClickListener(time2) {

    override fun onPreventClick(v: View?) {
        // A null view is only reported and handling continues, since v is not read after this
        // check.
        if (v == null) {
            uploadNullPointerException()
        }
        // A new menu dialog is built on every accepted click, so it always reflects the current PK
        // state and room mode.
        val dialog = RoomManagerPopDialog(activity, activity.isPking)
        //设置房间模式
        dialog.setMode(activity.chatRoomInfo.mode)
        dialog.show()
        dialog.setCallback(object : RoomManagerPopDialog.Callback {
            override fun onClickMuteList() {
                RoomHostOrMuteDialog(activity, activity.getString(R.string.Live_MuteList), RoomInfoManager.getInstance()?.muteList, 1)
                        .apply {
                            show()
                            // The dialog is placed in a Ref.ObjectRef before the listener is
                            // built, so MuteListDismissListener holds a reference to this same
                            // dialog instance.
                            setOnDismissListener(MuteListDismissListener(Ref.ObjectRef<RoomHostOrMuteDialog>().also { it.element = this }))
                        }
            }

            override fun updateMode() {
                // Single mode switches at once; leaving multi mode always asks for confirmation
                // first, with wording that depends on whether a PK is running.
                if (activity.isSingleMode) {
                    activity.switchRoomMode()
                } else {
                    (if (!activity.isPking) {
                        RoomConfirmDialog(activity, R.string.Live_CloseMultiTitle.toText(), R.string.Live_CloseMultiContent.toText(), R.string.Common_Cancel.toText(), R.string.Common_Sure.toText())
                    } else {
                        // Only pkType 1, 2 and 3 have labels; any other value, for example 4,
                        // leaves the string empty inside the confirmation message.
                        var pkType = ""
                        when (activity.pkType) {
                            1 -> pkType = activity.getString(R.string.Live_PersonalPK)
                            2 -> pkType = activity.getString(R.string.Live_TeamPK)
                            3 -> pkType = activity.getString(R.string.Live_PopularityVote)
                        }
                        RoomConfirmDialog(activity, R.string.Live_MicroSetting.toText(), activity.getString(R.string.Live_ConfirmClosePkEnterSingleLivingRoom, pkType),
                                R.string.Common_Cancel.toText(), R.string.Common_Sure.toText())
                    }).apply {
                        setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                            override fun onLeftButtonClick() {}
                            override fun onRightButtonClick() {
                                // The running PK is closed before the mode switch, so the switch
                                // never happens with a PK still open.
                                if (activity.isPking) activity.closePk()
                                activity.switchRoomMode()
                            }
                        })
                        show()
                    }
                }
            }

            override fun onClickHostList() {
                RoomHostOrMuteDialog(activity, R.string.Live_HostList.toText(), RoomInfoManager.getInstance().hostList, 0)
                        .apply {
                            show()
                            // As with the mute list, the Ref wrapper gives HostListDismissListener
                            // the dialog that is being dismissed.
                            setOnDismissListener(HostListDismissListener(Ref.ObjectRef<RoomHostOrMuteDialog>().also { it.element = this }))
                        }
            }

            override fun onClickRoomSet() {
                activity.startActivity(Intent(activity, RoomSettingActivity::class.java).apply {
                    putExtra("roomId", activity.chatRoomInfo.roomid)
                })
            }

            override fun roomBg() {
                // Request code 111 is how the activity's onActivityResult can tell this background
                // screen's result apart from others.
                activity.startActivityForResult(Intent(activity, LiveRoomBgActivity::class.java).apply {
                    putExtra("id", activity.roomId)
                }, 111)
            }

            override fun mikeCharm(isOpen: Boolean) {
                if (isOpen) {
                    // Opening is only allowed when mode equals 2; any other mode shows a tip and
                    // returns without sending a request.
                    if (activity.chatRoomInfo.mode != 2) {//非多人模式时
                        val s = activity.getString(R.string.Live_MultiFunctionTip)
                        activity.showCustomToast(s)
                        return
                    }
                    launchMain {
                        // The result is cast to Boolean, and only true sets the local mike charm
                        // flag in RoomInfoManager.
                        if (iPost.toggleMicCharm(activity.roomId, true).checkAndGet() as Boolean) {
                            RoomInfoManager.getInstance()?.setOpenedMikeCharm(true)
                        }
                    }
                } else {
                    // Closing sends the request but does not read its result or change the local
                    // mike charm flag here.
                    activity.main {
                        iPost.toggleMicCharm(activity.roomId, false).checkAndGet()
                    }
                }
            }

            override fun roomMsgSwitch() {//房间消息开关
                // When clearing is already on, the silent mode is turned off at once without a
                // confirmation dialog.
                if (RoomInfoManager.getInstance()?.isClearMsging() == true) {
                    // The cast throws ClassCastException if the activity does not implement
                    // INetObserver; the same object fills both observer arguments.
                    val observer = activity as INetObserver
                    iPost.toggleSilent(activity.roomId, false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SilentToggleObserver(observer, observer))
                } else {
                    val dialogSilent = RoomConfirmDialog(activity, R.string.Live_ClosePublicScreenOnlyRoomOwnerAdministratorCanSendMsg.toText(), "", R.string.Common_Cancel.toText(), R.string.Common_SureTitle.toText(), false)
                    dialogSilent.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
                    dialogSilent.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
                    dialogSilent.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onLeftButtonClick() {}
                        override fun onRightButtonClick() {
                            //点击了右侧按钮 进行禁言操作
                            val observer = activity as INetObserver
                            // The flag is reread at click time: isClearMsging false, or a null
                            // manager, gives !(false) = true, so silent mode is switched on.
                            iPost.toggleSilent(activity.roomId, !(RoomInfoManager.getInstance()?.isClearMsging()
                                    ?: false))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(SilentToggleResultObserver(observer, observer))
                        }
                    })
                    dialogSilent.setTitleSize(16)
                    dialogSilent.setTitleGravity(Gravity.CENTER)
                    dialogSilent.setButtonHeight(40)
                    dialogSilent.show()
                }
            }

            override fun onItemClick(resId: Int) {
                // Music, dice and both PK icons are blocked for muted users; the other items are
                // still allowed.
                val ids = arrayOf(R.mipmap.icon_mus2, R.mipmap.icon_shaiz2, R.mipmap.icon_pk_quit, R.mipmap.icon_pk)
                if (ids.contains(resId)) {
                    //如果当前用户被禁言了 提示-禁言中无法使用这个功能
                    if (RoomInfoManager.getInstance().muteList.contains(SimpleUser(UserManager.getInstance().userId)))
                        // The toast is shown and run { } yields Unit, so this returns from
                        // onItemClick early.
                        return R.string.Live_BannedToPostCannotPlayGames.showToast().run { }
                }
                when (resId) {
                    R.mipmap.icon_audio_svga_close -> {
                        //特效关闭
                        CacheManager.put("svga_switch", true)
                        R.string.Live_EffectClose.showToast()
                    }
                    R.mipmap.icon_audio_svga_open -> {
                        //特效开启
                        CacheManager.put("svga_switch", false)
                        R.string.Live_EffectOpen.showToast()
                        // 让gift对话框窗口停止播放动画
                        DialogGiftCenterShow.clearPlay()
                        DialogGiftCenterShow.tvFuDaiLeft?.setShow(false)
                        DialogGiftCenterShow.tvFuDaiRight?.setShow(false)
                    }
                    R.mipmap.icon_mus2 -> {//打开音乐界面
                        activity.showMusicView()
                    }
                    R.mipmap.icon_pk_quit -> {
                        // Both PK icons use the same rules: single mode shows a tip, a running PK
                        // offers to close it, and otherwise the PK dialog opens.
                        when {
                            activity.isSingleMode -> activity.showCustomToast(activity.getString(R.string.Live_SingleModelCannotVote))
                            activity.isPking -> activity.showClosePkDialog()
                            else -> activity.showPkdialog()
                        }
                    }
                    R.mipmap.icon_pk -> {
                        when {
                            activity.isSingleMode -> activity.showCustomToast(activity.getString(R.string.Live_SingleModelCannotVote))
                            activity.isPking -> activity.showClosePkDialog()
                            else -> activity.showPkdialog()
                        }
                    }
                    R.mipmap.icon_shaiz2 -> {//打开骰子界面
                        // If a dice fragment is already attached, the menu is only dismissed, so a
                        // second fragment is never stacked.
                        if (activity.getFragment(ChromonsFragment::class.java) != null) {
                            dialog.dismiss()
                            return
                        }
                        // The plugin container is made visible before the fragment is added into
                        // it.
                        activity.findViewById<FrameLayout>(R.id.flPlugins).setShow(true)
                        activity.supportFragmentManager.beginTransaction() // 开启一个Fragment事务
                                .add(com.zalrorel.winkchat.store2.R.id.flPlugins, ChromonsFragment()) // 往Activity里添加一个Fragment
                                .commitAllowingStateLoss()
                        //友盟统计事件 点击摇骰子
                        activity.actionEvent("click_voice_room_dice", "点击对象所在页面" minus "直播间")
                    }
                }
            }
        })
    }
}
