/*
 * Builds the emoji panel view and shows it either inside a caller's layout or in a bottom dialog;
 * both return an EmojiViewController whose action closes it. createEmojiView starts on an
 * eight-column grid of built-in emoji. Its custom tab switches to a four-column grid filled from a
 * server fetch into the shared diyEmojiList. Uploads run on a pool thread and append the emoji
 * they create to that same list.
 */
package com.zalrorel.winkchat.emoji

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.EmojiBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

/**
 * The emoji panel of the chat inputs: a grid of emoji that a tap writes into the input and, where the caller sends
 * custom emoji, the grid of the user's collected ones, whose first cell opens their manager. A send button sends
 * the input where the caller gives a send action.
 */
object EmojiSelectDialog {
    /**
     * The user's custom emoji, shared by the panel, the manager and the preview.
     */
    val diyEmojiList = ArrayList<EmojiBean>()

    /**
     * Set while an emoji grid scrolls, so the touch that moves it inserts nothing.
     */
    var doNotSend = false

    /**
     * Remembers the last dialog opened by show, so the next call can dismiss it first.
     */
    private var shownDialog: Dialog? = null

    fun createEmojiView(activity: BaseActivity, et: EditText, sendDiyEmoji: ((EmojiBean) -> Unit)?, send: (() -> Unit)?): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.emoji_select_view, null)
        val rv = view.findViewById<RecyclerView>(R.id.rvEmoji)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any state but idle, whether dragging or settling, sets the flag, and a return to
                // idle clears it.
                doNotSend = newState != RecyclerView.SCROLL_STATE_IDLE
            }
        })
        val native = NativeEmojiAdapter(NativeEmojiAdapter.data, et, activity)
        fun showNative() {
            rv.layoutManager = GridLayoutManager(activity, 8)
            rv.adapter = native
        }
        showNative()
        view.findViewById<View>(R.id.ivEmojiNative).setOnClickListener { showNative() }
        view.findViewById<View>(R.id.ivEmojiDiy).apply {
            // The button is hidden when no sender is given, which keeps the sendDiyEmoji!! below
            // from running with null.
            visibility = if (sendDiyEmoji == null) View.GONE else View.VISIBLE
            setOnClickListener {
                rv.layoutManager = GridLayoutManager(activity, 4)
                // Cell width is a quarter of the screen less R.dimen.dp10 as an int; for example,
                // a 1080-pixel screen with dp10 at 30 px gives 270 - 30 = 240.
                val diy = DiyEmojiAdapter(ScreenUtil.getScreenWidth(activity) / 4 - R.dimen.dp10.toDimenInt(), activity, sendDiyEmoji!!)
                rv.adapter = diy
                activity.main {
                    val list = iPost.getEmoticons().checkAndGet()
                    diyEmojiList.clear()
                    diyEmojiList.addAllNotNull(list)
                    diy.notifyDataSetChanged()
                }
            }
        }
        view.findViewById<TextView>(R.id.tvEmojiSend).apply {
            visibility = if (send == null) View.GONE else View.VISIBLE
            setOnClickListener { send?.invoke() }
        }
        return view
    }

    /**
     * Opens the panel in [parent] in place of the keyboard; [onDismiss] runs when it closes and [send] when its
     * send button is tapped.
     */
    fun createAndShows(
        et: EditText,
        parent: ViewGroup,
        activity: BaseActivity,
        onDismiss: () -> Unit,
        sendDiyEmoji: ((EmojiBean) -> Unit)?,
        send: (View) -> Unit
    ): EmojiViewController {
        KeyBoardUtil.HideKeyboard(et)
        // lateinit lets the send lambda refer to the view it is passed to build; the lambda runs
        // only on a tap, after view is assigned.
        lateinit var view: View
        view = createEmojiView(activity, et, sendDiyEmoji) { send(view) }
        parent.addView(view)
        return EmojiViewController {
            parent.removeView(view)
            onDismiss()
        }
    }

    /**
     * Opens the panel at the bottom of the screen for [et]; a panel this opened before is closed first.
     */
    fun show(activity: BaseActivity, et: EditText): EmojiViewController {
        shownDialog?.dismiss()
        val dialog = Dialog(activity)
        // No send actions are given, so both the custom tab and the send button are hidden in this
        // form.
        dialog.setContentView(createEmojiView(activity, et, null, null))
        dialog.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        dialog.show()
        shownDialog = dialog
        return EmojiViewController { dialog.dismiss() }
    }

    /**
     * Uploads each picture as a custom emoji and adds the new ones to [diyEmojiList]; [callback] runs on the
     * main thread once they are in.
     */
    fun uploadEmoji(activity: BaseActivity, photoList: ArrayList<String>, callback: () -> Unit) {
        activity.showLoading()
        upload(photoList) { success ->
            dismissLoading()
            // The loading indicator is dismissed whether or not the upload succeeded, and callback
            // runs only on success.
            if (success) callback()
        }
    }

    /**
     * Uploads the pictures off the main thread and tells [done] on it whether all went in.
     */
    internal fun upload(paths: List<String>, done: (Boolean) -> Unit) {
        ThreadPool.submitToCacheThreadPool {
            // Any exception on any picture makes the whole result null. For example, with three
            // paths where the second throws, nothing is appended to diyEmojiList and done(false)
            // runs.
            val added = try {
                // Pictures go up one at a time in list order, and each waits on its requests
                // before the next starts.
                paths.flatMap { uploadOne(it) }
            } catch (e: Exception) {
                null
            }
            HandlerPool.post {
                diyEmojiList.addAllNotNull(added)
                done(added != null)
            }
        }
    }

    private fun uploadOne(path: String): List<EmojiBean?> {
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        val uploaded = PostRequest.getPostRequest().uploadEmoji(part).execute().body()
        // A null body, or a body not marked ok, stops with its description as the message, which
        // upload turns into a false result.
        if (uploaded == null || !uploaded.isOk) throw IOException(uploaded?.description)
        // The upload's result is sent on as JSON to register the emoji, and blockingFirst holds
        // this pool thread until the first reply.
        val added = iPost.addEmoticon(uploaded.result.toJson()).blockingFirst()
        if (!added.ok) throw IOException(added.description)
        // A null result list counts as no new emoji rather than as a failure.
        return added.result.orEmpty()
    }
}
