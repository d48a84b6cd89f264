/*
 * Applies the server's answer to an unlike request. A true answer marks the shared bean not liked,
 * lowers its count, restores the unliked icon, and posts an RxZanBean with the bean id, TAG and
 * liked flag on RxBus2.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class ActivePhotosUnlikeResult(private val listener: ActivePhotosLikeListener,observer: INetObserver) :
    NetResult<Boolean>(observer){

    override fun onSuccess(result: Boolean) {
        if(result){
            listener.activity.bean.liked = false
            // The guard keeps the count from dropping below zero. At zero the label is left blank
            // rather than showing 0.
            if (listener.activity.bean.likes>0)listener.activity.bean.likes--
            listener.activity.findViewById<TextView>(R.id.tvGood).text = if(listener.activity.bean.likes==0)"" else listener.activity.bean.likes.toString()
            listener.activity.findViewById<ImageView>(R.id.ivGood).setImageResource(R.mipmap.icon_zan_u1)
            RxBus2.getInstance().post(RxZanBean(listener.activity.bean.id,listener.activity.TAG,listener.activity.bean.liked))
        }
    }
}
