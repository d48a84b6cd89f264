package com.zalrorel.winkchat.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.MainHomeTabChangedEvent
import com.zalrorel.winkchat.bus.busBeans.VipRecommendEvent
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.NoticeBean
import com.zalrorel.winkchat.model.beans.OffMessageCountBean
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.beans.UpdateBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.receiver.NetBroadcastReceiver
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.UmengEventBean
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.readSPs
import com.zalrorel.winkchat.utils.writeSPs
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.google.GoogleCoinManager
import com.zalrorel.winkchat.view.alert.AwardAlert
import com.zalrorel.winkchat.view.alert.HomeRedPackageDialog
import com.zalrorel.winkchat.view.alert.OffMegCountAlert
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.FirstFragment
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.msg.SystemMessageActivity
import com.zalrorel.winkchat.view.msg.item.CommentActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_main_home.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainHomeActivity : BaseActivity(), UserManager.LoginStateListener {

    companion object {
        var pushIntent: Intent? = null
        var publishProfitDiamond: Int = 0
        var recommendUserIds: MutableList<String>? = null //推荐好友ids
    }
    
    //未读消息对话框
    private var msgAlert: OffMegCountAlert? = null
    private var notiPermiDialog: MsgNotiPermissionDialog? = null
    private var homeRedPackageDialog: HomeRedPackageDialog? = null
    var roomConfirmDialog: RoomConfirmDialog? = null

    var checkNoticeRunnable: Runnable? = null
    private var currShowFragmentIndex = 0
    var dialog: Dialog? = null
    private val menuTabs by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(iv1 to fj_tv, iv2 to sj_tv, iv3 to fx_tv, iv4 to xx_tv, iv5 to wd_tv)
    }
    private val fragmentsName by lazy(LazyThreadSafetyMode.NONE) {
        fragmentsNameInit()
    }
    private val netBroadcast = NetBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("Wink", "onCreate")
        StatusBarUtil.mergeStatus(this,true)
        super.onCreate(savedInstanceState)
        supportFragmentManager.fragmentFactory = FragmentFactory()
        if (savedInstanceState != null) {
            var showFragmentIndex = savedInstanceState.getInt("currShowFragmentIndex", 2)
            menuTabs.forEach { (t, _) -> t.tag = null }
            val fragments = supportFragmentManager.fragments
            if (fragments.isNotEmpty()) {
                supportFragmentManager.beginTransaction().apply {
                    fragments.forEach {
                        remove(it)
                    }
                }.commitNow()
            }
            //使切换到 0 时不被当作当前页而跳过
            if (showFragmentIndex == 0) currShowFragmentIndex = 1
            if (showFragmentIndex > 2 && !UserManager.getInstance().isLogin) showFragmentIndex = 2

            switchFragmentForIndex(showFragmentIndex)
        } else {
            actionEvent(this@MainHomeActivity, "app_navigation", UmengEventBean("导航名称", "语音房"))
            switchFragmentForIndex(2)
        }
        UserManager.getInstance().registerListener(this)
        initView()
        initData()
        initRxBus()
        // An update found at the start before this screen listened is still pending.
        LaunchActivity.updateBean?.let { RxBus2.getInstance().post(it) }
    }

    private fun initRxBus() {
        RxBus2.getInstance()
            .toObservable(VipRecommendEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(vipRecommendObserver(this, this))
        RxBus2.getInstance()
            .toObservable(MainHomeTabChangedEvent::class.java)//切换首页 tab
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mainHomeTabObserver(this, this))
        RxBus2.getInstance()
            .toObservable(UpdateBean::class.java)//版本更新
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(updateBeanObserver(this))
        RxBus2.getInstance()
            .toObservable(SocketEvent::class.java)//socket 消息
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(socketEventObserver(this))
        RxBus2.getInstance()
            .toObservable(TaskRedBean::class.java)//任务红点
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(taskRedObserver(this, this))
    }

    private fun initData() {
        PayUtil.checkGooglePayOrderState(this@MainHomeActivity, null)
        //10分钟获取一次系统消息通知
        checkNoticeRunnable = loopRunnable(600000L, "default", this)
        HandlerPool.postDelayed(600000L, checkNoticeRunnable!!, "default")
        //注册网络监听
        registerReceiver(
            netBroadcast,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
        //获取内购商品
        if ("google" == UpdateUtil.getChannel()) {
            GoogleCoinManager.getCoinList { }
        }

        mainScope.launchIO {
            LanguageManager.checkLanguage(this@MainHomeActivity)
        }
    }

    private fun initView() {
        //红点
        val (sign, daily, advance) = readSPs(
                SPFileName.RED,
                "newbie" to false,
                "daily" to false,
                "advance" to false
        )
        vMeRed.isShow = (sign as Boolean || daily as Boolean || advance as Boolean)

        fj.setOnClickListener(object : OnPreventRepeatedClickListener(fj, 500, 500) {
            override fun onPreventRepeatedClick(v: View) {
                switchFragmentForIndex(0)
            }
        })
        sj.setOnClickListener(object : OnPreventRepeatedClickListener(sj, 500, 500) {
            override fun onPreventRepeatedClick(v: View) {
                switchFragmentForIndex(1)
            }
        })
        fx.setOnClickListener(object : OnPreventRepeatedClickListener(fx, 500, 500) {
            override fun onPreventRepeatedClick(v: View) {
                switchFragmentForIndex(2)
            }
        })
        xx.setOnClickListener(object : OnPreventRepeatedClickListener(xx, 500, 500) {
            override fun onPreventRepeatedClick(v: View) {
                switchFragmentForIndex(3)
            }
        })
        wd.setOnClickListener(object : OnPreventRepeatedClickListener(wd, 500, 500) {
            override fun onPreventRepeatedClick(v: View) {
                switchFragmentForIndex(4)
            }
        })
    }

    /**
     * 切换到对应的 fragment
     * @param index fragment页面索引
     * @param nowCommit 是否需要立即提交，默认采用异步提交的方式
     */
    internal fun switchFragmentForIndex(index: Int, nowCommit: Boolean = false) {
        if (index == currShowFragmentIndex) return
        if (index > 2 && UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return

        if (index == 0) {
            showNotiPermiDialog()
        }
        var hasCacheFragment = true
        supportFragmentManager.beginTransaction().apply tran@{
            val currentFragment = menuTabs[currShowFragmentIndex].first.tag as? Fragment
            var targetFragment = menuTabs[index].first.tag as? Fragment
            currentFragment?.run {
                onPause()
                hide(this)
            }
            if (targetFragment == null) {
                targetFragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentsName[index])
                add(com.zalrorel.winkchat.store2.R.id.container, targetFragment, fragmentsName[index])
                menuTabs[index].first.tag = targetFragment
                hasCacheFragment = false
            } else {
                show(targetFragment)
            }
            if (nowCommit) {
                commitNowAllowingStateLoss()
            } else {
                commitAllowingStateLoss()
            }
            if (hasCacheFragment) targetFragment?.onResume()
            handlerSwitchTabUI(index)
            currShowFragmentIndex = index

            //手动刷新单聊房间信息
            (targetFragment as? MessageFragment2)?.run {
                if (index == 3) refreshUsersAudioRoomInfo()
            }

        }
    }

    private fun handlerSwitchTabUI(toIndex: Int) {
        //效果图
        val tabEndIcons = arrayOf(R.mipmap.tab_1, R.mipmap.tab_2, R.mipmap.tab_3, R.mipmap.tab_4, R.mipmap.tab_5)
        val (gifRes, endRes) = when (toIndex) {
            1 -> { //速聊Gif
                R.drawable.tab_home2 to R.mipmap.tab_end2
            }
            2 -> { //房间Gif
                R.drawable.tab_home3 to R.mipmap.tab_end3
            }
            3 -> { //消息Gif
                R.drawable.tab_home4 to R.mipmap.tab_end4
            }
            4 -> { //我的Gif
                R.drawable.tab_home5 to R.mipmap.tab_end5
            }
            else -> { //发现Gif
                R.drawable.tab_home1 to R.mipmap.tab_end1
            }
        }
        Glide.with(SampleApplicationLike.getApp()).clear(menuTabs[currShowFragmentIndex].first)
        menuTabs[currShowFragmentIndex].second.isSelected = false
        menuTabs[currShowFragmentIndex].first.setImageResource(tabEndIcons[currShowFragmentIndex])

        menuTabs[toIndex].second.isSelected = true
        Glide.with(SampleApplicationLike.getApp())
            .load(gifRes)
            .listener(handlerSwitchTabUIListener(this,toIndex,gifRes,endRes))
            .into(menuTabs[toIndex].first)
    }

    override fun onResume() {
        super.onResume()
        if (PermissionsUtil.notificationsIsEnabled(this)){
            notiPermiDialog?.dismiss()
            SPUtil.write(this,"notify_permission_time","notify_permission_times_",0)
        }
        //发动态若有收益，需要在返回后提示用户
        if (publishProfitDiamond > 0) {
            AwardAlert.show(this, "dynamic", 2, publishProfitDiamond)
            publishProfitDiamond = 0
        }
        handlerPushIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("reSetLanguage", false) == true) {
            recreate()
            return
        }

        if (intent?.getBooleanExtra("reSetLanguageAndReCreateMain", false) == true) {
            finish()
            startActivity(Intent(this, MainHomeActivity::class.java))
            return
        }

        handlerPushIntent()
        val position = intent?.getIntExtra("position", 2)
        val position2 = intent?.getIntExtra("position2", 2) ?: -1
        if (position != null && currShowFragmentIndex != position) {
            switchFragmentForIndex(position, true)
        }
        if (position == 0 && position2 >= 0) {
            (menuTabs[0].first.tag as? Fragment)?.run {
                if (isAdded && this is FirstFragment) {
                    setVpPosition(position2)
                }
            }
        }
    }

    override fun onBackPressed() {
        if (currShowFragmentIndex == 2) {
            moveTaskToBack(true)
        } else {
            switchFragmentForIndex(2)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currShowFragmentIndex", currShowFragmentIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        UserManager.getInstance().unregisterListener(this)
        msgAlert?.run {
            if (isShowing) {
                dismiss()
            }
        }
        homeRedPackageDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        AlbumManager.getInstance().destroy()
        super.onDestroy()
    }

    override fun onFinish() {
        super.onFinish()
        unregisterReceiver(netBroadcast)
        HandlerPool.removeAt(checkNoticeRunnable)
    }

    override fun useSetScreenPortrait(): Boolean {
        return false
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_home
    }

    override fun updateMsgShowNum(count: Int) {
        super.updateMsgShowNum(count)
        if (NIMClient.getStatus() != StatusCode.LOGINED) return
        var fragmentRedTotalUnreadCount = 0
        val messageFragment = (menuTabs[3].first.tag as? MessageFragment2)
        fragmentRedTotalUnreadCount = messageFragment?.gzRed ?: 0
        val realTotalUnreadCount = NIMClient.getService(MsgService::class.java).totalUnreadCount
        val allUnReadMsgCount = fragmentRedTotalUnreadCount + realTotalUnreadCount
        tvNumber.visibility = if(allUnReadMsgCount <= 0) View.INVISIBLE else View.VISIBLE
    }

    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        YxUtil.getInstance().refreshMsgNum()
    }

    /**
     * 关注推荐好友
     */
    fun addfriend() {
        //关注推荐好友
        if (recommendUserIds.isNullOrEmpty()) return
        Observable.create(ObservableOnSubscribe<String> {
            recommendUserIds!!.forEach { id ->
                FollowUtil.follow(this as INetObserver, id)
            }
        }).subscribeOn(Schedulers.io()).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onNext(t: String) {

            }

        })
    }

    /**
     * 新用户注册获取金币提示
     */
    private fun showNewUserRegisterCoin() {
        val registerCoin = CacheManager.get(
            UserManager.getInstance().userId.toString() + "_register_coin",
            Int::class.javaObjectType
        ) ?: return
        CacheManager.remove(UserManager.getInstance().userId.toString() + "_register_coin")
        if (registerCoin <= 0) return

        var dialog:Dialog? = null
        dialog = DialogUtil.showCenterDialog2(
            this,
            R.layout.newsign, newUserRegisterCoinInit(this@MainHomeActivity,registerCoin,{dialog})
        )
    }

    private fun handlerPushIntent() {
        val intent = pushIntent ?: return
        val needLogin = intent.getBooleanExtra("NEED_LOGIN", true)
        if (needLogin && !UserManager.getInstance().isLogin) {
            return
        }
        if (!needLogin && UserManager.getInstance().loginState == UserManager.LoginState.LOGINING) return
        "handlerPushIntent".e(TAG)

        val type = intent.getStringExtra("type") ?: ""
        when (type) {
            "push_inner_open_room" -> {
                if (RoomInfoManager.getInstance() == null) {
                    val roomId = intent.getStringExtra("room_id")
                    if (!roomId.isNullOrEmpty()) {
                        RoomUtils.enterRoom(this, roomId.toInt())
                    }
                } else {
                    if (RoomInfoManager.getInstance().userStyle == RoomUserStyle.OWNER) {
                        //如果是房主，先关闭房间再进入下个房间
                        showCustomToast(getString(R.string.Live_closeRoomToEnterOtherRoomTip))
                    } else {
                        val roomId = intent.getStringExtra("room_id")
                        if (!roomId.isNullOrEmpty()) {
                            RoomUtils.enterRoom(this, roomId.toInt())
                        }
                    }
                }
            }
            "chat" -> {
                val sessionID = intent.getStringExtra("sessionID")
                val sessionName = intent.getStringExtra("sessionName")
                if (sessionID == null) return

                val currentActivity: Activity = AppManager.getAppManager().currentActivity()
                currentActivity.startActivity(Intent(this, if ("bot-1|no-reply".contains(sessionID)) SystemMessageActivity::class.java else P2PChatActivity::class.java).apply {
                    putExtra("sessionId", sessionID)
                    putExtra("sessionName", sessionName ?: "")
                })
            }
            "push_inner_open_comment" -> {
                startActivity(Intent(this, CommentActivity::class.java))
            }
            "push_inner_open_dynamic" -> {
                iPost.feedGet(intent.getStringExtra("dynamic_id")!!.toLong())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(dynamicObserver(this as INetObserver,this as INetObserver,this))
            }
            "redpacket" -> {
                if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                    showDialog(true)
                }
            }
        }
        pushIntent = null
    }

    private fun showDialog(isJustRedpacket: Boolean = false) {
        val post = PostRequest.getPostRequest()
        val call: Call<BaseBean<OffMessageCountBean>> = post.updatesDifference( )
        call.enqueue(object : Callback<BaseBean<OffMessageCountBean>> {
            override fun onFailure(call: Call<BaseBean<OffMessageCountBean>>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<BaseBean<OffMessageCountBean>>,
                response: Response<BaseBean<OffMessageCountBean>>
            ) {
                if (isDestroyed) return
                val body = response.body()
                val result = body?.result
                //服务器返回正常情况下才显示
                if (body == null || !body.isOk || result == null) {
                    return
                }
                if (!isJustRedpacket) {
                    if (result.gifts > 0 || (result.likes?:0) > 0 || (result.moment_likes?:0) > 0) {//当有新的通知才提示
                        OffMegCountAlert.msgAlert = OffMegCountAlert(this@MainHomeActivity, body.result)
                        OffMegCountAlert.msgAlert!!.show()
                    }
                }
                if (result.redpacket_id != 0L) {
                    homeRedPackageDialog = HomeRedPackageDialog(this@MainHomeActivity)
                    homeRedPackageDialog!!.setRedId(result.redpacket_id)
                    homeRedPackageDialog?.show()
                }
            }
        })
    }

    private fun showNotiPermiDialog() {
        val activity: Activity = this@MainHomeActivity
        if (PermissionsUtil.notificationsIsEnabled(activity)) return
        try {
            (Config.getConfig()?.result?.open_push ?: return).run {
                when (state) {
                    0 -> return
                    1 -> {
                        val saveTime = SPUtil.readLong(activity, "notify_permission_time","notify_permission_time", 0L)
                        val push_times = SPUtil.readInt(activity, "notify_permission_time","notify_permission_times_", 0)
                        if (push_times >= interval?.size ?: 0) return
                        val diffDays = getDiffDays(saveTime)
                        if (diffDays < (interval?.get(push_times) ?: 0)) return
                    }
                    2 -> {
                        val saveTime = SPUtil.readLong(activity, "notify_permission_time","notify_permission_time", 0L)
                        var push_times = SPUtil.readInt(activity, "notify_permission_time","notify_permission_times_", 0)
                        if (push_times >= interval?.size ?: 0) {
                            SPUtil.write(activity,"notify_permission_time","notify_permission_times_",0)
                            push_times = 0
                        }
                        val diffDays = getDiffDays(saveTime)
                        if (diffDays < (interval?.get(push_times) ?: 0)) return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        notiPermiDialog = MsgNotiPermissionDialog(activity)
        notiPermiDialog?.show()
    }

    fun getDiffDays(beginTimeLong: Long): Int {
        val cal = Calendar.getInstance()
        cal.time = Date(System.currentTimeMillis())
        val cal2 = Calendar.getInstance()
        cal2.time = Date(beginTimeLong)
        var diff = cal[6] - cal2[6] //6: DAY_OF_YEAR
        //跨年时补上之前各年的天数
        val yearCursor = cal2.clone() as Calendar
        while (yearCursor[Calendar.YEAR] < cal[Calendar.YEAR]) {
            diff += yearCursor.getActualMaximum(Calendar.DAY_OF_YEAR)
            yearCursor.add(Calendar.YEAR, 1)
        }
        return diff
    }

    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        tvNumber.visibility = View.INVISIBLE
        when (loginState) {
            UserManager.LoginState.LOGINED -> {
                //本地重新获取新消息
                YxUtil.getInstance().refreshMsgNum()
                //获取离线消息
                showDialog()
                //新用户注册获取金币提示
                showNewUserRegisterCoin()
                //处理推送意图
                handlerPushIntent()
                val lastRoomPwd = SPUtil.readString("teenager_safe_file", "teenager_safe_pwd_key")
                if (lastRoomPwd?.isBlank() == true) {
                    if (UserManager.getInstance().userInfo.self_roomid != 0) {
                        iPost.getRoom(UserManager.getInstance().userInfo.self_roomid)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(OnLoginStateNetResult(this as INetObserver,this as INetObserver,this))
                    }
                }
            }
            UserManager.LoginState.UNLOGIN -> {
                publishProfitDiamond = 0
                //清除红点
                RxBus2.getInstance().post(TaskRedBean(false, false, false, 0))
                writeSPs(SPFileName.RED,"newbie" to false,
                        "daily" to false,
                        "advance" to false
                )

                if (roomConfirmDialog?.isShowing == true) {
                    roomConfirmDialog?.dismiss()
                }
                RxBus2.getInstance().post("have_room_key")
            }
            else -> {
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (SampleApplicationLike.startTime > 0){
            Log.e("Wink","启动耗时:${(System.currentTimeMillis() - SampleApplicationLike.startTime)}")
            SampleApplicationLike.startTime = 0
            AppUtil.upLoadAndroidIds()
            main {
                NoticeBean.check(this@MainHomeActivity)//启动检查是否有系统公告;
            }
        }
    }
}
