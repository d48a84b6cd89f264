/*
 * Shows the user's received gifts in a paged list and lets them claim one gift or all of them.
 * getMyGiftList replaces the list when offsetId is 0 and appends otherwise. Pulling down resets
 * that cursor, and pulling up uses the last row's id. position records which claim is in flight: a
 * row index from the adapter callback, or -1 for claim-all. receiptsSize counts loaded receipts
 * whose time is 0. When single claims bring it to zero, haveMyGiftList asks the server whether the
 * claim-all button stays enabled.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiftBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.GiftListAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.opensource.svgaplayer.SVGAImageView

class MyGiftListActivity : BaseActivity() {
    val list = arrayListOf<GiftBean.ReceiptsBean>()
    var offsetId = 0
    /**
     * The starting value -2 matches neither branch of getGift, so no row changes until a row or
     * claim-all sets it.
     */
    var position = -2
    var receiptsSize = 0
    val adapter by lazy {
        // A row's claim records its index for getGift and shows the loading that getGift closes.
        GiftListAdapter(this, list) {
            position = it
            showLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.title).text = R.string.Balance_MyGift.toText()
        findViewById<View>(R.id.navi_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.getAll).setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    position = -1
                    findViewById<SVGAImageView>(R.id.svgaIv).showSvga("zuanshiduo")
                    getGift(0)
                }
            })
        findViewById<Button>(R.id.getAll).requestLayout()
        findViewById<LTRecyclerView>(R.id.rv).adapter = adapter

        findViewById<LTRecyclerView>(R.id.rv).setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // The id of the last loaded receipt is the paging cursor; an empty list falls back
                // to 0, which turns the load into a full refresh.
                offsetId = if (list.size == 0) 0 else list[list.size - 1].id
                getMyGiftList()
            }

            override fun down() {
                offsetId = 0
                getMyGiftList()
            }

        })
    }

    fun getGift(id: Int) {
        main {
            try {
                // If checkAndGet throws, the loading is still dismissed in finally, but every list
                // update below is skipped.
                iPost.getGift(id).checkAndGet()
            } finally {
                dismissLoading()
            }
            // Only an index still inside list marks a row; a stale index past the end skips the
            // update.
            if (this@MyGiftListActivity.position >= 0 && this@MyGiftListActivity.position < list.size) {
                val picked = list[this@MyGiftListActivity.position]
                picked.picked_at = 1
                findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
                // Example: with two time-0 receipts loaded, one claim takes the count from 2 to 1,
                // and the second brings it to 0, which starts the server recheck.
                receiptsSize -= 1
                if (receiptsSize <= 0) {
                    haveMyGiftList()
                }
            } else if (this@MyGiftListActivity.position == -1) {
                offsetId = 0
                receiptsSize = 0
                findViewById<Button>(R.id.getAll).isEnabled = false
                getMyGiftList()
            }
        }
    }


    private fun haveMyGiftList() {
        main {
            try {
                val getAll = findViewById<Button>(R.id.getAll)
                // Asks for at most one record (last argument 1) only to learn whether anything
                // remains; any returned receipt re-enables claim-all.
                val myGiftList = iPost.getMyGiftList(
                    2,
                    0,
                    (System.currentTimeMillis() / 1000).toInt(),
                    "0",
                    1
                )
                val checkAndGet = myGiftList.checkAndGet()
                getAll.isEnabled = checkAndGet.receipts.nullSize() != 0
            } finally {
                dismissLoading()
            }
        }
    }

    private fun initData() {
        // Both requests dismiss the loading in their finally blocks, so whichever finishes first
        // hides it.
        showLoading()
        getMyGiftList()
        haveMyGiftList()
    }

    private fun getMyGiftList() {
        main {
            val myGiftList = try {
                iPost.getMyGiftList(
                    0,
                    0,
                    (System.currentTimeMillis() / 1000).toInt(),
                    "$offsetId",
                    10
                ).checkAndGet()
            } finally {
                dismissLoading()
            }
            // A zero cursor means a fresh first page, so old rows and the count are dropped before
            // the new page is added.
            if (offsetId == 0) {
                list.clear()
                receiptsSize = 0
            }
            if (myGiftList.receipts.nullSize() != 0)
                for (receipt in myGiftList.receipts) {
                    // Null receipts are skipped because the safe call yields null, which is not
                    // equal to 0.
                    if (receipt?.time == 0) receiptsSize += 1
                }
            findViewById<LTRecyclerView>(R.id.rv).setRefresh(
                false,
                myGiftList.receipts?.size == 10
            )
            adapter.addData(myGiftList)
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.activity_mygift_list

}
