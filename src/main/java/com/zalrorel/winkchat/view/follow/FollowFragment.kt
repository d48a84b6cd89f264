/*
 * Shows a paged list of followed users, one row per Follow2Bean, with a text header above the
 * rows. getData requests one page of at most limit items through INetDSL and private_start. A
 * request with offset 0 replaces the shared list, and any other offset appends to it. The list
 * listener calls up() to load the next page and down() to reload from the start. Every resume
 * after the first also reloads from offset 0.
 */
package com.zalrorel.winkchat.view.follow

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.CityUtils
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_follow_or_fans.*
import kotlinx.android.synthetic.main.layout_lt_recyclerview.*

class FollowFragment : BaseFragment(), OnUpAndDownListener {
    // Size of each page request; it is also compared with the size of a returned page to decide
    // whether more pages may follow.
    val limit = 20
    // Backing list shared with the adapter; getData replaces or extends it, and the click handlers
    // read user ids from it by position.
    val list = ArrayList<Follow2Bean>()
    val adapter: BaseLtAdapterOneType<Follow2Bean> = object : BaseLtAdapterOneType<Follow2Bean>(
        list,
        R.layout.item_follow_or_fans,
        LtRecyclerViewManager.defaultBottomRefreshView
    ) {
        // Shows the vip name in gold and other names in dark grey; the gender badge is blue for
        // gender 1 and pink for any other value.
        override fun setData(v: ViewFind, b: Follow2Bean, i: Int, h: BaseLtViewHolder) {
            v.vipView.setData(b.photo?.small_url, false, 0, false)
            v.tvName.text = b.name
            v.tvUserLevel.setUserNameAndLevel(null,
                b.coinlv,
                b.charmlv, b.viplvl, b.vip)
            v.tvName.setTextColor(b.vip.yes("#F4BD2A".toColor()).no("#333333".toColor()))
            v.tvGender.text = b.age.toString()
            v.ivGender.setImageResource(if (b.gender == 1) R.mipmap.img_choman else R.mipmap.img_chowoman)
            v.llGender.background =
                (b.gender == 1).yes(ShapeAndSelectUtil.createShape(activity!!, "#3BB0F7-7"))
                    .no(ShapeAndSelectUtil.createShape(activity!!, "#FF54A8-7"))
            v.llFriend.show = false

            val cityName = CityUtils.justGetCityName(activity, b.city ?: "")
            // With a city name of "X", this gives "X  ·  " followed by the online string or the
            // formatted od time. An empty city name drops the separator.
            v.tvCityAndTime.text = cityName.isEmpty().yes("").no("$cityName  ·  ") +
                    b.online.yes(getString(R.string.Chat_Online)).no(StringUtil.formatTime(b.od))

            // Both the avatar and the whole item open the user's profile
            setViewClick(h, v.vipView, true) { pos ->
                val context = activity!!
                // Reads the id through the position given to the click callback at click time, not
                // the bound index i.
                context.startActivity(Intent(context, UserInfoActivity::class.java).apply {
                    putExtra("account_key", list[pos].id)
                })
            }
            setViewClick(h, null, true) { pos ->
                val context = activity!!
                context.startActivity(Intent(context, UserInfoActivity::class.java).apply {
                    putExtra("account_key", list[pos].id)
                })
            }
        }
    }
    // 刚进入页面不主动刷新
    var isFirstResume = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state view, the up/down listener and the adapter with the lazily built header
        // are all configured in one chained call.
        rv.setNoItemView(rv.inflate(R.layout.layout_follow_no_item))
            .setOnUpAndDownListener(this)
            .setAdapter(adapter.addHeadView(headView))
        adapter.setHeadsIsItem(false)

        // Loads the first page here, which is why onResume skips its first call.
        activity?.showLoading()
        getData(0)
    }

    override fun initView() {
    }

    // offset is the number of items already held, so 0 means a full reload.
    fun getData(offset: Int) {
        val dsl = INetDSL<List<Follow2Bean>>()
        dsl.function = iPost.getFollowList(0, offset, limit)
        dsl.success {
            // The response can arrive after the host activity has finished, so the view is left
            // untouched in that case.
            if (activity == null || activity?.isFinishing == true) return@success
            // The list is cleared only on success, so the old rows stay visible while a reload is
            // pending or if it fails.
            if (offset == 0) list.clear()
            list.addAllNotNull(it)
            adapter.notifyDataSetChanged()
            // The second argument is true only for a full page: 20 results give true, 7 give
            // false.
            rv.setRefresh(false, it.nullSize() == limit)
        }
        // Returns false after stopping the top refresh indicator while the activity is alive, and
        // true otherwise.
        dsl.error { _, _ ->
            if (activity != null && activity?.isFinishing != true) {
                rv.setTopRefresh(false)
                return@error false
            }
            true
        }
        private_start(dsl, this)
    }

    override fun getLayoutId() = R.layout.layout_lt_recyclerview

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
        } else {
            getData(0)
        }
    }

    var followNumber = 0
    // The count is stored even while detached, but the header text changes only when an activity
    // is attached.
    fun setFollowNum(num: Int) {
        "FollowFragment.setFollowNum 112 : $activity".e()
        followNumber = num
        if (activity == null) return
        headView.text = "${getString(R.string.IM_AttentionCount)} :$num"
    }


    override fun up() {
        // The next page starts at the current size; after two full pages the offset is 40.
        getData(list.size)
    }

    override fun down() {
        getData(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Built on first access in onViewCreated, using the activity as context and margins taken from
    // dimension resources.
    val headView: TextView by lazy {
        TextView(activity).apply {
            layoutParams = RecyclerView.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                leftMargin = R.dimen.dp17.toDimenInt()
                topMargin = R.dimen.dp16.toDimenInt()
                bottomMargin = R.dimen.dp12.toDimenInt()
            }
        }
    }
}
