/*
 * Banner click handler: the tapped position indexes the banners list, and that banner's url goes
 * to BannerUtils.jump along with the activity of the owner observer's fragment.
 */
package com.zalrorel.winkchat.module.nearby

import android.view.View

import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.utils.BannerUtils
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener

import java.util.ArrayList

class BannerItemClickListener(private val owner: BannerInfoObserver,private val banners: ArrayList<Banner>): OnRvItemClickListener {
    override fun onItemClick(itemView: View?, position: Int) {
        BannerUtils.jump(
            banners[position].url,
            owner.fragment.activity
        )
    }
}
