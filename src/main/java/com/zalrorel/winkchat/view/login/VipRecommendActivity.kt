/*
 * Shows a three-column grid of recommended users fetched from the server, lets the user toggle
 * each one, and submits the chosen ids. The adapter holds the User objects from the recommend
 * request, and their isSelected flag is the only selection state: taps flip it, convert draws it,
 * and commit reads it. Both buttons end by opening MainHomeActivity when it is not already in the
 * activity stack and then finishing. A non-empty selection is first posted and handed to
 * CommitObserver instead.
 */
package com.zalrorel.winkchat.view.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_vip_reco.*

class VipRecommendActivity : BaseActivity() {
    private var myAdapter: MyAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rc.layoutManager = GridLayoutManager(this, 3)
        // The grid starts empty; getDatas replaces the list with setNewData once the request
        // succeeds.
        myAdapter = MyAdapter(arrayListOf())
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            myAdapter?.data?.get(position)?.isSelected = !(myAdapter?.data?.get(position)?.isSelected ?: true)
            myAdapter?.notifyItemChanged(position)
        }
        rc.adapter = myAdapter
        getDatas()
        tv_ok.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; commit still runs.
                if (v == null) {
                    uploadNullPointerException()
                }
                commit()
            }
        })
        tv_next.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The check avoids starting a second MainHomeActivity if one is already open.
                if (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) == null) {
                    startActivity(Intent(this@VipRecommendActivity, MainHomeActivity::class.java))
                }
                finish()
            }
        })
        actionEvent("show_registe_recommend", "页面名称" - "推荐用户页面")

    }

    fun commit() {
        // Collects ids of selected users in adapter order; an empty result skips the request and
        // goes straight to the home screen.
        val p = arrayListOf<String?>()
        myAdapter?.data?.forEach {
            if (it.isSelected) {
                p.add(it.id)
            }
        }
        if (p.isNotEmpty()) {
            showLoading(this)
            // Gson turns the ids into a JSON array string, for example ["12","40"] for two
            // selected users.
            PostRequest.getPostRequest().commitRecommend(Gson().toJson(p))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CommitObserver(this, p as List<String>, this))
        } else {
            if (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) == null) {
                startActivity(Intent(this@VipRecommendActivity, MainHomeActivity::class.java))
            }
            finish()
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_vip_reco

    private fun getDatas() {
        PostRequest.getPostRequest().recommend
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<List<User>>(this) {
                override fun onSuccess(result: List<User>) {
                    myAdapter?.setNewData(result)
                }
            })
    }

    inner class MyAdapter(datas: List<User>) :
        BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_vip_recom, datas) {
        override fun convert(helper: BaseViewHolder, item: User?) {
            // Position is counted past any header rows, so index % 3 == 1 picks the middle column.
            // Index 4 gives 1 (middle) and index 3 gives 0 (left), and middle cells get the
            // opposite top/bottom visibility of the outer ones.
            if ((helper.layoutPosition - headerLayoutCount) % 3 == 1) {
                helper.setGone(R.id.top, false)
                helper.setGone(R.id.bottom, true)
            } else {
                helper.setGone(R.id.top, true)
                helper.setGone(R.id.bottom, false)
            }
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, item?.name)
            if (item?.isSelected == true) {
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_vip_select)
            } else {
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_vip_unselect)
            }
            helper.getView<CircleImageView>(com.zalrorel.winkchat.store2.R.id.iv_head).loadUrl(item?.photo?.small_url)
        }

    }

    // Back is ignored, so the screen is left only through tv_ok or tv_next.
    override fun onBackPressed() {
    }
}
