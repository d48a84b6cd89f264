/*
 * Toggles the like on the photo shown by ActivePhotosActivity, with repeat clicks throttled by the
 * given time. A click first runs the login check, and only a logged-in user sends a request. The
 * current bean.liked flag picks feedUnLike or feedLike for bean.id; the request runs on the io
 * scheduler and its result reaches the matching observer on the main thread. That observer is
 * given this listener and the activity cast to INetObserver.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LikeClickListener(override val activity: ActivePhotosActivity, time: Int) : OnPreventRepeatedClickListener(time), ActivePhotosLikeListener {
   override fun onPreventClick(v: View?) {
      return if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first != UserManager.LoginState.LOGINED) {
      } else if (this.activity.bean.liked) {
         PostRequest.getPostRequest().feedUnLike(this.activity.bean.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(UnlikeObserver(this, activity as INetObserver))
      } else {
         PostRequest.getPostRequest().feedLike(this.activity.bean.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(LikeObserver(this, activity as INetObserver))
      }
   }
}
