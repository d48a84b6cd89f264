package com.zalrorel.winkchat.view.audio.room

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrAnimManager
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.MicrophoneListView
import com.zalrorel.winkchat.chatRoom.WaitingMicroPopupWindow
import com.zalrorel.winkchat.chatRoom.WaveView2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.getFragment
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.callback.EnterRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.HostListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.callback.MsgSendCallback
import com.zalrorel.winkchat.view.audio.room.callback.MuteListChangeListener
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.callback.RoomFollowMsgCallback
import com.zalrorel.winkchat.view.audio.room.callback.SwitchRoomModeListener
import com.zalrorel.winkchat.view.audio.room.callback.UserStyleChangeListener
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicListener
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManager
import com.zalrorel.winkchat.view.audio.room.manager.GiftShowManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsFragment
import com.zalrorel.winkchat.view.audio.room.widget.RoomGiftView
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.crashreport.CrashReport
import net.lucode.hackware.magicindicator.buildins.UIUtil

abstract class BaseAudioRoomActivity : BaseActivity(),
	BackgroundMusicManager, BackgroundMusicListener, GiftShowManager.GiftCallback, RoomUserInfoDialog.OnClickCallback,
	MicrListManager.OnMicrCallBack, EnterRoomListener, LeaveRoomListener, UserStyleChangeListener,
	MsgSendCallback, RoomEventCallback, SwitchRoomModeListener, HostListChangeListener, MuteListChangeListener, RoomFollowMsgCallback,
	Function1<Any?, Any?>, Function2<Any?, Any?, Any?> {

	// 观众连麦弹出
	private var waitingMicroPopupWindow: WaitingMicroPopupWindow? = null
	// 等待连麦列表是否显示
	private var isShowWaitingList = false
	// 房间pk视图
	private var pkDialog: PkDialog? = null
	// 麦位动画
	private var micrAnimManager: MicrAnimManager? = null
	var cur_hit_id: String = ""

	/**
	 * Draws seat 0 from the shared room data. Any exception, such as an empty seats list, is
	 * reported to CrashReport and swallowed, so the seat may be left partly drawn.
	 */
	private fun showSeat0Data() {
		try {
			val seatZero = RoomInfoManager.getInstance().roomData.seats[0]
			setSeatTag(seatZero.tag_id)
			val user = seatZero.user
			// An empty seat shows the join-mic placeholder and returns early, so the RTC role is
			// not changed.
			if (null == user) {
				findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
				findViewById<ImageView>(R.id.iv_no_say).visibility = View.INVISIBLE
				findViewById<TextView>(R.id.nickName).text = toText(R.string.Live_JoinMic)
				return
			}
			findViewById<SVGAImageView>(R.id.bossSvga).visibility = View.INVISIBLE

			// A muted value of 0 means unmuted. Any other value shows the no-say icon.
			findViewById<ImageView>(R.id.iv_no_say).visibility = if (seatZero.muted == 0) View.INVISIBLE else View.VISIBLE
			findViewById<HeaderView>(R.id.avatar).setHeadUrl(user.photo?.small_url)
			// Only gender 2 turns the ripple non-blue. Every other value, including null, keeps it
			// blue.
			findViewById<WaveView2>(R.id.ripple).colorIsBlue = user.gender != 2
			// The frame priority is: a clear flag first, then headRingUrl if it is non-empty, then
			// effect.
			if (seatZero.isClearHeadRing) {
				findViewById<HeaderView>(R.id.avatar).clearHeadRing()
			} else if (!TextUtils.isEmpty(user.headRingUrl)) {
				findViewById<HeaderView>(R.id.avatar).setFrameUrl(user.headRingUrl?:"")
			} else {
				findViewById<HeaderView>(R.id.avatar).setFrameUrl(user.effect)
			}
			findViewById<TextView>(R.id.nickName).text = user.name
			micrAnimManager?.initSeat0(user.id?:"", findViewById<SVGAImageView>(R.id.iv_emoji), findViewById<TextView>(R.id.giftNum),
				findViewById<SVGAImageView>(R.id.iv_shaizi), findViewById<TextView>(R.id.tvPluginAnim))

			// When the current user holds seat 0, the RTC role is set to 0 and the microphone is
			// unmuted. This mirrors the role 1 and mute pair in clearSeat0Data.
			if (UserManager.getInstance().isMe(user.id)) {
				RtcCapabilitiesManager.setRole(0)
				RtcCapabilitiesManager.setMicrophoneMute(false)
				findViewById<ImageView>(R.id.micro).visibility = View.VISIBLE
			}
		} catch (th: Throwable) {
			CrashReport.postCatchedException(th)
		}
	}

	private fun clearSeat0Data() {
		// This needs at least one seat. Unlike showSeat0Data, an exception here is not caught.
		setSeatTag(RoomInfoManager.getInstance().roomData.seats[0].tag_id)
		RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.also {
			// The animation entry is removed by user id before the user is cleared, because the id
			// can't be read afterwards.
			micrAnimManager?.remove(it.user?.id?:"")
			it.user = null
			it.locked = false
			it.muted = 0
		}
		findViewById<HeaderView>(R.id.avatar).setImageRes(R.mipmap.icon_emptymic)
		findViewById<ImageView>(R.id.iv_no_say).visibility =  View.INVISIBLE
		findViewById<TextView>(R.id.nickName).text = toText(R.string.Live_JoinMic)
		findViewById<WaveView2>(R.id.ripple).clear()

		val localUid: String = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""

		if (UserManager.getInstance().isMe(localUid)) {
			RtcCapabilitiesManager.setRole(1)
			RtcCapabilitiesManager.setMicrophoneMute(true)
		}
	}

	/**
	 * 房间模式切换,刷新ui
	 */
	fun refreshModeUi() {
		if (isSingleMode()) {
			findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.GONE
			findViewById<Group>(R.id.requesting_audio_layout)?.visibility = View.GONE
		} else {
			findViewById<MicrophoneListView>(R.id.micList)?.visibility = View.VISIBLE
			// The waiting-list group is visible only to managers who currently have the waiting
			// list open.
			findViewById<Group>(R.id.requesting_audio_layout)?.visibility = if (userStyle.isManager && isShowWaitingList) View.VISIBLE else View.GONE
			// Scrolling waits 300 ms for the mic list to show. The isFinishing check avoids
			// touching views of a finishing activity. Integer.MAX_VALUE scrolls as far as the list
			// allows.
			post(300L) {
				if (isFinishing) return@post
				findViewById<RecyclerView>(R.id.message_list).scrollBy(0, Integer.MAX_VALUE)
			}
		}
		val giftParams = findViewById<RoomGiftView>(R.id.gift_float_item).layoutParams as ConstraintLayout.LayoutParams
		val memberInSvga = findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams as ConstraintLayout.LayoutParams

		// A value of -1 clears a ConstraintLayout constraint. In single mode the member-in SVGA
		// sits 43dp below miniMemberInNick and the gift view sits 5dp below the SVGA. Otherwise
		// the SVGA is bottom-aligned to micList with a 5dp margin and the gift view sits directly
		// below miniMemberInNick.
		if (isSingleMode()) {
			memberInSvga.topToBottom = findViewById<TextView>(R.id.miniMemberInNick).id
			memberInSvga.bottomToBottom = -1
			memberInSvga.bottomMargin = 0
			memberInSvga.topMargin = UIUtil.dip2px(this, 43.0)
			giftParams.topToBottom = findViewById<SVGAImageView>(R.id.memberInSvgaIv).id
			giftParams.topMargin = UIUtil.dip2px(this, 5.0)
		} else {
			memberInSvga.topToBottom = -1
			memberInSvga.bottomToBottom = findViewById<MicrophoneListView>(R.id.micList).id
			memberInSvga.bottomMargin = UIUtil.dip2px(this, 5.0)
			memberInSvga.topMargin = 0
			giftParams.topToBottom = findViewById<TextView>(R.id.miniMemberInNick).id
			giftParams.topMargin = 0
		}
		// The params are assigned back so the views request a new layout. Changing the fields
		// alone does not trigger one.
		findViewById<RoomGiftView>(R.id.gift_float_item).layoutParams = giftParams
		findViewById<SVGAImageView>(R.id.memberInSvgaIv).layoutParams = memberInSvga
	}

	override fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean) {
		RoomInfoManager.getInstance().updateChatRoom(chatRoomBean)
	}

	// 处理表情动画
	fun handlerRoomExpression(gifUrl: String, imageUrl: String, user: UserInfo, type: Int) {
		addAnimojiAnim(user.id, gifUrl, imageUrl, type)
	}

	override fun onSetMicrListDatas(datas: List<MicrListBean>?) {
		findViewById<MicrophoneListView>(R.id.micList).setDatas(datas)
	}

	override fun onLinkSuccess() {
		actionEvent2(this@BaseAudioRoomActivity, "apple_mic_suc")
		// A non-host's popup is closed. The host's popup stays open with its state updated.
		if (userStyle != RoomUserStyle.HOST) {
			waitingMicroPopupWindow?.dismiss()
		} else {
			waitingMicroPopupWindow?.updateState(false, true)
		}
		findViewById<ImageView>(R.id.seat).visibility = View.GONE
	}

	override fun onUpMicr(index: Int) {
		findViewById<MicrophoneListView>(R.id.micList).upMicr(index)
		pkDialog?.notifyDataSetChanged()
	}

	override fun isSelfMickChange(isOnMicr: Boolean) {
		// Leaving the mic closes the Chromons fragment and drops the user's own seat animation.
		if (!isOnMicr) {
			(getFragment(ChromonsFragment::class.java) as? ChromonsFragment)?.also {
				it.finishFragment()
			}
			micrAnimManager?.remove(UserManager.getInstance().userId)
		}
	}
}
