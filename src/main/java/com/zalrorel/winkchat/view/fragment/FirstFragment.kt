/*
 * Home screen with three tabs, nearby, recommend and attention, shown in a ViewPager under a
 * MagicIndicator title bar, opening on the middle tab. Label index i titles fragments[i], and
 * MyAdapter takes both its count and its pages from these two lists. A publish button logs an
 * event and opens the publish-style chooser for logged-in users only. setVpPosition lets other
 * code switch tabs once the fragment and its activity are checked to be alive.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.ScaleTransitionPagerTitleView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class FirstFragment : BaseFragment(){

    override fun getLayoutId(): Int {
        return R.layout.fragment_first
    }

    /**
     * Filled in initView in the same order as labels; MyAdapter counts labels, so both must stay
     * the same length.
     */
    var fragments=ArrayList<Fragment>()
    override fun onDestroyView() {
        super.onDestroyView()
    }
    val labels = arrayOf(
        toText(R.string.Title_Dynamic),
        toText(R.string.Title_Recommend),
        toText(R.string.IM_Attention)
    )

    override fun initView() {
        val vp = findViewById<ViewPager>(com.zalrorel.winkchat.store2.R.id.vp)
        fragments.add(NearbyFragment())
        fragments.add(RecommendFragment())
        fragments.add(AttentionFragment())

        val indicator = findViewById<MagicIndicator>(com.zalrorel.winkchat.store2.R.id.indicator)
        indicator.setBackgroundColor(Color.parseColor("#ffffff"))

        val navigator = CommonNavigator(activity)
        navigator.setScrollPivotX(0.25f)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return labels.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = labels[index]
                simplePagerTitleView.minScale = 0.7f
                simplePagerTitleView.textSize = 20f
                simplePagerTitleView.normalColor = Color.parseColor("#3A3C3C")
                simplePagerTitleView.selectedColor = Color.parseColor("#333333")
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Tapping a title switches the page, and ViewPagerHelper.bind keeps the
                        // title bar in step with swipes.
                        vp.currentItem = index
                    }
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode =
                    LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#FF7086"))
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
                return null
            }
        }
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, vp)
        vp.adapter = MyAdapter()
        // A limit of 3 covers both other pages from any position, so no tab is torn down when
        // swiping.
        vp.offscreenPageLimit = labels.size
        // Index 1 is the Recommend tab.
        vp.currentItem = 1

        findViewById<View>(R.id.iv_pub).setOnClickListener {
            // The event is logged before the login check, so it fires even for users who cannot
            // publish.
            context?.let { actionEvent(it,"click_publish",minus("点击对象所在页面","首页")) }
            if (UserManager.getInstance().judgeLoginAndShowDialog(activity!!).first == UserManager.LoginState.LOGINED) {
                // Sets the static publishIn to home before starting the chooser, so later
                // publishing code reads the home origin.
                WriteDynamicActivity.publishIn= PublishIn.home
                startActivity(SelectPublishStyleActivity.Builder(activity!!).build())
            }
        }
    }

    /**
     * Does nothing after destruction, without an activity, or while the activity is finishing.
     */
    fun setVpPosition(position: Int){
        if (isDestroy) {
            return
        }
        if (getActivity() == null) {
            return
        }
        // The comparison with false also returns when getActivity() is null here.
        if (getActivity()?.isFinishing() != false) {
            return
        }
        view?.findViewById<ViewPager>(R.id.vp)?.currentItem = position
    }
    fun onLoginStateChange(loginState: UserManager.LoginState) {

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the other
     * pages stay at most started.
     */
    private inner class MyAdapter : FragmentPagerAdapter(childFragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return  labels.size}

        /**
         * Returns the instances created in initView; FragmentPagerAdapter asks for a page only
         * when the fragment manager holds none for that position.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}
