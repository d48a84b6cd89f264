/*
 * MagicIndicator calls getCount, then getTitleView for each tab, when it builds its bar.
 * fragment.titles sets the number and order of the tabs. A tab's index is used as the page index,
 * so titles[i] must name page i of allRankItemVp.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.wiget.CustomPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * The day and week tabs of one leaderboard; a tapped tab shows its page.
 */
class AllRankTitleAdapter(navigator: CommonNavigator, private val fragment: AllRankListItemFragment) :
    CommonNavigatorAdapter() {

    /**
     * An empty titles list gives a bar with no tabs.
     */
    override fun getCount(): Int = fragment.titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // Each call overwrites fragment.simplePagerTitleView, so once the bar is built it holds
        // the last tab's view, not the selected one.
        fragment.simplePagerTitleView = CustomPagerTitleView(context).apply {
            text = fragment.titles[index]
            normalColor = Color.parseColor("#999999")
            selectedColor = Color.parseColor("#333333")
            setOnClickListener {
                // The pager is looked up at tap time. requireView throws IllegalStateException if
                // the fragment's view is gone.
                fragment.requireView().findViewById<ViewPager>(R.id.allRankItemVp).currentItem = index
            }
        }
        return fragment.simplePagerTitleView
    }

    /**
     * A line indicator with its default look, since no colour or size is set here.
     */
    override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicator(context)
}
