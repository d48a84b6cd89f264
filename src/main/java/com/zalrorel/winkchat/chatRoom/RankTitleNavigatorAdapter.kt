/*
 * Feeds the MagicIndicator's CommonNavigator one text tab for each entry in the activity's titles,
 * plus a line indicator. Tab i and pager page i share an index: the label comes from titles[i],
 * and a tap sets the pager to page i. Adding a page therefore needs a matching title, or the tabs
 * and pages fall out of step.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RankTitleNavigatorAdapter(
    private val activity: AllRankListActivity
) : CommonNavigatorAdapter() {
    override fun getCount(): Int = activity.titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView =
        SimplePagerTitleView(context).apply {
            text = activity.titles[index]
            // Switch the pager to the tapped tab
            setOnClickListener {
                // The pager is looked up again on each tap; changing currentItem also fires the
                // activity's onPageSelected, which swaps the top background.
                activity.findViewById<ViewPager>(R.id.allRankVp).currentItem = index
            }
        }

    /**
     * One default-styled line indicator is shared by all tabs and moves with the bound pager.
     */
    override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicator(context)
}
