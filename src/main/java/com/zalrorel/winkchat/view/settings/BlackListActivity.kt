/*
 * Lists the user's blocked contacts and can unblock them. On creation, the shared list is filled
 * from the NIM SDK's local blacklist, with each account's SDK user info turned into a
 * ContactBlocked bean. BlackAdapter holds that same list, so each change is followed by
 * notifyDataSetChanged. Server paging uses offsetId as its cursor: "0" asks for the first page and
 * replaces the list, and any other value appends after that entry. cancelBlock unblocks on the
 * server and then reloads from "0".
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ContactBlocked
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BlackAdapter
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.uinfo.UserService

class BlackListActivity : BaseActivity() {
    /**
     * Paging cursor: "0" means the first page, which makes getBlockedData clear the list;
     * otherwise it holds the id of the last loaded entry.
     */
    var offsetId = ""
    /**
     * Passed to BlackAdapter and only mutated in place, so the adapter always sees the same
     * instance.
     */
    val list: ArrayList<ContactBlocked> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_black_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.title).text = R.string.Privacy_BlackList.toText()
        findViewById<View>(com.zalrorel.winkchat.store2.R.id.right_content).visibility = View.GONE
        findViewById<LTRecyclerView>(R.id.rv).refreshLayout.isEnabled = false
        findViewById<LTRecyclerView>(R.id.rv).adapter = BlackAdapter(list, this, true)
        findViewById<LTRecyclerView>(R.id.rv).setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
                // With an empty list this falls back to "0" and replaces the list; if the last
                // entry's id is "abc", the next request is getBlocked("abc", 10).
                offsetId = if (list.size == 0) "0" else list[list.size - 1].id
                getBlockedData()
            }

            override fun down() {
                offsetId = "0"
                getBlockedData()
            }
        })
        findViewById<LTRecyclerView>(R.id.rv).setBottomRefresh(false)
        findViewById<View>(com.zalrorel.winkchat.store2.R.id.navi_back).setOnClickListener {
            finish()
        }
    }

    private fun initData() {
        val blackList = NIMClient.getService(FriendService::class.java).blackList
        // A null or empty blacklist leaves the list empty and skips the adapter refresh.
        if (blackList != null && blackList.size > 0) {
            for (account in blackList) {
                if (account == null) {
                    continue
                }
                val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(account)
                // Accounts for which getUserInfo returns null are left out of the list.
                if (userInfo != null) {
                    list.add(ContactBlocked().apply {
                        id = account
                        user = UserInfoBean.ResultBean().apply {
                            name = userInfo.name
                            // Only cc is taken from the JSON extension; a null extension makes
                            // fromJson return null, so cc stays unset.
                            Gson().fromJson(userInfo.extension, UserInfoEx::class.java)?.let { cc = it.cc }
                            gender = userInfo.genderEnum.value
                            age = DateUtils.dateFormatToAge(userInfo.birthday)
                            photo = UpLoadPhotoBean().apply {
                                small_url = userInfo.avatar
                            }
                        }
                    })
                }
            }
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()
        }
    }

    private fun getBlockedData() {
        main {
            val result = iPost.getBlocked(offsetId, 10).checkAndGet()
            // The list is cleared only after the response arrives, so old rows stay visible while
            // the request runs.
            if (offsetId == "0") {
                list.clear()
            }
            // The second argument is true only when exactly 10 items came back, matching the page
            // size requested above; 7 items, for example, gives false.
            findViewById<LTRecyclerView>(R.id.rv).setRefresh(false, result.nullSize() == 10)
            list.addAllNotNull(result)
            findViewById<LTRecyclerView>(R.id.rv).notifyDataSetChanged()

        }
    }

    /**
     * Public so code holding this activity can unblock an id; after the server call, the reload
     * from "0" replaces the whole list.
     */
    fun cancelBlock(id: String) {
        main {
            iPost.cancelBlock(id).checkAndGet()
            offsetId = "0"
            getBlockedData()
        }
    }
}
