package com.zalrorel.winkchat.module.chat.call

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Point
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.DisposableManager
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChargeSuccessEvent
import com.zalrorel.winkchat.model.beans.UserFull
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.MP3Player
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.ByteArrayOutputStream
import kotlinx.android.synthetic.main.activity_incoming.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import android.app.Dialog

class IncomingActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    val userFull: UserFull? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra("userFull") as? UserFull
    }
    val url: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("url")
    }
    val name: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("name")
    }
    val isAndroid by lazy(LazyThreadSafetyMode.NONE) { intent.getBooleanExtra("isAndroid", false) }

    var timePostDelayed: Runnable? = null
    var accepting = false

    val outSize by lazy {
        Point().apply {
            windowManager.defaultDisplay.getSize(this)
        }
    }
    var previewSize: Camera.Size? = null
    var rawImage: ByteArray? = null
    var time = 0L
    private var camera: Camera? = null
    var baos: ByteArrayOutputStream? = null
    var bitmap: Bitmap? = null
    var rechargeDialog: Dialog? = null
    private val hangUpObserver = object : Observer<AVChatCommonEvent> {
        override fun onEvent(p0: AVChatCommonEvent?) {
            close()
        }
    }
    var isAndroidClickGet = false
    override fun getLayoutId() = R.layout.activity_incoming

    override fun onCreate(savedInstanceState: Bundle?) {
        time = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        MP3Player.instance.playCallAudio()
        userFull?.let {
            ivHead.loadUrl(it.result?.photo?.big_url, circle = true)
            tvName.text = it.result?.name
        }
        // Without a UserFull, the avatar and name come from the plain extras, and only for
        // isAndroid.
        if (userFull == null && isAndroid) {
            ivHead.loadUrl(url, circle = true)
            tvName.text = name
        }
        iv.setBackgroundResource(R.mipmap.mohu)
        ivGone.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                close()
            }
        })
        ivGet.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                get()
            }
        })
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, true)
        // Unanswered calls auto-decline after 30 s when isAndroid is set and after 20 s otherwise.
        // The handle is kept so accept() and close() can cancel it.
        timePostDelayed = HandlerPool.postDelayed(if (isAndroid) 30 * 1000L else 20 * 1000L, Runnable {
            close()
        })
        // Subscriptions stored under this class name are dropped before a new one is added, so
        // repeated launches do not stack charge listeners.
        DisposableManager.getInstance().clear(this.javaClass.simpleName)
        RxBus2.getInstance().toObservable(ChargeSuccessEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.Observer<ChargeSuccessEvent> {
            override fun onSubscribe(d: Disposable) {
                DisposableManager.getInstance().add(IncomingActivity::class.java.simpleName, d)
            }

            override fun onNext(t: ChargeSuccessEvent) {
                isAndroidClickGet = true
                if (rechargeDialog != null && rechargeDialog!!.isShowing) {
                    rechargeDialog!!.dismiss()
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

        })
        // If the companion flag was already set when this screen is created, it closes right away.
        if (isOtherCloseed) close()
    }

    /**
     * Request code 256 must match the one passed to requestPermissions and checked in
     * onPermissionsDenied. Otherwise this method is not re-run after the user grants.
     */
    @AfterPermissionGranted(256)
    fun accept() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // EasyPermissions can re-invoke this after a grant while a click also reaches it. The
            // flag makes the accept path run only once.
            if (accepting) return
            accepting = true
            // The timeout is cancelled first so an accepted call is not declined by the timer
            // afterwards.
            HandlerPool.removeAt(timePostDelayed)
            mIncomingDialogListener?.accept(true)
            actionEvent2(this, "home_accep_video_matcht_request")
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.Permission_PopRequired), 256, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    internal fun get() {
        actionEvent2(this, "1v1_virtual_receive_accept")
        // Once a ChargeSuccessEvent has arrived, accepting reports the callee as busy and closes
        // instead of connecting.
        if (isAndroidClickGet) {
            showToast(R.string.Error_CalleeBusy)
            close()
            return
        }
        // For isAndroid the accept button opens the pay sheet rather than accepting. The other
        // path closes any open room, then waits 1 s under a loading indicator before accepting.
        if (isAndroid) {
            if (rechargeDialog != null && rechargeDialog!!.isShowing) {
                return
            }
            rechargeDialog = showBottomPayDialog(this, 24)
        } else {
            RoomUtils.closeRoom(this, R.string.IM_Call.toText(), R.string.Live_CallContentLive.toText()) {
                if (it) {
                    showLoading(this)
                    HandlerPool.postDelayed(1000) {
                        dismissLoading()
                        accept()
                    }

                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results must be forwarded so EasyPermissions can fire the callbacks below and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only for a permanent denial. After an ordinary denial the
        // user can tap accept again.
        if (requestCode == 256) if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).setTitle(getString(R.string.Common_remind)).setRationale(getString(R.string.App_NeedPermissionTip)).setNegativeButton(getString(R.string.Common_Cancel)).setPositiveButton(getString(R.string.Nearby_Apply_to_perimer_settting)).setRequestCode(requestCode).build().show()
        }
    }

    /**
     * Back is ignored, so the call ends only by the buttons, a remote hang-up or the timeout.
     */
    override fun onBackPressed() {
    }

    /**
     * Close can be reached from the decline button, a remote hang-up, the timeout or the busy
     * check.
     */
    internal fun close() {
        actionEvent2(this, "1v1_ virtual_receive_refues")
        mIncomingDialogListener?.accept(false)
        VideoChatProfile.getInstance().setAVChatting(false)
        HandlerPool.removeAt(timePostDelayed)
        finish()
    }

    /**
     * Stopping the ringtone here covers every finish path, not just close().
     */
    override fun finish() {
        MP3Player.instance.stopCallAudio()
        super.finish()
    }

    override fun onDestroy() {
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, false)
        if (rechargeDialog != null && rechargeDialog!!.isShowing) {
            rechargeDialog!!.dismiss()
        }
        super.onDestroy()
    }

    companion object {
        var isOtherCloseed = false

    }
}
