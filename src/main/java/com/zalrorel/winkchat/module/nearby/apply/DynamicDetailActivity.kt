/*
 * Detail screen of one post, built on an LTRecyclerView whose single head view holds a DynamicItem
 * for the post and a horizontal likers list; the comment rows follow. Comments are paged by
 * sinceId: down() resets it to 0 and reloads, up() asks for the page after the last loaded id, and
 * each reply decides whether more pages may exist. parentId carries the target of the next comment
 * from openInput to sendComment. Taps in comment rows come back through onClicked, because this
 * activity is every row's OnBindingItemClickListener. An RxBus CommentRefresh for this post
 * triggers a reload.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnBindingItemClickListenerNew
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.model.beans.CommentSlice
import com.zalrorel.winkchat.model.beans.nearby.CommentRefresh
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity
import com.zalrorel.winkchat.module.nearby.item.DynamicItem
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.MoreDialog
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.report.ReportActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A post (extra "data") with its likers and comments. The post heads the list as in the feeds,
 * then its first likers (a tap opens LikesActivity), then the comments, a page at a time. A comment
 * goes to the post, or answers the comment whose text was tapped; a tap on a comment's replies
 * opens CommentDetailActivity. Extra "showInput" opens the keyboard at once; "jump_comment" scrolls
 * to that comment once it is loaded.
 */
class DynamicDetailActivity : BaseActivity(), OnUpAndDownListener, OnBindingItemClickListener {
    /**
     * Read from the intent in onCreate; the cast throws if the extra is missing or of another
     * type.
     */
    lateinit var feed: Feed
    /**
     * The list the adapter reads; it is cleared only when a page requested with sinceId 0 arrives.
     */
    private val comments = arrayListOf<Comment>()
    /**
     * Id of the last loaded comment, sent as the paging cursor; 0 asks for the first page.
     */
    private var sinceId = 0L
    /**
     * 0 means a comment on the post; any other value is the comment being answered. It is reset
     * after a successful send.
     */
    private var parentId = 0L
    /**
     * Comment to scroll to; it stays set until that comment is found among the loaded ones, then
     * goes to 0.
     */
    private var jumpCommentId = 0L
    /**
     * Page size; a reply shorter than this turns off loading more.
     */
    private val pageCount = 10
    private lateinit var head: DynamicItem
    /**
     * Holds at most the first 10 likers; the full list is in LikesActivity.
     */
    private val likers = LikesAdapter(arrayListOf())
    /**
     * Anonymous adapter over comments. The head view added in onCreate sits before its position 0,
     * which is why scroll targets add 1.
     */
    private val adapter = object : LtAdapter<CommentViewHolder>() {
        override fun onLtCreateViewHolder(parent: ViewGroup, viewType: Int) = CommentViewHolder(
            this@DynamicDetailActivity,
            LayoutInflater.from(parent.context).inflate(R.layout.feed_comment_detail_item, parent, false),
            this@DynamicDetailActivity, null
        )

        // position indexes comments directly, the head not counted.
        override fun onLtBindViewHolder(holder: CommentViewHolder, position: Int) = holder.setData(comments[position], position)

        override fun getLtItemCount() = comments.size
    }

