/*
 * Runs a one-to-one audio call screen on the NetEase AVChat SDK. Whether the intent carries
 * AVChatData under CHAT_DATA_KEY picks the path: without it the call is outgoing and goes
 * record-audio permission, then initCall; with it the call is incoming and goes permission, then
 * initReceive. SDK observers are registered and removed through the initCallEvent,
 * initReceiveEvent and initChatEvent pair, each taking a register flag. initChatting drops the
 * call and receive observers, shows the talking panel and starts a seconds counter. onFinish
 * removes every observer, stops both ring sounds and disables RTC.
 */
package com.zalrorel.winkchat.avchat

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.MP3Player
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.msg.model.CustomNotification
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_audio_chat.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

class AudioChatActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

	override fun getLayoutId() = R.layout.activity_audio_chat

	override fun onBackPressed() {
		// Back navigation is disabled on this screen
	}

	/**
	 * Runs while the activity is being constructed, before onCreate, so RTC is already enabled
	 * when the observers are registered; onFinish reverses it with destroyRtc.
	 */
	init {
		initRtc()
	}

	var avChatData: AVChatData? = null

	companion object {

		@JvmStatic
		var chatting = false
		const val FROM_PAGE_NUM_KEY = "FROM_PAGE_NUM"
		const val NEED_AUTO_ACCEPT = "auto_accept"
		const val CHAT_DATA_KEY = "chat_data"
		const val RECEIVE_USER_INFO_KEY = "RECEIVE_USER_INFO_KEY"
		/**
		 * CacheManager flag that records whether enableRtc has run; initRtc reads and sets it, and
		 * destroyRtc clears it.
		 */
		private const val isInitRtcKey = "rtc_is_init"
		const val request_permission_call = 256
		const val request_permission_receive = 257

		/**
		 * If the flag says RTC is already on, it is disabled first so enableRtc starts a fresh
		 * session; then channel profile 0, high-quality audio and proximity handling are set, and
		 * only then is the flag stored.
		 */
		fun initRtc() {
			if (CacheManager.getBoolean(isInitRtcKey, false)) {
				destroyRtc()
			}
			AVChatManager.getInstance().enableRtc()
			AVChatManager.getInstance().setChannelProfile(0)
			AVChatManager.getInstance().setParameters(AVChatParameters().apply {
				setBoolean(AVChatParameters.KEY_AUDIO_HIGH_QUALITY, true)
				setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, true)
			})

			CacheManager.putBoolean(isInitRtcKey, true)
		}

		fun destroyRtc() {
			AVChatManager.getInstance().disableRtc()
			CacheManager.putBoolean(isInitRtcKey, false)
		}

		/**
		 * Loads the user for userId on the IO scheduler and hands the result on the main thread to
		 * the observer from createFastCallObserver, with fromPage and the three callbacks; omitted
		 * callbacks fall back to the fastCallDefault values.
		 */
		fun fastCall(
			activity: BaseActivity,
			userId: String,
			fromPage: Int,
			success: (Activity, Intent) -> Unit = fastCallDefaultSuccess,
			error: (String) -> Boolean = fastCallDefaultError,
			complete: () -> Unit = fastCallDefaultComplete
		) {

			iPost.rxGetUserInfo(userId, "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					createFastCallObserver(activity, activity, error, activity, success, fromPage, complete)
				)
		}
	}

	/**
	 * Read once, on first access; a missing extra comes back as the default -1 and throws, so an
	 * outgoing call must be started with FROM_PAGE_NUM_KEY set, and -1 can never be a real value.
	 */
	private val fromPageNum by lazy(LazyThreadSafetyMode.NONE) {
		val num = intent.getIntExtra(FROM_PAGE_NUM_KEY, -1)
		if (num == -1) {
			throw IllegalStateException("FROM_PAGE_NUM_KEY参数没有设置")
		}

		return@lazy num
	}

	/**
	 * Used only on the outgoing path; an incoming call takes the peer from the JSON in
	 * AVChatData.extra instead.
	 */
	val receiveUserInfo by lazy(LazyThreadSafetyMode.NONE) {
		intent.getParcelableExtra<UserInfo>(RECEIVE_USER_INFO_KEY)
	}

	lateinit var callHash: String
	var callAlertCountTime: CountDownTimer? = null

	/**
	 * Lazy so the same instance reaches both the register and the unregister call, since the SDK
	 * pairs them by observer object.
	 */
	private val callHangupObserver by lazy {
		createCallHangupObserver(this)
	}

	private val callAckObserver by lazy {
		createCallAckObserver(this)
	}

	private val avChatState by lazy { createAvChatStateObserver(this) }

	/**
	 * Unregisters all three observer groups and stops both call sounds before RTC is disabled and
	 * the base class finishes.
	 */
	override fun onFinish() {
		initCallEvent(false)
		initReceiveEvent(false)
		initChatEvent(false)
		MP3Player.getInstance().stopCallAudio2()
		MP3Player.getInstance().stopCallAudio()
		destroyRtc()
		super.onFinish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		StatusBarUtil.mergeStatus(this)
		super.onCreate(savedInstanceState)
		chatting = true
		// The chat-state observer is registered on both paths, before the path is chosen.
		avChatData = intent.getSerializableExtra(CHAT_DATA_KEY) as? AVChatData
		initChatEvent(true)
		if (avChatData == null) {
			fromMe = true
			callRequestPermission()
		} else {
			receiveRequestPermission()
		}
	}

	/**
	 * Once the permission is granted, EasyPermissions calls this again for request code 256, and
	 * the else branch then starts the call.
	 */
	@AfterPermissionGranted(request_permission_call)
	private fun callRequestPermission() {

		if (!EasyPermissions.hasPermissions(this, RECORD_AUDIO)) {//检查权限
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(
				this, toText(R.string.Call_RequestCallPermissionTip),
				request_permission_call, RECORD_AUDIO
			)
		} else

			initCall()
	}

	@AfterPermissionGranted(request_permission_receive)
	private fun receiveRequestPermission() {
		if (!EasyPermissions.hasPermissions(this, RECORD_AUDIO)) {
			// Do not have permissions, request them now
			EasyPermissions.requestPermissions(
				this, toText(R.string.Call_RequestCallPermissionTip),
				request_permission_receive, RECORD_AUDIO
			)

		} else

			initReceive()

	}

	var fromMe = false

	/**
	 * Shows the calling panel and the callee, then asks the server to create the call with the
	 * callee id and the source page number.
	 */
	private fun initCall() {
		calling.visibility = View.VISIBLE
		showUserInfo(receiveUserInfo)
		iPost.createCall(receiveUserInfo.id, fromPageNum)
			.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				createCallObserver(this, this, this, this)
			)
		hangup_calling.setOnClickListener(
			createHangupCallClickListener(
				hangup_calling,
				500,
				500,
				this
			)
		)
	}

	private fun showUserInfo(userInfo: UserInfo) {
		avatar.loadUrlNew(userInfo.photo?.small_url, border = "true")
		nickName.text = userInfo.name
	}

	/**
	 * The !! uses are safe to reach only because onCreate sends calls here when avChatData is
	 * non-null. This registers just the hang-up observer, plays the ring and shows the caller
	 * parsed from the "userInfo" key of the extra JSON.
	 */
	private fun initReceive() {
		initReceiveEvent(true)
		MP3Player.getInstance().playCallAudio()
		receive.visibility = View.VISIBLE
		YxManager.lastChatExtra = avChatData!!.extra
		showUserInfo(JSON.parseObject(avChatData!!.extra).getObject("userInfo", UserInfo::class.java))
		accept_receive.setOnClickListener(
			createAcceptReceiveClickListener(accept_receive, 500, 500, this)
		)// 同意接听
		hangup_receive.setOnClickListener(
			createHangupReceiveClickListener(hangup_receive, 500, 500, this)
		)// 拒绝通话
		// Auto-accept goes through performClick, so the same listener runs as for a tap; that is
		// why it must follow setOnClickListener.
		if (intent.getBooleanExtra(NEED_AUTO_ACCEPT, false)) {
			//点击接听电话
			accept_receive.performClick()
		}
	}

	/**
	 * A delay of 0 finishes at once; any other value is passed to HandlerPool.postDelayed.
	 */
	fun finish(delay: Long) {
		if (delay == 0L) {
			finish()
		} else {
			HandlerPool.postDelayed(delay) { finish() }
		}
	}

	private fun initReceiveEvent(register: Boolean) {
		AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register)
	}

	/**
	 * This covers the callee ack and the hang-up observers, so the later initReceiveEvent(false)
	 * in initChatting removes the hang-up observer a second time.
	 */
	fun initCallEvent(register: Boolean) {
		AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register)
		initReceiveEvent(register)
	}

	private fun initChatEvent(register: Boolean) {
		AVChatManager.getInstance().observeAVChatState(avChatState, register)
	}

	fun initChatting() {
		initCallEvent(false)
		initReceiveEvent(false)
		calling.visibility = View.GONE
		receive.visibility = View.GONE
		chating.visibility = View.VISIBLE
		MP3Player.getInstance().stopCallAudio2()
		MP3Player.getInstance().stopCallAudio()
		mute_chating.setOnClickListener(
			createMuteChatingClickListener(
				mute_chating,
				500,
				500,
				this
			)
		)

		//挂断
		hangup_chating.setOnClickListener(
			createHangupChatingClickListener(
				hangup_chating,
				500,
				500,
				this
			)
		)

		//扬声器
		speaker_chating.setOnClickListener(
			createSpeakerChatingClickListener(
				speaker_chating,
				500,
				500,
				this
			)
		)

		//对话时长
		add(
			Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe {
					// interval first emits 0 after one second, so its is the number of elapsed
					// seconds; for example it=74 gives 75, shown as "01:15". Minutes are not
					// wrapped, so 3600 s shows "60:00".
					val its = it + 1
					val m = String.format("%02d", its / 60)
					val s = String.format("%02d", its % 60)
					chatCountTime.text = "$m:$s"
				}
		)
	}

	override fun onDestroy() {
		chatting = false
		super.onDestroy()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// EasyPermissions handles the request result.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
	}

	/**
	 * On a permanent denial it opens the settings dialog with the same request code, so the return
	 * lands in onActivityResult; otherwise it asks again, and this repeats until the user grants
	 * or denies for good.
	 */
	override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
		if ((requestCode == request_permission_call
			|| requestCode == request_permission_receive)
			&& EasyPermissions.somePermissionPermanentlyDenied(this, perms)
		) {
			AppSettingsDialog.Builder(this)
				.setTitle(getString(R.string.Common_remind))
				.setRationale(getString(R.string.Call_RequestCallPermissionTip))
				.setNegativeButton(getString(R.string.Common_Cancel))
				.setPositiveButton(getString(R.string.Nearby_Apply_to_perimer_settting))
				.setRequestCode(requestCode)
				.build().show()
		} else {
			if (requestCode == request_permission_call) {

				callRequestPermission()
			} else {
				receiveRequestPermission()
			}
		}
	}

	override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
		// Some permissions have been granted
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Back from settings without the permission, an outgoing call shows a toast and closes
		// after 2000.
		if (requestCode == request_permission_call) {
			if (!EasyPermissions.hasPermissions(this, RECORD_AUDIO)) {
				val string = getString(R.string.Call_NotAutherizationCloseCall)
				showCustomToast(string)
				post(2000) { finish() }
			} else
				callRequestPermission()
		}

		if (requestCode == request_permission_receive) {
			if (!EasyPermissions.hasPermissions(this, RECORD_AUDIO)) {
				val string = getString(R.string.Call_NotAutherizationCloseCall)
				showCustomToast(string)
				// The listener has to be installed here first: initReceive, which normally sets
				// it, never ran without the permission. The click then rejects the incoming call.
				hangup_receive.setOnClickListener(createHangupReceiveClickListener(hangup_receive, 500, 500, this))
				hangup_receive.performClick()
			} else
				receiveRequestPermission()
		}
	}

	override fun showCustomNotification(message: CustomNotification) {
		super.showCustomNotification(message)
		// Only notifications from the "no-reply" account are handled, and of those only content
		// containing "call.discard" ends the call, through the talking panel's hang-up button.
		if ("no-reply" != message.fromAccount) return
		val content = message.content
		if (content.contains("call.discard")) {
			hangup_chating.performClick()
		}
	}
}
