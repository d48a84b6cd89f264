/*
 * Runs the audio room screen on top of the audience room base: the chat panel, the unread badge,
 * PK dialogs, the prize entry and a background-music control panel. Chat opens as fragments in
 * msgContainer, all pushed under the back stack name "chat", and removeChat, onMyBackPressed or
 * onResume after a hot room switch take them down. The music panel is built lazily on first use of
 * musicView, from a blurred screenshot and the room's musicList. Its list is saved to a Room
 * database whenever onPlayIndexUpdate gets a negative index, and reloaded from there when the
 * panel is built with an empty list. Two RxBus streams feed fan counts and "roomId:<id>" alerts
 * into the screen.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.pk.PkDialog
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.FansAndFollowNumBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ShotUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.adapter.MusicAdapter
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicDao
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicDatabase
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.RoomPrizeDrawActivity
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.P2PChatFragment
import com.zalrorel.winkchat.view.msg.SystemMsgFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Also acts as the PkDialog callback target, so showPkdialog passes itself as that listener.
 */
class AudioRoomActivity : AudienceAudioRoomActivity(),PkDialog.onPkCallBack {
    /**
     * The chat fragment currently open in msgContainer. incomingMessage and onlineEventChanged
     * forward events only to it. It stays set after its fragment is popped.
     */
    private var chatMsgFragment: NewBaseFragment? = null
    /**
     * Set by hotSwitchRoom and cleared at the end of every onResume, so it affects only the first
     * resume after a switch.
     */
    var fromHotSwitchRoom = false
    /**
     * Kept separately from the other subscriptions so that finish can dispose it. After that, no
     * cross-room alert can open a dialog on a finishing screen.
     */
    var shareEnterAlert: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes fan-count updates into the current room's user info. The subscription is handed
        // to add so it is tracked with the others.
        RxBus2.getInstance().toObservable(FansAndFollowNumBean::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<FansAndFollowNumBean> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(bean: FansAndFollowNumBean) {
                        chatRoomInfo.user?.fans_num = bean.fans_num
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        // Listens for strings shaped "roomId:<id>". For "roomId:123" while in room "456", a
        // non-cancelable tip dialog with only its right button appears. "roomId:456" matches the
        // current room and does nothing. "a:b:c" splits into 3 parts and is ignored.
        shareEnterAlert = RxBus2.getInstance().toObservable(String::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    it?.let {
                        it.split(":").also {
                            if (it.size == 2 && it[0] == "roomId" && it[1] != roomId) {
                                RoomConfirmDialog(this@AudioRoomActivity, toText(R.string.Common_Tips), toText(R.string.Live_cantEnterOther), "", toText(R.string.EditProfile_AvatarErrorButtonTitle))
                                        .apply {
                                            hideleftBt()
                                            setCancelable(false)
                                        }.show()
                            }
                        }
                    }
                }

        // Each button here uses the same debounce: a tap clears isClickable and re-enables it
        // after a delay. The guard at the top drops any tap inside that window.
        val openPrize = findViewById<ImageView>(R.id.openPrize)
        openPrize.setImageResource(if (LanguageManager.isChinese()) R.mipmap.icon_db_room else R.mipmap.icon_db_room_en)
        openPrize.setOnClickListener {
            if (!openPrize.isClickable) return@setOnClickListener
            openPrize.isClickable = false
            openPrize.postDelayed({
                openPrize.isClickable = true
            }, 800L)
            startActivity(Intent(this@AudioRoomActivity, RoomPrizeDrawActivity::class.java))
        }
        // The prize entry shows only when the config's room.wheel is true. A missing config or a
        // missing value hides it.
        openPrize.setVisibility(if ((Config.getConfigValue()?.room?.wheel ?: false) == false) View.GONE else View.VISIBLE)
        val chatMsg = findViewById<ImageView>(R.id.chatMsg)
        chatMsg.setOnClickListener {
            if (!chatMsg.isClickable) return@setOnClickListener
            chatMsg.isClickable = false
            chatMsg.postDelayed({
                chatMsg.isClickable = true
            }, 500L)
            showChat()
        }
        val msgContainer = findViewById<FrameLayout>(R.id.msgContainer)
        // This listener does nothing besides the debounce. Setting a click listener makes the
        // container clickable, so taps on its empty area are taken by the container.
        msgContainer.setOnClickListener {
            if (!msgContainer.isClickable) return@setOnClickListener
            msgContainer.isClickable = false
            msgContainer.postDelayed({
                msgContainer.isClickable = true
            }, 500L)
        }
        // Draws the unread badge once at start. updateMsgShowNum recomputes the real total,
        // whatever count is passed.
        updateMsgShowNum(0)
        val functionList = findViewById<ImageView>(R.id.function_list)
        functionList.setOnClickListener {
            if (!functionList.isClickable) return@setOnClickListener
            functionList.isClickable = false
            functionList.postDelayed({
                functionList.isClickable = true
            }, 500L)
            RoomManagerClickListener(functionList, 500, 500, this).onClick(functionList)
        }
    }

    /**
     * Slides msgContainer down by its own height over 300 ms. Only once the slide ends does it pop
     * every "chat" entry and hide the container, so the content stays on screen during the slide.
     */
    fun removeChat() {
        findViewById<FrameLayout>(R.id.msgContainer).run {
            ObjectAnimator.ofFloat(this, "translationY", 0f, height.toFloat())
                    .apply {
                        duration = 300
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animator: Animator) {
                            }

                            override fun onAnimationEnd(animator: Animator) {
                                try {
                                    // Pops inclusively by name, so the "chat" entries stacked by
                                    // showChat and the item click all go in one call. A failure is
                                    // reported to Bugly and the container is still hidden.
                                    supportFragmentManager.popBackStackImmediate("chat", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                } catch (t: Throwable) {
                                    CrashReport.postCatchedException(t)
                                }
                                this@AudioRoomActivity.findViewById<FrameLayout>(R.id.msgContainer).visibility = View.GONE
                            }

                            override fun onAnimationCancel(animator: Animator) {
                            }

                            override fun onAnimationStart(animator: Animator) {
                            }
                        })
                    }
        }.start()
    }

    /**
     * The flag is set before the same-room check, so even a switch to the current room makes the
     * next onResume close the chat panel and the user dialog.
     */
    fun hotSwitchRoom(roomInfo: ChatRoomBean) {
        fromHotSwitchRoom = true
        if (roomId == roomInfo.roomid.toString()) return
        // Detaches the old room's message list before leaving the room.
        findViewById<RecyclerView>(R.id.message_list).adapter = null
        // Without the room manager, the switch stops here.
        val roomEnterAndExitManager = RoomInfoManager.getInstance()?.roomEnterAndExitManager ?: return
        roomEnterAndExitManager.unregisterLeaveRoomListener(this)
        activity?.apply {
            actionEvent2(this, "voice_room")
        }
        activity?.apply {
            // Puts the new room into the intent so later reads of "roomInfo" see it. Then
            // exitAfterEnter leaves the old room and enters the new one.
            intent?.putExtra("roomInfo", roomInfo)
        }
        (activity as AudioRoomActivity).exitAfterEnter(roomInfo)
    }

    override fun onResume() {
        super.onResume()
        // After a hot switch, an open chat panel and user info dialog belong to the old room, so
        // both are closed here.
        if (findViewById<FrameLayout>(R.id.msgContainer).visibility == View.VISIBLE && fromHotSwitchRoom) {
            removeChat()
        }
        if (fromHotSwitchRoom) {
            roomUserInfoDialog?.dialog?.apply {
                if (isShowing) roomUserInfoDialog?.dialog?.dismiss()
            }
        }
        fromHotSwitchRoom = false
    }
    /**
     * Created once, on first use, without synchronization (LazyThreadSafetyMode.NONE), so it must
     * only be read on the main thread. The same instance is reused every time the chat panel
     * opens.
     */
    private val recentMsgFragment: MessageFragment2 by lazy(LazyThreadSafetyMode.NONE) { MessageFragment2() }
    override fun updateMsgShowNum(count: Int) {
        super.updateMsgShowNum(count)
        // Adds the follow red count from the recent-message fragment to the IM SDK's total unread
        // count.
        val total = recentMsgFragment.gzRed + NIMClient.getService(MsgService::class.java).totalUnreadCount
        val chatMsgNum = findViewById<TextView>(R.id.chatMsgNum)
        // Caps the text at two digits: a total of 120 shows "99", a total of 7 shows "7". The
        // badge is hidden when the total is 0.
        chatMsgNum.text = total.coerceAtMost(99).toString()
        chatMsgNum.visibility = if (total > 0) View.VISIBLE else View.GONE
    }

    override fun onlineEventChanged(events: List<Event>) {
        super.onlineEventChanged(events)
        // Only a P2PChatFragment takes online-status events. A SystemMsgFragment in the slot gets
        // none.
        chatMsgFragment?.apply {
            if (this is P2PChatFragment) onlineEventChanged(events)
        }
    }

    override fun incomingMessage(messages: MutableList<IMMessage>) {
        super.incomingMessage(messages)
        // New messages go to whichever chat fragment type is open. Both branches call that
        // fragment's own incomingMessage.
        chatMsgFragment?.apply {
            if (this is P2PChatFragment) incomingMessage(messages)
            else if (this is SystemMsgFragment) incomingMessage(messages)
        }
    }

    override fun p2pChatBtnClick(bundle: Bundle) {
        val msgContainer = findViewById<FrameLayout>(R.id.msgContainer)
        // Resets the offset that removeChat's slide leaves behind, otherwise the container would
        // reopen off screen.
        msgContainer.translationY = 0f
        msgContainer.visibility = View.VISIBLE
        // Opens a one-to-one chat directly, with no recent list under it. The passed bundle is
        // changed in place to add the from_audio_page flag.
        chatMsgFragment = P2PChatFragment().apply {
            arguments = bundle.apply {
                putBoolean("from_audio_page", true)
            }
        }
        // commitAllowingStateLoss lets this run even after state has been saved, at the cost of
        // the transaction being lost if the activity is later restored.
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_bottom_in, 0, 0, R.anim.fragment_bottom_out).replace(R.id.msgContainer, chatMsgFragment!!, "chatMsgFragment")
                .addToBackStack("chat")
                .commitAllowingStateLoss()
    }

    fun showChat() {
        val msgContainer = findViewById<FrameLayout>(R.id.msgContainer)
        msgContainer.translationY = 0f
        msgContainer.visibility = View.VISIBLE
        // Shows the recent-message list as the first "chat" entry. Its item taps push a second
        // "chat" entry on top of it.
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_bottom_in, 0, 0, R.anim.fragment_bottom_out).replace(R.id.msgContainer, recentMsgFragment, "recentMsgFragment")
                .addToBackStack("chat")
                .commitAllowingStateLoss()
        // Registered again on each showChat. A bundle with "is_online" opens a P2PChatFragment,
        // and any other bundle opens a SystemMsgFragment. Both are marked as coming from the audio
        // page.
        recentMsgFragment.audioPageItemClickListener {
            chatMsgFragment = if (it.containsKey("is_online")) P2PChatFragment() else SystemMsgFragment()
            chatMsgFragment!!.arguments = it.apply {
                putBoolean("from_audio_page", true)
            }
            // These animations push the list left and bring it back on pop. The list-opening
            // transaction uses slide-in and slide-out only.
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_push_left, R.anim.fragment_bottom_pop_left, R.anim.fragment_bottom_exit).replace(R.id.msgContainer, chatMsgFragment!!, "chatMsgFragment")
                    .addToBackStack("chat")
                    .commitAllowingStateLoss()
        }
    }

    fun showClosePkDialog() {
        // pkType 1, 2 and 3 map to personal PK, team PK and popularity vote. Any other value puts
        // an empty string into the confirm text.
        var type = when(pkType){
            1-> toText(R.string.Live_PersonalPK)
            2-> toText(R.string.Live_TeamPK)
            3-> toText(R.string.Live_PopularityVote)
            else-> ""
        }
        // The right button calls closePk. The left button only closes the dialog, and the back key
        // can't close it.
        RoomConfirmDialog(this@AudioRoomActivity, getString(R.string.Live_ClosePk), getString(R.string.Live_ConfirmClosePkOrVote,type), toText(R.string.Common_Cancel), toText(R.string.Pay_CloseTip))
            .apply {
                setCancelable(false)
                setCallback(object : RoomConfirmDialog.ButtonClickCallback{
                    override fun onRightButtonClick() {
                        closePk()
                    }
                    override fun onLeftButtonClick() {
                    }
                })
            }.show()
    }

    fun showPkdialog() {
        // Does nothing until the mic list data exists.
        if (MicrListManager.getAllMicrListData() != null) {
            // Reuses an open dialog. Because dismiss clears pkDialog, the next call builds a new
            // dialog from the current mic list.
            if (pkDialog == null) {
                pkDialog = PkDialog(this, MicrListManager.getAllMicrListData()!!, roomId, this)
                pkDialog?.setOnDismissListener {
                    pkDialog = null
                }
            }
            pkDialog?.show()
        }

    }

    override fun onEnterRoomResult(code: Int, cause: String?) {
        super.onEnterRoomResult(code, cause)
        // A negative code means entry failed, so no user data, mic status or PK state is loaded.
        if (code < 0) return
        // Refreshes the user's fan count after entry. A null response sets it to 0.
        startRequest(iPost.userInfo(""), this@AudioRoomActivity) {
            chatRoomInfo.user?.fans_num = it?.fans_num ?: 0
        }
        setOwnerMicStatus(null)
        RoomInfoManager.getInstance()?.roomData?.pk?.also {
            // Passes whether the entry code is exactly 0, so other non-negative codes restore PK
            // state with false.
            initRoomPk(it, code == 0)
        }
    }

    /**
     * 截取截图底部并模糊处理
     */
    fun blur(shot:Bitmap?):Bitmap?{
        // Crops the bottom 520 dp of the screenshot and blurs it with radius 25. If dip2px gives
        // 1560 px for a 2340 px tall shot, the crop starts at y = 780. The input bitmap is
        // recycled, so callers must not use it afterwards. Any error, such as a screenshot shorter
        // than the band, returns null.
        if(shot==null){
            return null
        }
        return try {
            val barHeight = ScreenUtil.dip2px(this@AudioRoomActivity,520f)
            val blur = Bitmap.createBitmap(shot,0,shot.height-barHeight,shot.width,barHeight).also {
                shot.recycle()
            }
            BlurBitmapUtil.blurBitmap(this,blur,25f).also {
                blur.recycle()
            }
        }catch (t:Throwable){
            null
        }
    }

    override fun finish() {
        // Stops cross-room alerts before the screen closes.
        shareEnterAlert?.dispose()
        super.finish()
    }


    /**
     * Becomes true only when the musicView lazy block has run. onMyBackPressed checks it first so
     * that a back press doesn't build the panel just to ask whether it is showing.
     */
    private var isInitMusicView = false


    //初始化音乐控制view
    val musicView:ConstraintLayout by lazy {
        // The screenshot is taken before the panel is added, so the blur shows the room. A blurred
        // band is layered under the translucent black colorDrawable. With no blur, the fixed mh
        // image is used. Other music callbacks here touch musicView directly, so the first of them
        // builds the panel.
        val shot = ShotUtil.shotActivity(this)
        val musicView = View.inflate(this,R.layout.item_music_list,null) as ConstraintLayout
        //背景处理
        blur(shot)?.also {
            musicView.findViewById<ImageView>(R.id.ivMusicBackground).setImageDrawable(LayerDrawable(arrayOf<Drawable>(BitmapDrawable(resources,it), colorDrawable)))
        }?:run {
            musicView.findViewById<ImageView>(R.id.ivMusicBackground).loadUrlNew(R.mipmap.mh)
        }
        val layoutParams = ConstraintLayout.LayoutParams(-1,-1)
        // The panel starts hidden and 520 dp below its place. showMusicView animates it up from
        // there.
        musicView.translationY = toDimen(R.dimen.dp520)
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        musicView.layoutParams = layoutParams
        initMusicView(musicView)
        findViewById<ConstraintLayout>(R.id.root).addView(musicView)
        musicView.setShow(false)
        isInitMusicView = true
        musicView
    }

    fun showMusicView(){
        // A fresh screenshot is taken before the panel shows, so the background can catch up with
        // the room's current look.
        val shot = ShotUtil.shotActivity(this)

        //同步背景
        musicView.setShow(true)
        musicView.startAnimator("translationY",300,musicView.height.toFloat(),0f)

        // For an index away from both ends, it scrolls 3 past the song and then, a frame later, 3
        // before it. In a 20-song list at index 10, that is 13 and then 7, which leaves the song
        // inside the visible range. With seven or fewer songs, the two ranges cover every index
        // from 0 to the list size, so only the direct scroll runs.
        if(playIndex !in 0..3 && playIndex !in musicList.size - 3..musicList.size){
            //首位交错
            musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex + 3)
            post {
                musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex - 3)
            }
        }else{
            musicView.findViewById<RecyclerView>(R.id.rvMusic).scrollToPosition(playIndex)
        }

        // Blurs on a computation thread and tags the result: 1 with a bitmap, 0 without one. Only
        // tag 1 replaces the background, so a failed blur keeps the old one.
        Observable.create<Pair<Int, Bitmap?>> {
                val blur = blur(shot)
                blur?.also { bitmap ->
                    it.onNext(1 to bitmap)
                }?: it.onNext(0 to blur)
        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(it.first!=1)return@subscribe
                    it.second?.apply {
                        musicView.findViewById<ImageView>(R.id.ivMusicBackground).setImageDrawable(LayerDrawable(arrayOf<Drawable>(BitmapDrawable(resources,this), colorDrawable)))
                    }
                }
    }
    /**
     * Blocks a second dismiss while the slide-out runs. It is cleared only when the animator
     * callback reports type 1.
     */
    var dismissMusicViewing = false
    fun dismissMusicView(){
        if(dismissMusicViewing){
            return
        }
        dismissMusicViewing = true
        musicView.startAnimator("translationY",300,0f,musicView.height.toFloat()){ type->
            if(type==1){
                musicView.setShow(false)
                dismissMusicViewing = false
            }
        }
    }

    override fun onMyBackPressed() {
        // An open music panel takes the back press alone.
        if(isInitMusicView && musicView.isShow){
            dismissMusicView()
            return
        }
        super.onMyBackPressed()
        // Once the recent list is no longer in the fragment manager, the container is hidden.
        // Backing out of a chat opened from the list keeps the list, and the container stays.
        // Backing out of a chat opened by p2pChatBtnClick empties the container, so it is hidden.
        if (supportFragmentManager.findFragmentByTag("recentMsgFragment") == null) {
            hideMsgContainer()
        }
    }

    private fun hideMsgContainer() {
        // Hides the container after 300 ms, the same length as removeChat's slide. The timer is
        // tracked through add.
        add(Observable.timer(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ findViewById<FrameLayout>(R.id.msgContainer).visibility = View.GONE }, { }))
    }

    private fun initMusicView(musicView:ConstraintLayout) {
        //显示哪一个视图
        musicView.findViewById<Group>(R.id.groupMusicHasList).setShow(musicList.isNotEmpty())
        musicView.findViewById<Group>(R.id.groupMusicListEmpty).setShow(musicList.isEmpty())
        musicView.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(musicList.isEmpty())
        musicView.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(musicList.isEmpty())

        //消费点击事件
        musicView.setOnClickListener { }

        //rv音乐列表设置
        musicView.findViewById<RecyclerView>(R.id.rvMusic).setOrientationAdapter(musicAdapter)

        //播放状态图标
        if(musicState==1) musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
        //音量同步
        musicView.findViewById<SeekBar>(R.id.sbMusic).run {
            // The bar is set before its listener is attached, so this value does not feed back
            // into onProgressChanged. With backgroundMusicVolume 10, the bar shows 50, audioVolume
            // becomes 0.5 and the mix plays at 0.1.
            progress = backgroundMusicVolume * 5
        }
        audioVolume = backgroundMusicVolume / 100f * 5
        RtcCapabilitiesManager.setAudioMixingPlayoutVolume(backgroundMusicVolume / 100f)
        // A mic/speaker status below 2 mutes the mixed music completely.
        if(getMicroAndSpeakerStatus()<2){
            RtcCapabilitiesManager.setAudioMixingPlayoutVolume(0f)
        }
        // With an empty music manager list, songs are loaded from the database in the background.
        if(BackgroundMusicManagerImpl.musicList.isEmpty()) initMusicData(musicView)

        /**事件监听**/
        //外部键
        musicView.findViewById<View>(R.id.viewMusicEmpty).setOnClickListener {
            if (!it.isClickable) return@setOnClickListener
            it.isClickable = false
            it.postDelayed({
                it.isClickable = true
            }, 500L)
            dismissMusicView()
        }
        musicView.findViewById<TextView>(R.id.tvMusicEditList).apply {
            setOnClickListener {
                if (!isClickable) return@setOnClickListener
                isClickable = false
                postDelayed({
                    isClickable = true
                }, 500L)
                // Copies the current params so the constraints are kept while only the size
                // changes. Edit mode shrinks the panel to 283 by 392 dp, and leaving it restores
                // match_parent on both sides.
                val params = ConstraintLayout.LayoutParams(musicView.layoutParams as ConstraintLayout.LayoutParams)
                musicAdapter.apply {
                    if(!isEditModel){
                        setEditModel(true)
                        text = toText(R.string.Music_TheCurrentList)
                        params.height = toDimen(R.dimen.dp392).toInt()
                        params.width = toDimen(R.dimen.dp283).toInt()
                        musicView.layoutParams = params
                    }else{
                        setEditModel(false)
                        text = toText(R.string.Music_EditList)
                        params.height = -1
                        params.width = -1
                        musicView.layoutParams = params
                    }
                }
            }
        }
        val addMusic = musicView.findViewById<TextView>(R.id.tvMusicAddMusic)
        val addMusicClick = View.OnClickListener{
            if (!it.isClickable) return@OnClickListener
            it.isClickable = false
            it.postDelayed({
                it.isClickable = true
            }, 500L)
            // The panel closes first. The storage permission check then either shows a toast or
            // opens the picker.
            dismissMusicView()
            //检查是否有相应权限
            checkPermission(batchPermission,WRITE_STORAGE_PERMISSION_REQUEST_CODE,
                    onFailCallback = {
                        ToastUtil.showShort(this, R.string.UploadPic_NoPermission)
                    },
                    onSuccessCallback = {
                        // The room's local music screen is the picker: it gets the listed paths
                        // and hands the picked songs back through DataUtil (onActivityResult).
                        DataUtil.setTheData(ArrayList(musicList.map { it.path }))
                        startActivityForResult(Intent(this, AddMusicActivity::class.java), CHOOSE_ROOM_MUSIC)
                    }
            )
        }
        addMusic.setOnClickListener(addMusicClick)

        val chooseASong = musicView.findViewById<TextView>(R.id.tvMusicChooseASong)
        val chooseASongClick = View.OnClickListener {
            if (!it.isClickable) return@OnClickListener
            it.isClickable = false
            it.postDelayed({
                it.isClickable = true
            }, 500L)
            dismissMusicView()
            startActivity(Intent(this, ChooseASongActivity::class.java))
        }
        chooseASong.setOnClickListener(chooseASongClick)

        musicView.findViewById<ImageView>(R.id.ivMusicAdd).setOnClickListener {
            if (!it.isClickable) return@setOnClickListener
            it.isClickable = false
            it.postDelayed({
                it.isClickable = true
            }, 500L)
            // With no songs, this opens song choosing. With six or more songs, it shows the limit
            // toast. Otherwise it opens the local music picker.
            if(musicList.isEmpty()){
                chooseASongClick.onClick(chooseASong)
                return@setOnClickListener
            }
            if(musicList.size>=6){
                ToastUtil.showShort(this@AudioRoomActivity,R.string.Music_MaxMusicNumberTips)
            }else{
                addMusicClick.onClick(addMusic)
            }
        }

        musicView.findViewById<ImageView>(R.id.ivMusicPlay).setOnClickListener {
            if (!it.isClickable) return@setOnClickListener
            it.isClickable = false
            it.postDelayed({
                it.isClickable = true
            }, 500L)
            // If the mic/speaker status is below 2, no song plays. The panel closes, autoplay is
            // flagged for later and onOnMicrStatusChanged(true) is called.
            if(getMicroAndSpeakerStatus()<2){
                dismissMusicView()
                musicAutoPlayWhenOverLoop = true
                onOnMicrStatusChanged(true)
                return@setOnClickListener
            }
            // Without a music task, the tap only debounces.
            musicTask?:return@setOnClickListener
            if (musicState == BackgroundMusicManagerImpl.Playing) {
                musicState = BackgroundMusicManagerImpl.Pause
                (it as ImageView).setImageResource(R.mipmap.icon_paly)
                musicTask!!.pause()
            } else {
                musicState = BackgroundMusicManagerImpl.Playing
                // Resumes at audioVolume / 5. After the bar is dragged to 50, audioVolume is 0.5,
                // so the mix plays at 0.1.
                RtcCapabilitiesManager.setAudioMixingPlayoutVolume(audioVolume / 5)
                (it as ImageView).setImageResource(R.mipmap.icon_sus)
                musicTask!!.play()
            }
        }
        musicView.findViewById<ImageView>(R.id.ivMusicMode).setOnClickListener {
            if (!it.isClickable) return@setOnClickListener
            it.isClickable = false
            it.postDelayed({
                it.isClickable = true
            }, 500L)
            // Toggles between modes 0 and 1. Mode 1 is announced as repeat on, and mode 0 as
            // repeat off.
            musicPlayMode = if(musicPlayMode==0) 1 else 0
            this@AudioRoomActivity.toastSystemMsg(if(musicPlayMode == 1) toText(R.string.Music_RepeatPlay)+": "+toText(R.string.PrivacySettings_Open)
            else toText(R.string.Music_RepeatPlay)+": "+toText(R.string.EditProfile_Hide))
        }
        musicView.findViewById<SeekBar>(R.id.sbMusic).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The bar value p is stored raw. audioVolume becomes p / 100, and the mix plays at
                // (p / 5) / 100 using integer division first, so p = 52 gives 10 and a mix level
                // of 0.1.
                backgroundMusicVolume = progress
                audioVolume = progress / 100f
                // The mix level changes only while the mic/speaker status is above 1.
                if(getMicroAndSpeakerStatus()>1) RtcCapabilitiesManager.setAudioMixingPlayoutVolume(progress / 5 / 100f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }
    private fun initMusicData(musicView:ConstraintLayout) {
        // Database reads run off the main thread, and only the view refresh goes back to it. An
        // empty table leaves the empty-state views as they are.
        ThreadPool.submitToCacheThreadPool {
            val beans = dao.getAll()
            if (beans.isEmpty()) return@submitToCacheThreadPool
            // Songs are restored in their saved index order. Only the path of each one is kept.
            BackgroundMusicManagerImpl.musicList.addAll(beans.sortedBy { it.index }.map { MeLocalMedia().apply { path = it.path } })
            runOnUiThread {
                musicView.findViewById<Group>(R.id.groupMusicHasList).setShow(true)
                musicView.findViewById<Group>(R.id.groupMusicListEmpty).setShow(false)
                musicView.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(false)
                musicView.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(false)
                musicAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun onPlayAudioProgress(max: Long, current: Long) {
        // Updates progress only while the panel is visible. Progress runs from 0 to 10000: 30000
        // of 120000 gives 2500. The product is computed in Long before narrowing.
        if(musicView.isShow){
            musicAdapter.pb?.apply {
                progress = (current * 10000 / max).toInt()
            }
        }
    }
    override fun isSelfMickChange(isOnMicr: Boolean) {
        super.isSelfMickChange(isOnMicr)
        // Leaving the mic resets the play button to its play icon.
        if(!isOnMicr){
            musicView.findViewById<ImageView>(R.id.ivMusicPlay).let {
                it.setImageResource(R.mipmap.icon_paly)
            }
        }
    }
    override fun onPlayStateUI(state:Boolean){
        // state true shows icon_paly, which is the paused icon in the play click handler. state
        // false shows icon_sus.
        if(state) musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_paly)
        else musicView.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
    }
    override fun onPlayIndexUpdate(playIndex: Int) {
        musicAdapter.notifyDataSetChanged()
        // A negative index means the list itself changed. The panel switches between list and
        // empty-state views, and the table is rewritten in list order.
        if(playIndex<0){
            musicView.findViewById<Group>(R.id.groupMusicHasList).setShow(musicList.isNotEmpty())
            musicView.findViewById<Group>(R.id.groupMusicListEmpty).setShow(musicList.isEmpty())
            musicView.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(musicList.isEmpty())
            musicView.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(musicList.isEmpty())
            ThreadPool.submitToCacheThreadPool {
                dao.apply {
                    // Clearing and re-inserting keeps stored indices equal to list positions.
                    // Three songs are saved as indices 0, 1 and 2.
                    deleteAll()
                    insert(*musicList.mapIndexed { index, media -> ExitMusicBean(media.path, index) }.toTypedArray())
                }
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the local music picker is handled.
        if (requestCode != CHOOSE_ROOM_MUSIC || resultCode != RESULT_OK) return
        // New songs join the list up to 6; onPlayIndexUpdate(-1) redraws the panel and saves it.
        val picked = DataUtil.getTheData<List<MeLocalMedia>>() ?: return
        // Skips songs whose path is already listed and adds only as many as fit under six. With 4
        // songs and 5 new picks, 2 are added.
        musicList.addAll(picked.filter { media -> musicList.none { it.path == media.path } }.take(6 - musicList.size))
        onPlayIndexUpdate(-1)
    }

    override fun onMusicListEmptyed() {
        // Switches the panel to its empty state when the playing list runs out.
        musicView.findViewById<Group>(R.id.groupMusicListEmpty).setShow(true)
        musicView.findViewById<TextView>(R.id.tvMusicAddMusic).setShow(true)
        musicView.findViewById<TextView>(R.id.tvMusicChooseASong).setShow(true)
        musicView.findViewById<Group>(R.id.groupMusicHasList).setShow(false)
    }
    companion object {
        const val WRITE_STORAGE_PERMISSION_REQUEST_CODE = 201
        const val CHOOSE_ROOM_MUSIC = 202

        /**
         * Built once, when the companion object is first used, on the application context and the
         * "exit_music2" database. It is shared by every instance of this screen.
         */
        val dao: ExitMusicDao = Room.databaseBuilder(SampleApplicationLike.getApp(),ExitMusicDatabase::class.java, "exit_music2").build().dao()
        /**
         * Black at alpha 150 of 255 darkens each blurred background. The same instance sits in
         * every layer built here.
         */
        val colorDrawable = ColorDrawable(Color.parseColor("#000000")).apply {
            alpha = 150
        }
    }


    /**
     * Built when the activity is constructed, over the inherited musicList. The lazy musicView and
     * the music callbacks all rely on it being set before they run.
     */
    private val musicAdapter = MusicAdapter(musicList, this)
}
