/*
 * Shows the users who liked one item, whose id arrives as the "id" intent extra, in a paged list
 * that opens a user's profile when a row is tapped. The adapter and its load-more listener are set
 * up before the first fetch, so the first page and every later page go through getLikesDatas. Each
 * fetch asks for 20 entries after the since_id cursor, appends them, and advances the cursor to
 * the last entry's id. The inner MyAdapter draws each row: avatar, name, gender badge, VIP styling
 * and a strip of tag labels.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showVipLevelIcon
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.user.UserInfoActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LikesActivity : BaseActivity() {

    /**
     * Id of the liked item, sent with every page request; it is 0 when the intent carries no "id"
     * extra.
     */
    var id: Long = 0
    var myAdapter: LikesActivity.MyAdapter? = null


    override fun getLayoutId(): Int = R.layout.activity_likes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = getString(R.string.Dynamic_LikeDetail)

        id = intent.getLongExtra("id", 0)
        val rc: RecyclerView = findViewById(R.id.rc)
        rc.layoutManager = LinearLayoutManager(this)
        myAdapter = MyAdapter(arrayListOf())
        // Scrolling to the end calls getLikesDatas again, which reuses the current since_id, so
        // each call fetches the page after the last one loaded.
        myAdapter?.setOnLoadMoreListener({ getLikesDatas() }, rc)

        myAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Position indexes the adapter's own data list; a row whose user or user id is
                // null passes a null account to the builder.
                val s: String? = myAdapter?.data?.get(position)?.user?.id
                val intent: Intent = UserInfoActivity.Builder().setAccount(s).build(this@LikesActivity)
                startActivity(intent)
            }
        })
        val rc1: RecyclerView = findViewById(R.id.rc)
        rc1.adapter = myAdapter
        getLikesDatas()

    }

    /**
     * Paging cursor: 0 requests the first page, then it holds the id of the last entry received.
     */
    private var since_id: Long = 0L

    private fun getLikesDatas() {
        showLoading(this)
        // The page size 20 here must match the 20 checked in onSuccess, or the end of the list is
        // detected wrongly.
        PostRequest.getPostRequest().getLikes(id, since_id, 20)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<ArrayList<LikeBean>>(this@LikesActivity) {
                    override fun onSuccess(result: ArrayList<LikeBean>) {
                        dismissLoading()
                        if (!result.isEmpty()) {
                            myAdapter?.addData(result)
                            // For example, a page ending with an entry whose id is 512 makes the
                            // next request use since_id 512.
                            since_id = result[result.size - 1].id.toLong()
                            // A short page means nothing is left: 13 results end loading, while
                            // exactly 20 trigger one more request, and an empty reply to that ends
                            // it at the else branch.
                            if (result.size < 20) {
                                myAdapter?.loadMoreEnd()
                            } else {
                                myAdapter?.loadMoreComplete()
                            }
                        } else {
                            myAdapter?.loadMoreEnd()
                        }
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        // since_id stays 0 until a non-empty page arrives, so a failed first
                        // request only hides the loading dialog and does not mark load-more as
                        // failed.
                        if (since_id != 0L) {
                            myAdapter?.loadMoreFail()
                        }
                        return false
                    }
                })
    }


    /**
     * Inner so that rows can use the activity's resources and drawables.
     */
    inner class MyAdapter(datas: List<LikeBean>) : BaseQuickAdapter<LikeBean, BaseViewHolder>(R.layout.item_likes_detail, datas) {
        override fun convert(helper: BaseViewHolder, item: LikeBean?) {
            val iv_head: ImageView = helper.itemView.findViewById(R.id.iv_head)
            val url: String = item?.user?.photo?.small_url ?: ""
            iv_head.loadUrl(url)

            item?.user?.run {
                // Runs only when the row has a user.
                helper.itemView.findViewById<UserInfoView>(R.id.tvUserLevel).setUserNameAndLevel(null, charmlv, charmlv, viplvl, vip)
            }
            val tv_name: TextView = helper.itemView.findViewById(R.id.tv_name)
            tv_name.text = item?.user?.name
            // Only gender 1 gets the male badge; any other value, or a missing user, gets the
            // female badge.
            if (item?.user?.gender == 1) {
                // 男性
                helper.itemView.findViewById<LinearLayout>(R.id.nearby_head_sex).background = this@LikesActivity.getDrawable(R.drawable.nearby_tag_man_background)
                helper.itemView.findViewById<ImageView>(R.id.nearby_head_sex_img).setImageResource(R.mipmap.icon_men)
            } else {
                helper.itemView.findViewById<LinearLayout>(R.id.nearby_head_sex).background = this@LikesActivity.getDrawable(R.drawable.nearby_tag_wm_background)
                helper.itemView.findViewById<ImageView>(R.id.nearby_head_sex_img).setImageResource(R.mipmap.icon_women)
            }
            // A null user or null isVip falls to the non-VIP name color.
            if (item?.user?.isVip == true) {
                tv_name.setTextColor(resources.getColor(R.color.nearbg_dynamic_title_color))
            } else {
                tv_name.setTextColor(resources.getColor(R.color.nearbg_item_title_color))
            }
            val vip_icon = helper.itemView.findViewById<ImageView>(R.id.nearby_head_vip)
            showVipLevelIcon(vip_icon, item?.user?.isVip, item?.user?.viplvl)

            val tags_content = helper.getView<LinearLayout>(R.id.tags_content)
            // Rows are recycled, so tags from a previously bound user are cleared before new ones
            // are added.
            tags_content.removeAllViews()
            if (item?.user != null && item?.user?.tags != null && item?.user?.tags?.isNotEmpty() == true) {
                val tagImages = intArrayOf(R.drawable.tag_bg1, R.drawable.tag_bg2, R.drawable.tag_bg3, R.drawable.tag_bg4, R.drawable.tag_bg5)
                val padding = ScreenUtil.dip2px(5f)
                // One LayoutParams object is shared by every tag, giving each the same start
                // margin as its horizontal padding.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = padding
                for (i in 0 until item?.user?.tags!!.size) {
                    val tv_tab = TextView(this@LikesActivity)
                    tv_tab.text = item?.user?.tags!![i].word
                    tv_tab.setTextColor(Color.WHITE)
                    tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f)
                    tv_tab.setPadding(padding, 0, padding, 0)
                    // Backgrounds cycle through the five drawables: the seventh tag (i = 6) uses
                    // tagImages[1], tag_bg2.
                    tv_tab.setBackgroundResource(tagImages[i % tagImages.size])
                    tv_tab.layoutParams = layoutParams
                    tags_content.addView(tv_tab)
                }
            }
        }
    }
}
