/*
 * Shows a dialog for inviting people into a chat room, with a row of share targets above a paged
 * list of the user's fans. The room comes in as a parcelable argument set by createInstance and is
 * read lazily. Tapping a share target closes the dialog, then either copies invite text or opens a
 * web share of the room link. Fans load 50 at a time through getFans, where firstLimitData decides
 * whether a response replaces the list or is appended to it.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseDialogFragment
import com.zalrorel.winkchat.view.InitManager
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

class RoomInviteDialog(var mActivity: FragmentActivity? = null) : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun createInstance(chatRoomBean: ChatRoomBean, mActivity: FragmentActivity): RoomInviteDialog {
            val inviteDialog = RoomInviteDialog(mActivity)
            val bundle = Bundle()
            bundle.putParcelable("chatRoomInfo", chatRoomBean)
            inviteDialog.arguments = bundle
            return inviteDialog
        }
    }

    /**
     * icon and name are resource ids, and media is the platform that share receives.
     */
    class ItemInfo(val icon: Int, val name: Int, val media: SHARE_MEDIA)

    /**
     * NONE is enough while every read happens on the main thread, as it does in initView and in
     * the callbacks observed there.
     */
    private val chatRoomInfo by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getParcelable<ChatRoomBean>("chatRoomInfo")!!
    }

    private val shareAdapter by lazy {
        ShareAdapter(R.layout.item_invite_share, shareItems)
    }
    /**
     * This list is handed to fansAdapter as its data. getFans refills it on a reload, and the
     * invite handler looks up rows in it by position.
     */
    val fansDataList = arrayListOf<FansInfo>()
    val fansAdapter by lazy {
        FansAdapter(this, R.layout.item_fans, fansDataList)
    }

    // true while the fans list is being reloaded from the first page
    private var firstLimitData = false

    private var shareItems = arrayListOf<ItemInfo>()

    override fun getLayoutId(): Int {
        return R.layout.dialog_room_invite
    }

    override fun initView(rootView: View) {
        // Each app-specific target is added only when checkBrowser returns true for that app's
        // package.
        if (context!!.checkBrowser("com.facebook.katana")) {
            shareItems.add(ItemInfo(R.mipmap.img_face, R.string.Invite_Facebook, SHARE_MEDIA.FACEBOOK))
        }
        if (context!!.checkBrowser("com.twitter.android")) {
            shareItems.add(ItemInfo(R.mipmap.img_tw, R.string.Invite_Twitter, SHARE_MEDIA.TWITTER))
        }
        if (context!!.checkBrowser("com.whatsapp")) {
            shareItems.add(ItemInfo(R.mipmap.img_whatsapp, R.string.Invite_WhatsApp, SHARE_MEDIA.WHATSAPP))
        }
        if (context!!.checkBrowser("jp.naver.line.android")) {
            shareItems.add(ItemInfo(R.mipmap.img_line, R.string.Invite_LINE, SHARE_MEDIA.LINE))
        }
        // Copy-link and system share are always appended, so the row never has fewer than two
        // entries.
        shareItems.add(ItemInfo(R.mipmap.img_fzlj, R.string.Invite_CopyLinkShort, SHARE_MEDIA.MORE))
        shareItems.add(ItemInfo(R.mipmap.img_share_system, R.string.Invite_system, SHARE_MEDIA.SYSTEM))
        view!!.findViewById<RecyclerView>(R.id.shareItemListView).layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.shareItemListView).adapter = shareAdapter
        shareAdapter.setOnItemClickListener { _, _, position ->
            InitManager.umInit()
            val itemInfo = shareItems[position]
            share(itemInfo.media)
        }
        view!!.findViewById<LTRecyclerView>(R.id.fansListView).setAdapter(fansAdapter)
        fansAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.invite -> {
                    // The tapped position is captured here and reused in onSuccess to mark and
                    // redraw the same row.
                    val info = fansDataList[position]
                    iPost
                        .roomInvite(info.userId, chatRoomInfo.roomid.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this@RoomInviteDialog) {
                            override fun onSuccess(result: Boolean) {
                                // Setting invited and then calling notifyItemChanged makes convert
                                // redraw the row with a disabled button and the already-invited
                                // label. A false result leaves the row as it was and only shows a
                                // toast.
                                if (result) {
                                    info.invited = true
                                    fansAdapter.notifyItemChanged(position)
                                } else {
                                    showToast(getString(R.string.Invite_Failed))
                                }
                            }
                        })
                }
            }
        }
        fansAdapter.emptyView =
            LayoutInflater.from(context).inflate(R.layout.normal_empty3, view!!.findViewById<LTRecyclerView>(R.id.fansListView), false)
                .also {
                    it.findViewById<ImageView>(R.id.empty_img).setImageResource(R.mipmap.img_att_empty)
                    it.findViewById<TextView>(R.id.empty_text).text = getString(R.string.UserInfo_NoFansTip)
                }
        // Load-more runs while firstLimitData is false, so it continues from the current list
        // size.
        fansAdapter.setOnLoadMoreListener({
            getFans()
        }, view!!.findViewById<LTRecyclerView>(R.id.fansListView).recyclerView)
        view!!.findViewById<LTRecyclerView>(R.id.fansListView).setOnUpAndDownListener(object : OnUpAndDownListener {
            override fun up() {
            }

            override fun down() {
                // A pull-down makes the next request start at offset 0 and replace the list
                // instead of appending to it.
                firstLimitData = true
                getFans()
            }
        })
        view!!.findViewById<LTRecyclerView>(R.id.fansListView).setTopRefresh(true)
    }

    private fun getFans() {
        // The offset is 0 on a reload, otherwise the number of rows already held. For example,
        // after two full pages fansDataList.size is 100, so the request starts at row 100; 50 is
        // the same page size the check below compares against.
        iPost.getFollowList(1, if (firstLimitData) 0 else fansDataList.size, 50)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<List<Follow2Bean>>(this) {
                override fun onSuccess(result: List<Follow2Bean>) {
                    // Every fan starts as not invited, so a reload drops invited marks set earlier
                    // in this dialog.
                    val tmp = result.map { FansInfo(it.id, it.photo.small_url, it.name, false) }
                    if (firstLimitData) {
                        fansDataList.clear()
                        fansDataList.addAll(tmp)
                        fansAdapter.replaceData(fansDataList)
                        // The fans header becomes INVISIBLE when the reloaded first page is empty,
                        // so it keeps its space in the layout.
                        if (tmp.isEmpty()) view!!.findViewById<TextView>(R.id.fans).visibility = View.INVISIBLE
                        else view!!.findViewById<TextView>(R.id.fans).visibility = View.VISIBLE
                    } else {
                        fansAdapter.addData(tmp)
                    }
                    // A full page of 50 allows another load-more; anything shorter, such as 30
                    // rows, ends paging.
                    if (result.size >= 50) {
                        fansAdapter.loadMoreComplete()
                    } else {
                        fansAdapter.loadMoreEnd(true)
                    }
                }


                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                    // Only a reload turns off the top refresh state, and the flag is cleared
                    // either way so that later pages append.
                    if (firstLimitData) view!!.findViewById<LTRecyclerView>(R.id.fansListView).setTopRefresh(false)
                    firstLimitData = false
                }
            })
    }

    private fun share(media: SHARE_MEDIA) {
        // The dialog is dismissed first, and AppManager's current activity, not this fragment,
        // then hosts the clipboard copy or the share.
        dismiss()
        AppManager.getAppManager().currentActivity()?.let {
            // MORE is the copy-link entry: it puts text with the owner name, room name and room
            // link on the clipboard, shows a toast, and returns without sharing.
            if (media == SHARE_MEDIA.MORE) {
                (it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        getString(R.string.Invite_CopyClipContent, chatRoomInfo.user?.name, chatRoomInfo.name, "https://voiceroom.example/r/${chatRoomInfo.roomid}")
                    )
                )
                showToast(R.string.Common_Cpoied)
                return
            }
            val umImage = UMImage(it, R.drawable.img_photo)
            val umWeb = UMWeb("https://voiceroom.example/r/${chatRoomInfo.roomid}")
            "https://voiceroom.example/r/${chatRoomInfo.roomid}".e(this)
            umWeb.title = String.format(getString(R.string.Invite_ComeToLivingRoomTitle), chatRoomInfo.roomid)
            umWeb.description = getString(R.string.Live_ShareSubtitle)
            umWeb.setThumb(umImage)
            // The current activity is cast to FragmentActivity, so any other activity type throws
            // here.
            ShareAction(it as FragmentActivity).setPlatform(media).withMedia(umWeb).share()
        }
    }

    /**
     * invited is the only mutable field, and FansAdapter reads it to set the invite button's
     * state.
     */
    class FansInfo(val userId: String, val avatar: String, val nick: String, var invited: Boolean)

}
