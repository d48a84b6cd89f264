/*
 * Binds one Feed entry of the nearby list into its row: it shows or hides the place block, builds
 * a distance label, picks a post time, and attaches click handlers. The distance label is filled
 * in layers: a value computed from device and place coordinates, then the user's virtual_distance,
 * then distance_str, so the last non-empty source wins. Each handler uses
 * OnPreventRepeatedClickListener with 1000 so rapid repeat taps are throttled.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.module.chat.call.VideoChatExtras
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.LocationUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dynamic.activity.CityFeedActivity
import com.lt.ltviewsx.lt_recyclerview.LtAdapter

class DynamicItem(
    context: Context, itemView: View,
    onItemClickListener: OnBindingItemClickListenerNew, positionTag: String = "",
    isShowDistance: Boolean = true
) :
    NearbyListViewHolder(context, itemView, onItemClickListener, positionTag, isShowDistance) {
    override fun setData(msgList: List<Feed>, position: Int, adapter: LtAdapter<*>?) {
        super.setData(msgList, position, adapter)
        // Stays empty unless a source below fills it; whenever it is set it ends in " · " so it
        // can sit in front of the time.
        var distance = ""
        val feed = msgList[position]

        // 地址信息
        var address: String? = ""
        // The place block shows only for a non-empty place address; otherwise it is set to GONE,
        // so a reused row does not keep the previous entry's visibility.
        if (feed?.place != null && !TextUtils.isEmpty(feed.place!!.address)) {
            (itemView.findViewById<View>(R.id.nearby_dynamic_palce_layout) as LinearLayout).visibility =
                View.VISIBLE
            address = feed.place!!.address
            (itemView.findViewById<View>(R.id.nearby_dynamic_palce_text) as TextView).text = address

            // 距离显示
            if (LocationUtil.getInstance().latitude > 0 && LocationUtil.getInstance().longitude > 0
                && feed.place!!.lat!! > 0 && feed.place!!.lng!! > 0
            ) {
                // Reached only when both the device and the place have positive latitude and
                // longitude; a zero or negative coordinate on either side leaves the distance
                // empty.
                val distanceCount =
                    LocationUtil.distance(
                        LocationUtil.getInstance().latitude, LocationUtil.getInstance().longitude,
                        feed.place!!.lat!!, feed.place!!.lng!!
                    )

                // Below 1000 the value is rounded and given "m", otherwise it is divided by 1000
                // and rounded with "km": 850.4 gives "850m" and 2600 gives "3km".
                distance = if (distanceCount < 1000) Math.round(distanceCount)
                    .toString() + "m" else Math.round(distanceCount / 1000).toString() + "km"
                distance = "$distance · "
            }
        } else {
            (itemView.findViewById<View>(R.id.nearby_dynamic_palce_layout) as LinearLayout).visibility =
                View.GONE
        }

        // 距离显示
        if (!feed?.user?.virtual_distance.isNullOrEmpty()) {
            // A virtual_distance on the user replaces the computed value, even when no place block
            // is shown.
            distance = feed!!.user!!.virtual_distance + " · "
        }
        if (!feed?.distance_str.isNullOrEmpty()) {
            // distance_str overrides both earlier sources.
            distance = feed?.distance_str + " · "
        }


        // 发布时间
        var time: String? = null
        // Without virtual_create_at, created_at is multiplied by 1000 before formatting, so it is
        // read as seconds and passed on in milliseconds, e.g. 1200 becomes 1200000.
        time = if (feed?.virtual_create_at.isNullOrEmpty()) {
            DateUtils.getDateToCurTime(context, feed!!.created_at * 1000L)
        } else {
            feed?.virtual_create_at
        }
        var timeInfo1: String? = distance + time
        // The prefix is dropped when distance display is off or the label is exactly "0m · "; an
        // empty distance still gives just the time, since it adds nothing in front.
        if (isShowDistance && distance != "0m · ") {
            (itemView.findViewById<View>(R.id.nearby_dynamic_time_info1) as TextView).text =
                timeInfo1
        } else {
            (itemView.findViewById<View>(R.id.nearby_dynamic_time_info1) as TextView).text =
                time
        }

        // 在动态中隐藏地址信息
        (itemView.findViewById<View>(R.id.ll_address) as LinearLayout).visibility = View.GONE

        (itemView.findViewById<View>(R.id.nearby_dynamic_palce_layout) as LinearLayout).setOnClickListener(
            object : OnPreventRepeatedClickListener(
                1000
            ) {
                public override fun onPreventClick(view: View?) {
                    if (view == null) {
                        uploadNullPointerException()
                    }

                    // Opens CityFeedActivity only when the place has a city, passing the city as
                    // "code" and the address as "name".
                    if (!TextUtils.isEmpty(feed?.place?.city)) {
                        val intent: Intent = Intent(context, CityFeedActivity::class.java)
                        intent.putExtra("code", feed?.place?.city)
                        intent.putExtra("name", feed?.place?.address)
                        context.startActivity(intent)
                    }
                }
            })

        // Tapping the row dumps feed info only when isDumpInfo() is true; otherwise this method
        // attaches no row listener.
        if (isDumpInfo()) {
            (itemView.findViewById<View>(R.id.nearby_dynamic_layout) as LinearLayout).setOnClickListener(
                object : OnPreventRepeatedClickListener(
                    1000
                ) {
                    public override fun onPreventClick(view: View?) {
                        if (view == null) {
                            uploadNullPointerException()
                        }

                        dumpFeedInfo(false)
                    }
                })
        }

        // A null current user id is replaced by an empty string before comparing it with the
        // feed's user_id.
        if (feed?.user_id == (UserManager.getInstance().userId ?: "")) {
            (itemView.findViewById<View>(R.id.nearby_video_layout) as LinearLayout).visibility =
                View.GONE
        } else {
            (itemView.findViewById<View>(R.id.nearby_video_layout) as LinearLayout).visibility =
                View.GONE
            (itemView.findViewById<View>(R.id.nearby_video_layout) as LinearLayout).setOnClickListener(
                object : OnPreventRepeatedClickListener(
                    1000
                ) {
                    override fun onPreventClick(view: View?) {
                        if (view == null) {
                            uploadNullPointerException()
                        }

                        // Only the first element of the returned pair is checked; the video path
                        // continues only for LOGINED.
                        val uiState = UserManager.getInstance().judgeLoginAndShowDialog(
                            AppManager.getAppManager().currentActivity()
                        )
                        if (uiState.first == UserManager.LoginState.LOGINED) {
                            VideoChatExtras.call_referer = 3
                            // Requires the holder's context to be a BaseActivity; any other
                            // context makes this cast throw ClassCastException.
                            actionEvent2(context as BaseActivity, "msg_friends_list_request_video")
                        }
                    }
                })
        }
    }
}
