/*
 * A bottom dialog that shares a link through Umeng share channels or copies it to the clipboard.
 * The nested Builder collects the link, title, description, image (drawable id or URL) and room
 * names, then build() creates the dialog, copies those values into its fields and shows it.
 * onCreate fills a five-column grid with channel entries, and tapping one runs
 * InitManager.umInit() and then startShare. startShare either copies text for SHARE_MEDIA.MORE or
 * wraps the link in a UMWeb and passes it to share, which posts the work to HandlerPool. The
 * companion functions preset the Builder for room, invite and message shares.
 */
package com.zalrorel.winkchat.chatRoom

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.InitManager
import com.zalrorel.winkchat.view.web.bean.ShareInfo
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * The share fields are written by Builder.build() after construction and are read only when an
 * entry is tapped, so they need not be set before onCreate runs.
 */
class ShareRoomDialog : AlertDialog {
    private val mContext: Context
    private val itemLists = ArrayList<ItemInfo>()

    private var shareImageUrl: String? = null
    /**
     * -1 means no drawable resource; startShare uses the resource only when this is greater than 0
     * and otherwise loads shareImageUrl.
     */
    private var shareImage = -1
    /**
     * Can be overwritten later from the network callback in Builder.build() when the builder link
     * was "net", so its value can change while the dialog is open.
     */
    internal var shareUrl: String? = null
    private var shareTitle: String? = null
    private var shareDescription: String? = null
    private var shareRoomUserName: String? = null
    private var shareRoomName: String? = null
    private lateinit var shareAdapter: ShareAdapter

    /**
     * When true, onCreate adds the copy-link entry that maps to SHARE_MEDIA.MORE.
     */
    private var isShowCopyLink = false


    constructor(context: Context, isShowCopyLink: Boolean) : super(context) {
        this.mContext = context
        this.isShowCopyLink = isShowCopyLink

    }

