/*
 * Runs a global search screen that filters the user's chat-SDK friends by the typed text and can
 * also look a user up on the server and open their profile. Each text change updates the query
 * held in showMaxBean and, after a one-second pause, getFriendsData rebuilds friendList from
 * FriendService and UserService. It then fetches any missing profiles asynchronously and posts the
 * matched accounts to iPost.userState for online flags. friendList and showMaxBean are the same
 * objects the adapter holds, so they are changed in place and followed by notify calls. onDestroy
 * clears the handler so no delayed search runs afterwards.
 */
package com.zalrorel.winkchat.view.msg

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.FriendInfo
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.SearchListAdapter
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import kotlinx.android.synthetic.main.search_user_dialog.*
import retrofit2.awaitResponse

/**
 * 全局搜索
 */
class SearchListActivity : BaseActivity()  {

    /**
     * SearchListAdapter receives this exact list, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old instance.
     */
    private val friendList = ArrayList<FriendInfo>() //好友列表
    private val allFriendList = ArrayList<FriendInfo>() //全部好友列表
    /**
     * Accounts of matched friends, kept free of duplicates, that are sent to the online-state
     * request.
     */
    private val accounts2 = ArrayList<String>()
    /**
     * Shared with the adapter: isSelect is set true by the "search all" row and reset to false on
     * every edit, and t carries the current query text.
     */
    private val showMaxBean = SelectBean(false, "")
    private val searchListAdapter = SearchListAdapter(friendList, this, showMaxBean)
    /**
     * Created during construction on the main thread, so delayed searches posted here run on the
     * UI thread.
     */
    private val handler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.search_user_dialog
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this,true)
        super.onCreate(savedInstanceState)
        initView()
        // Showing the keyboard is deferred by 100 ms instead of being done inline in onCreate.
        post(100L) {
            KeyBoardUtil.ShowKeyboard(search_input_text)
        }
    }

    private fun initView() {

        search_recyclerview.setOrientationAdapter(searchListAdapter)
        search_close_btn.setOnClickListener {
            finish()
        }

        // The 500 passed to OnPreventRepeatedClickListener is its repeat-click interval; a click
        // runs a server lookup with the current input.
        search_server_user.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                actionEvent(
                    "btn_search_user",
                    "搜索方式" - "search_input_text.value"
                )
                findUser()
            }
        })

        ivClear.setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                search_input_text.setText("")
            }

        })

        llSearchAll.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Expanding the list hides this row, flags the adapter, then reports positions
                // from 2 upward as inserted. For example, with 5 matches it notifies 2, 3 and 4,
                // and a full refresh follows 100 ms later.
                llSearchAll.setShow(false)
                showMaxBean.isSelect = true
                val length = friendList.size
                for (i in 2 until length){
                    searchListAdapter.notifyItemInserted(i)
                }

                post(100L) {
                    searchListAdapter.notifyDataSetChanged()
                }
            }
        })

        // The first lambda receives the text on each change; the second runs on the submit action
        // and searches both the server and the friend list at once.
        search_input_text.enter({
            if (it.isEmpty()) {
                friendList.clear()
                searchListAdapter.notifyDataSetChanged()
                llRv.setShow(false)
                ivClear.setShow(false)
                llEmpty.setShow(true)
            } else{
                llRv.setShow(true)
                ivClear.setShow(true)
                llEmpty.setShow(false)
                // Removing pending callbacks before posting makes this a debounce. If "a", "ab"
                // and "abc" are typed within a second, only one getFriendsData runs, one second
                // after the last key.
                handler.removeCallbacksAndMessages(null)
                // search again once typing has paused
                handler.postDelayed(Runnable { getFriendsData() },1000)
            }
            // Runs for empty and non-empty text alike, so any edit collapses an expanded list and
            // refreshes the query shown in tvName.
            showMaxBean.isSelect = false
            tvName.text = it
            showMaxBean.t = it
        }, {
            findUser()
            getFriendsData()
            KeyBoardUtil.HideKeyboard(search_input_text)
        })

    }


    private fun findUser(){
        // The loading indicator is dismissed in finally, so it closes whether a user is found, the
        // body or result is null (toast shown), or the request throws.
        showLoading()
        main {
            try {
                val call = iPost.findUser(search_input_text.value)
                val response = call.awaitResponse()
                response.body()?.takeIf { it.result != null }?.let {
                    // On a hit, the profile opens for result.id and this screen finishes, so back
                    // does not return to the search.
                    startActivity(UserInfoActivity.Builder().setAccount(it.result.id).build(this@SearchListActivity))
                    finish()
                } ?: R.string.Error_UserNotExists.showToast()
            } catch (e: Exception) {
            } finally {
                dismissLoading()
            }

        }
    }

    /**
     * 获取好友数据列表
     */
    private fun getFriendsData(){
        // Does nothing to friendList when the account list is null or empty except clear it in the
        // else branch.
        val friendAccounts = NIMClient.getService(FriendService::class.java).friendAccounts
        // Collects friends whose profile getUserInfo could not return, so they can be fetched from
        // the server below.
        val accounts: MutableList<String> = ArrayList<String>()
        if(friendAccounts != null && friendAccounts.isNotEmpty()){
            friendList.clear()
            accounts2.clear()
            for (i in friendAccounts.indices){
                val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(friendAccounts[i])
                val bean = FriendInfo()
                bean.account = friendAccounts[i]
                if(userInfo != null){
                    bean.name = userInfo.getName()
                    bean.avater = userInfo.getAvatar()
                    // When the extension JSON parses to null, country falls back to "CN" and the
                    // vip fields keep their defaults.
                    val info = Gson().fromJson(userInfo.extension, UserInfoEx::class.java)
                    if(info != null){
                        bean.countty = info.cc
                        bean.vip = info.isVip
                        bean.viplvl = info.viplvl
                    }else{
                        bean.countty = "CN"
                    }
                    bean.sex = userInfo.getGenderEnum()
                    bean.age = DateUtils.dateFormatToAge(userInfo.birthday)
                    allFriendList.add(bean)
                    // The match is a case-sensitive substring test on name or account. Query "li"
                    // matches name "Alice" but not "ALICE".
                    if(bean.name?.contains(search_input_text.value) == true || bean.account?.contains(
                            search_input_text.value
                        ) == true){
                        friendList.add(bean)
                        if(!accounts2.contains(friendAccounts[i])){
                            accounts2.add(friendAccounts[i])
                        }
                    }
                }else{
                    accounts.add(friendAccounts[i])
                }
            }

            // The fetch is asynchronous: onSuccess copies profile fields onto friendList entries
            // with the same account and refreshes, while failure and exception leave the list
            // untouched.
            if(accounts.size > 0){
                NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
                    .setCallback(object : RequestCallback<List<NimUserInfo>> {
                        override fun onSuccess(param: List<NimUserInfo>?) {
                            if(!param.isNullOrEmpty() && param.isNotEmpty()){
                                for (j in param.indices){
                                    val userInfo = param[j]
                                    for (i in friendList.indices){
                                        val f = friendList[i]
                                        if(f.account == userInfo.account){
                                            f.name = userInfo.getName()
                                            f.avater = userInfo.getAvatar()
                                            val info = Gson().fromJson(userInfo.extension, UserInfoEx::class.java)
                                            if(info != null){
                                                f.countty = info.cc
                                                f.vip = info.isVip
                                                f.viplvl = info.viplvl
                                            }else{
                                                f.countty = "CN"
                                            }
                                            f.sex = userInfo.getGenderEnum()
                                            f.age = DateUtils.dateFormatToAge(userInfo.birthday)
                                        }
                                    }
                                }
                                searchListAdapter.notifyDataSetChanged()
                            }
                        }

                        override fun onFailed(code: Int) {

                        }

                        override fun onException(exception: Throwable) {

                        }
                    })
            }
            // Refreshes right away with the profiles resolved synchronously, before any
            // asynchronous results arrive.
            searchListAdapter.notifyDataSetChanged()

            if(accounts2.size > 0){
                // accounts2 is sent as JSON. For each returned state, only the first friendList
                // entry with that user_id gets its isOnline flag, then the inner loop stops.
                main {
                    val call = iPost.userState(accounts2.toJson())
                    val s = call.checkAndGet()
                    if(s.isNotEmpty()){
                        for (i in s.indices){
                            for (j in friendList.indices){
                                if(s[i].user_id == friendList[j].account){
                                    friendList[j].isOnline = s[i].isOnline
                                    break
                                }
                            }
                        }
                        searchListAdapter.notifyDataSetChanged()
                    }
                }
            }
            // The "search all" row appears only with more than two matches, matching the adapter
            // expansion that starts at position 2.
            llSearchAll.setShow(friendList.size>2)
            vLine.setShow(friendList.size > 0)
        }else{
            // With no friends at all, the list is emptied and the expand row hidden; vLine keeps
            // its previous visibility.
            friendList.clear()
            searchListAdapter.notifyDataSetChanged()
            llSearchAll.setShow(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
       // Drops any debounced search still pending so getFriendsData does not run against a
       // destroyed activity.
       handler.removeCallbacksAndMessages(null)
    }

}
