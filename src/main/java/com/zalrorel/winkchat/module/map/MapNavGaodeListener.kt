/*
 * Dismisses and clears the activity's navigation dialog, then hands the building label text, lat
 * and lng to MapUtil.gaoDe.
 */
package com.zalrorel.winkchat.module.map

import android.view.View
import kotlinx.android.synthetic.main.amap_activity.*

class MapNavGaodeListener(private val activity: AmapMapActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {

        activity.dialog?.dismiss()

        activity.dialog = null

        MapUtil.gaoDe(activity, activity.amap_building_label.text.toString(), activity.lat, activity.lng)
    }
}
