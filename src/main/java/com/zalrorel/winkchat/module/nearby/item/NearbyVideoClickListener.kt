/*
 * Handles a tap on a nearby feed's video thumbnail by opening ActivePhotosActivity for that feed.
 * It first writes the list position and the feed into ActivePhotosActivity's static fields. It
 * then builds an intent carrying the feed and view flags. That intent is launched from
 * AppManager's current activity, with a shared-element transition on the thumbnail where the API
 * level allows it.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.View
import androidx.core.app.ActivityCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.RoundImageView
import java.io.Serializable

class NearbyVideoClickListener(private val v: View, private val time: Int, interval: Int, private val holder: NearbyListViewHolder, private val feed: Feed): OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(vc: View?) {
        if(vc == null){ uploadNullPointerException() }
        if(!holder.isDetailActivity){
            val position = holder.layoutPosition
            // False when the adapter or headList is null; with a header, layoutPosition 3 becomes
            // position 2.
            val isMoreFeed = holder.mAdapter?.headList?.isNullOrEmpty() == false
            // A header row shifts the adapter position by one
            ActivePhotosActivity.position = position - if (isMoreFeed) 1 else 0
        }
        ActivePhotosActivity.outBean = feed
        val photoView = holder.itemView.findViewById<RoundImageView>(R.id.feed_active_video_img)
        // With no current activity nothing starts, though the static fields above are already set.
        val activity = AppManager.getAppManager().currentActivity()
        activity?.let {
            val pairs = arrayOf(Pair.create<View, String>(photoView, "video"))
            val intent = Intent(it, ActivePhotosActivity::class.java)
            intent.putExtra("bean", feed as Serializable).putExtra("index", 0)
                .putExtra("isNear", holder.isNear).putExtra("isAtten", holder.isAtten)
                .putExtra("aspectRatio", photoView.height.toFloat() / photoView.width)
            // Scene transitions need API 21, so older devices start without transition options.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                it.startActivity(intent)
            } else {
                ActivityCompat.startActivity(it, intent, ActivityOptions.makeSceneTransitionAnimation(it, *pairs).toBundle())
            }
        }
    }
}
