/*
 * Toggles the preview screen's overlays when the photo is tapped. If layoutShow is visible, it is
 * hidden and layoutHide is shown; otherwise layoutShow comes back and layoutHide is hidden. Every
 * lookup goes through the adapter's activity.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.nullSize
import uk.co.senab2.photoview2.PhotoViewAttacher

internal class ActivePhotosViewTapListener(private val adapter: ActivePhotosPagerAdapter):
    PhotoViewAttacher.OnViewTapListener {
    override fun onViewTap(view: View, x: Float, y: Float) {
        if(adapter.activity!!.findViewById<FrameLayout>(R.id.layoutShow).isShow) {
            adapter.activity!!.findViewById<FrameLayout>(R.id.layoutShow).isShow = false
            adapter.activity!!.findViewById<LinearLayout>(R.id.layoutHide).isShow = true
            // layoutHide is hidden again at one media entry or fewer, so for example a single
            // entry leaves both layouts hidden after the tap.
            if(adapter.activity!!.bean.medias.nullSize() <=1){
                adapter.activity!!.findViewById<LinearLayout>(R.id.layoutHide).isShow = false
            }
        }else{
            adapter.activity!!.findViewById<FrameLayout>(R.id.layoutShow).isShow = true
            adapter.activity!!.findViewById<LinearLayout>(R.id.layoutHide).isShow = false

        }
    }
}
