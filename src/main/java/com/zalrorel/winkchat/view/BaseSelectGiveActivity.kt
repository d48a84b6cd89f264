/*
 * Base screen with three tabs (recent chats, followed, fans) over a ViewPager of fragments the
 * subclass supplies, with a MagicIndicator tab strip above it. onCreate sets a dark status bar and
 * the titles, then calls initFragment, where the subclass fills the list from getFragments(), then
 * initView. Both the navigator and the pager adapter count fragments.size, so the list must be
 * filled before initView runs. The layout must contain R.id.indicator and R.id.container.
 */
package com.zalrorel.winkchat.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

abstract class BaseSelectGiveActivity : BaseActivity() {

    /**
     * Assigned in onCreate after super.onCreate, so reading it earlier throws. getTitleView
     * indexes it by fragment position, so a fourth fragment with only these three titles would
     * throw IndexOutOfBoundsException.
     */
    open lateinit var titles: ArrayList<String>
    private val fragments = ArrayList<Fragment>()

    /**
     * Returns the backing list itself, so subclasses add their pages to it in initFragment.
     */
    fun getFragments(): ArrayList<Fragment> = fragments

    override fun isUseDefaultTheme(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)

        titles = arrayListOf(
            getString(R.string.Common_RecentChat),  // 近期聊天
            getString(R.string.Common_MyFollowed),  // 我的關注
            getString(R.string.Common_MyFnas)  // 我的粉絲
        )
        // Must run before initView, because both adapters read fragments.size when they are
        // attached.
        initFragment()
        initView()
    }

    abstract fun initFragment()

    /**
     * Subclasses return false to turn off the navigator's adjust mode.
     */
    open fun isNavigatorAdjustMode(): Boolean {
        return true
    }

    open fun initView() {
        val navigator = CommonNavigator(this)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 14.0f
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#333333")
                // Tapping a title moves the pager; the bind call below then moves the indicator to
                // match.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.container).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // The 3 dp offset and 1.5 dp corner radius are converted to pixels for the current
                // screen density.
                indicator.yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                indicator.setColors(Color.parseColor("#333333"))
                return indicator
            }
        }
        navigator.isAdjustMode = isNavigatorAdjustMode()

        val indicator = findViewById<MagicIndicator>(R.id.indicator)
        indicator.navigator = navigator

        val container = findViewById<ViewPager>(R.id.container)
        // With this behavior, only the visible page reaches the resumed state; the other pages
        // stop at started.
        container.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // Links the two so that paging scrolls and selects the indicator, and tapping titles pages
        // the pager.
        ViewPagerHelper.bind(findViewById(R.id.indicator), findViewById(R.id.container))
        // With the three default tabs, a limit of 3 keeps every page attached, so the state
        // adapter never destroys and recreates them while switching tabs.
        findViewById<ViewPager>(R.id.container).offscreenPageLimit = 3//保留3页不被销毁
    }
}
