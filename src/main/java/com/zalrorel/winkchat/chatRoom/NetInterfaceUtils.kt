/*
 * Wraps room seat and microphone requests from PostRequest in RxJava chains that run on an IO
 * thread and deliver results on the main thread to NetResult subscribers bound to the calling
 * activity. The lock, unlock, mute, unmute and down calls share the single object-level flag, so
 * while any of those five requests is pending, every further call to them returns at once and is
 * dropped rather than queued. doFinally clears the flag whenever a chain ends. upMicr and inviteUp
 * skip the flag; they show a loading dialog whose dismissal disposes the pending request, and they
 * dismiss the loading on completion.
 */
package com.zalrorel.winkchat.chatRoom

import android.text.TextUtils
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object NetInterfaceUtils {
    /**
     * Process-wide gate shared by the five seat calls below; it is set before the request starts,
     * so a second tap during a pending request, even on a different seat or action, does nothing.
     */
    var flag = false
    fun lockMicr(roomId: String, index: Int, activity: AudienceAudioRoomActivity) {
        if (flag) return
        flag = true
        PostRequest.getPostRequest().lockMicr(roomId, index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { flag = false }
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
                    }
                    // Clears the gate as soon as a result arrives; doFinally clears it again on
                    // every ending, including errors, so a failed request does not leave the five
                    // calls blocked.
                    flag = false
                }
            })
    }

    /**
     * Same flow as lockMicr, calling unlockMicr; a false result shows nothing.
     */
    fun unlockMicr(roomId: String, index: Int, activity: AudienceAudioRoomActivity) {
        if (flag) return
        flag = true
        PostRequest.getPostRequest().unlockMicr(roomId, index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { flag = false }
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
                    }
                    flag = false
                }
            })
    }

    /**
     * Unlike lock and unlock, this accepts any BaseActivity, since only showCustomToast and the
     * NetResult subscriber need it.
     */
    fun muteMic(roomId: String, index: Int, activity: BaseActivity) {
        if (flag) return
        flag = true
        PostRequest.getPostRequest().muteMic(roomId, index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { flag = false }
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
                    }
                    flag = false
                }
            })
    }

    fun unmuteMic(roomId: String, index: Int, activity: BaseActivity) {
        if (flag) return
        flag = true
        PostRequest.getPostRequest().unmuteMic(roomId, index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { flag = false }
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
                    }
                    flag = false
                }
            })
    }

    /**
     * Targets a user id instead of a seat index, but shares the same gate and success toast.
     */
    fun downMic(roomId: String, uid: String, activity: BaseActivity) {
        if (flag) return
        flag = true
        PostRequest.getPostRequest().downMicr(roomId, uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { flag = false }
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        activity.showCustomToast(activity.getString(R.string.Live_DoSuccess))
                    }
                    flag = false
                }
            })
    }

    fun upMicr(roomId: String,index:Int ,activity: BaseActivity) {
        // An empty room id returns before any loading is shown; any other value must be numeric
        // text, because it is converted with toInt below.
        if (TextUtils.isEmpty(roomId)) return
        var dis: Disposable? = null
        val dialog = showLoading(activity)
        // dis is filled in onSubscribe, so dismissing the loading dialog disposes the running
        // request; before onSubscribe runs, dis is still null and dismissal disposes nothing.
        dialog?.setOnDismissListener { dis?.dispose() }
        PostRequest.getPostRequest().upMick(roomId.toInt(),index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                override fun onSuccess(result: Boolean) {
                    // The analytics event fires on every success callback; the Boolean result is
                    // not checked.
                    justFirebaseEvent(activity,"Enter_mic_success")
                }

                // The loading is dismissed only here, after the superclass handling runs.
                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    /**
     * callBack runs only when the server returns true, callBack is non-null and position is at
     * least 0; with the default position of -1, for example inviteUp(roomId, uid, activity,
     * callBack = cb), cb is never invoked even though the success toast still shows.
     */
    fun inviteUp(
        roomId: String,
        user_id: String,
        activity: BaseActivity,
        position: Int = -1,
        callBack: ((Boolean, String) -> Unit)? = null
    ) {
        var dis: Disposable? = null
        val dialog = showLoading(activity)
        dialog?.setOnDismissListener { dis?.dispose() }
        PostRequest.getPostRequest().inviteUp(roomId, user_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity) {
                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                override fun onSuccess(result: Boolean) {
                    if (result) {
                        showToast(R.string.Invite_SuccessWaitingForAccept)
                        if (callBack != null && position >= 0) {
                            callBack.invoke(true, user_id)
                        }
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }
}
