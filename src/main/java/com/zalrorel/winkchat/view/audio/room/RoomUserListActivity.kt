/*
 * Shows a single-tab pager listing the online users of one room. onCreate reads the room id and
 * invite flag from intent extras, which Builder writes under the companion keys, and finishes at
 * once if the id is empty. It then builds a tab navigator whose tab count comes from titles and
 * binds it to the pager vp. It also adds one RoomUserListFragment whose arguments carry the id and
 * flag. MyAdapter serves pages from mfragments and labels from titles by the same index, so both
 * lists must keep the same length and order.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_room_user_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RoomUserListActivity : BaseActivity() {

    /**
     * Read from the intent in onCreate; a null or empty value ends the activity before any page is
     * built.
     */
    private var roomId: String? = null
    /**
     * One title per fragment in mfragments, created on first read without locking; the navigator
     * and MyAdapter both index this array by page position.
     */
    val titles: Array<String> by lazy(LazyThreadSafetyMode.NONE) {
        arrayOf(
            getString(R.string.Live_OnlineList)
        )
    }
    /**
     * Filled once in onCreate before vp.adapter is set, so MyAdapter already counts its one
     * fragment when the pager first asks.
     */
    var mfragments: MutableList<Fragment> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.activity_room_user_list
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        roomId = intent.getStringExtra(room_id_key)
        val isShowInvite = intent.getBooleanExtra(isShowInviteKey, false)
        // TextUtils.isEmpty is true both for a missing extra (null) and for "", so either case
        // logs and returns after finish without setting up the pager.
        if (TextUtils.isEmpty(roomId)) {
            LogUtil.e(this.javaClass.simpleName, "room id is empty")
            finish()
            return
        }
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.35f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            // Each tab title, on click, moves vp to its own index; the selected and normal colors
            // mark which tab is current.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.selectedColor = Color.parseColor("#333333")
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.setOnClickListener { vp.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed lineWidth of 16dp instead of
                // matching the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = UIUtil.dip2px(context, 1.0).toFloat()
                indicator.setColors(Color.parseColor("#00BBFF"))
                indicator.roundRadius = UIUtil.dip2px(context, 1.5).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
                return indicator
            }
        }
        indicator.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection events to the indicator, so the
        // underline follows swipes as well as tab clicks.
        ViewPagerHelper.bind(indicator, vp)
        var bundle = Bundle()
        bundle.putString("id", roomId)
        bundle.putBoolean("isShowInvite", isShowInvite)
        val roomUserListFragment = RoomUserListFragment()
        // Keys "id" and "isShowInvite" must match what RoomUserListFragment.initView reads from
        // its arguments.
        roomUserListFragment.arguments = bundle
        mfragments.add(roomUserListFragment)
        vp.adapter = MyAdapter(supportFragmentManager)
        iv_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; finish still runs in both cases.
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
    }

    /**
     * Serves pages from mfragments and titles by position; getPageTitle indexes titles, so every
     * fragment needs a matching title.
     */
    inner class MyAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mfragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mfragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    /**
     * Extra keys shared by Builder, which writes them, and onCreate, which reads them.
     */
    companion object {
        const val room_id_key = "room_id"
        const val isShowInviteKey = "isShowInvite"
    }

    /**
     * Builds the launch intent; roomId is required and isShowInvite defaults to false, the same
     * default onCreate uses when the extra is absent.
     */
    class Builder(private val roomId: String, var isShowInvite: Boolean = false) {
        fun build(context: Context?): Intent {
            val i = Intent(context, RoomUserListActivity::class.java)
            i.putExtra(room_id_key, roomId)
            i.putExtra(isShowInviteKey, isShowInvite)
            return i
        }
    }
}
