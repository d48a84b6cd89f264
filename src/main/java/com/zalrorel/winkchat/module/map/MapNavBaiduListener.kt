/*
 * Closes the open navigation dialog and clears the activity's dialog reference, then passes the
 * building label text, lat and lng to MapUtil.goToBaiduActivity.
 */
package com.zalrorel.winkchat.module.map

import android.view.View
import kotlinx.android.synthetic.main.amap_activity.*

class MapNavBaiduListener(private val activity: AmapMapActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {

        activity.dialog?.dismiss()

        activity.dialog = null

        MapUtil.goToBaiduActivity(
            activity,
            activity.amap_building_label.text.toString(),
            activity.lat,
            activity.lng
        )
    }
}