    override fun getLayoutId() = R.layout.activity_dynamic_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feed = intent.getSerializableExtra("data") as Feed
        // 0 means no jump, which matches the > 0 check in getComments.
        jumpCommentId = intent.getLongExtra("jump_comment", 0)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Dynamic_Comment)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        val headView = LayoutInflater.from(this).inflate(R.layout.dynamic_detail_head, null, false)
        // Only share, more and the room item are handled; taps on other ids of the head are
        // ignored.
        head = DynamicItem(this, headView.findViewById(R.id.feed), OnBindingItemClickListenerNew { v, _, _ ->
            when (v.id) {
                R.id.nearby_share -> ShareRoomDialog.showMessageDialog(this, feed.id, feed.user?.name ?: "", feed.text)
                R.id.nearby_item_more -> showMore()
                R.id.room_item -> RoomUtils.enterRoom(this, feed.user.roomid)
            }
        }, TAG).apply { isDetailActivity = true }
        // The head binds a one-item list with no adapter. It is bound again after a top-level
        // comment so the count shows.
        head.setData(listOf(feed), 0, null)
        headView.findViewById<RecyclerView>(R.id.rc_likes).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = likers
        }
        // Any liker tap opens the full likers list for this post, whichever liker was tapped.
        likers.setOnItemClickListener { _, _, _ -> startActivity(Intent(this, LikesActivity::class.java).putExtra("id", feed.id)) }
        adapter.addHeadView(headView)
        val rc = findViewById<LTRecyclerView>(R.id.rc)
        rc.setAdapter(adapter)
        rc.setOnUpAndDownListener(this)
        // Loading more stays off until the first page shows that more may exist.
        rc.setBottomRefresh(false)
        findViewById<View>(R.id.sendBtn).setOnClickListener { sendComment() }
        add(RxBus2.getInstance().toObservable(CommentRefresh::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // a reply was written in CommentDetailActivity: the reply counts are read again
            if (it.feedId == feed.id) down()
        })
        // Likers and comments load independently; the first comment page goes out with sinceId 0.
        getLikers()
        getComments()
        // openInput returns early unless the user is logged in, so the keyboard opens only then.
        if (intent.getBooleanExtra("showInput", false)) openInput(0, null)
    }

    /**
     * Fetches the page after sinceId and appends it.
     */
    override fun up() = getComments()

    override fun down() {
        // With the cursor back at 0, the reply replaces the whole list.
        sinceId = 0
        getComments()
    }

    private fun getLikers() {
        PostRequest.getPostRequest().getLikes(feed.id, 0, 10)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ArrayList<LikeBean>>(this) {
                override fun onSuccess(result: ArrayList<LikeBean>) {
                    likers.setNewData(result)
                }
            })
    }

    /**
     * With pageCount 10, a reply of 10 comments sets sinceId to the tenth's id and keeps loading
     * more on. A later reply of 4 appends them and turns it off.
     */
    private fun getComments() {
        PostRequest.getPostRequest().commentSearch("feed", feed.id, null, sinceId, pageCount)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<CommentSlice>(this) {
                override fun onSuccess(result: CommentSlice) {
                    val rc = findViewById<LTRecyclerView>(R.id.rc)
                    // Old comments go only when the reset page arrives, so the list stays visible
                    // while reloading; the top refresh indicator stops here.
                    if (sinceId == 0L) {
                        comments.clear()
                        rc.setTopRefresh(false)
                    }
                    val page = result.toComments(null, 0)
                    comments.addAll(page)
                    // An empty page keeps sinceId, so the next up() sends the same cursor.
                    if (page.isNotEmpty()) sinceId = page.last().id
                    rc.setBottomRefresh(page.size >= pageCount)
                    adapter.notifyDataSetChanged()
                    // While a jump target is pending, each page is searched. If the target is
                    // absent and the page was full, the next page is fetched at once, which
                    // repeats until the target appears or the pages run out.
                    if (jumpCommentId > 0) {
                        val index = comments.indexOfFirst { it.id == jumpCommentId }
                        if (index >= 0) {
                            // Cleared before scrolling, so later pages and reloads do not scroll
                            // again.
                            jumpCommentId = 0
                            // the head row comes first
                            rc.recyclerView.layoutManager?.startSmoothScroll(
                                TopSmoothScroller(this@DynamicDetailActivity).apply { targetPosition = index + 1 })
                        } else if (page.size >= pageCount) {
                            getComments()
                        }
                    }
                }
            })
    }

    /**
     * A tap on a comment's text answers it; a tap on its replies opens them.
     */
    override fun onClicked(view: View?, data: Any?) {
        // Only the comment rows call this, and each passes its Comment.
        val comment = data as Comment
        when (view?.id) {
            // A tap on the text answers that comment, addressed by its author's name.
            R.id.feed_content_layout -> openInput(comment.id, comment.user?.name)
            // Any part of the replies area opens the thread with the feed id, the comment and the
            // post author's id.
            R.id.comment_child_layout, R.id.comment_child_tv_0, R.id.comment_child_tv_1, R.id.comment_child_tv_2 ->
                startActivity(
                    Intent(this, CommentDetailActivity::class.java)
                        .putExtra(CommentDetailActivity.FEED_ID, feed.id)
                        .putExtra(CommentDetailActivity.COMMENT, comment)
                        .putExtra(CommentDetailActivity.FEED_USER, feed.user_id)
                )
        }
    }

    /**
     * Readies the input for a comment on the post (parentId 0) or an answer to parentId by name.
     */
    private fun openInput(parentId: Long, name: String?) {
        // When not logged in, nothing changes and parentId keeps its old value.
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return
        this.parentId = parentId
        val input = findViewById<EditText>(R.id.nearby_comment_et)
        // A null name gives the plain comment hint; otherwise the author's name fills the reply
        // hint's format.
        input.hint = if (name == null) getString(R.string.Dynamic_Comment) else getString(R.string.Nearby_CommentRepleHint).format(name)
        // Focus plus showSoftInput opens the keyboard on the field.
        input.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, 0)
    }

    /**
     * Sends the field's text as a comment on the post, or as an answer to parentId. parentId is
     * read again when the reply arrives.
     */
    private fun sendComment() {
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return
        val input = findViewById<EditText>(R.id.nearby_comment_et)
        val text = input.text.toString()
        // Empty or whitespace-only text sends nothing.
        if (text.isBlank()) return
        PostRequest.getPostRequest().commentCreate("feed", feed.id, parentId, text)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    // A false reply leaves the text, keyboard and target as they are, so the user
                    // can send again.
                    if (!result) return
                    input.setText("")
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(input.windowToken, 0)
                    // Only top-level comments raise the post's count; an answer leaves
                    // feed.comments alone, and down() reloads the rows.
                    if (parentId == 0L) {
                        feed.comments++
                        head.setData(listOf(feed), 0, null)
                    }
                    // The target goes back to the post, so the next send is top-level unless
                    // another comment is tapped.
                    parentId = 0
                    input.hint = getString(R.string.Dynamic_Comment)
                    down()
                }
            })
    }

    /**
     * The more menu of the post: report it, or (one's own) delete it, which closes this screen.
     */
    private fun showMore() {
        // When not logged in, no menu opens.
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first != UserManager.LoginState.LOGINED) return
        // Both onDelete and onUnLike close this screen.
        MoreDialog(this, feed, -1, MoreDialog.State.other, object : MoreDialog.MoreListener {
            override fun onReportClick() {
                // The report carries the post author's id, the scene "feed" and the post id.
                startActivity(ReportActivity.Builder().setAccount(feed.user_id).setScene("feed").setSceneId(feed.id).build(this@DynamicDetailActivity))
            }

            override fun onDelete(index: Int?) {
                finish()
            }

            override fun onUnLike(index: Int?) {
                finish()
            }
        })
    }
}
