/*
 * Shows the privacy settings screen and handles its four clickable items: back, deleting all chat
 * records, logout and blacklist. The layout binding and its title bar both use this activity as
 * their click presenter, so every tap arrives in onClick. Deleting records only runs after the
 * user confirms a dialog. It clears the chat history held by YxUtil, then empties the message list
 * of the live MessageFragment2 inside MainHomeActivity and removes matching NIM contacts. Finally
 * it calls BaseApplication.finishSpAcyivity after a delay.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.zalrorel.winkchat.view.BaseApplication
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.SettingPrivacyBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.iwidget.SelectView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class SettingPrivacyActivity : BaseBindActivity<SettingPrivacyBinding>(), Presenter {

    override fun getLayoutId(): Int = R.layout.setting_privacy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the root layout and the included title bar need the presenter, or taps on the back
        // button and on the rows would not reach onClick.
        mBinding.apply {
            presenter = this@SettingPrivacyActivity
            msgTitleLayout.presenter = this@SettingPrivacyActivity
        }
        // init reads views from mBinding, so it must run after super.onCreate has set up the
        // binding.
        init()
    }

    private fun init() {
        mBinding.msgTitleLayout.apply {
            title.text = R.string.Setting_Privacy.toText()
            rightContent.visibility = View.GONE
        }
        // ivLine is looked up inside each SelectView row, so each call hides that row's own
        // divider and not the first divider on the screen.
        findViewById<SelectView>(R.id.logout).findViewById<ImageView>(R.id.ivLine) setShow false
        findViewById<SelectView>(R.id.delete).findViewById<ImageView>(R.id.ivLine) setShow false
        findViewById<SelectView>(R.id.blacklist).findViewById<ImageView>(R.id.ivLine) setShow false
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The ids come from the store2 R class, which must match the ids in the inflated
            // layout or no branch fires.
            com.zalrorel.winkchat.store2.R.id.navi_back -> {
                finish()
            }
            com.zalrorel.winkchat.store2.R.id.delete -> {
                val title = getString(R.string.Privacy_DeleteRecordsTitle)
                // Everything in this lambda runs only after the user taps the confirm button.
                showIosDialog(title, R.string.Privacy_DeletedRecordMessage.toText(), R.string.Common_Sure.toText()) {
                    showLoading()
                    YxUtil.getInstance().apply {
                        isNimCacheChange = true
                        clearAllHistory()
                    }
                    // AppManager returns the home activity only if it is still tracked; if it is
                    // not, the safe-call chain yields null and the list cleanup is skipped.
                    val mainHomeActivity = (AppManager.getAppManager().findActivity(MainHomeActivity::class.java) as? MainHomeActivity)
                    val chatsFragment = mainHomeActivity?.supportFragmentManager?.findFragmentByTag(MessageFragment2::class.java.simpleName)
                    if (chatsFragment != null && chatsFragment is MessageFragment2 && chatsFragment.isAlive) {
                        // An explicit iterator lets entries be removed while the loop walks the
                        // list, which a for-each loop over the same list would not allow.
                        val iterator = chatsFragment.listData.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next.isAddFriend) {
                                // 清除已添加好友的缓存数据
                                chatsFragment.removeAddFriendedChatRecordBySp(next.contactId)
                            } else {
                                // Entries that are not friends lose their stored record as well
                                // and are also cleared on the NIM side.
                                chatsFragment.removeAddFriendedChatRecordBySp(next.contactId)
                                if (!next.isAddFriend) {
                                    // deleteRecentContact needs the recent-contact object, which
                                    // is taken from chatsFragment.list by contactId; if nothing
                                    // matches, the NIM calls for that contact are skipped.
                                    chatsFragment.list.firstOrNull { it.contactId == next.contactId }?.apply {
                                        NIMClient.getService(MsgService::class.java).clearChattingHistory(next.contactId, SessionTypeEnum.P2P)
                                        NIMClient.getService(MsgService::class.java).deleteRecentContact(this)
                                        NIMClient.getService(MsgService::class.java).deleteRoamingRecentContact(next.contactId, SessionTypeEnum.P2P)
                                    }
                                }
                            }
                            // Each entry is removed whichever branch ran, so listData is empty
                            // after the loop.
                            iterator.remove()
                        }
                        chatsFragment.findViewById<LTRecyclerView>(com.zalrorel.winkchat.store2.R.id.msgRecyclerView)?.adapter?.notifyDataSetChanged()
                    }
                    // This runs whether or not the fragment was found, one second after the
                    // cleanup starts.
                    post(1000L) {
                        BaseApplication.finishSpAcyivity()
                    }
                }
            }
            com.zalrorel.winkchat.store2.R.id.logout -> {
                startActivity(Intent(this@SettingPrivacyActivity, LogOutActivity::class.java))
            }
            com.zalrorel.winkchat.store2.R.id.blacklist -> {
                startActivity(Intent(this@SettingPrivacyActivity, BlackListActivity::class.java))
            }
        }
    }

}
