/*
 * Shows two ranking pages for one room in a ViewPager, with a swipeable tab strip above it.
 * onCreate builds a CommonNavigator whose adapter makes one title view per entry in titles plus a
 * line indicator, then ViewPagerHelper.bind ties the MagicIndicator to the pager. Two
 * RoomContributionRankFragment pages get the same roomId from the launching intent and differ only
 * by type 1 or 2. The inner RankFragmentAdapter serves them from mfragments. Index i in mfragments
 * must match index i in titles, because tabs and pages are paired by position.
 */
package com.zalrorel.winkchat.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.view.fragment.RoomContributionRankFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RankListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.rank_list_activivy
    }
    
    /**
     * Pages served by RankFragmentAdapter, in tab order: index 0 carries type 1 and index 1
     * carries type 2.
     */
    var mfragments: MutableList<androidx.fragment.app.Fragment> = mutableListOf()
    /**
     * Tab labels, empty until onCreate fills them; both adapters read its size, so it is filled
     * before any adapter is attached.
     */
    var titles: Array<String> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(getString(R.string.Live_ContributeRankList), getString(R.string.RankList_CharmList))

        var commonNavigator = CommonNavigator(this)

        // When the strip scrolls, the selected tab is kept near 35% of the strip's width from the
        // left.
        commonNavigator.scrollPivotX = 0.35f

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                // A new title view is built on each call, for index 0 until titles.size.
                var simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F)
                simplePagerTitleView.text = titles[index]
                when (index) {
                    0 -> {
                        simplePagerTitleView.selectedColor = Color.parseColor("#ffffff")
                    }
                    1 -> {
                        simplePagerTitleView.selectedColor = Color.parseColor("#ffffff")
                    }
                }
                // Unselected titles use white at alpha cc and the selected one uses full white, so
                // the active tab stands out by brightness alone.
                simplePagerTitleView.normalColor = Color.parseColor("#ccffffff")
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The pager is looked up again on every click; changing its page also
                        // moves the indicator through the binding set up below.
                        findViewById<ViewPager>(R.id.vp).currentItem = index
                    }
                })

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                var linePagerIndicator = LinePagerIndicator(context)
                // In MODE_EXACTLY the line is drawn at the fixed lineWidth under each title, not
                // at the title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                // Sizes are given in dp and converted for the screen density; for example, the
                // 28dp width below becomes 84px at density 3.
                linePagerIndicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                linePagerIndicator.setColors(Color.parseColor("#FFFFFF"))
                linePagerIndicator.roundRadius = UIUtil.dip2px(context,1.5).toFloat()
                linePagerIndicator.lineWidth = UIUtil.dip2px(context,28.0).toFloat()
                return linePagerIndicator
            }
        }

        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator

        // Without this binding, swiping the pager would not move the tab highlight or the
        // indicator line.
        ViewPagerHelper.bind(findViewById(R.id.indicator), findViewById<ViewPager>(R.id.vp))

        mfragments.add(RoomContributionRankFragment().apply {
            arguments = Bundle().apply {
                // Both pages read the same "roomId" extra; if the launcher left it out, null is
                // stored in the bundle.
                putString("roomId", this@RankListActivity.intent.getStringExtra("roomId"))
                putInt("type",1)
            }
        })
        mfragments.add(RoomContributionRankFragment().apply {
            arguments = Bundle().apply {
                putString("roomId", this@RankListActivity.intent.getStringExtra("roomId"))
                putInt("type",2)
            }
        })
        // The pager is given its adapter only after mfragments holds both pages, so its first
        // count is 2.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.vp).adapter = RankFragmentAdapter(supportFragmentManager)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        actionEvent2(this,"paihangbang")
    }

    /**
     * An inner class, so it reads the activity's mfragments and titles directly; getItem returns
     * the instances already built, not new ones.
     */
    inner class RankFragmentAdapter(fm: androidx.fragment.app.FragmentManager) :
            androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return mfragments[position]
        }

        override fun getCount(): Int {
            return mfragments.size
        }

        /**
         * Relies on titles and mfragments having the same length, 2 here.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
