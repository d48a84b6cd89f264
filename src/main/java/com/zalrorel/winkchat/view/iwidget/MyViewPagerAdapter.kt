/*
 * Adds the page's view to the pager when it is made and removes it when it is destroyed; the view
 * itself is the page's key. titles must have an entry for each view, because getPageTitle indexes
 * it directly.
 */
package com.zalrorel.winkchat.view.iwidget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of ready-made views, each with its title.
 */
class MyViewPagerAdapter(private val views: List<View>, private val titles: Array<String>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    /**
     * Identity, not equality, because instantiateItem returns the very view it added.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
