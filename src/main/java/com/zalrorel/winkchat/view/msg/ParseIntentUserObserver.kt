/*
 * On success, while the fragment is alive, gives the adapter a pair of sessionId and the user's
 * small photo URL. It then redraws the whole list.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class ParseIntentUserObserver(
    private val observable: INetObserver?,
    observer: INetObserver?,
    private val owner: P2PChatFragment
) : NetResult<UserInfo?>(observer) {

    override fun onSuccess(bean: UserInfo?) {
        if (owner.isAlive) {
            owner.adapter.setOtherUserIdAndPhotoUrl(
                owner.sessionId to bean!!.photo?.small_url
            )
            owner.adapter.notifyDataSetChanged()
        }
    }
}
