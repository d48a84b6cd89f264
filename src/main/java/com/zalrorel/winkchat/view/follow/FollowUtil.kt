/*
 * Sends follow, unfollow and block requests to the server and restyles follow buttons to match a
 * user's follow state. A follow starts in followNew. If the IM SDK's friend service lists the user
 * as blacklisted, it fetches the user's info so a confirmation dialog can name them, and
 * privateFollow sends the request only after that dialog. When privateFollow fails with a VIP
 * limit, it opens a VIP dialog and retries once that dialog reports success. getClick ties these
 * together for one button: it picks follow or unfollow from the user's current state, then writes
 * the returned state back and restyles the button through viewState1. A follow state of 1 or 2
 * counts as followed in every check here.
 */
package com.zalrorel.winkchat.view.follow

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.VIPDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state of its own. Where a dialog or loading indicator needs a host, the methods take
 * the current activity from AppManager instead of a passed context.
 */
object FollowUtil {

    fun follow(iNetObserver: INetObserver, user_id: String, successListener: ((Int)->Unit)? = null) {

        // Adapts an Int listener by passing on only follow_state. A null listener stays null
        // rather than being wrapped, so followNew still sees no listener.
        followNew(iNetObserver, user_id, if (successListener == null) null else { bean -> successListener(bean.follow_state) })

    }

    /**
     * Follows user_id. A user not on the friend service's blacklist goes straight to
     * privateFollow. A blacklisted user first gets a loading indicator and a user-info fetch, and
     * privateFollow then runs only from the blacklist dialog's callback.
     */
    fun followNew(iNetObserver: INetObserver, user_id: String, successListener: ((FollowBean) -> Unit)? = null) {

        if (NIMClient.getService(FriendService::class.java).isInBlackList(user_id)) {

            AppManager.getAppManager().currentActivity()?.showLoading()
            iPost.rxGetUserInfo(user_id, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<UserInfo>(iNetObserver) {
                        override fun onSuccess(result: UserInfo) {

                            val userInfo = result
                            // The tip format has two placeholders, and both receive userInfo.name.
                            YxUtil.getInstance().checkIsBlackOfDialog(AppManager.getAppManager().currentActivity(), user_id, toText(R.string.IM_BlockListTip), String.format(toText(R.string.IM_BlockListTip_Tip),  userInfo.name, userInfo.name)) {

                                privateFollow(iNetObserver, user_id, successListener)

                            }

                        }

                        // A failed info request still shows the same dialog, with the generic name
                        // string in both placeholders, so the follow can go ahead. super.onError
                        // runs first so NetResult's own handling still happens, and false is
                        // returned.
                        override fun onError(code: Int, t: Throwable): Boolean {

                            super.onError(code, t)

                            YxUtil.getInstance().checkIsBlackOfDialog(AppManager.getAppManager().currentActivity(), user_id, toText(R.string.IM_BlockListTip), String.format(toText(R.string.IM_BlockListTip_Tip), toText(R.string.Chat_Other), toText(R.string.Chat_Other))) {

                                privateFollow(iNetObserver, user_id, successListener)

                            }

                            return false

                        }

                        override fun onComplete() {
                            super.onComplete()
                        }

                    })
        } else privateFollow(iNetObserver, user_id, successListener)

    }

    /**
     * Sends the follow request with 0 as the second argument, where both unfollow methods pass 1.
     * On success it toasts and hands the FollowBean to the listener, if there is one.
     */
    fun privateFollow(iNetObserver: INetObserver, user_id: String, successListener: ((FollowBean) -> Unit)?) {

        val dsl = INetDSL<FollowBean>().apply {
            function = iPost.follow(user_id, 0)
            success { result ->

                showToast(R.string.IM_followSuccess)

                successListener?.invoke(result)

            }
            // The handler returns true only when the message is TIMES_LIMIT_VIP and a BaseActivity
            // was found to host the VIP dialog. Any other message, or no BaseActivity, returns
            // false, and that flag is what the DSL gets back from this handler.
            error { _, t ->
                var interceptError = false

                when(t.message) {
                    "TIMES_LIMIT_VIP" -> {
                        (iNetObserver as? BaseActivity ?: AppManager.getAppManager().currentActivity() as? BaseActivity)?.apply {

                            VIPDialog.show(this, 96) { success ->

                                if (success) {
                                    // After a successful VIP dialog the whole follow is retried by
                                    // recursion with the same arguments, so another limit error
                                    // would show the dialog again.
                                    privateFollow(iNetObserver, user_id, successListener)
                                }
                            }

                            interceptError = true
                        }
                    }
                }

                interceptError
            }
        }

        dsl.private_start(iNetObserver)
    }

