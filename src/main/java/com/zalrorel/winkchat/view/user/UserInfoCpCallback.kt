/*
 * Fills the CP section of the user info screen from the result of a CP status request. On success
 * it shows the partner's avatar and the intimacy value. If the ring's configured item is an
 * animation, it also starts fetching it, and the section then opens the love space. On the no-data
 * error it shows the empty text, hides the partner views, makes the section open the ring sending
 * screen and loads a bundled default ring. Both paths look up views by id on the activity each
 * time, so that activity's layout must contain all of them.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.CPStatesBean
import com.zalrorel.winkchat.cp.LoveSpaceActivity
import com.zalrorel.winkchat.cp.SendRingActivity
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser

//数据回调:CP
class UserInfoCpCallback(val activity: UserInfoActivity, observer: INetObserver) : NetResult<CPStatesBean>(observer) {
    /**
     * Runs when a CP record exists. The visibility changes below undo the empty state that onError
     * sets, so the same views can show the partner after an earlier failure.
     */
    override fun onSuccess(bean: CPStatesBean) {
        val cp = activity.findViewById<ConstraintLayout>(R.id.cp) //更改UI
        cp.visibility = View.VISIBLE
        val ivRing = activity.findViewById<SVGAImageView>(R.id.iv_ring)
        ivRing.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_q).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_qinmidu).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.cp_empty).visibility = View.GONE
        activity.findViewById<CircleImageView>(R.id.iv_head_cp).visibility = View.VISIBLE
        // The avatar gets the partner's small photo URL. A missing peer or photo passes null to
        // loadUrl.
        activity.findViewById<CircleImageView>(R.id.iv_head_cp).loadUrl(bean.peer?.photo?.small_url)
        activity.findViewById<View>(R.id.head_ring).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_qinmidu).text = bean.intimacy.toString()
        //获取戒指
        val cacheBean = Config.getConfig().result?.itemMap?.get(bean.ring_id)
        // The ring id is looked up in the cached config item map. If the config, the map or the
        // entry is absent, cacheBean is null and the type check fails. So the animation is fetched
        // only for type 1 items with a non-empty video URL, and otherwise the ring view stays
        // empty.
        if (cacheBean?.type == 1 && !TextUtils.isEmpty(cacheBean.video?.url)) {
            // The fetched video is delivered to CpRingVideoListener, which is given this callback.
            SvgaCacheManager.getVideo(cacheBean.video?.url!!, CpRingVideoListener(this))
        }
        //跳转CP空间
        activity.findViewById<ConstraintLayout>(R.id.cp).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Opens the love space for the viewed account and expects a result with request
                // code 513. A null clicked view is reported, but the launch still happens.
                activity.startActivityForResult(Intent(activity, LoveSpaceActivity::class.java).putExtra("userId", activity.curAccount), 513)
            }
        })
    }

    override fun onError(code: Int, t: Throwable): Boolean {
        // SERVER_RESULT_ERROR means there is no CP data: show the default ring and a send-ring
        // entry, then return true so the base handler is skipped. Other codes go to the base
        // handler and return false.
        if (code == NetResult.SERVER_RESULT_ERROR) { //显示默认戒指
            activity.findViewById<ConstraintLayout>(R.id.cp).visibility = View.VISIBLE
            activity.findViewById<SVGAImageView>(R.id.iv_ring).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_q).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_qinmidu).visibility = View.GONE
            activity.findViewById<TextView>(R.id.cp_empty).visibility = View.VISIBLE
            // The empty text depends on whether the profile is the viewer's own: CP_MyCp when
            // isSelf is true, otherwise CP_OtherCp.
            activity.findViewById<TextView>(R.id.cp_empty).text = activity.getString(if (activity.isSelf) R.string.CP_MyCp else R.string.CP_OtherCp)
            activity.findViewById<CircleImageView>(R.id.iv_head_cp).visibility = View.GONE
            activity.findViewById<View>(R.id.head_ring).visibility = View.GONE
            activity.findViewById<ConstraintLayout>(R.id.cp).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // This replaces any love space listener set by onSuccess, so a click now opens
                    // ring sending with isSelf and the viewed account.
                    activity.startActivity(Intent(activity, SendRingActivity::class.java).putExtra("isSelf", activity.isSelf).putExtra("userId", activity.curAccount))
                }

            })
            //没有戒指数据,显示默认戒指
            SVGAParser(activity.mContext).decodeFromAssets("default_ring.svga", CpDefaultRingListener(this))
            return true
        }
        super.onError(code, t)
        return false
    }
}
