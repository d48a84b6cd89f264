/*
 * Switches the fragment's pager to the page whose label name equals the label in a
 * SetCurrentRoomLabelRxBean.
 */
package com.zalrorel.winkchat.chatRoom

import android.text.TextUtils
import androidx.viewpager2.widget.ViewPager2
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.SetCurrentRoomLabelRxBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CurrentRoomLabelObserver(val iNetObserver: INetObserver, val fragment: ChatRoomFragment) :
        Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        iNetObserver.add(d)
    }

    /**
     * Labels are matched by name, and the loop does not stop at the first match, so with duplicate
     * names the last one wins. An index beyond the page count is skipped.
     */
    override fun onNext(t: Any) {
        try {
            val bean = t as SetCurrentRoomLabelRxBean
            if(!TextUtils.isEmpty(bean.label)&&fragment.labels!=null){
                for(i in 0 until fragment.labels!!.size){
                    if(fragment.labels!![i].name==bean.label&& i < fragment.fragments.size){
                        fragment.view?.findViewById<ViewPager2>(R.id.vp)?.setCurrentItem(i)
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure, including a cast from a foreign event, goes to CrashReport here instead
            // of ending the subscription.
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        CrashReport.postCatchedException(e)
    }

    override fun onComplete() {
    }

}
