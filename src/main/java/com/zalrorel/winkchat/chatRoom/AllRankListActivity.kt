/*
 * Shows two ranking pages in a ViewPager under a MagicIndicator tab strip, with a header whose
 * right-hand text opens a rank rule dialog. Everything is wired once in initView. The titles
 * array, the fragments list and the ruleDialog field are public, because the adapters and
 * listeners in this package read them. Page index 0 is the rich list and index 1 is the charm
 * list, so titles, fragments and the background choice must keep that same order.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlin.LazyThreadSafetyMode
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class AllRankListActivity : BaseActivity() {


    /**
     * Lazy because getString needs the activity's resources, which are not ready while the object
     * is being constructed; NONE skips locking, so read it only on the main thread.
     */
    val titles: Array<String> by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(getString(R.string.Rank_RichList),getString(R.string.RankList_CharmList))
    }
    /**
     * Holds the dialog from the latest tap only; each tap overwrites it, so
     * RankRuleDismissListener can reach only the most recent dialog.
     */
    var ruleDialog: Dialog? = null
    /**
     * List order is page order; it must be filled before the pager adapter reads its size.
     */
    val fragments = ArrayList<Fragment>()

    override fun 	getLayoutId() = R.layout.activity_all_rank_list


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        StatusBarUtil.darkMode(this, true)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.allRankTitle).background= ColorDrawable(toColor(R.color.transparent))
        findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.icon_back)
        findViewById<TextView>(R.id.tvTitle).run {
            text=context.getString(R.string.Profile_RankList)
            setTextColor(toColor("#FFFFFFFF"))
        }
        findViewById<TextView>(R.id.tvRight).apply {
            text=context.getString(R.string.Rank_RuleTitle)
            setTextColor(toColor("#FFFFFFFF"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Show the rank rule dialog, keeping a reference so it can be dismissed later
                ruleDialog = DialogUtil.showCenterDialog(
                    this@AllRankListActivity,
                    R.layout.dialog_rank_rule_introduce_message,
                    RankRuleInitView(
                        this@AllRankListActivity
                    )
                )
            }
        })

        // The navigator adapter takes its tab count and labels from titles, so it shows two tabs.
        val commonNavigator = CommonNavigator(this).apply {
            adapter = RankTitleNavigatorAdapter(this@AllRankListActivity)
        }

        findViewById<MagicIndicator>(R.id.allRankIndicator).run {
            this.navigator = commonNavigator
        }

        // Binding lets the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.allRankIndicator),findViewById<ViewPager>(R.id.allRankVp))

        // The fragment at page 0 gets 1 and the fragment at page 1 gets 2; the adapter returns
        // these instances and never builds new ones.
        fragments.add(AllRankListItemFragment.instanceOf(1))
        fragments.add(AllRankListItemFragment.instanceOf(2))

        findViewById<ViewPager>(R.id.allRankVp).run {
            // Set after the fragments are added, because getCount returns fragments.size and would
            // report 0 before that.
            adapter = AllRankListFragmentAdapter(
                supportFragmentManager
            )
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Position 0 uses the magnate background and any other position uses the charm
                // background; a tab tap reaches this through the currentItem change.
                override fun onPageSelected(position: Int) {
                   findViewById<ImageView>(R.id.ivTopBg).background=ContextCompat.getDrawable(this@AllRankListActivity,if(position==0)R.mipmap.img_magnate_background else R.mipmap.img_charm_background)

                }

            })
        }


    }
    /**
     * With this behavior, only the visible page's fragment reaches the resumed state, so a
     * fragment can use its resume as the signal that its page is showing.
     */
    inner class AllRankListFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getCount() = fragments.size
        /**
         * Indexes into titles with the pager position, which holds only while titles and fragments
         * have the same length.
         */
        override fun getPageTitle(position: Int): CharSequence? = titles[position]
    }
}
