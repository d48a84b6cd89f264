package com.zalrorel.winkchat.module.nearby.item

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.utils.withIO

// Loads the thumbnail on the IO dispatcher, then shows it
internal suspend fun loadSmallImage(activity:FragmentActivity,smallImageView:ImageView,media: Media?){
    // submit().get() waits for Glide, so it runs inside withIO. A null media passes a null URL to
    // Glide.
    smallImageView.setImageDrawable(withIO {  Glide.with(activity).asDrawable().load(media?.photo?.small_url).submit().get() })
}
