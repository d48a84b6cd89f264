/*
 * Applies the server's answer to a like request. A true answer marks the shared bean liked, adds
 * one to its count, refreshes the like label and icon, and posts an RxZanBean with the bean id,
 * the screen's TAG and the liked flag on RxBus2.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class ActivePhotosLikeResult(private val listener: ActivePhotosLikeListener,observer: INetObserver) :
    NetResult<Boolean>(observer){

    override fun onSuccess(result: Boolean) {
        // A false answer leaves the bean and the views unchanged.
        if(result){
            listener.activity.bean.liked = true
            listener.activity.bean.likes++
            listener.activity.findViewById<TextView>(R.id.tvGood).text = listener.activity.bean.likes.toString()
            listener.activity.findViewById<ImageView>(R.id.ivGood).setImageResource(R.mipmap.icon_zan_s1)
            RxBus2.getInstance().post(RxZanBean(listener.activity.bean.id,listener.activity.TAG,listener.activity.bean.liked))
        }
    }
}
