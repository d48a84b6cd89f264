/*
 * Builds the profile's tab strip for a CommonNavigator. getCount and getTitleView both read
 * activity.tabLabels, so the tabs follow that list. Each index gets its own
 * ScaleTransitionPagerTitleView, and a tap on a title moves the userInfoVp ViewPager directly,
 * bypassing any animation.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Tab strip adapter; count and titles both come from activity.tabLabels, so index always stays
 * within that list.
 */
class UserInfoActivityTabNavigatorAdapter(
    private val activity: UserInfoActivity
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = activity.tabLabels.size

    override fun getTitleView(
        context: Context,
        index: Int
    ): IPagerTitleView {
        return ScaleTransitionPagerTitleView(context).apply {
            text = activity.tabLabels[index]
            minScale = 0.7f
            // textSize is in sp, since TextView.setTextSize(float) uses sp; a minScale of 0.7
            // against 20 gives 14.
            textSize = 20f
            normalColor = Color.parseColor("#3A3C3C")
            selectedColor = Color.parseColor("#333333")
            // Tapping a title jumps straight to its page, with no scroll animation.
            setOnClickListener {
                (activity.findViewById<ViewPager>(R.id.userInfoVp))
                    .setCurrentItem(index, false)
            }
        }
    }

    /**
     * Returning null means no indicator is drawn, whatever is configured on the
     * LinePagerIndicator.
     */
    override fun getIndicator(context: Context): IPagerIndicator? {
        LinePagerIndicator(context).apply {
            mode = LinePagerIndicator.MODE_EXACTLY
            yOffset = UIUtil.dip2px(context, 1.0).toFloat()
            roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
            lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
            setColors(Color.parseColor("#FF7086"))
        }
        // the tabs are shown without an indicator
        return null
    }

}
