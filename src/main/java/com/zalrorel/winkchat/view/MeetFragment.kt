/*
 * Shows a stack of swipeable user cards. On setup it plays a radar sweep, fetches users from the
 * server and feeds them to a MeetAdapter laid out by SwipeCardLayoutManager. A touch listener
 * drags, tilts and scales the card at the layout manager's bottom position. On release, touchUp
 * either flings the card away and calls onMoveOut, which posts a like or pass and removes the user
 * once the server accepts it, or it animates the card back. meetList is shared state: fetched
 * users are inserted at index 0, and the last element is treated as the current card (curUser).
 * onClicked routes taps on card buttons to profile, follow, gift, report, chat, room and
 * photo-unlock flows, most of them behind a login check.
 */
package com.zalrorel.winkchat.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.CloseRoomEvent
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.DonatedCallback
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.LeidaBean
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.UserList
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.showBottomPayDialog
import com.zalrorel.winkchat.utils.showReportDialog
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.addNotRepeatAt
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.baseActivity
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow
import com.zalrorel.winkchat.view.alert.MeetResetAlert
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import com.zalrorel.winkchat.view.swipecard.MeetAdapter
import com.zalrorel.winkchat.view.swipecard.MeetAdapter.UniversalViewHolder
import com.zalrorel.winkchat.view.swipecard.SwipeCardCallBack
import com.zalrorel.winkchat.view.swipecard.SwipeCardLayoutManager
import com.zalrorel.winkchat.view.toast.IToast
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.user.VIPDialog
import com.zalrorel.winkchat.view.adapter.MatchReportAdapter
import com.zalrorel.winkchat.model.beans.IntCall
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.retrofit.ResponseType

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.frag_tab.fl

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives card button taps through onClicked and swipe results through onMoveOut; the
 * View.OnClickListener method onClick is left empty.
 */
