/*
 * Two pages, follows and then fans, kept in step with two text tabs. A tab click moves the pager,
 * and the page listener marks the matching tab as selected.
 */
package com.zalrorel.winkchat.view.follow

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The user's follows and fans, one tab each; it opens on the fans when the "isOpenFans" extra (the
 * new-fans badge) is not empty.
 */
class FollowAndFansActivity : BaseActivity() {
    private val followFragment = FollowFragment()
    private val fansFragment = FansFragment()

    override fun getLayoutId(): Int = R.layout.activity_follow_and_fans

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pages = listOf<Fragment>(followFragment, fansFragment)
        val tabs = listOf(findViewById<TextView>(R.id.tv_follow_tab), findViewById<TextView>(R.id.tv_fans_tab))
        val vp = findViewById<ViewPager>(R.id.vp)
        // Only the visible page is resumed; the other page stays at started.
        vp.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
            }
        })
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { vp.currentItem = i } }
        // Read as a CharSequence: null or empty opens page 0, and any other text opens page 1.
        vp.currentItem = if (intent.getCharSequenceExtra("isOpenFans").isNullOrEmpty()) 0 else 1
        // Set directly, because setting page 0 on a pager that is already at 0 calls no listener.
        tabs[vp.currentItem].isSelected = true
        findViewById<android.view.View>(com.zalrorel.winkchat.store2.R.id.ivBack).setOnClickListener { finish() }
    }

    /** A follow from the fans list changes both lists. */
    fun refreshThisAndFollow() {
        // Skips any fragment the pager has not added yet; getData(0) runs only on the lists that
        // are added.
        if (followFragment.isAdded) followFragment.getData(0)
        if (fansFragment.isAdded) fansFragment.getData(0)
    }
}
