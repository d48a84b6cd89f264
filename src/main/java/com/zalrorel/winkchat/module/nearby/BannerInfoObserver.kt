/*
 * Network callback for the banner request. It stores the reply's last_modified and a fetched flag
 * on the fragment, then fills the header's LtScrollImageView with the banner photos. It also hands
 * that view a click listener that knows every banner.
 */
package com.zalrorel.winkchat.module.nearby

import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BannerSlice
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Shows the banners at the top of the list's header, each opening its link. A reply without
 * banners leaves those shown; last_modified is kept for the next request.
 */
class BannerInfoObserver(val fragment: NearListFragment, activity: BaseActivity) : NetResult<BannerSlice>(activity) {
    override fun onSuccess(result: BannerSlice) {
        fragment.last_modified = result.last_modified
        fragment.isGetBannerData = true
        // The fragment fields are set before these early returns. A reply without banners, or a
        // fragment without a header view, still counts as fetched.
        val banners = result.banners ?: return
        val view = fragment.curHeadView?.findViewById<LtScrollImageView>(R.id.banner) ?: return
        // An empty list hides the view, but init still runs with no images.
        view.setShow(banners.isNotEmpty())
        view.init(banners.map { it.photo.big_url }, 4000, 1000, R.drawable.banner_fouce, R.drawable.banner_normal, BannerImageLoader())
        view.setOnRvItemClickListener(BannerItemClickListener(this, banners))
    }
}