class MeetFragment : NewBaseFragment(), View.OnClickListener,
    OnBindingItemClickListener, SwipeCardCallBack.SwipeChangeListener {
    /**
     * The adapter is built on this exact list instance in setData, so later code must mutate it
     * rather than reassign it. The element at the end is the card on top.
     */
    var meetList = ArrayList<User>()
    /**
     * Target of gift donations. It is set to the last list element after the first load and after
     * each accepted swipe, not from the tapped card.
     */
    private var curUser: User? = null
    private var mAdatper: MeetAdapter? = null
    private var mView: View? = null
    private var tv_content: RecyclerView? = null
    /**
     * Captured on ACTION_DOWN and reused by the move and up handlers. The unlock callbacks also
     * use it to refresh the shown photo, so it refers to the card that was touched most recently.
     */
    private var viewHolder: UniversalViewHolder? = null
    /**
     * Raw screen coordinates of the last accepted ACTION_DOWN; every drag offset is measured from
     * these.
     */
    private var firstX = 0f
    private var firstY = 0f
    /**
     * Maps the timestamp part of each donation's txid to the gift id; entries are only ever added.
     */
    private val donateGifts
            : MutableMap<String, Int> = HashMap()
    /**
     * The VIP dialog opened from onMoveOut, kept so that a second one is not stacked while it is
     * showing.
     */
    private var show: Dialog? = null
    /**
     * Time in milliseconds when a profile was last opened, used for a 1500 ms debounce in
     * onClicked.
     */
    var clickTime: Long = 0
    /**
     * Lets onPage start the radar and fetch only on its first call after initView resets this to
     * true.
     */
    private var isFistinitLeida = true
    /**
     * Counts consecutive failed fetches; a success resets it to 0.
     */
    private var reload = 0
    private var alertReportDialog: AlertDialog? = null
    private var closeRoomDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_tab
    }

    /**
     * setData runs before onPage2 because the fetch callback dereferences mAdatper and tv_content,
     * which setData creates.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        isDestroy = false
        isFistinitLeida = true
        // Takes the fragment's own view, not the rootView argument, and every later lookup goes
        // through it.
        mView = view
        tv_content = mView!!.findViewById(R.id.meet_rvContent)
        meetList = ArrayList()
        setData()
        onPage2()
        // Each CloseRoomEvent finishes the host activity unless the fragment is destroyed. The
        // Disposable captured in onSubscribe is disposed in onDestroyView.
        RxBus2.getInstance().toObservable(CloseRoomEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<CloseRoomEvent> {
                override fun onNext(closeRoomEvent: CloseRoomEvent) {
                    if (isDestroy) return
                    activity?.finish()
                }

                override fun onError(e: Throwable) {
                    LogUtil.e("lllttt", e.toString())
                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {
                    closeRoomDisposable = d
                }
            })
    }

    /**
     * initView already calls onPage2 and resets the flag, so the first onPage call after it
     * replays the radar and fetch once more, and later calls do nothing.
     */
    fun onPage() {
        if (isFistinitLeida) {
            isFistinitLeida = false
            initLeida()
            getMeetUsers()
        }

    }

    /**
     * Runs the radar and the fetch with no guard, so every call starts a new animation and a new
     * request.
     */
    fun onPage2() {
        initLeida()
        getMeetUsers()
    }

    //雷达
    private fun initLeida() {
        // Nothing can be looked up before initView has stored the view.
        if (mView == null) return
        // Hides the card area while the radar plays; onAnimationEnd or a successful fetch shows it
        // again.
        fl.visibility = View.INVISIBLE
        val llLd = mView!!.findViewById<View>(R.id.llLd)
        llLd.visibility = View.VISIBLE
        llLd.scaleX = 1.3f
        llLd.scaleY = 1.3f
        // The radar starts scaled up by 1.3 and shifted down by dp50.
        llLd.translationY = resources.getDimension(R.dimen.dp50)
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            mView!!.findViewById<ImageView>(R.id.ivHead)
                .loadUrl(UserManager.getInstance().userInfo.photo.big_url, R.mipmap.icon_morentouxaing, false)
        }
        val ivLine = mView!!.findViewById<View>(R.id.ivLine)
        val startAngle = 90f
        val fl = findViewById<FrameLayout>(R.id.fl)
        val leidas = getLeidas()
        // Sweeps the angle from 90 to 450 degrees over 5 seconds. A null interpolator makes the
        // sweep linear, so each angle is reached at a steady rate.
        val animator = ValueAnimator.ofFloat(startAngle, startAngle + 360f)
        animator.duration = 5000L
        animator.interpolator = null
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val angel = valueAnimator.animatedValue as Float
            // Offsets the angle so the sweep line turns from 0 to 360 degrees.
            ivLine.rotation = angel - 90f
            // Only the head of the list is checked, so the list must be sorted by angle and at
            // most one dot appears per frame. For example, at 130 degrees iv1 (126) appears and
            // iv2 waits until 211.
            if (leidas.size == 0) return@addUpdateListener
            val first = leidas[0]
            if (first.angle <= angel) {
                setAlpha(first.view)
                leidas.remove(first)
            }
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                llLd.visibility = View.VISIBLE
            }

            // When the sweep ends, the radar is hidden and the card area is shown whether or not
            // the fetch has returned. Dots that were not yet revealed are dropped.
            override fun onAnimationEnd(animator: Animator) {
                llLd.visibility = View.GONE
                fl.visibility = View.VISIBLE
                leidas.clear()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        animator.start()
    }

    /**
     * Pairs each radar dot with the sweep angle in degrees at which it appears. The angles must
     * stay ascending for the update listener, and all of them fall inside the 90 to 450 sweep.
     */
    private fun getLeidas(): ArrayList<LeidaBean> {
        val mList = ArrayList<LeidaBean>()
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv1), 126))
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv2), 211))
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv3), 227))
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv4), 270))
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv5), 334))
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv6), 378))
        mList.add(LeidaBean(mView!!.findViewById(R.id.iv7), 419))
        return mList
    }

    /**
     * Fades a dot in over 1500 ms only the first time it is shown. Dots stay visible after a
     * sweep, so a replayed radar does not fade them again.
     */
    private fun setAlpha(view: View) {
        if (view.visibility == View.VISIBLE) return
        view.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(1500).start()
    }

    override fun onResume() {
        // Assumes setData created the adapter, which it only does when an activity was attached.
        mAdatper!!.onResume(activity)
        super.onResume()
    }

    /**
     * Calls PostRequest.getMeetUsers with 10 and merges the returned users into meetList.
     */
    fun getMeetUsers() {
        if (mView == null) return
        PostRequest.getMeetUsers(10, object : Callback<UserList?> {
            override fun onResponse(call: Call<UserList?>, response: Response<UserList?>) {
                // The response can arrive after the fragment or its view is gone, so it is dropped
                // in that case.
                if (isDestroy || mView == null){
                    return
                }
                // A successful response hides both the retry layout and the radar, and shows the
                // cards, even if the radar is still sweeping.
                if (mView!!.findViewById<View>(R.id.ll) != null) {
                    val ll = mView!!.findViewById<View>(R.id.ll)
                    ll.visibility = View.GONE
                    val llLd = mView!!.findViewById<View>(R.id.llLd)
                    llLd.visibility = View.GONE
                    val fl = mView!!.findViewById<View>(R.id.fl)
                    fl.visibility = View.VISIBLE
                    reload = 0
                    // Read before the merge, so curUser is seeded only when the deck was empty and
                    // an existing top card is not replaced.
                    val fromFirst = meetList.isEmpty()
                    val spr = response.body()
                    if (spr != null && spr.result != null) {
                        var i = 0
                        val size = spr.result.size
                        while (i < size) {
                            val user = spr.result[i]
                            // Each user starts on its first photo, and media without a photo are
                            // removed. Users left with no photo media are never added.
                            user.photoPosition = 0
                            val medias: List<Media>? = user.medias?.filter { it.photo!=null }
                            if (medias.nullSize() > 0) {
                                user.medias = medias
                                // Inserts at index 0, under the existing cards, so the user
                                // currently on top stays at the end of the list.
                                meetList.addNotRepeatAt(user, 0)
                            }
                            i++
                        }
                        mAdatper!!.notifyDataSetChanged()
                        tv_content!!.show = true
                    }
                    if (fromFirst && meetList.size > 0) {
                        curUser = meetList[meetList.size - 1]
                    }
                }
            }

            // The retry layout appears on every second consecutive failure. For example, fail,
            // fail shows it and resets the counter, then a third failure alone does not.
            override fun onFailure(call: Call<UserList?>, t: Throwable) {
                reload++
                if (reload >= 2) {
                    reload = 0
                    if (mView != null) {
                        if (mView!!.findViewById<View?>(R.id.ll) != null) {
                            val ll = mView!!.findViewById<View>(R.id.ll)
                            ll.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * Wires the refresh button with a 500 ms repeat guard, then sets up the swipe layout manager,
     * the adapter and the touch handling. The adapter and touch listener are created only while an
     * activity is attached.
     */
    private fun setData() {
        val tvRefresh = mView!!.findViewById<View>(R.id.tvRefresh)
        tvRefresh.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                getMeetUsers()
            }
        })
        val swmanamger = SwipeCardLayoutManager(mView!!.context)
        tv_content!!.layoutManager = swmanamger
        if (activity != null) {
            mAdatper = MeetAdapter(activity!!, meetList, mView!!.context, this)
            tv_content!!.adapter = mAdatper
            // dp8, a tenth of dp80, is the largest movement still treated as a tap. Half of dp335
            // splits a tap into the left or right side.
            val dp80 = resources.getDimension(R.dimen.dp80)
            val dp8 = dp80/10
            val dp335 = resources.getDimension(R.dimen.dp335)
            tv_content!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                    val ex: Float = motionEvent.rawX
                    val ey: Float = motionEvent.rawY
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Picks the card at the layout manager's bottom position. It refuses
                            // the gesture when there is no such card or the card is disabled,
                            // which happens while it is being flung out.
                            viewHolder = tv_content?.findViewHolderForAdapterPosition(swmanamger.bottomPosition) as? UniversalViewHolder
                            val holder = viewHolder ?: return false
                            if (!holder.itemView.isEnabled) return false
                            firstX = ex
                            firstY = ey
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val holder = viewHolder ?: return false
                            //随手指移动
                            val moveX = ex - firstX
                            val moveY = ey - firstY
                            holder.itemView.translationX = moveX
                            holder.itemView.translationY = moveY

                            //旋转 最大旋转角度为 22.5 度
                            val rotation = Math.min(moveX / 720f, 1F)
                            holder.itemView.rotation = 22.5f * rotation

                            //变化比例 最大变化缩放为0.25
                            val scale = 1 - Math.abs(rotation) / 4
                            holder.itemView.scaleX = scale
                            holder.itemView.scaleY = scale

                            //设置icon的显示比例
                            var alpha = Math.abs(moveX) / 200
                            if (alpha > 1) alpha = 1f
                            if (moveX > 0) holder.showIcon(2, alpha)
                            else if (moveX < 0) holder.showIcon(1, alpha)
                            else holder.showIcon(0, alpha)
                        }
                        MotionEvent.ACTION_CANCEL,
                        MotionEvent.ACTION_UP
                        -> {
                            // a short tap switches the shown photo to the left or right
                            if (Math.abs(ex - firstX) < dp8 && Math.abs(ey - firstY) < dp8){
                                // Relies on viewHolder having been set by this gesture's
                                // ACTION_DOWN.
                                mAdatper!!.leftOrRight(ex < dp335/2, viewHolder!!)
                            }
                            // Always runs after the tap check. A tap is far below the dp80
                            // threshold, so its card also snaps back.
                            touchUp(viewHolder, dp80, ex, ey)
                        }
                        else -> {}
                    }
                    return true
                }
            })
        }
    }

    /**
     * Decides between fling and snap-back using a threshold of dp80 on either axis. The returned
     * value is not used by the touch listener.
     */
    private fun touchUp(viewHolder: RecyclerView.ViewHolder?, dp80: Float, ex: Float, ey: Float) : Boolean{
        if (viewHolder == null) return true
        val moveX = ex - firstX
        val moveY = ey - firstY
        //如果移动距离大于 阈值
        if (Math.abs(moveX) >= dp80 || Math.abs(moveY) >= dp80) {
            // Disabled so that a new ACTION_DOWN on this card is refused until the fling animation
            // has finished.
            viewHolder.itemView.isEnabled = false
            // The card keeps moving in the direction it was dragged, to 2.5 times its offset. A
            // 100 px drag ends at 250 px.
            val animator = ObjectAnimator.ofFloat(
                viewHolder.itemView, "translationX", moveX, 2.5f * moveX
            )
            animator.duration = 150
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewHolder.itemView.isEnabled = true
                    super.onAnimationEnd(animation)
                    // The card's activeNum becomes onMoveOut's num; only 1 and 2 lead to a server
                    // call.
                    val likeStatus = (viewHolder as UniversalViewHolder).activeNum
                    try {
                        // onMoveOut always receives the last user in the list, the top card, and
                        // nothing happens when the list is empty. Exceptions thrown inside it are
                        // caught here, so the view reset below still runs.
                        meetList.getOrNull(meetList.size - 1)?.let {
                            onMoveOut(it, viewHolder, likeStatus)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    //复原 水平移除的状态 ，显示下一个
                    viewHolder.itemView.visibility = View.GONE
                    viewHolder.itemView.rotation = 0f
                    viewHolder.showIcon(-1)
                    viewHolder.itemView.scaleX = 1f
                    viewHolder.itemView.scaleY = 1f
                    viewHolder.itemView.translationY = 0f
                    viewHolder.itemView.translationX = 0f
                }
            })
            val animator2 = ObjectAnimator.ofFloat(
                viewHolder.itemView, "translationY", moveY, 2.5f * moveY
            )
            animator2.duration = 146
            //启动动画

            animator2.start()
            animator.start()
        } else {
            // Below the threshold, rotation, scale and translation each animate back to rest over
            // 50 ms, and the icons are hidden at once.
            val itemView = (viewHolder as UniversalViewHolder).itemView
            //没有达到消失临界值，复原,属性动画
            ObjectAnimator.ofFloat(
                itemView,
                "rotation",
                itemView.rotation,
                0F
            ).setDuration(50).start()
            viewHolder.showIcon(-1)
            ObjectAnimator.ofFloat(
                itemView,
                "scaleX",
                itemView.scaleX,
                1F
            ).setDuration(50).start()
            ObjectAnimator.ofFloat(
                itemView,
                "scaleY",
                itemView.scaleY,
                1F
            ).setDuration(50).start()
            ObjectAnimator.ofFloat(
                itemView,
                "translationX",
                itemView.translationX,
                0F
            ).setDuration(50).start()
            ObjectAnimator.ofFloat(
                itemView,
                "translationY",
                itemView.translationY,
                0F
            ).setDuration(50).start()
        }
        return false
    }

    /**
     * Logged-out users get the login dialog, and the adapter refreshes to bring the hidden card
     * back. A num other than 1 or 2 only refreshes. Otherwise meetLike is posted, and the user
     * stays in meetList until the server accepts it.
     */
    override fun onMoveOut(user: User, view: UniversalViewHolder, num: Int) {
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
            mAdatper!!.notifyDataSetChanged()
            return
        }
        if (num != 1 && num != 2) mAdatper!!.notifyDataSetChanged()
        else {
            context?.actionEvent("scroll_card",
                "点击对象所在页面" minus "猜你喜欢"
            )
            // Removal matches by id rather than by position, because fetches may insert users at
            // index 0 while the request is in flight. The search starts from the end, where the
            // swiped user was.
            val id = user.id
            PostRequest.meetLike(user.id, num, object : Callback<BaseBean<Boolean>> {
                override fun onResponse(
                    call: Call<BaseBean<Boolean>>, response: Response<BaseBean<Boolean>>
                ) {
                    val body = response.body()
                    if (body != null && body.isOk) {
                        for (index in meetList.size - 1 downTo 0) {
                            if (meetList.getOrNull(index)?.id == id) {
                                meetList.removeAt(index)
                                break
                            }
                        }
                        if (meetList.size > 0) {
                            curUser = meetList[meetList.size - 1]
                        }

                        // Fetches more users once 5 or fewer cards remain.
                        if (meetList.size <= 5) {
                            getMeetUsers()
                        }
                        mAdatper!!.notifyDataSetChanged()
                    }else {
                        if (UserManager.getInstance()
                                .loginState == UserManager.LoginState.LOGINED && UserManager.getInstance().userInfo.vip
                        ) {
                            if (Config.getConfig() != null){
                                // The coin balance is held as a string and converted here. At or
                                // above meet_price the reset alert is shown and the method returns
                                // without refreshing the adapter.
                                if (UserManager.getInstance().userInfo.coin.toInt() >= Config.getConfig().result.meet_price) {
                                    MeetResetAlert.show(this@MeetFragment, object : MeetResetAlert.ClickCallBack{
                                        override fun onClick() {
                                        }
                                    })
                                    return
                                }
                            }
                            showPayAlert()
                            mAdatper!!.notifyDataSetChanged()
                            return
                        }
                        try {
                            // Keeps a second VIP dialog from opening while one is showing. The
                            // dialog is only shown when the activity is a BaseActivity.
                            if (show != null && show!!.isShowing) return
                            show = VIPDialog.show(activity as? BaseActivity ?: return, 14)
                            show!!.setOnDismissListener(DialogInterface.OnDismissListener {
                            })
                            return
                        }catch (e:Exception){
                            LogUtil.e("lllttt", "MeetFragment.onResponse 466 : $e")
                        }

                    }
                }

                // Refreshing the adapter rebinds the hidden card so it comes back after a failed
                // request.
                override fun onFailure(call: Call<BaseBean<Boolean>>, t: Throwable) {
                    LogUtil.e("lllttt", "MeetFragment.meetLike onFailure : $t")
                    if (isDestroy) return
                    mAdatper?.notifyDataSetChanged()
                }
            })
        }
    }

    private fun showPayAlert(){
        context?.baseActivity?.showBottomPayDialog(15)

    }

    /**
     * Ignores taps whose payload is not a User. The profile targets share one 1500 ms debounce and
     * open UserInfoActivity with a slide transition.
     */
    override fun onClicked(view: View, o: Any) {
        val user = o as? User?: return
        when (view.id) {
            R.id.info, R.id.iv1,R.id.iv2,R.id.iv3,R.id.tvName,R.id.ivVip,R.id.llName,R.id.tvAge,R.id.llCC,R.id.vClick-> {
                val now = System.currentTimeMillis()
                if (now > clickTime + 1500) {
                    mView!!.context.startActivity(
                        UserInfoActivity.Builder().setAccount(user.id)
                            .build(mView!!.context)
                    )
                    (mView!!.context as Activity).overridePendingTransition(
                        R.anim.activity_of_left, R.anim.activity_0__100
                    )
                    clickTime = now
                }
            }
            R.id.ivAdd ->{
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
                    return
                }
                // Assumes the host activity implements INetObserver.
                FollowUtil.follow((activity as INetObserver?)!!, user.id){}
            }
            R.id.ivGift -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
                    return
                }
                // The chosen gift comes back through emoticonListener to startDonateGift, which
                // sends it to curUser, not to the user on the tapped card.
                GiftDialog.otherShow(view.baseActivity, emoticonListener, 20, mainScope)
            }
            R.id.ivReport ->{
                // A logged-out user sees a toast before the general login check runs.
                if (UserManager.getInstance().loginState == UserManager.LoginState.UNLOGIN){
                    IToast.show(context,getString(R.string.Login_NeedLogin))
                    return
                }
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
                    return
                }
                alertReportDialog = DialogUtil.showBottomDialog((context?:return).activity ?: return,
                    R.layout.jubao_layout, object : InitView {
                        override fun initView(view: View?) {
                            val recyclerView: RecyclerView = view!!.findViewById(R.id.rv_report)
                            recyclerView.setLayoutManager(LinearLayoutManager(context))
                            // The position of each reason in this list is sent to the server by
                            // onItemclick, so the order of these entries matters.
                            val report_list = ArrayList<Int>()
                            report_list.add(R.string.Report_Porn)
                            report_list.add(R.string.Report_Violence)
                            report_list.add(R.string.Report_Spoofing)
                            report_list.add(R.string.Report_Harassment)
                            report_list.add(R.string.Report_IdentityIrregularities)
                            report_list.add(R.string.Report_Contraband)
                            report_list.add(R.string.Report_Other)
                            val adapterListener: MatchReportAdapter.ReportItemclickListener = object : MatchReportAdapter.ReportItemclickListener {
                                // The dialog is dismissed and its reference cleared before the
                                // report is sent.
                                override fun onItemclick(position: Int) {
                                    if (alertReportDialog!=null){
                                        alertReportDialog!!.dismiss()
                                    }
                                    alertReportDialog = null
                                    PostRequest.report(user.id, position, "meet", 0L, object : PostRequest.onCallbackListener {
                                        // The result is dropped if the fragment is detached. If a
                                        // callback object is present, it is cast to IntCall and
                                        // its result is forwarded to reportPhotoToService.
                                        override fun onResponse(type: ResponseType.type?, s: String?, callback: RCallback?) {
                                            if (activity == null || !isAdded) return
                                            IToast.show(context, getString(R.string.Dynamic_ReportSucces))
                                            activity!!.showReportDialog()
                                            if ((activity != null) && (callback != null)) {
                                                (activity as BaseActivity?)!!.reportPhotoToService("" + (callback as IntCall).result.toString())
                                            }
                                        }
                                    })
                                }
                            }
                            val adapter = MatchReportAdapter(report_list, context, adapterListener)
                            recyclerView.setAdapter(adapter)
                        }
                    })
            }
            R.id.ivMsg ->{
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
                    return
                }
                // The chat screen receives the user's id and name as sessionId and sessionName.
                val intent = Intent(mView!!.context, P2PChatActivity::class.java)
                intent.putExtra("sessionId", user.id)
                intent.putExtra("sessionName", user.name)
                mView!!.context.startActivity(intent)
                (context?:return).actionEvent("click_chat",
                    "点击对象所在页面" minus "猜你喜欢"
                )
            }
            R.id.room_item ->{
                if(activity!=null)
                    RoomUtils.enterRoom(activity as BaseActivity, user.roomid)
            }
            R.id.tvCoinUnlock -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
                    return
                }
                // Unlocks the photo the card is currently showing, chosen by photoPosition.
                val media = user.medias[user.photoPosition]
                // Declared before the call so the click listener inside can dismiss the dialog
                // that the call returns.
                var ref: Dialog? = null
                ref = DialogUtil.showBottomDialog(view.context.activity, R.layout.coins_unlock_ablum_dialog_layout, object : InitView {
                    override fun initView(view: View) {
                        view.setOnClickListener(object : OnPreventRepeatedClickListener() {
                            override fun onPreventClick(v: View?) {
                                if (v == null) uploadNullPointerException()
                                ref?.dismiss()
                                // A null coin balance counts as 0. A balance below media.coin1
                                // opens the pay dialog instead of the unlock request.
                                if ((if (UserManager.getInstance().getUserInfo().coin == null) 0 else UserManager.getInstance().getUserInfo().coin.toInt())
                                    < Config.getConfig().result.media.coin1) {
                                    (AppManager.getAppManager().currentActivity() as BaseActivity).showBottomPayDialog(26)
                                } else {
                                    val observable: Observable<NetBean<Boolean>> = iPost.unlock(media.id, true, 3)
                                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<Boolean>(this@MeetFragment) {
                                            // Only a true result changes state. A VIP with chances
                                            // left uses one, and the media is marked unlocked.
                                            // Listeners are notified through the "refresh-" plus
                                            // media id bus event, and the last touched card
                                            // redraws its photo.
                                            override fun onSuccess(t: Boolean) {
                                                if (t) {
                                                    val sp: UserInfo? = UserManager.getInstance().getUserInfo()
                                                    if (sp != null && sp.vip && sp.chance1 > 0) {
                                                        sp.chance1 -= 1
                                                    }
                                                    media.locked = false
                                                    RxBus2.getInstance().post("refresh-" + media.id)
                                                    viewHolder?.let { mAdatper?.refreshCurrShowPhoto(it) }
                                                    this@MeetFragment.context!!.actionEvent(
                                                        "btn_unlock_phto",
                                                        "解锁方式" minus "VIP权限解锁"
                                                    )
                                                }
                                            }
                                        })
                                }
                            }
                        })
                    }
                })
            }
            R.id.tvVipUnlock -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first != UserManager.LoginState.LOGINED){
                    return
                }
                val media = user.medias[user.photoPosition]
                // VIP users unlock directly with the second argument false. Everyone else gets the
                // VIP dialog.
                if (UserManager.getInstance().getUserInfo().vip) {
                    val observable: Observable<NetBean<Boolean>> = iPost.unlock(media.id, false, 3)
                    observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this) {
                            override fun onSuccess(t: Boolean) {
                                if (t) {
                                    val sp: UserInfo? = UserManager.getInstance().getUserInfo()
                                    if (sp != null && sp.vip && sp.chance1 > 0) {
                                        sp.chance1 -= 1
                                    }
                                    media.locked = false
                                    RxBus2.getInstance().post("refresh-" + media.id)
                                    this@MeetFragment.context!!.actionEvent(
                                        "btn_unlock_phto",
                                        "解锁方式" minus "VIP权限解锁"
                                    )
                                    viewHolder?.let { mAdatper?.refreshCurrShowPhoto(it) }
                                }
                            }
                        })
                } else {
                    VIPDialog.show(AppManager.getAppManager().currentActivity() as BaseActivity, 26)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops the CloseRoomEvent subscription, so it can no longer finish the activity after the
        // view is gone.
        closeRoomDisposable?.dispose()
        super.onDestroyView()
    }

    private val emoticonListener: IActiveListener = object : IActiveListener {
        // The recipients list is ignored; the gift always goes to curUser with the chosen count.
        override fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int) {
            startDonateGift(gift, number)
        }

        override fun close() {
            Log.d("IGiftBarActiveListener", "close-")
        }
    }

    /**
     * Does nothing when no current card has been set. The txid joins the user id and the current
     * time in milliseconds.
     */
    fun startDonateGift(gift: Gift,number: Int) {
        context?.actionEvent("click_give_gift",
            "点击对象所在页面" minus "猜你喜欢"
        )
        if (curUser == null) return
        val time = Date().time.toString() + ""
        val txid: String = UserManager.getInstance().userId + time
        donateGifts[time] = gift.id
        // Fudai gifts use a coroutine request with a count of 1 and update the coin balance from
        // its result. The animation id packs both gift ids. For example, gift.id 3 and result
        // gift_id 5 give (3 shl 16) + 5 = 196613.
        if (gift is StaticConfig.Fudai) main {
            val result = iPost.donateFudai(curUser!!.id, gift.id, 1, txid, "meet", 0).checkAndGet()
            UserManager.getInstance().userInfo.coin = result.coin.toString()
            DialogGiftCenterShow.showSVGA(mView!!.activity, (gift.id shl 16) + result.gift_id)
        } else PostRequest.getPostRequest()
            .giftDonate(
                curUser!!.id,
                gift.id,
                number,
                false,
                1,
                txid,
                "meet",
                0, gift.isPackage
            ).enqueue(object : Callback<DonatedCallback?> {
                override fun onResponse(
                    call: Call<DonatedCallback?>,
                    response: Response<DonatedCallback?>
                ) {
                    if (isDestroy) return
                    val body = response.body()
                    // When the response description is "SLOT_LOW", the user sees a toast and
                    // nothing else happens.
                    if ("SLOT_LOW" == body?.description) {
                        showToast(R.string.Mall_GiftsInBagIsLow)
                        return
                    }
                    if (body != null && body.getResult() != null) {
                        UserManager.getInstance().userInfo.coin = body.getResult().getCoin().toString() + ""
                    }
                    // The animation plays for any non-destroyed response, even when the body was
                    // null and no balance was updated.
                    DialogGiftCenterShow.showSVGA(mView!!.context as Activity, gift.id)
                }

                // Failed donations are ignored silently.
                override fun onFailure(call: Call<DonatedCallback?>, throwable: Throwable) {}
            })
    }

    /**
     * Card clicks arrive through onClicked instead, so nothing is handled here.
     */
    override fun onClick(v: View) {

    }
}
