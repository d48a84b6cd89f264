/*
 * Shows one comment as a header with its replies below it, and lets a logged-in user reply,
 * long-press for more actions, and optionally jump to one reply. getCommentDatas loads replies in
 * pages. The mSinceId cursor decides whether a response replaces the list or is appended to it.
 * curParentComment holds the comment that a sent reply attaches to. The dialog, confirmDialog and
 * emojiDialog fields are shared with the click listener classes in this package, which read and
 * clear them. In jump mode a stored emitter makes each response that lacks the target request the
 * next page, until the target is found or the list ends.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.emoji.EmojiViewController
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.listener.RepostCallbackListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.model.beans.CommentSlice
import com.zalrorel.winkchat.model.beans.nearby.CommentRefresh
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.apply.TopSmoothScroller
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogReportList
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_comment_detail.*

class CommentDetailActivity : BaseActivity(), OnUpAndDownListener, OnLongClickListener, OnBindingItemClickListener {
    // These are the intent extra keys read in onCreate and onNewIntent. @JvmStatic lets Java
    // callers reach them as static members.
    companion object {
        @JvmStatic
        val FEED_ID = "FEED_ID"
        @JvmStatic
        val COMMENT = "COMMENT"
        @JvmStatic
        val FEED_USER = "FEED_USER"
        @JvmStatic
        val JUMP_COMMENT = "jump_comment"
        @JvmStatic
        val feed_details = "feed_details"
    }

    // This is created only when a jump target is given. autoOpenKeyboard dereferences it with !!,
    // so it must only run in jump mode.
    private var smoothScroller: TopSmoothScroller? = null
    var feedId: Long = 0
    var myAdapter: MyAdapter? = null
    var curComment: Comment? = null
    // This is the id of the comment a new reply is posted under. It starts as the header comment's
    // id and changes when a reply is tapped or the jump target is found.
    private var curParentComment: Long? = 0
    private var feedUser = ""
    var confirmDialog: Dialog? = null
    var emojiDialog: EmojiViewController? = null
    var dialog: AlertDialog? = null
    // This is the paging cursor: the id of the last reply received. A value of 0 means the next
    // response is a first page, so the success handler clears the list.
    internal var mSinceId = 0.toLong()
    // This is the page size. A response with fewer replies than this marks the end of the list.
    private val PAGE_COUNT = 10

    // The adapter holds this same list by reference, so the code edits it in place and then calls
    // notifyDataSetChanged.
    private val comments: MutableList<Comment> = ArrayList()

    // Pull-up loads the next page from the current cursor.
    override fun up() {
        getCommentDatas()
    }

    // Pull-down resets the cursor, so the response replaces the list instead of being appended.
    override fun down() {
        rc.setTopRefresh(true)
        mSinceId = 0
        getCommentDatas()
    }

    // Including feedId gives screens for different feeds different hashes.
    override fun getActivityHash(): String {
        return javaClass.name + feedId
    }

    // A position of -1 comes from the header, which is bound with -1 in initHeadView, so it maps
    // to curComment. Only the two content views open the menu, and only for a logged-in user.
    override fun onLongClick(view: View?, postion: Int, x: Float, y: Float) {
        var comment = if (postion >= 0) comments[postion] else curComment
        if (comment != null) {
            when (view?.id) {
                com.zalrorel.winkchat.store2.R.id.feed_content_layout, com.zalrorel.winkchat.store2.R.id.comment_content -> {
                    if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) {
                        return
                    }
                    showLongAction(comment)
                }
            }
        }
    }

    // data must be a Comment, or the cast throws. Tapping a reply's content makes it the reply
    // target: the hint shows its author's name, and the keyboard opens on the input. The emoji
    // panel is closed so the panel and the keyboard are not both shown.
    override fun onClicked(view: View?, data: Any?) {
        val comment = data as Comment
        when (view?.id) {
            com.zalrorel.winkchat.store2.R.id.feed_content_layout -> {
                if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) {
                    return
                }
                nearby_comment_et.hint = String.format(toText(R.string.Nearby_CommentRepleHint), comment.user?.name?:"")
                nearby_comment_et.setFocusable(true)
                nearby_comment_et.setFocusableInTouchMode(true)
                nearby_comment_et.requestFocus()
                curParentComment = comment.id
                val ims = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ims.showSoftInput(nearby_comment_et, 0)
                comment_detail_layout.requestLayout()
                emojiDialog?.dismiss()
                emojiDialog = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This asks AppManager to finish CommentDetailActivity instances before this one runs
        // super.onCreate.
        AppManager.getAppManager().finishActivity(CommentDetailActivity::class.java)
        super.onCreate(savedInstanceState)
        (findViewById<View>(com.zalrorel.winkchat.store2.R.id.tvTitle) as TextView).text = getString(R.string.CommentDetailTitle)
        feedId = intent.getLongExtra(FEED_ID, 0)
        feedUser = intent.getStringExtra(FEED_USER)
        curComment = intent.getSerializableExtra(COMMENT) as Comment
        jumpCommentId = intent.getLongExtra(JUMP_COMMENT, 0)
        // In jump mode, the subscriber stores the emitter, and each onNext calls getCommentDatas
        // again. This lets the success handler fetch page after page until the target reply
        // appears.
        if (jumpCommentId > 0) {
            var data = Observable.create(object: ObservableOnSubscribe<Int> {
                override fun subscribe(emitter: ObservableEmitter<Int>) {
                    getDataEmitter = emitter
                }
            })
            data.subscribe(object: Consumer<Int> {
                override fun accept(t: Int) {
                    getCommentDatas()
                }
            })
            smoothScroller = TopSmoothScroller(this)
            var feed = intent.getSerializableExtra(feed_details) as Feed
            if(null != feed){
                tvRight.visibility = View.VISIBLE
                tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                tvRight.text = getString(if(2==feed.type)R.string.Dynamic_CheckSignUp else R.string.Dynamic_CheckDynamic)
                tvRight.setOnClickListener(ViewDetailClickListener(tvRight, 500, 500, this,feed))
            }
        }
        // The reply target defaults to the header comment, or 0 if there is none.
        curParentComment = curComment?.id?:0
        myAdapter = MyAdapter(this, comments, this, this)
        // The header is added only when a comment was passed, because initHeadView dereferences
        // curComment with !!.
        if (curComment != null) {
            myAdapter?.addHeadView(initHeadView())
        }
        rc.setAdapter(myAdapter!!)
        rc.setOnUpAndDownListener(this)
        // Bottom loading stays off until a response returns a full page.
        rc.setBottomRefresh(false)
        ivEmoji.setOnClickListener(EmojiClickListener(ivEmoji, 500, 500, this))
        nearby_comment_et.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (UserManager.getInstance().judgeLoginAndShowDialog(this@CommentDetailActivity).first != UserManager.LoginState.LOGINED) {

                    }
                }
            }
        }
        // The send button is shown only while the input holds text.
        nearby_comment_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    sendBtn.visibility = View.VISIBLE
                } else {
                    sendBtn.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }
        })
        // Sending needs a login and non-empty text. After sending, the emoji panel is closed and
        // its reference dropped.
        sendBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UserManager.getInstance().judgeLoginAndShowDialog(this@CommentDetailActivity).first != UserManager.LoginState.LOGINED) {
                    return
                }
                if (nearby_comment_et.text.toString() != "") {
                    sendCommentFun()
                    emojiDialog?.dismiss()
                    emojiDialog = null
                }
            }
        })
        getCommentDatas()
        ivBack.setOnClickListener(BackClickListener(ivBack, 1000, 1000, this))
    }

    // Binds curComment into the header with position -1. onLongClick treats that position as the
    // header.
    private fun initHeadView(): View {
        var v = LayoutInflater.from(this).inflate(R.layout.comment_detail_head_item, null, false)
        var holder = CommentDetailHolder(this, v, this, this)
        holder.setData(curComment!!, -1)
        return v
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    // When an intent reuses this screen, it retargets the screen to the new feed and comment. The
    // cursor is reset and the list cleared, so the next response starts fresh.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        feedId = intent.getLongExtra(FEED_ID, 0)
        curComment = intent.getSerializableExtra(COMMENT) as Comment
        curParentComment = curComment?.id?:0
        feedUser = intent.getStringExtra(FEED_USER)
        // mSinceId is reset here and the list is cleared.
        mSinceId = 0
        comments.clear()
        if (curComment != null) {
            getCommentDatas()
        }
    }


    // Requests replies to the header comment of this feed after mSinceId, at most PAGE_COUNT of
    // them. Example: if 10 replies come back, the cursor becomes the 10th reply's id and bottom
    // loading stays on. If 4 come back, bottom loading is turned off. If 0 come back, the cursor
    // is unchanged.
    fun getCommentDatas(){
        PostRequest.getPostRequest().commentSearch("feed", feedId, curComment?.id, mSinceId, PAGE_COUNT).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<CommentSlice>(this) {
            override fun onSuccess(result: CommentSlice) {
                if (mSinceId == 0L) {
                    comments.clear()
                    rc?.setTopRefresh(false)
                }
                // The header's reply count follows the server total. sendCommentFun uses it to
                // broadcast the new count.
                curComment?.child_count = result.count
                if ((result.comments?.size?:0) > 0) {
                    mSinceId = result.comments[result.comments.size - 1].id!!
                    if (curComment != null) {
                        // Replies are converted with the header's user_id and id, and they are
                        // appended only when a header comment exists.
                        comments.addAll(result.toComments(curComment!!.user_id, curComment!!.id))
                    }
                    if ((result.comments?.size?:0) < PAGE_COUNT) {
                        rc?.setBottomRefresh(false)
                    } else {
                        rc?.setBottomRefresh(true)
                    }
                } else {
                    rc?.setBottomRefresh(false)
                }
                myAdapter?.notifyDataSetChanged()
                // The whole list is scanned, not just the new page. Clearing jumpCommentId after a
                // match stops later reloads from jumping again.
                if(jumpCommentId > 0){
                    var isFoundComment = false
                    for ((index, comment) in comments.withIndex()) {
                        if(comment.id == jumpCommentId){
                            isFoundComment = true
                            jumpCommentId = 0L
                            autoOpenKeyboard(index, comment)
                            break
                        }
                    }
                    if(!isFoundComment) {
                        if((result.comments?.size?:0) < PAGE_COUNT){
                            //已经到底了，还没找到消息实体，提示
                            showToast(R.string.App_CommentIsDeleted)
                            return
                        }
                        // The page was full, so more replies may exist. Emitting triggers
                        // getCommentDatas for the next page, and its success runs this search
                        // again.
                        getDataEmitter?.onNext(1)
                    }
                }
            }
        })
    }

    /**
     * 自动唤起编辑弹窗
     */
    private var jumpCommentId = 0L

    // This is set only in jump mode, when the Observable is subscribed in onCreate. Otherwise it
    // stays null, and the safe call skips the request.
    private var getDataEmitter: ObservableEmitter<Int>? = null

    // Makes the found reply the reply target, like tapping it. It then scrolls that reply to the
    // top 100 ms later, after the relayout requested here. The target position is index + 1
    // because the header view sits before the first reply.
    private fun autoOpenKeyboard(index: Int, comment: Comment) {
        nearby_comment_et.hint = String.format(toText(R.string.Nearby_CommentRepleHint), comment.user?.name?:"")
        nearby_comment_et.setFocusable(true)
        nearby_comment_et.setFocusableInTouchMode(true)
        nearby_comment_et.requestFocus()
        curParentComment = comment.id
        val ims = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        ims.showSoftInput(nearby_comment_et, 0)
        comment_detail_layout.requestLayout()
        comment_detail_layout.postDelayed(object: Runnable {
            override fun run() {
                smoothScroller!!.setTargetPosition(index + 1)
                rc?.getRecyclerView()?.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }, 100)
    }


    // Posts the input text as a reply under curParentComment. On success it clears and hides the
    // input, then broadcasts a CommentRefresh through RxBus2 with the count plus one; for example,
    // a child_count of 5 sends 6. Finally it reloads from the first page. The loading indicator
    // shown here is dismissed in onComplete.
    fun sendCommentFun() {
        if (nearby_comment_et.text.toString() != "") {
            showLoading(this)
            PostRequest.getPostRequest().commentCreate("feed", feedId, curParentComment, nearby_comment_et.text.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    if (result) {
                        nearby_comment_et.setText("")
                        var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(nearby_comment_et.windowToken, 0)
                        comment_detail_layout.requestLayout()
                        var countRefresh = CommentRefresh()
                        countRefresh.feedId = feedId
                        countRefresh.count = (curComment?.child_count?:0) + 1
                        RxBus2.getInstance().post(countRefresh)
                        mSinceId = 0
                        getCommentDatas()
                    }
                    // Bottom loading is turned off after every send. The reload's own response
                    // turns it back on if that response returns a full page.
                    rc?.setBottomRefresh(false)
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
        }
    }

    // Closes any open long-press menu first, ignoring errors from that dismiss, so only one menu
    // is open. The listeners that LongActionInitView wires up dismiss and clear this same field.
    private fun showLongAction(comment: Comment) {
        if (dialog != null) {
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
            }
            dialog = null
        }
        dialog = DialogUtil.showBottomDialog(this, R.layout.dialog_comment_long_press, LongActionInitView(this, comment))
        dialog?.setCancelable(true)
    }

    // repostListener is created on first use. reportReplyListener sets it back to null after a
    // reply or an error, so the next report builds a fresh one.
    fun showReportDialog(type: String, curUserId: String, mid: Long?) {
        DialogReportList.show(this, object : DialogReportList.DialogReportListClickListener {
            override fun onItemclick(reportId: Int) {
                if (repostListener == null) repostListener = RepostCallbackListener()
                repostListener?.curContent = this@CommentDetailActivity
                repostListener?.curShutView = findViewById<View>(R.id.comment_detail_layout) as LinearLayout?
                repostListener?.curListener = reportReplyListener
                repostListener?.curReportId = reportId
                PostRequest.report(curUserId, reportId, type, mid, repostListener!! as PostRequest.onCallbackListener)
            }

            override fun onDismiss() {

            }
        })
    }

    internal var repostListener: RepostCallbackListener? = null
    private val reportReplyListener = object: RepostCallbackListener.ReportReplyListener {
        override fun onReportReply() {
            repostListener = null
        }

        override fun onReportError() {
            repostListener = null
        }
    }

    // msgList is the activity's comments list, and each holder gets the activity's click and
    // long-click listeners.
    inner class MyAdapter(val context: Context, val msgList: List<Comment>, val onItemClickListener: OnBindingItemClickListener, val onLongClickListener: OnLongClickListener) : LtAdapter<CommentDetailHolder>() {
        override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int): CommentDetailHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.feed_comment_detail_item, parent, false)
            return CommentDetailHolder(context, v, onItemClickListener, onLongClickListener)
        }

        override fun getLtItemCount(): Int {
            return msgList.size
        }

        override fun onLtBindViewHolder(holder: CommentDetailHolder, position: Int) {
            // Positions outside the list are skipped instead of throwing.
            if (msgList.size <= position || position < 0) return
            holder.setData(msgList[position], position)
        }

    }
}
