/*
 * Shows a bottom dialog for sending gifts, either in an audio room with a list of receivers to
 * select or elsewhere with no receiver list. onCreate sets up the window, then the room or
 * non-room parts, then the shared views. A pre-draw listener paints a blurred capture of the
 * screen bottom behind the panel, and an RxBus subscription keeps the coin balance text current.
 * Picking a sticker sets curGift and the banner; the send button runs checkGiftCoin, which checks
 * the gift, receivers and balance before calling IActiveListener.donateGift. onDismiss removes the
 * listener, ends the subscription and calls listener.close when nothing was sent.
 */
package com.zalrorel.winkchat.module.gift

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.ShotUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.emoji.EmoticonView2
import com.zalrorel.winkchat.view.emoji.IEmoticonSelectedListener
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.CoroutineScope

/**
 * The constructor is private, so instances come from roomShow or otherShow, which also call
 * show(). users is null in non-room mode, and ids is both sent to showBottomPayDialog and used to
 * pick the analytics label.
 */
class GiftDialog private constructor(
    val activity: BaseActivity,
    private val scope: CoroutineScope,
    private val users: MutableList<MicrUserInfo>?,
    private val listener: IActiveListener,
    val ids: Int,
    private val isSingleMode: Boolean,
    private val isAudioRoom: Boolean,
) : AlertDialog(activity), DialogInterface.OnDismissListener {
    var GiftMode = 0
    /**
     * Reused on every send: checkGiftCoin clears it and refills it with the selected users, so it
     * only holds the receivers of the latest attempt.
     */
    private val uids = arrayListOf<MicrUserInfo>()//礼物接收人列表
    val color_FE6284 = "#FE6284".toColor()
    val color_999999 = "#999999".toColor()
    private var isSelectAllShow = false//是否展示滑动标志
    private var isDonate = false

    /**
     * Set by initRoom when the current user is removed from users; with an empty list it picks
     * which "no receiver" label the send button shows.
     */
    private var isHaveMe = false//用于处理全公麦礼物提示
    private var likesAdapter: UsersAdapter? = null
    var isSelectAll = false//是否为全麦
    var isSelectAllRoom = false//是否为全房间
    /**
     * Assigned in initView during onCreate, so reading it before the dialog is shown throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var gifView: EmoticonView2
    /**
     * Written only by selectedListener, when a non-null gift is picked; stays null until then, and
     * checkGiftCoin then shows a tip instead of sending.
     */
    private var curGift: Gift? = null
    private var subscription: Disposable? = null
    /**
     * Height of root at the last successful blur; it starts at 0, so the first laid-out frame with
     * a non-zero height triggers a capture.
     */
    private var lastHeight = 0
    private var lastDrawTime = 0L
    private var root: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initDialog returns true only when there is no window; it has already dismissed the
        // dialog, so no other setup runs.
        if (initDialog()) return
        // Runs before initView, which reads tvNumber and binds the panel; the room setup needs
        // only its own views, so the two orders work on separate parts of the layout.
        if (isAudioRoom) initRoom() else initOther()
        initView()
        // Cleared on each create so that a dismiss without a send counts as a close in onDismiss.
        isDonate = false
        RxBus2.getInstance().toObservable(CoinBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CoinBean> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so that onDismiss can dispose it; without this the bus would keep
                    // sending to a dismissed dialog.
                    subscription = d
                }

                override fun onNext(t: CoinBean) {
                    try {
                        // findViewById is called safely because the bus event can arrive while the
                        // content is missing.
                        findViewById<TextView>(R.id.gift_dialog_coinshow)?.text = t.coin.toString()
                    } catch (e: Throwable) {
                        // Calling onError by hand only reports the error; the stream itself does
                        // not end, so later coin updates are still shown.
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * 为了处理全公麦礼物，当有两个人或者两个人以上并且全部选中
     */
    class AllMicUserList<T> : ArrayList<T>()

    /**
     * Like AllMicUserList, this marks the whole-room case for donateGift, which receives only a
     * list; checkGiftCoin passes an empty instance.
     */
    class AllRoomUserList<T> : ArrayList<T>()

    private fun initDialog(): Boolean {
        setContentView(R.layout.gift_give_layout)
        /**
         * With no window there is nothing to configure, so the dialog is closed and true tells
         * onCreate to stop.
         */
        val window = window ?: run {
            dismiss()
            return true
        }
        window.setBackgroundDrawable(ColorDrawable(0))
        /**
         * Full screen width and height -1 (MATCH_PARENT), so the window covers the screen and the
         * panel sits at its bottom.
         */
        window.setLayout(window.context.resources.displayMetrics.widthPixels, -1)
        window.setDimAmount(0f)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.BottomDialog_Animation) // 添加动画
        /**
         * Clearing FLAG_ALT_FOCUSABLE_IM lets this window interact with the soft keyboard.
         */
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        (window.decorView as ViewGroup).run {
            // Reaches into the window's own view tree: the first child of the decor's first child
            // holds the content. The casts assume that shape, including FrameLayout params on the
            // panel, and would throw ClassCastException otherwise.
            val view =
                (getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
            val giftPanelContainer: View = view.getChildAt(0)
            val layoutParams =
                giftPanelContainer.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.BOTTOM
            giftPanelContainer.layoutParams = layoutParams
            (giftPanelContainer.parent as View).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
            //消费内容区域的点击，避免点击内容时关闭弹窗
            giftPanelContainer.setOnClickListener(View.OnClickListener { })
        }
        setCanceledOnTouchOutside(true)
        setOnDismissListener(this)
        root = findViewById(R.id.rootView)
        /**
         * Removed again in onDismiss; the listener builds the blurred background whenever root's
         * height changes.
         */
        root?.viewTreeObserver?.addOnPreDrawListener(onPreDrawListener)
        return false
    }

    private fun initView() {
        findViewById<TextView>(R.id.gift_dialog_coinshow)
            .text = UserManager.getInstance().userInfo.coin
        gifView =
            EmoticonView2(scope, findViewById(R.id.scrPlugin), findViewById(R.id.layout_scr_bottom), selectedListener)
        findViewById<View>(R.id.vRed).setBackgroundEx("#FE446D")
        // The red dot shows by the "gift_package" flag in the RED preference file, false by
        // default.
        findViewById<View>(R.id.vRed).setShow(readSP(SPFileName.RED, "gift_package", false))
        findViewById<ImageView>(R.id.ivDown).setShow(isSelectAllShow)
        // Tabs set GiftMode to 0, 1 or 2, show their page and highlight the chosen title. Opening the third tab
        // also hides its red dot.
        findViewById<TextView>(R.id.tvGiftTitle).let { it.setOnClickListener(GiftTabClickListener(it, 0, 500, this)) }
        findViewById<TextView>(R.id.tvBagTitle).let { it.setOnClickListener(BagTabClickListener(it, 0, 500, this)) }
        findViewById<TextView>(R.id.tvPackageTitle).let { it.setOnClickListener(PackageTabClickListener(it, 0, 500, this)) }
        findViewById<TextView>(R.id.tvNumber).click(500) {
            val numberPanel = findViewById<View>(R.id.rlPackage)
            // Toggles the number picker. isShown is read right after setShow, so the adapter is
            // only attached when the panel is actually visible.
            numberPanel.setShow(!numberPanel.isShown)
            if (numberPanel.isShown) {
                // A fresh adapter each time the panel opens; picking a row writes its number into
                // tvNumber, which checkGiftCoin later parses with toInt, and closes the panel.
                findViewById<RecyclerView>(R.id.popupRoot).adapter = PopupGiftAdapter { number ->
                    findViewById<TextView>(R.id.tvNumber).text = number.toString()
                    numberPanel.setShow(false)
                }
            }
        }
        findViewById<TextView>(R.id.giftDonate).click(1000) {
            checkGiftCoin(context, ids)
        }
        findViewById<LinearLayout>(R.id.buycoin).click(1000) {
            // Opens the payment sheet with the same ids the send path uses.
            activity.showBottomPayDialog(ids)
        }
        findViewById<LinearLayout>(R.id.ll_gg).setOnClickListener {
            // A tap on the banner closes the dialog only when its alpha is not 1; at full alpha
            // the tap does nothing.
            if (findViewById<LinearLayout>(R.id.ll_gg).alpha != 1f) {
                dismiss()
            }
        }
    }

    private fun initOther() {
        findViewById<TextView>(R.id.tvSend).run {
            // Non-room mode has no receiver list, so the send control gets a plain label, a 14dp
            // text size and a 40dp height, the all-select button is hidden and the receiver row
            // shrinks to 31dp.
            text = getActivity().getString(R.string.Mall_Gift)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTheHeight(dp(40).toInt())
        }
        findViewById<TextView>(R.id.gift_bar_all_select).setShow(false)
        findViewById<RecyclerView>(R.id.rc_users).setTheHeight(dp(31).toInt())
    }


    //设置接收人
    private fun initRoom() {
        // A null users list skips this block and ends at the uploadNullPointerException call.
        users?.apply {
            val iterator = iterator()
            while (iterator.hasNext()) {
                // Removes the current user from the shared list so they cannot pick themselves;
                // only the first match is removed because of the break.
                if (iterator.next().userid == UserManager.getInstance().userId) {
                    iterator.remove()
                    isHaveMe = true
                    break
                }
            }
            // The adapter holds this same list, so select flags set here or by the holders are
            // what setSelectStatus and checkGiftCoin read.
            val adapter = UsersAdapter(this, isSingleMode) { setSelectStatus(this) }
            findViewById<RecyclerView>(R.id.rc_users).setOrientationAdapter(adapter, 1, 0)
            likesAdapter = adapter
            findViewById<TextView>(R.id.gift_bar_all_select).click(500) {
                // Toggles whole-room mode and copies it to each user's select flag, so turning it
                // off also clears every selection.
                isSelectAllRoom = !isSelectAllRoom
                for (micrUserInfo in this@apply) {
                    micrUserInfo.isSelect = isSelectAllRoom
                }
                adapter.notifyDataSetChanged()
                setSelectStatus(this@apply)
            }
            // With no one left to pick, whole-room mode is forced on, the send label turns grey
            // with a "no receiver" text and the all-select button is shown filled but disabled.
            if (isEmpty()) {
                isSelectAllRoom = true
                findViewById<TextView>(R.id.tvSend).run {
                    text = context.getString(if (isHaveMe) R.string.Mall_GiveNotGiveGiftPeople else R.string.Mall_GiveNobodyOnSeat)
                    setTextColor("#BDBDBD".toColor())
                }
                findViewById<ImageView>(R.id.ivDown).setShow(false)
                findViewById<TextView>(R.id.gift_bar_all_select).run {
                    text = context.getString(R.string.Live_GiftSelectAll)
                    setTextColor("#ffffff".toColor())
                    setBackgroundEx("#FE6284-4")
                    isEnabled = false
                }
            }
            findViewById<ImageView>(R.id.ivDown)
                .click(500) {
                    // Shows the all-select button when it was hidden and hides it otherwise, with
                    // the arrow icon switched to match.
                    isSelectAllShow = !findViewById<TextView>(R.id.gift_bar_all_select).isShown
                    findViewById<TextView>(R.id.gift_bar_all_select).setShow(isSelectAllShow)
                    findViewById<ImageView>(R.id.ivDown).setBackgroundResource(if (isSelectAllShow) R.mipmap.icon_less_u else R.mipmap.icon_more_u)
                }
            // Single mode hides the all-select controls; otherwise setSelectStatus sets the
            // button's first style from the current select flags.
            if (isSingleMode) {
                findViewById<TextView>(R.id.gift_bar_all_select).setShow(false)
                findViewById<ImageView>(R.id.ivDown).setShow(false)
            } else {
                setSelectStatus(this)
                findViewById<ImageView>(R.id.ivDown)
                    .setBackgroundResource(R.mipmap.icon_more_u)
            }
            return
        }
        uploadNullPointerException()
    }

    //绘制前截取页面底部并模糊，作为弹窗背景
    private val onPreDrawListener: ViewTreeObserver.OnPreDrawListener =
        ViewTreeObserver.OnPreDrawListener {
            // Runs before every draw but captures only when root is laid out and its height
            // differs from the last blur, so one capture happens per height.
            if (root != null && root!!.width != 0 && root!!.height != lastHeight) {
                try {
                    val bitmap = ShotUtil.shotActivity(activity as Activity)
                    // Keeps the bottom root.height rows of the capture: with a 2400px capture and
                    // a 900px root, rows 1500 to 2399.
                    val bitmap2 = Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.height - root!!.height,
                        bitmap.width,
                        root!!.height
                    )
                    // Each intermediate bitmap is recycled right after it is used to create the
                    // next one, so only the blurred result stays in memory.
                    bitmap.recycle()
                    val bitmap3 = BlurBitmapUtil.blurBitmap(activity, bitmap2, 20f, 0.3f)
                    bitmap2.recycle()
                    // The blur sits under colorDrawable, a translucent black layer that darkens
                    // it.
                    root!!.background = LayerDrawable(
                        arrayOf<Drawable>(BitmapDrawable(activity.resources, bitmap3), colorDrawable)
                    )
                    lastDrawTime = SystemClock.uptimeMillis()
                    // Recorded only after success; if any step throws, the error is logged,
                    // lastHeight stays, and the next pre-draw tries again.
                    lastHeight = root!!.height
                } catch (throwable: Throwable) {
                    Log.getStackTraceString(throwable).e(this)
                }
            }
            // Returning true lets the current draw go ahead.
            true
        }

    /**
     * Alpha 125 of 255 makes the black about half opaque. It is declared after the listener that
     * uses it, which works because the lambda reads it only at draw time, after construction.
     */
    private val colorDrawable: ColorDrawable = ColorDrawable(Color.parseColor("#000000")).run {
        alpha = 125
        this
    }

    /**
     * Binds each entry of the shared receiver list, with its position and single-mode flag, to a
     * GiftUserListViewHolder, which gets selectChange to report selection changes.
     */
    class UsersAdapter(
        val datas: List<MicrUserInfo>,
        val isSingleMode: Boolean,
        private val selectChange: () -> Unit
    ) : RecyclerView.Adapter<GiftUserListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftUserListViewHolder {
            return GiftUserListViewHolder(
                parent.context,
                LayoutInflater.from(parent.context).inflate(R.layout.item_gift_user, parent, false),
                selectChange
            )
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: GiftUserListViewHolder, position: Int) {
            holder.setData(datas[position], position, isSingleMode)
        }
    }

    /**
     * Lists the fixed entries of giftNumbers; a row click passes that entry's number to
     * numberChangeListener.
     */
    class PopupGiftAdapter(private val numberChangeListener: (Int) -> Unit) :
        BaseAdapterOneType<Pair<Int, String>>(giftNumbers, R.layout.item_gift_number) {
        override fun setData(find: ViewFind, b: Pair<Int, String>, i: Int, h: BaseLtViewHolder) {
            val fragment = find as Fragment
            fragment.view!!.findViewById<TextView>(R.id.tvGiftNumber).text = b.first.toString()
            fragment.view!!.findViewById<TextView>(R.id.tvGiftNumberContent).text = b.second
            // The handler looks up the row by its clicked position in list, not by the b captured
            // for this binding.
            setViewClick(h) {
                numberChangeListener(list[it].first)
            }
        }
    }

    /**
     * Checks run in this order: a gift is chosen, no Fudai in whole-room mode, analytics, then the
     * whole-room, audio-room or other send path. Each path that sends sets isDonate before
     * dismiss, so onDismiss skips listener.close.
     */
    fun checkGiftCoin(context: Context, ids: Int) {
        val curGift = curGift
        if (curGift == null) {
            R.string.Mall_SelectGiftTip.showToast()
            return
        }
        // A Fudai cannot go to all room members. This is detected by whole-room mode being on.
        if (curGift is StaticConfig.Fudai) {
            if (isSelectAllRoom) {
                R.string.Live_NoAllMemberSendTip.showToast()
                return
            }
        }
        // Only ids 21 and 32 log a click_give_gift event, each with its own page label; other ids
        // log nothing.
        if (ids == 21) {
            context.actionEvent("click_give_gift", "点击对象所在页面".minus("文字聊天"))
        } else if (32 == ids) {
            context.actionEvent("click_give_gift", "点击对象所在页面".minus("直播间"))
        }
        // Whole-room sends skip the login and coin checks and pass an empty AllRoomUserList,
        // leaving receivers to the listener.
        if (isSelectAllRoom) {
            listener.donateGift(
                curGift,
                AllRoomUserList(),
                findViewById<TextView>(R.id.tvNumber).text.toString().toInt()
            )
            isDonate = true
            dismiss()
            return
        }
        if (isAudioRoom) {
            if (users == null) {
                uploadNullPointerException()
                return
            }
            //过滤出未选中的
            val filter = users.filter { !it.isSelect }
            // When nobody is selected the filter keeps every user and this toast shows; an empty
            // list also lands here, as 0 equals 0.
            if (filter.size == users.size) {
                R.string.Mall_SelectUserToGive.showToast()
            } else if (users.isNotEmpty()) {
                // A user who is not logged in gets no toast and no send; the click does nothing.
                if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                    val parseInt = UserManager.getInstance().userInfo.coin.toInt()
                    val giveNum = findViewById<TextView>(R.id.tvNumber).text.toString().toInt()
                    // Package gifts skip both coin checks. The first check covers one receiver:
                    // coin 100, gift 10 and count 5 pass, as 100 is not below 50.
                    if (!curGift.isPackage && parseInt < curGift.coin * giveNum) {
                        activity.showBottomPayDialog(ids)
                    } else {
                        //获取选中的接收人
                        uids.clear()
                        users.forEach { if (it.isSelect) uids.add(it) }
                        // The same case with 3 selected receivers costs 150, so 100 falls short
                        // and the payment sheet opens instead.
                        if (!curGift.isPackage && parseInt < curGift.coin * giveNum * uids.size) {
                            activity.showBottomPayDialog(ids)
                        } else {
                            listener.donateGift(
                                curGift,
                                if (isSelectAll && users.nullSize() > 1) AllMicUserList<MicrUserInfo>().apply {
                                    addAll(uids)
                                } else uids,
                                giveNum
                            )
                            isDonate = true
                            dismiss()
                        }
                    }
                }
            }
        } else {
            if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
                val parseInt = UserManager.getInstance().userInfo.coin.toInt()
                val giveNum = findViewById<TextView>(R.id.tvNumber).text.toString().toInt()
                if (!curGift.isPackage && parseInt < curGift.coin * giveNum) {
                    activity.showBottomPayDialog(ids)
                } else {
                    // Non-room sends carry no receivers, so only the single-receiver cost is
                    // checked before an empty list is passed.
                    listener.donateGift(curGift, emptyList(), giveNum)
                    isDonate = true
                    dismiss()
                }
            }
        }
    }

    /**
     * Refreshes the all-select button, the whole-room label and the list visibility from the
     * select flags. An empty list counts as all selected, since 0 selected equals size 0.
     */
    fun setSelectStatus(users: List<MicrUserInfo>) {
        //过滤出已选中的
        val filter = users.filter { it.isSelect }
        //更新全选按钮样式
        if (filter.size == users.size || isSelectAllRoom) {
            isSelectAll = true
            findViewById<TextView>(R.id.gift_bar_all_select).run {
                background = ShapeAndSelectUtil.createShape(context, "#FE6284-4")
                setTextColor("#FFFFFF".toColor())
            }
        } else {
            isSelectAll = false
            findViewById<TextView>(R.id.gift_bar_all_select).run {
                background = ShapeAndSelectUtil.createShape(context, "1-#FE708B-1-4")
                setTextColor("#FE6284".toColor())
            }
        }
        findViewById<TextView>(R.id.gift_bar_all_select).run {
            text = R.string.Live_GiftSelectAll.toText()
        }
        findViewById<TextView>(R.id.tvRoomAllUser).setShow(
            isSelectAllRoom && users.any { it.userid != UserManager.getInstance().userId }
        )
        // Picks 4 or 0 by isSelectAllRoom; 4 is View.INVISIBLE, which keeps the list's space in
        // the layout, and 0 is View.VISIBLE.
        findViewById<RecyclerView>(R.id.rc_users).setVisibility(isSelectAllRoom yes 4 no 0)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Undoes what initDialog and onCreate set up, so the closed dialog no longer captures the
        // screen or reacts to coin events.
        root?.viewTreeObserver?.removeOnPreDrawListener(onPreDrawListener)
        // listener.close is called only when the dialog closes without a send.
        if (!isDonate) listener.close()
        subscription?.dispose()
    }

    companion object {
        /**
         * Shared by every PopupGiftAdapter. Labels are resolved with toText once, when the
         * companion is first used, so they keep the language of that moment.
         */
        private val giftNumbers = arrayListOf(
            1314 to R.string.Live_GiftCount1314.toText(),
            520 to R.string.Live_GiftCount520.toText(),
            188 to R.string.Live_GiftCount188.toText(),
            66 to R.string.Live_GiftCount66.toText(),
            30 to R.string.Live_GiftCount30.toText(),
            21 to R.string.Live_GiftCount21.toText(),
            10 to R.string.Live_GiftCount10.toText(),
            5 to R.string.Live_GiftCount5.toText(),
            1 to R.string.Live_GiftCount1.toText()
        )

        /**
         * Returns null and shows nothing while the activity is finishing; otherwise it opens the
         * audio-room variant with ids 32.
         */
        @JvmStatic
        fun roomShow(
            activity: BaseActivity,
            users: MutableList<MicrUserInfo>,
            listener: IActiveListener,
            isSingleMode: Boolean,
            scope: CoroutineScope = activity.mainScope
        ) = if (activity.isFinishing) null else GiftDialog(
            activity,
            scope,
            users,
            listener,
            32,
            isSingleMode,
            true
        ).apply { show() }

        @JvmStatic
        @JvmOverloads
        fun otherShow(
            activity: BaseActivity,
            listener: IActiveListener,
            ids: Int,
            scope: CoroutineScope = activity.mainScope
        )
                : GiftDialog? {
            return if (activity.isFinishing) null else GiftDialog(
                activity,
                scope,
                null,
                listener,
                ids,
                false,
                false
            ).apply { show() }
        }
    }

    private val selectedListener = object : IEmoticonSelectedListener {
        override fun onStickerSelected(newgift: Gift?) {
            // A null pick is ignored, and the previous curGift and banner stay.
            newgift?.let {
                findViewById<LinearLayout>(R.id.ll_gg).setShow(true)
                // A sponsor id above 0 wins over the gossip flag. The sponsor text drops "%1" and
                // puts the gift name at "%2": with a template "%1 sends %2" and gift "Rose" it
                // gives " sends Rose".
                if (newgift.sponsor_id > 0) {
                    val curgg = Gift.getSponsorById(newgift.sponsor_id)
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .setBackground(activity.resources.getDrawable(R.mipmap.img_bg_gm))
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<ImageView>(R.id.iv_gift_gg)
                        .loadUrl(newgift.video?.cover?.small_url)
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<ImageView>(R.id.ivAllGg).setShow(false)
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<TextView>(R.id.tvSponsorName)
                        .apply {
                            setShow(true)
                            text = curgg.user?.name
                        }
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<TextView>(R.id.tv_gift_gg).text =
                        curgg.txt.replace("%1", "").replace("%2", newgift.name)
                } else if (newgift.gossip) {//是否全站广播
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .setBackground(activity.resources.getDrawable(R.mipmap.img_bg_qfgg))
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<TextView>(R.id.tv_gift_gg).text =
                        activity.getString(R.string.Mall_EncourageToGiveGift).format(newgift.name)
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<ImageView>(R.id.iv_gift_gg)
                        .loadUrl(newgift.video?.cover?.small_url)
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<TextView>(R.id.tvSponsorName).setShow(false)
                    findViewById<LinearLayout>(R.id.ll_gg)
                        .findViewById<ImageView>(R.id.ivAllGg).setShow(true)
                } else {
                    // Gifts with neither a sponsor nor gossip hide the banner but still become
                    // curGift.
                    findViewById<LinearLayout>(R.id.ll_gg).setShow(false)
                }
                curGift = newgift
            }
        }
    }

}