    /**
     * Unfollows and passes the raw FollowBean to the listener, which defaults to a no-op. Unlike
     * privateFollow, it sets no error handler.
     */
    fun unFollowNew(iNetObserver: INetObserver, user_id: String, successListener: (FollowBean) -> Unit = {}) {

        val dsl = INetDSL<FollowBean>().apply {
            function = iPost.follow(user_id, 1)
            success { result ->

                showToast(R.string.Chat_UnfollowSuccess)

                successListener(result)
            }
        }

        dsl.private_start(iNetObserver)
    }

    fun unFollow(iNetObserver: INetObserver, user_id: String, successListener: (Int)->Unit = {}) {

        val dsl = INetDSL<FollowBean>().apply {
            function = iPost.follow(user_id, 1)
            success { result ->

                showToast(R.string.Chat_UnfollowSuccess)

                // A null result or a null state reports 0. isFollow treats 0 as not followed, so
                // getClick restyles the button as unfollowed.
                successListener(result?.follow_state?:0)
            }
        }

        dsl.private_start(iNetObserver)
    }

    /**
     * Told the follow state after a follow or unfollow.
     */
    interface FollowStateListener {
        /**
         * The value received is the new follow state, not a user id, as getClick shows.
         */
        fun followState(id: Int)
    }

    /**
     * A click on a follow button (a TextView): follows [user], or unfollows one already followed,
     * then keeps the state on the user, restyles the button and tells [listener].
     */
    fun getClick(iNetObserver: INetObserver, user: User, listener: FollowStateListener) = View.OnClickListener { v ->
        val update = { state: Int ->
            user.follow_state = state
            (v as? TextView)?.let { viewState1(it, state) }
            listener.followState(state)
        }
        // Example: a user with follow_state 2 counts as followed, so the click unfollows. The
        // state from the server (0 if missing on unfollow) then replaces user.follow_state,
        // restyles the button and goes to listener.
        if (isFollow(user.follow_state)) unFollow(iNetObserver, user.id, update) else follow(iNetObserver, user.id, update)
    }

    /**
     * Only the exact strings "1" and "2" match; any other text, including padded forms such as "
     * 1", counts as not followed.
     */
    fun isFollow(follow_state: String) = when(follow_state) {
        "1", "2" -> true
        else -> false
    }

    fun isFollow(follow_state: Int) = when(follow_state) {
        1, 2 -> true
        else -> false
    }

    /**
     * Blocks userId after reading the user's current follow state. A followed user gets a
     * confirmation dialog when isShowDialog is true; every other case sends the block request at
     * once. listener runs only from the block request's success callback, so cancelling the dialog
     * never calls it.
     */
    fun block(userId: String, isShowDialog: Boolean = true, listener: ()->Unit = {}) {

        AppManager.getAppManager().currentActivity()?.showLoading()

        launchMain {

            val userInfo = PostRequest.getPostRequest().rxGetUserInfo(userId, "").checkAndGet()

            // The loading indicator is dismissed before branching so it is not left showing under
            // the confirmation dialog or during the direct block.
            dismissLoading()
            when (isFollow(userInfo.follow_state)) {
                true -> if (isShowDialog) {
                    // Declared before creation because the click listener is built as an argument
                    // to createIosDialog. The listener reads the variable only when clicked, by
                    // which time it holds the dialog it should dismiss.
                    var dialog: Dialog? = null
                    dialog = DialogUtil.createIosDialog(
                            AppManager.getAppManager().currentActivity(),
                            toText(R.string.IM_SureToBlock),
                            format(toText(R.string.IM_SureToBlock_Tip), userInfo.name ?: toText(R.string.Chat_Other)),
                            toText(R.string.Common_Cancel),
                            null,
                            toText(R.string.Common_Sure),
                            View.OnClickListener {
                                dialog?.dismiss()
                                PostRequest.getPostRequest().block(userId).startRequest { listener() }
                            },
                            true,
                            true,
                            R.color.main_color,
                            R.color.main_color
                    )

                    dialog?.show()
                } else
                    PostRequest.getPostRequest().block(userId).startRequest { listener() }

                false -> PostRequest.getPostRequest().block(userId).startRequest { listener() }
            }

        }

    }