    /**
     * Dismisses the dialog on both paths: MORE copies text and returns early, while every other
     * channel goes to share().
     */
    fun startShare(channel: SHARE_MEDIA) {
        if (channel == SHARE_MEDIA.MORE) {
            // Needs mContext to be an Activity, otherwise the cast throws.
            val cm = (mContext as Activity).getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var content = shareUrl
            // With a room user name set, the clipboard gets the Invite_CopyClipContent text filled
            // with user name, room name and link; otherwise it gets only shareUrl.
            if (!TextUtils.isEmpty(shareRoomUserName)) {
                content = mContext.getString(R.string.Invite_CopyClipContent, shareRoomUserName, shareRoomName, shareUrl)
            }
            content.apply {
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, this))
            }
            showToast(R.string.Common_Cpoied)
            dismiss()
            return
        }
        // The two image setters in Builder clear each other, so a URL image leaves shareImage at
        // -1 and reaches the else branch.
        val image = if (shareImage > 0) {
            UMImage(context, shareImage)
        } else {
            UMImage(mContext, shareImageUrl)
        }
        // The shared web link is shareUrl when it is a web URL; otherwise it is built from the
        // current user's invite code, with a fixed fallback code when there is no user or code.
        val web = UMWeb(if (URLUtil.isNetworkUrl(shareUrl)) shareUrl!! else "https://share.example/s/${UserManager.getInstance()?.userInfo?.invite_code ?: "3KQAMZ"}")
        web.title = shareTitle
        web.description = shareDescription
        web.setThumb(image)  //缩略图
        share(channel, web)
        dismiss()
    }

    /**
     * Sends PostRequest.shareOk before starting the share, so it is reported whether or not the
     * user completes it; the listener callbacks do nothing with the result.
     */
    fun share(channel: SHARE_MEDIA, web: UMWeb) {
        HandlerPool.post {
            PostRequest.shareOk(null)
            // A context that is not a FragmentActivity passes null to ShareAction.
            ShareAction(mContext as? FragmentActivity)
                    .setPlatform(channel)
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onStart(media: SHARE_MEDIA?) {
                        }

                        override fun onResult(media: SHARE_MEDIA?) {
                        }

                        override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                        }

                        override fun onCancel(media: SHARE_MEDIA?) {
                        }
                    })
                    .share()
        }
    }


    /**
     * Lays out the dialog as a full-width sheet anchored to the bottom, wires the cancel button
     * and builds the channel list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share2)
        window?.apply {
            this.setBackgroundDrawable(ColorDrawable(0))
            this.setLayout(this.context.resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.setGravity(Gravity.BOTTOM)
            this.setWindowAnimations(R.style.BottomDialog_Animation)
            // 去除dialog中EditText无法输入
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        setCanceledOnTouchOutside(true)
        setOnDismissListener {
        }

        val cancelView = findViewById<TextView>(R.id.dialog_share_canvel)
        // The 1000 passed here is handed to OnPreventRepeatedClickListener, the same value the
        // grid items use.
        cancelView.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                dismiss()
            }
        })

        // Entries are added in a fixed order, each app entry only when checkBrowser accepts its
        // package name.
        if (checkBrowser(context, "com.facebook.katana")) {
            itemLists.add(ItemInfo(R.mipmap.img_face, R.string.Invite_Facebook, SHARE_MEDIA.FACEBOOK))
        }
        if (checkBrowser(context, "com.twitter.android")) {
            itemLists.add(ItemInfo(R.mipmap.img_tw, R.string.Invite_Twitter, SHARE_MEDIA.TWITTER))
        }
        if (checkBrowser(context, "com.whatsapp")) {
            itemLists.add(ItemInfo(R.mipmap.img_whatsapp, R.string.Invite_WhatsApp, SHARE_MEDIA.WHATSAPP))
        }
        if (checkBrowser(context, "jp.naver.line.android")) {
            itemLists.add(ItemInfo(R.mipmap.img_line, R.string.Invite_LINE, SHARE_MEDIA.LINE))
        }
        // Copy-link comes after the app entries and before system share, which is always added
        // last, so the list never has fewer than one entry.
        if (isShowCopyLink) {
            itemLists.add(ItemInfo(R.mipmap.img_fzlj, R.string.Invite_CopyLinkShort, SHARE_MEDIA.MORE))
        }
        itemLists.add(ItemInfo(R.mipmap.img_share_system, R.string.Invite_system, SHARE_MEDIA.SYSTEM))
        shareAdapter = ShareAdapter(itemLists)
        // umInit runs on every tap, right before the share starts.
        shareAdapter.callBack = object : ItemClickCallBack {
            override fun onClick(channel: SHARE_MEDIA) {
                InitManager.umInit()
                startShare(channel)
            }
        }
        findViewById<LTRecyclerView>(R.id.share_icon_RecyclerView).adapter = shareAdapter
        findViewById<LTRecyclerView>(R.id.share_icon_RecyclerView).refreshLayout.isEnabled = false //禁止刷新
        // Five columns match the adapter, which pads its count to a multiple of five.
        findViewById<LTRecyclerView>(R.id.share_icon_RecyclerView).spanCount = 5


    }


    /**
     * Holds share values until build() copies them onto a new dialog, so setters called after
     * build() have no effect on it.
     */
    class Builder(private val context: Context) {
        //分享的标题,描述,图片,分享的链接
        private var shareUrl: String? = null
        private var shareTitle: String? = null
        private var shareDescription: String? = null
        private var shareImageUrl: String? = null
        private var shareRoomUserName: String? = null
        private var shareRoomName: String? = null
        private var shareImage = -1

        /**
         * Picking a drawable blanks the URL, and the String overload below resets the drawable to
         * -1, so the last call decides which image is used.
         */
        fun setShareImage(shareImage: Int): Builder {
            this.shareImage = shareImage
            shareImageUrl = ""
            return this
        }

        fun setShareImage(shareImageUrl: String): Builder {
            shareImage = -1
            this.shareImageUrl = shareImageUrl
            return this
        }

        fun setShareUrl(shareUrl: String): Builder {
            this.shareUrl = shareUrl
            return this
        }

        fun setShareTitle(shareTitle: String): Builder {
            this.shareTitle = shareTitle
            return this
        }

        fun setShareDescription(shareDescription: String): Builder {
            this.shareDescription = shareDescription
            return this
        }


        /**
         * Creates, fills and shows the dialog in one call and returns it.
         */
        fun build(isShowCopyLink: Boolean = false): ShareRoomDialog {
            val dialog = ShareRoomDialog(context, isShowCopyLink)
            if (Build.VERSION.SDK_INT >= 21) {
                // create() runs onCreate here, before the fields below are assigned; this holds
                // because onCreate only builds the channel list.
                dialog.create()//重点.在show前调用
            }
            dialog.shareImage = shareImage
            dialog.shareImageUrl = shareImageUrl
            dialog.shareUrl = shareUrl
            // "net" acts as a marker: the link first becomes the Invite_ShareMessage text and is
            // replaced by richUrl when getShearInfo answers. A tap before that answer finds a
            // non-URL in startShare, which then builds the invite-code link instead.
            if (shareUrl == "net") {
                val netUrl = "https://share.example/s/${UserManager.getInstance()?.userInfo?.invite_code ?: "3KQAMZ"}"
                dialog.shareUrl = context.getString(R.string.Invite_ShareMessage)

                iPost.getShearInfo(netUrl).startRequest {
                    dialog.shareUrl = it.richUrl
                }
            }
            dialog.shareTitle = shareTitle
            dialog.shareDescription = shareDescription
            dialog.shareRoomUserName = shareRoomUserName
            dialog.shareRoomName = shareRoomName
            // The companion functions call show() again on the returned dialog.
            dialog.show()
            return dialog
        }

        fun setShareRoomUserName(roomUserName: String): Builder {
            this.shareRoomUserName = roomUserName
            return this
        }

        fun setShareRoomName(shareRoomName: String): Builder {
            this.shareRoomName = shareRoomName
            return this
        }

    }

    /**
     * Cells at positions past the end of datas are bound as blank cells.
     */
    class ShareAdapter(val datas: List<ItemInfo>) : RecyclerView.Adapter<ShareItemViewHolder>() {

        var callBack: ItemClickCallBack? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder = ShareItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share, parent, false))

        /**
         * Pads the count to full rows of five: 6 entries give ceil(1.2) = 2 rows, so 10 cells; an
         * empty list gives 0.
         */
        override fun getItemCount(): Int = Math.ceil(datas.size / 5.0).toInt() * 5

        override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {

            // Only real entries get a click listener; the listener reads datas[position] when
            // tapped and passes its channel to callBack.
            if (datas.size > position && position >= 0) {
                holder.setData(datas[position], position)
                holder.itemView.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        datas[position].apply {
                            callBack?.onClick(change)
                        }
                    }
                })
            } else {
                holder.setData(null, position)
            }
        }
    }

    /**
     * icon is a drawable resource id, name a string resource id, change the channel passed to the
     * click callback.
     */
    class ItemInfo(val icon: Int, val name: Int, val change: SHARE_MEDIA)

    interface ItemClickCallBack {
        fun onClick(channel: SHARE_MEDIA)
    }

    class ShareItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("UseCompatLoadingForDrawables")
        fun setData(item: ItemInfo?, position: Int) {
            // Negative positions leave the cell unchanged.
            if (position < 0) {
                return
            }
            val context = itemView.context
            // A null item hides both views instead of clearing them, which keeps the padded cells
            // in the grid empty.
            if (item != null) {
                itemView.findViewById<ImageView>(R.id.share_icon).setImageDrawable(context?.getDrawable(item.icon))
                itemView.findViewById<TextView>(R.id.share_label).setText(context?.getString(item.name))
            } else {
                itemView.findViewById<ImageView>(R.id.share_icon).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.share_label).visibility = View.INVISIBLE
            }
        }

    }

    companion object {
        @JvmStatic
        fun showRoomShareDialog(context: Context, roomUserName: String, roomName: String, roomId: Int): ShareRoomDialog {
            val builder = Builder(context)
            builder.setShareImage(R.drawable.img_photo)
            builder.setShareRoomUserName(roomUserName)
            builder.setShareRoomName(roomName)

            builder.setShareUrl("https://share.example/r/$roomId")
            builder.setShareTitle(context.getString(R.string.Invite_ComeToLivingRoomTitle, roomId))
            builder.setShareDescription(context.getString(R.string.Live_ShareSubtitle))
            val build = builder.build(true)
            build.show()
            return build
        }

        @JvmStatic
        fun showInviteShareDialog(context: Context, shareInfo: ShareInfo?): ShareRoomDialog {
            val builder = Builder(context)
            if (shareInfo != null) {
                builder.setShareImage(shareInfo.iconUrl)
                builder.setShareUrl(shareInfo.linkUrl)
                builder.setShareTitle(shareInfo.title)
                builder.setShareDescription(shareInfo.desc)
            } else {
                builder.setShareImage(R.drawable.img_photo)
                builder.setShareUrl("net")
                builder.setShareTitle(context.getString(R.string.Invite_ShareTitle))
                builder.setShareDescription(context.getString(R.string.Invite_ShareDesc))

            }
            val build = builder.build(true)
            build.show()
            return build
        }

        @JvmStatic
        fun showMessageDialog(context: Context, messageId: Long, userName: String, shareMessage: String = context.getString(R.string.Invite_ShareMessageTitle, userName)): ShareRoomDialog {
            val builder = Builder(context)
            builder.setShareImage(R.drawable.img_photo)
            builder.setShareUrl("https://share.example/f/${messageId}")
            builder.setShareTitle(shareMessage)
            builder.setShareDescription(context.getString(R.string.Invite_ShareMessageDesc))
            val build = builder.build(true)
            build.show()
            return build
        }
    }

}
