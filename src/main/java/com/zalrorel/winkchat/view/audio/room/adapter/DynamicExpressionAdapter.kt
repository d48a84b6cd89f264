/*
 * Shows each room emotion as an icon and a name, and on a tap turns that item into a
 * DynamicExpressionBean and plays it in the room. The bean's image is empty for type 1. For other
 * types it is a frame picked at random with the activity's random. A tap does nothing unless the
 * user is logged in. A muted user only sees a toast. Anyone else sends the expression as a custom
 * message, closes the picker dialog, passes it to the room message handler as an expression event,
 * and has the activity play it.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.util.Pair
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.DynamicExpressionBean
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_dynamic_expression.*

class DynamicExpressionAdapter(list: List<Config.result.RoomBean.EmotionsBean>, val manager: AudienceAudioRoomActivity) :
    BaseAdapterOneType<Config.result.RoomBean.EmotionsBean>(list, R.layout.item_dynamic_expression) {
    override fun setData(v: ViewFind, b: Config.result.RoomBean.EmotionsBean, i: Int, h: BaseLtViewHolder) {
        v.iv.loadUrlNew(b.icon?.small_url)
        v.tv.text=b.name
        setViewClick(h) {
           var bean=list[it].run {
                if(type==1){
                    DynamicExpressionBean("",gif.url,type)
                }else{
                    // frames must hold at least one entry, since nextInt(0) throws. With three
                    // frames, nextInt(3) picks index 0, 1 or 2.
                    DynamicExpressionBean(frames[manager.random.nextInt(frames.size)].small_url,gif.url,type)
                }
            }
            if(UserManager.getInstance().loginState==UserManager.LoginState.LOGINED){
                // The check builds a new SimpleUser from the current id, so it finds the user only
                // through SimpleUser equality.
                if(RoomInfoManager.getInstance().muteList.contains(SimpleUser(UserManager.getInstance().userId))){
                    manager.showCustomToast(com.zalrorel.winkchat.R.string.Live_MemberBeMute.toText())
                }else{
                    RoomInfoManager.getInstance()?.roomMessageManager?.sendDiyMsg(bean)
                    manager.dynamicExpressionDialog?.dismiss()
                    // The bean is turned to JSON and parsed back into a fastjson JSONObject, then
                    // paired with the sender's user info for the expression event.
                    RoomInfoManager.getInstance()?.roomMessageManager?.handlerMsg(AppRoomEvent.expression, Pair(JSONObject.parseObject(bean.toJson()),UserManager.getInstance().userInfo))
                    manager.handlerRoomExpression(bean.data.gifUrl,bean.data.imageUrl,UserManager.getInstance().userInfo,0)
                }
            }
        }
    }

}
