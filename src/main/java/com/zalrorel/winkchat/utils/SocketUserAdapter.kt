/*
 * Binds each row of a list of UserInfo beans: avatar, name and signature. Each item view is the
 * view of a Fragment. A missing signature falls back to a shared placeholder string read through
 * owner.owner.activity. Row clicks are routed through userClickAction.
 */
package com.zalrorel.winkchat.utils

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils

class SocketUserAdapter(@get:JvmName("getUserList") val list: List<UserInfo?>, val itemLayoutId: Int, data: List<*>, layoutId: Int,val owner:SocketNotificationScope) :
        BaseAdapterOneType<Any?>(data, layoutId) {
    /**
     * 设置视图的数据
     *
     * @param b       list中的数据
     * @param i       list中的数据的索引
     * @param h       当前条目的ViewHolder
     */
    override fun setData(v: ViewFind, b: Any?, i: Int, h: BaseLtViewHolder) {
        // Each item must be a UserInfo or null, and v must be a Fragment whose view already
        // exists, or the casts and the !! calls throw.
        val bean = b as UserInfo?
        v as Fragment
        // The small photo URL is loaded with a border. A null bean passes a null URL.
        v.view!!.findViewById<ImageView>(R.id.ivHead).loadUrlNew(bean?.photo?.small_url,
                    border = "true")
        v.view!!.findViewById<TextView>(R.id.tvName).text = bean?.name

        // An empty or null sig shows Common_SignEmpty, so a user with no signature still gets a
        // line of text.
        v.view!!.findViewById<TextView>(R.id.tvContent).text = if(!TextUtils.isEmpty(bean?.sig)) bean?.sig else owner.owner.activity.getString(R.string.Common_SignEmpty)

        // Sets this row holder's click handler to the one built by userClickAction from this
        // adapter.
        setViewClick(h, listener = userClickAction(this, this))
    }


}
