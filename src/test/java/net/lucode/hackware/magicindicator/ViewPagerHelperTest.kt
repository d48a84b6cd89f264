package net.lucode.hackware.magicindicator

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewPagerHelperTest {
    @Test
    fun theSelectedTitleFollowsThePager() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = ViewPager(activity)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, obj: Any) = view == obj
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        val titles = mutableListOf<SimplePagerTitleView>()
        val navigator = CommonNavigator(activity)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = 3
            override fun getTitleView(context: Context, index: Int): IPagerTitleView = SimplePagerTitleView(context).apply {
                normalColor = Color.GRAY
                selectedColor = Color.RED
                titles += this
            }

            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        val indicator = MagicIndicator(activity)
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, pager)
        assertEquals(listOf(Color.RED, Color.GRAY, Color.GRAY), titles.map { it.currentTextColor })
        pager.currentItem = 2
        assertEquals(listOf(Color.GRAY, Color.GRAY, Color.RED), titles.map { it.currentTextColor })
    }
}
