/*
 * Shows or hides the go-room bar based on bus strings carrying HAVE_ROOM_KEY. While the bar is
 * shown, a drawable is loaded into temp1, and it is cleared when the bar is hidden.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HaveRoomKeyObserver(val iNetObserver: INetObserver, val fragment:ChatRoomFragment) :
        Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        iNetObserver.add(d)
    }

    /**
     * The key is stripped and the rest decides. For example, "have_room_key1" leaves "1", so the
     * bar is shown, while "have_room_key" leaves "", so it is hidden.
     */
    override fun onNext(t: Any) {
        try {
            if ((t as String).contains(ChatRoomFragment.HAVE_ROOM_KEY)) {
                val replace = t.replace(ChatRoomFragment.HAVE_ROOM_KEY, "")
                fragment.requireView().findViewById<ConstraintLayout>(R.id.goRoom).visibility =
                    if (replace == "1")
                        View.VISIBLE
                    else View.GONE
                if (fragment.requireView().findViewById<ConstraintLayout>(R.id.goRoom).visibility == View.VISIBLE) {
                    fragment.requireView().findViewById<ImageView>(R.id.temp1)
                        .loadUrlNew(R.drawable.yinboblack, false, "", -1)
                }else{
                    fragment.requireView().findViewById<ImageView>(R.id.temp1).setImageBitmap(null)
                }
            }
        } catch (e: Throwable) {
            // Cast or view lookup failures are sent to CrashReport and the subscription stays
            // active.
            onError(e)
        }

    }
    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }
}
