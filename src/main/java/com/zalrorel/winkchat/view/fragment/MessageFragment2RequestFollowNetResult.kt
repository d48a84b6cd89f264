/*
 * Turns a user-info response into a new chat row at the top of MessageFragment2's list. The
 * ChatRecord chat comes from the caller and is filled with photo, nickname, VIP and gender fields
 * from UserInfo before it is inserted. Every guard (duplicate, finishing activity, gone view) runs
 * in onSuccess, so a response arriving after the view is gone leaves listData as it was.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.model.beans.PushUserBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum

class MessageFragment2RequestFollowNetResult(
    private val observable: INetObserver?,
    and: INetObserver,
    private val fragment: MessageFragment2,
    private val pushUserBean: PushUserBean,
    private val chat: ChatRecord
) : NetResult<Any>(
    and
) {
    /**
     * The chat is added only when no record has this user id, the activity exists and isn't
     * finishing, and userInfo has a photo.
     */
    override fun onSuccess(data: Any?) {
        // userId can be null here, and then only a record whose contactId is also null counts as a
        // duplicate.
        val userId = pushUserBean.user?.id
        val userInfo = data as UserInfo?
        val chaterRecord = fragment.listData.firstOrNull {
            it.contactId == userId
        }
        if (chaterRecord == null) {
            if (fragment.activity != null) {
                if (!fragment.activity!!.isFinishing) {
                    if (userInfo != null && userInfo.photo != null) {
                        // The photo's small_url becomes the avatar, and the photo check above
                        // makes this !! hold.
                        chat.avater = userInfo.photo!!.small_url
                        chat.chaterNick = userInfo.name
                        chat.isVip = userInfo.vip
                        chat.viplvl = userInfo.viplvl
                        // Any gender value other than MALE's gives false.
                        chat.gender = userInfo.gender == GenderEnum.MALE.value
                        // The response can arrive after the view is gone. So the fragment and its
                        // RecyclerView are checked again before listData changes.
                        if (fragment.isAlive() && fragment.view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView) != null) {
                            // New records go to the top. The whole list is then redrawn.
                            fragment.listData.add(
                                0,
                                chat
                            )
                            // findViewById is called again instead of reusing the checked view,
                            // and notifyDataSetChanged redraws every row, not just position 0.
                            fragment.view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.apply {
                                this.notifyDataSetChanged()
                            }
                        }
                    }

                }
            }

        }
    }


}