    /**
     * 列表关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState1(tv: TextView, follow_state: Int?) {

        // Leaves the view untouched once its hosting activity is finishing; each viewState method
        // starts with the same guard.
        if (tv.activity.isFinishing) return

        tv.setShow(true)
        // Only 1 and 2 get the followed style; null and any other value get the follow-prompt
        // style.
        if (follow_state == 1 || follow_state == 2) {
            tv.setTextColor(Color.parseColor("#999999"))
            tv.text = toText(R.string.IM_followed)
            tv.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30)
        } else {
            tv.setTextColor(Color.parseColor("#ff7086"))
            tv.text = toText(R.string.IM_Attention)
            tv.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_fff)
        }

    }

    /**
     * 列表关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState7(tv: TextView, follow_state: Int?) {

        if (tv.activity.isFinishing) return

        if (follow_state == 1 || follow_state == 2) {
            tv.text = toText(R.string.IM_followed)
            // Only text and the selected flag change here. The view is selected when not followed,
            // and deselected when followed.
            tv.isSelected = false
        } else {
            tv.text = toText(R.string.IM_Attention)
            tv.isSelected = true
        }

    }

    /**
     * 列表关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState2(vg: View, iv: ImageView, tv: TextView, follow_state: Int?) {

        if (tv.activity.isFinishing) return

        // For this one distribution channel the method returns early, so the views keep their
        // current visibility and look.
        if ("xiaomi" == UpdateUtil.getChannel()) return

        vg.setShow(true)
        iv.setShow(true)
        tv.setShow(true)
        if (follow_state == 1 || follow_state == 2) {
            tv.setTextColor(Color.parseColor("#999999"))
            tv.text = toText(R.string.IM_followed)
            vg.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30)
            iv.setImageResource(R.mipmap.icon_dg)
        } else {
            tv.setTextColor(Color.parseColor("#ffffff"))
            tv.text = toText(R.string.IM_Attention)
            iv.setImageResource(R.mipmap.icon_addgz)
            vg.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_1185ff_50)
        }

    }

    /**
     * 列表关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState3(iv: ImageView, isFriend: Boolean) {

        if (iv.activity.isFinishing) return

        iv.setShow(true)
        // Stores the friend flag on the view, keyed by the view's own id, so later code can read
        // it back with getTag(iv.id).
        iv.setTag(iv.id, isFriend)
        iv.setImageResource(isFriend.yes(R.mipmap.icon_ygz).no(R.mipmap.icon_friend_faxian_white2))

    }

    /**
     * 列表关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState4(iv: ImageView, isFriend: Boolean) {

        if (iv.activity.isFinishing) return

        iv.setShow(true)
        iv.setTag(iv.id, isFriend)
        // Matches viewState3 except for the image shown when isFriend is false.
        iv.setImageResource(isFriend.yes(R.mipmap.icon_ygz).no(R.mipmap.icon_friend_faxian_white))

    }

    /**
     * 双类型关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState5(vg: View, iv: ImageView, tv: TextView, follow_state: Int?) {

        if (tv.activity.isFinishing) return

        // Applies the same styling as viewState2 but with no channel check, so it runs on every
        // channel.
        vg.setShow(true)
        iv.setShow(true)
        tv.setShow(true)
        if (follow_state == 1 || follow_state == 2) {
            tv.setTextColor(Color.parseColor("#999999"))
            tv.text = toText(R.string.IM_followed)
            vg.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30)
            iv.setImageResource(R.mipmap.icon_dg)
        } else {
            tv.setTextColor(Color.parseColor("#ffffff"))
            tv.text = toText(R.string.IM_Attention)
            iv.setImageResource(R.mipmap.icon_addgz)
            vg.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_1185ff_50)
        }

    }

    /**
     * 单类型关注按钮 美化样式
     */
    @SuppressLint("SetTextI18n")
    fun viewState6(vg: View, follow_state: Int?) {

        if (vg.activity.isFinishing) return

        // Styles only a ViewGroup whose first child is a TextView. Any other layout is left
        // unchanged and is not made visible.
        if (vg is ViewGroup) {
            (vg.getChildAt(0) as? TextView)?.apply {

                vg.setShow(true)
                setShow(true)
                if (follow_state == 1 || follow_state == 2) {
                    setTextColor(Color.parseColor("#999999"))
                    text = toText(R.string.IM_followed)
                    vg.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30)
                } else {
                    setTextColor(Color.parseColor("#ffffff"))
                    text = toText(R.string.IM_Attention)
                    vg.background = SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_1185ff_50)
                }

            }
        }

    }

}
