/*
 * Base activity for the app's screens. onCreate sets orientation, theme and layout, registers the
 * screen with AppManager and creates a coroutine scope. Request disposables collect in a
 * CompositeDisposable that is cleared in onDestroy. Lifecycle callbacks track visibility
 * (isShowing, isTop), attach or detach the floating audio-room view and check login on each
 * resume. Incoming audio calls go from showIncomingDialog through updateIncomingDialogInfo to
 * dialogListener, which hangs up or opens AudioChatActivity; a hang-up observer is registered
 * while the dialog is up and removed afterwards. The companion's showNetInfo spreads a network
 * banner to every unfinished activity on the AppManager stack, and onFinish runs once from finish
 * or onDestroy.
 */
package com.zalrorel.winkchat.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ContentFrameLayout
import androidx.core.view.ViewCompat

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.allGG.AllGgView
import com.zalrorel.winkchat.allGG.GgAnimBean
import com.zalrorel.winkchat.avchat.AudioChatActivity
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ChargeSuccessEvent
import com.zalrorel.winkchat.chatRoom.CustomToast
import com.zalrorel.winkchat.chatRoom.DumpAudioRoomDialog
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.UserFull
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.notification.ApplyNotificationBean
import com.zalrorel.winkchat.model.beans.notification.CancelApplyNotificationBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.chat.log.MatchLog
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.MP3Player
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toBitmap
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.forEachFragment
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.alert.EvaluationAlertDialog
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.callback.LeaveRoomListener
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.floatingview.FloatingView
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.toast.IToast
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import com.tendcloud.tenddata.TCAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(), INetObserver, BaseActive {
    /**
     * Fully qualified class name, computed on first read. LazyThreadSafetyMode.NONE takes no lock,
     * so two threads reading it first at the same moment could each compute it. Inside instance
     * members, TAG resolves to this property rather than the companion's constant.
     */
    val TAG by lazy(LazyThreadSafetyMode.NONE) { javaClass.name }
    /**
     * Returns the single child of android.R.id.content when there is exactly one (normally the
     * inflated layout), otherwise the content frame itself. Because it is lazy, reading it before
     * setContentView caches the empty frame for good.
     */
    val rootView by lazy { window.decorView.findViewById<ContentFrameLayout>(android.R.id.content).run { if (childCount == 1) getChildAt(0) else this } }
    /**
     * Callbacks run once and then dropped by onFinish; filled through addOnFinishListener.
     */
    val finishListenerList: LinkedList<() -> Unit> = LinkedList()

    // 页面是否已关闭
    var isOnFinish = false
    // Log tag of the screen: its class name.
    val tag: String = javaClass.simpleName
    var mContext: Context = this
    /**
     * Created on demand by add() and cleared in onDestroy.
     */
    var netList: CompositeDisposable? = null
    /**
     * Created and attached to this activity on the first showCustomToast call.
     */
    val customToast: CustomToast by lazy { CustomToast(this).addIntoActivity(this) }
    /**
     * Default handler for the incoming-call dialog. Rejecting hangs up the call held in avChatData
     * and, on success, inserts a local "call refused" message for that account. Accepting opens
     * AudioChatActivity with the call data and auto_accept set. Both branches stop observing
     * hang-up notifications. avChatData must already be set by showIncomingDialog, because the !!
     * reads throw otherwise.
     */
    var dialogListener: IncomingDialogListener = object : IncomingDialogListener {
        override fun accept(isAccept: Boolean) {
            if (!isAccept) {
                avChatData!!.chatId.toString().e("弹出拒绝接听")
                AVChatManager.getInstance().hangUp2(avChatData!!.chatId, object : AVChatCallback<Void> {
                    override fun onSuccess(param: Void?) {
                        "拒绝接听".e(TAG)
                        YxManager.insertMessage(false, avChatData!!.account, "avchat", getString(R.string.Chat_CallRefused))
                    }

                    override fun onFailed(code: Int) {
                        "拒绝接听失败$code".e(TAG)
                    }

                    override fun onException(exception: Throwable) {
                        CrashReport.postCatchedException(exception)
                    }
                })
            } else {
                // Goes through this class's startActivity override, so AppManager may take the
                // intent instead of the platform.
                val intent = Intent(this@BaseActivity.activity, AudioChatActivity::class.java)
                intent.putExtra("chat_data", avChatData)
                intent.putExtra("auto_accept", true)
                startActivity(intent)
            }
            AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, false)
        }
    }

    /**
     * A single lazily created instance. The same object is passed to observeHangUpNotification
     * both when registering in showIncomingDialog and when unregistering in accept or
     * closeIncomingDialog.
     */
    private val callHangupObserver by lazy {
        Observer<AVChatCommonEvent> {
            ("主叫方电话动作：" + it.event).e(TAG)
            // Only a peer hang-up closes the dialog and records a "cancelled" message; every other
            // event is just logged.
            if (it.event == AVChatEventType.PEER_HANG_UP) {
                closeIncomingDialog()
                YxManager.insertMessage(false, it!!.account, "avchat", getString(R.string.Call_OtherCancel))
            }
        }
    }

    /**
     * Banner inflated once and reused by showNetView. Tapping it switches every activity's banner
     * to the "connecting" text (state 2). It then re-checks the socket when there is no stored
     * user or the user is logged in, and otherwise starts a login.
     */
    private val netInfoView by lazy {
        LayoutInflater.from(this).inflate(R.layout.net_info_layout, null).apply {
            setOnClickListener {
                showNetInfo(true, 2)
                if (!UserManager.getInstance().hasUser() || UserManager.getInstance().isLogin) {
                    SocketManage.getSocket().checkConnect()
                } else {
                    UserManager.getInstance().login()
                }
            }
        }
    }

    /**
     * Assigned in onCreate and cancelled in onFinish; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var mainScope: CoroutineScope

    var loadDialog: Dialog? = null
    var allGgView: AllGgView? = null
    /**
     * Data of the call the incoming dialog is showing; read by dialogListener.
     */
    private var avChatData: AVChatData? = null
    private var evaluationAlertDialog: EvaluationAlertDialog? = null
    protected var incomingDialog: AlertDialog? = null
    /**
     * When true, showOffLine does nothing and onResume skips YxUtil.setCurActivity; set through
     * setNoUseShowOffLine.
     */
    private var isNoUseShowOffLine = false
    /**
     * True between onResume and onPause; GgAnimBean events that arrive while it is false are
     * dropped.
     */
    var isShowing = false
    // 在 onStart/onStop 中维护
    var isTop = false
    /**
     * Returning 0 skips setContentView, the ivBack wiring and the GgAnimBean subscription.
     */
    protected abstract fun getLayoutId(): Int

    protected open fun isUseDefaultTheme(): Boolean = true

    protected open val isUseShapeAndSelectInXml: Boolean
        get() = true

    /**
     * Subclasses return false to keep the orientation from the manifest or system.
     */
    protected open fun useSetScreenPortrait(): Boolean {
        return true
    }

    /**
     * Orientation, ShapeAndSelectUtil.init and setTheme all run before super.onCreate. That way
     * the theme is in place before the window and views are created, and the XML helper is ready
     * before setContentView inflates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (useSetScreenPortrait()) {
            try {
                // Setting the orientation can throw; the exception is swallowed so creation
                // continues.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (e: Exception) {
                e.fillInStackTrace()
            }
        }
        if (isUseShapeAndSelectInXml) {
            ShapeAndSelectUtil.init(this)
        }
        if (isUseDefaultTheme()) {
            setTheme(R.style.MyFullScreen)
        }
        super.onCreate(savedInstanceState)
        // Paired with removeActivity in onDestroy; showNetInfo walks this same stack.
        AppManager.getAppManager().addActivity(this)
        mainScope = createMainScope()
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
            // An optional back button in the layout finishes the screen.
            val back = findViewById<View>(com.zalrorel.winkchat.store2.R.id.ivBack)
            back?.setOnClickListener { finish() }
            initAllGgBus()
        }
        // Looked up again even when getLayoutId is 0, so a view set by a subclass still gets its
        // back arrow mirrored for right-to-left layouts.
        val ivBack = findViewById<ImageView>(com.zalrorel.winkchat.store2.R.id.ivBack)
        ivBack?.drawable?.setAutoMirrored(true)
    }

    /**
     * Subscribes to GgAnimBean events from RxBus2 and handles them on the main thread. The
     * subscription is added to netList, so onDestroy disposes it. In the force-login channel,
     * events are ignored until the user is logged in. The AllGgView is created on the first
     * accepted event and reused after that.
     */
    private fun initAllGgBus() {
        add(RxBus2.getInstance().toObservable(GgAnimBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<GgAnimBean> { bean ->
                    if (isShowing) {
                        if (AppUtil.isForceLoginChannel) {
                            if (UserManager.getInstance() != null && !UserManager.getInstance().isLogin()) {
                                return@Consumer
                            }
                        }
                        if (allGgView == null) {
                            allGgView = AllGgView(this@BaseActivity)
                        }
                        allGgView?.setData(bean)
                    }
                }))
    }

    /**
     * Listeners added after onFinish has run are not called by finish or onDestroy, since both
     * skip onFinish once isOnFinish is set.
     */
    fun addOnFinishListener(emptyListener: () -> Unit) {
        finishListenerList.add(emptyListener)
    }

    /**
     * Dismisses any current loading UI first, then shows a new dialog. If creation throws, the
     * error is logged and whatever loadDialog still holds is returned.
     */
    fun newShowLoading(content: String): Dialog? {
        dismissLoading()
        try {
            loadDialog = DialogUtil.showLoadingDialog(this@BaseActivity, content)
        } catch (e: Exception) {
            LogUtil.e("lllttt", ".showLoading 53 : " + e)
        }
        return loadDialog
    }

    /**
     * Dismissal errors are ignored, and the field is always cleared afterwards.
     */
    fun newHideLoading() {
        try {
            loadDialog?.dismiss()
        } catch (e: Exception) {
            //ignore
        }
        loadDialog = null
    }

    /**
     * AppManager.startActivityOfHash returns true when it has handled the intent itself; only
     * otherwise does the platform start it. The overload with options follows the same rule.
     */
    override fun startActivity(intent: Intent?) {
        if (!AppManager.getAppManager().startActivityOfHash(intent)) {
            super.startActivity(intent)
        }
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (!AppManager.getAppManager().startActivityOfHash(intent)) {
            super.startActivity(intent, options)
        }
    }


    /**
     * Class name followed by the hex identity hash, e.g. "com.zalrorel.winkchat.view.FooActivity"
     * plus "1b6d3586".
     */
    open fun getActivityHash(): String {
        return this::class.java.name + Integer.toHexString(hashCode())
    }


    /**
     * 包装资源，使语言跟随配置项生效
     */
    private var languageResources: Resources? = null
    /**
     * Wraps the base resources once and caches the wrapper, so every call returns the same
     * language-aware object.
     */
    override fun getResources(): Resources {
        if (languageResources == null) {
            languageResources = LanguageManager.LanguageResources(super.getResources())
        }
        val res = languageResources
        if (res != null) {
            return res
        }
        uploadNullPointerException()
        return super.getResources()
    }

    /**
     * The context is passed through LanguageManager before the activity attaches it, so the chosen
     * language applies from the start.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageManager.attachBaseContext(newBase))
    }

    /**
     * With a stored user whose login state is null or UNLOGIN, a login is started. With no stored
     * user, the login screen opens. Any other state does nothing.
     */
    protected open fun checkLogin() {
        if (UserManager.getInstance().hasUser()){
            if (UserManager.getInstance().loginState == null || UserManager.getInstance().loginState == UserManager.LoginState.UNLOGIN) {
                UserManager.getInstance().login()
                return
            }
        }else{
            UserManager.getInstance().jumpLogin(this)
        }
    }
    /**
     * Runs on every resume. It checks login, shows the floating room view, registers the current
     * activity with YxUtil, settles the incoming-call dialog state and shows a pending room
     * dialog.
     */
    override fun onResume() {
        super.onResume()
        checkLogin()
        // The floating view is only shown when the audio-room screen itself isn't visible and a
        // room is active. When RoomUtils' used-anim flag is set, the view is first reset with the
        // room info and the flag is cleared, so the reset happens once.
        if (!BaseAudioRoomActivity.isShow && RoomInfoManager.getInstance() != null) {
            if (RoomUtils.getUsedAnim()) {
                RoomUtils.setUsedAnim(false)
                FloatingView.get().reset(RoomInfoManager.getInstance().chatRoomInfo)
            }
            FloatingView.get().attach(this)
        }
        if (isNoUseShowOffLine) {
        } else {
            YxUtil.getInstance().setCurActivity(this)
        }
        // The flag is true while an incoming-call dialog is up. With the flag set, only
        // MainHomeActivity clears its barrages; with it clear, any leftover dialog object is
        // cancelled.
        if (SPUtil.readBoolean("match", "call_incoming_dialog")) {
            if (this is MainHomeActivity) {
                YxUtil.getInstance().iBarrageWidget?.clearAllBarrage()
            }
        } else {
            incomingDialog?.cancel()
        }
        // A positive room id shows the room dialog once; resetting it to 0 keeps later resumes
        // from showing it again.
        if (YxUtil.getInstance().callResultRoomId > 0) {
            DumpAudioRoomDialog.show(this, YxUtil.getInstance().callResultRoomId)
            //置空roomId
            YxUtil.getInstance().callResultRoomId = 0
        }
        // Paired with TCAgent.onPageEnd in onPause.
        TCAgent.onPageStart(this, this::class.simpleName)
        isShowing = true
    }

    /**
     * Buys coins for [money] at the custom amount's rate (100 coins a unit), as the quick-charge
     * sheet's buttons ask; [mId] names the place the purchase starts from.
     */
    fun pay(mId: Int, money: Int) =
        PayUtil.selectPay(this, "cn.winkchat.custompay$money", "${money}00", money.toString(), isCoin = true, payPositionId = mId) {
            // Posted from the callback passed to PayUtil.selectPay. For money = 6, the product id
            // is "cn.winkchat.custompay6", the amount string is "600" and the price string is "6".
            RxBus2.getInstance().post(ChargeSuccessEvent())
        }

    /**
     * Fetches the room on the io scheduler and handles the result on the main thread. Status 0
     * enters the room, 1 shows "broadcast has ended", 2 shows "sealed", and any other status does
     * nothing.
     */
    fun enterAudioRoom(roomid: Int) {
        PostRequest.getPostRequest().getRoom(roomid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<ChatRoomBean>(this) {
                    override fun onSuccess(result: ChatRoomBean) {
                        if (result.status == 0) {
                            RoomUtils.enterRoom(this@BaseActivity, result)
                        } else {
                            if (result.status == 1) {
                                R.string.Live_BroadcastHasEnd.showToast()
                            } else if (result.status == 2) {
                                //被封直播
                                R.string.Live_seal_labe.showToast()
                            }
                        }
                    }

                    // Dismisses the loading UI once the request completes.
                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * isTop is true between onStart and onStop, so it also covers a visible but paused screen,
     * unlike isShowing.
     */
    override fun onStart() {
        super.onStart()
        isTop = true
    }

    override fun onStop() {
        super.onStop()
        isTop = false
    }

    /**
     * Mirrors onResume. The floating view is detached under the same condition it was attached,
     * the incoming dialog is cancelled, YxUtil drops this activity, and isShowing goes false.
     */
    override fun onPause() {
        if (!BaseAudioRoomActivity.isShow && RoomInfoManager.getInstance() != null) {
            FloatingView.get().detach(this)
        }
        super.onPause()
        if (incomingDialog != null && incomingDialog!!.isShowing) {
            incomingDialog?.cancel()
        }
        YxUtil.getInstance().clearCurActivity()
        TCAgent.onPageEnd(this, this::class.simpleName)
        isShowing = false
    }

    /**
     * Lets a request observable be called with a success lambda, e.g. `api.getX() { data -> ...
     * }`. This builds an INetDSL, sets the observable and the callback, and starts it bound to
     * this activity.
     */
    operator fun <T> Observable<NetBean<T>>.invoke(success: (T) -> Unit): INetDSL<T> {
        val dsl = INetDSL<T>()
        dsl.setFunction(this)
        dsl.success(success)
        dsl.private_start(this@BaseActivity)
        return dsl
    }

    /**
     * Null disposables are ignored. CompositeDisposable.clear in onDestroy disposes the members
     * but leaves the container usable, so later adds are still accepted.
     */
    override fun add(d: Disposable?) {
        d ?: return
        if (netList == null) {
            netList = CompositeDisposable()
        }
        netList?.add(d)
    }

    /**
     * onFinish runs here only if finish() didn't already run it, e.g. when the system destroys the
     * screen.
     */
    override fun onDestroy() {
        if (!isOnFinish) {
            onFinish()
        }
        netList?.clear()
        super.onDestroy()
        AppManager.getAppManager().removeActivity(this)
        KeyBoardUtil.HideKeyboard(this.window.decorView)
        DialogGiftCenterShow.clearPlay()
    }

    fun setNoUseShowOffLine(noUseShowOffLine: Boolean) {
        isNoUseShowOffLine = noUseShowOffLine
    }

    fun showOffLine(onClickListener: View.OnClickListener) {
        showOffLine(onClickListener, R.string.Error_NetWorkDisable.toText())
    }

    /**
     * Replaces any existing banner through clearOffLine, then adds a centred, 30dp-tall text bar
     * just below the status bar. It is added directly to the decor view, which is cast to
     * FrameLayout.
     */
    fun showOffLine(onClickListener: View.OnClickListener, text: String) {

        if (isNoUseShowOffLine)
            return
        clearOffLine()
        lx_view = TextView(this)
        lx_view!!.setOnClickListener(onClickListener)
        lx_view!!.text = text
        lx_view!!.textSize = 14f
        lx_view!!.textAlignment = View.TEXT_ALIGNMENT_CENTER
        lx_view!!.setTextColor(R.color.white.toColor())
        lx_view!!.gravity = Gravity.CENTER
        lx_view!!.setBackgroundColor(R.color.color_f7b500.toColor())
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, R.dimen.dp30.toDimen().toInt())
        params.topMargin = ScreenUtil.getStatusBarHeight(this)
        lx_view!!.layoutParams = params
        (this.window.decorView as FrameLayout).addView(lx_view)
    }

    /**
     * P2PChatActivity skips the keyboard handling entirely. On ACTION_DOWN, a focused ivEmoji view
     * keeps the keyboard; otherwise KeyBoardUtil decides whether the touch lies outside the input
     * and hides it. Any Throwable is logged, and the event is reported as not consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (this is P2PChatActivity) {
                return super.dispatchTouchEvent(ev)
            }
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val v = currentFocus
                if (v != null && v.id == com.zalrorel.winkchat.store2.R.id.ivEmoji) {
                    return super.dispatchTouchEvent(ev)
                }
                // 点击输入框以外的区域时收起键盘
                if (KeyBoardUtil.isShouldHideKeyboard(v, ev)) {
                    KeyBoardUtil.HideKeyboard(v)
                }
            }
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            LogUtil.e("lllttt", "BaseActivity.dispatchTouchEvent 164 : " + e.message)
        }
        return false
    }

    /**
     * Removes the banner from its parent, if any, and forgets it, so showOffLine can add a fresh
     * one.
     */
    fun clearOffLine() {
        if (lx_view != null) {
            if (lx_view!!.parent != null)
                (lx_view!!.parent as ViewGroup).removeView(lx_view)
            lx_view = null
        }
    }

    /**
     * Current offline banner, or null when none is shown.
     */
    private var lx_view: TextView? = null
    /**
     * Only notifications from "no-reply" are handled. The matching is a case-sensitive substring
     * test, and "cancelApply" does not contain "apply", so content with only "cancelApply" reaches
     * the second branch. An apply adds a barrage unless one exists for that user id; a cancel
     * deletes it by user_id.
     */
    open fun showCustomNotification(message: CustomNotification) {
        if (message.fromAccount == "no-reply") {
            val content = message.content
            MatchLog.d(TAG, "收到通知: content：$content")
            if (content.contains("apply")) {
                val bean = Gson().fromJson(content, ApplyNotificationBean::class.java)
                bean ?: return
                if (!YxUtil.getInstance().isHaveBarrage(bean.user.id)) {
                    YxUtil.getInstance().iBarrageWidget?.add(bean)
                }
            } else if (content.contains("cancelApply")) {
                val bean = Gson().fromJson(content, CancelApplyNotificationBean::class.java)
                bean ?: return
                YxUtil.getInstance().iBarrageWidget?.delete(bean.user_id)
            }
        }
    }

    /**
     * Results also go to PermissionsUtil, which pairs them with this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    interface IncomingDialogListener {
        fun accept(isAccept: Boolean)
    }

    interface EvaluationAlertDialogListener {
        fun action(isOk: Boolean)
    }

    /**
     * Ignored while a dialog is already showing. It stores the call, copies its extra to
     * YxManager.lastChatExtra and starts the ringtone. The initView callback registers the hang-up
     * observer, fills the caller's info from the extra's "userInfo" JSON and sets the SP flag that
     * onResume reads.
     */
    open fun showIncomingDialog(chatData: AVChatData) {

        if (incomingDialog != null && incomingDialog!!.isShowing) {
            return
        }
        "showIncomingDialog".e(TAG)
        avChatData = chatData
        YxManager.lastChatExtra = avChatData!!.extra
        incomingDialog = null
        MP3Player.getInstance().playCallAudio()
        incomingDialog = DialogUtil.showTopDialog(this, R.layout.incomingcall_notify_layout, object : InitView {
            override fun initView(view: View?) {

                AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, true)
                updateIncomingDialogInfo(view, UserInfo.castToUserFull(JSON.parseObject(avChatData!!.extra).getObject("userInfo", UserInfo::class.java)))

                SPUtil.write("match", "call_incoming_dialog", true)

                // Shared by the touch listener below across events of one gesture.
                var downY = 0f
                var moveY = 0f

                // 上滑超过 100 像素视为拒绝接听
                view!!.setOnTouchListener { v, event ->

                    run {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                downY = event.y
                                moveY = event.y
                            }
                            MotionEvent.ACTION_MOVE -> {
                                moveY = event.y
                                // The dialog view follows the finger vertically.
                                v.translationY = (moveY - downY)

                                // Example: down at y = 300, then move to y = 190 gives -110, which
                                // is below -100, so ringing stops, the dialog hides and the call
                                // is rejected.
                                if (moveY - downY < -100) {
                                    MP3Player.getInstance().stopCallAudio()
                                    hideIncomingDialog()
                                    dialogListener.accept(false)
                                }
                            }
                        }
                        return@run
                    }
                    // return@run only leaves the run block; the listener itself returns true and
                    // consumes every event.
                    true

                }

            }
        })


    }



    /**
     * A null view or user returns before the buttons get click handlers. The name is set only when
     * non-empty, and the photo is loaded with Glide using a placeholder. Gender 1 shows icon_m;
     * any other value shows icon_wm.
     */
    fun updateIncomingDialogInfo(v: View?, userFull: UserFull?) {
        if (v == null || userFull == null) {
            return
        }

        val headIcon = v.findViewById<CircleImageView>(R.id.incoming_icon)
        val nickName = v.findViewById<TextView>(R.id.incoming_name)
        val incoming_gender = v.findViewById<ImageView>(R.id.incoming_gender)
        val info = userFull.result
        if (info != null) {
            if (info.name != null && info.name != "") {
                nickName.text = info.name
            }
            if (info.photo != null) {
                if (info.photo!!.big_url != null) {
                    val options = RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.icon__touxiang)
                            .error(R.mipmap.icon__touxiang)
                    options.diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
                    val load = Glide.with(this)

                    load.load(info.photo!!.big_url).apply(options)
                            .into(headIcon)
                }
            }
            if(info.gender==1){
                incoming_gender.setBackgroundResource(R.mipmap.icon_m)
            }else{
                incoming_gender.setBackgroundResource(R.mipmap.icon_wm)
            }

        }

        val unselect = v.findViewById<ImageView>(R.id.incoming_unselect)
        // The 500 ms guard ignores repeated taps; rejecting mirrors the swipe-up path.
        unselect.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                MP3Player.getInstance().stopCallAudio()
                hideIncomingDialog()
                dialogListener.accept(false)
            }

        })

        val select = v.findViewById<ImageView>(R.id.incoming_select)
        select.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()

                // With no active voice room, the call is accepted at once. Otherwise the user
                // first leaves the room behind a non-cancelable loading dialog. A result code of
                // -1 shows a failure toast and leaves the dialog up; any other code accepts. The
                // listener unregisters itself in both branches.
                if (RoomInfoManager.getInstance() == null) {
                    isAccepted = true
                    MP3Player.getInstance().stopCallAudio()
                    actionEvent2(this@BaseActivity, "home_accep_video_matcht_request")
                    hideIncomingDialog()
                    dialogListener.accept(true)
                } else {
                    // 先退出语音房，成功后再接听
                    val dialog = this@BaseActivity.showLoading(this@BaseActivity.getString(R.string.Live_ExitingRoom))
                    dialog?.setCancelable(false)
                    val listener: LeaveRoomListener = object : LeaveRoomListener {
                        override fun onLeaveRoomResult(code: Int, resultBalance: Pair<Balance?, Throwable?>?) {
                            dismissLoading()
                            if (code == -1) {
                                RoomInfoManager.getInstance()?.roomEnterAndExitManager?.unregisterLeaveRoomListener(this)
                                showCustomToast(getString(R.string.Live_LeaveRoomFailed))
                            } else {
                                RoomInfoManager.getInstance()?.roomEnterAndExitManager?.unregisterLeaveRoomListener(this)
                                hideIncomingDialog()
                                MP3Player.getInstance().stopCallAudio()
                                actionEvent2(this@BaseActivity, "home_accep_video_matcht_request")
                                hideIncomingDialog()
                                dialogListener.accept(true)
                            }
                        }
                    }
                    // Registered before exitRoom so the result can't arrive before anyone is
                    // listening.
                    RoomInfoManager.getInstance()?.roomEnterAndExitManager?.registerLeaveRoomListener(listener)
                    RoomInfoManager.getInstance()?.roomEnterAndExitManager?.exitRoom()
                }
            }
        })
    }

    /**
     * Runs onFinish once, clears the animation view, then finishes.
     */
    override fun finish() {
        if (!isOnFinish) {
            onFinish()
        }
        allGgView?.clearAnim()
        super.finish()
    }

    /**
     * These fields live in the companion, so their values are shared by every activity instance.
     */
    companion object {
        private const val TAG = "BaseActivity"
        var isAccepted: Boolean = false
        var mIncomingDialogListener: IncomingDialogListener? = null
        @JvmStatic
        var evalutationAlertDialogListener: EvaluationAlertDialogListener? = null
        /**
         * Showing requires a netState: 1 gives the network-error text, 2 the connecting text, and
         * anything else an empty string. For example, showNetInfo(true) throws, while
         * showNetInfo(false) hides the banner on every activity that is not finishing.
         */
        fun showNetInfo(isShow: Boolean, netState: Int? = null) {
            if (isShow && netState == null) {
                throw Exception("当需要显示的时候必须指定内容")
            }
            AppManager.getAppManager().activityStack.forEach {
                if (it.isOnFinish) {

                } else {
                    val netStr = when (netState) {
                        1 -> it.getString(R.string.Error_NetworkError)
                        2 -> it.getString(R.string.net_connecting)
                        else -> ""
                    }
                    it.showNetView(isShow, netStr)
                }
            }
        }
    }

    /**
     * Clears the SP flag and cancels the dialog. It does not stop the ringtone or unregister the
     * hang-up observer; dialogListener.accept does the latter.
     */
    fun hideIncomingDialog() {
        SPUtil.write("match", "call_incoming_dialog", false)
        if (incomingDialog != null && incomingDialog!!.isShowing)
            incomingDialog?.cancel()
    }

    /**
     * Used when the caller hangs up: unregisters the observer, stops ringing and cancels the
     * dialog. The SP flag is left as it is.
     */
    fun closeIncomingDialog() {
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, false)
        MP3Player.getInstance().stopCallAudio()
        if (incomingDialog != null && incomingDialog!!.isShowing) {
            incomingDialog?.cancel()
        }
    }

    /**
     * 执行关闭回调并取消协程作用域
     */
    open fun onFinish() {
        // Set first so that finish or onDestroy, arriving later or re-entrantly, skip this method;
        // clearing the list means each listener runs once.
        isOnFinish = true
        finishListenerList.forEach { it.invoke() }
        finishListenerList.clear()
        mainScope.cancel()
    }

    override fun onBackPressed() {
        // forEachFragment gets a true result when any live NewBaseFragment consumes the press;
        // only if none does is the default back handling used.
        if (forEachFragment { (this as? NewBaseFragment)?.run { isAlive() && onMyBackPressed(this@BaseActivity) } == true }) {
            return
        }
        onMyBackPressed()
    }

    /**
     * Subclasses override this rather than onBackPressed, so fragments still get the first chance.
     */
    open fun onMyBackPressed() {
        super.onBackPressed()
    }


    /**
     * Empty hook for subclasses that handle incoming IM messages.
     */
    open fun incomingMessage(messages: MutableList<IMMessage>) {

    }

    /**
     * 在线状态事件变化
     */
    open fun onlineEventChanged(events: List<Event>) {
    }

    /**
     * Empty hook for subclasses that show an unread count.
     */
    open fun updateMsgShowNum(count: Int) {
    }

    /**
     * 举报
     */
    open fun reportPhotoToService(report_id: String?) {
        // Does nothing while finishing. Otherwise it captures the whole decor view as a bitmap and
        // uploads it with a callback carrying report_id.
        if (isFinishing) {
            return
        }

        val view = window.decorView
        val bitmap: Bitmap = view.toBitmap()
        PostRequest.uploadBitmap(bitmap, PhotoReportCallback(report_id))
    }

    @JvmOverloads
    fun showCustomToast(str: String, imaRes: Int = 0) {
        customToast.show(str, imaRes)
    }

    fun toast(text: CharSequence?) {
        IToast.show(this, text)
    }

    /**
     * Runs on the main thread through main{}, and a missing content frame aborts. Showing adds the
     * banner only once and updates its text on every call. Hiding removes it only while the
     * content frame is attached to a window.
     */
    fun showNetView(show: Boolean, info: CharSequence?) {
        main {
            val flContent = window?.decorView?.findViewById<FrameLayout>(android.R.id.content) ?: return@main
            if (show) {
                if (!ViewCompat.isAttachedToWindow(netInfoView)) {
                    flContent.addView(netInfoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                        val statusHeight = this@BaseActivity.window?.decorView?.findViewById<View>(android.R.id.statusBarBackground)?.height ?: 0
                        // When the status bar background view is missing or has zero height, the
                        // banner gets a 30dp top margin; otherwise 5dp.
                        val margin = if (statusHeight == 0) {
                            30.dp()
                        } else {
                            5.dp()
                        }
                        setMargins(0, margin.toInt(), 0, 0)
                    })
                }
                val netInfo = netInfoView.findViewById<TextView>(R.id.netInfo)
                netInfo.text = info
            } else {
                if (ViewCompat.isAttachedToWindow(flContent)) {
                    flContent.removeView(netInfoView)
                }
            }
        }
    }

}
