/*
 * Handles the follow button on the photo screen. It needs a logged-in user and a nonzero user_id,
 * then follows or unfollows depending on the ivAdd label. Both paths update the button through
 * FollowUtil.viewState1 and post a FeedStateBusBean on RxBus2 carrying the new follow state.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.toast.IToast
import io.reactivex.Observable

/**
 *
 * Dynamic follow click listener
 */
class FollowClickListener(view: View, time: Int, interval: Int, val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        //judge login
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.UNLOGIN) {
            IToast.show(activity, activity.getString(R.string.Login_NeedLogin))
            return
        } else {
            // A state that is not UNLOGIN must still come back as LOGINED from
            // judgeLoginAndShowDialog. Any other state stops here without the toast.
            if ((UserManager.getInstance().judgeLoginAndShowDialog(activity).first) != UserManager.LoginState.LOGINED) {
                return
            }
        }

        // A null user_id counts as 0, and 0 leaves nothing to follow, so the click is ignored.
        if((activity.bean.user_id ?: 0) == 0){
            return
        }

        // The button's current text picks the action. The IM_Attention label means the user is not
        // yet followed, so this branch follows; any other text unfollows.
        if (activity.findViewById<TextView>(R.id.ivAdd).text == R.string.IM_Attention.toText()) {
            FollowUtil.follow(activity, activity.bean.user_id, {
                FollowUtil.viewState1(activity.findViewById<TextView>(R.id.ivAdd), it)
                RxBus2.getInstance().post(FeedStateBusBean(activity.bean.user_id, it))
            })
        } else {
            val observable: Observable<NetBean<FollowBean>> = iPost.follow(activity.bean.user_id, 1)
            val dsl = INetDSL<FollowBean>()
            dsl.function = observable
            // On success, a null FollowBean is treated as follow_state 0 for both the button and
            // the bus event.
            dsl.success {
                showToast(R.string.Chat_UnfollowSuccess)
                FollowUtil.viewState1(activity.findViewById<TextView>(R.id.ivAdd), it?.follow_state ?: 0)
                RxBus2.getInstance().post(FeedStateBusBean(activity.bean.user_id, it?.follow_state ?: 0))
            }
            // The request is only set up above; private_start is given the configured dsl and the
            // activity to run it.
            private_start(dsl, activity)
        }

    }
}
