/*
 * Shows a preview of an emoji image and lets the user add that emoji to their own list. The image
 * address comes from the "url" intent extra, and Glide loads it into the iv view. A back button
 * closes the screen, and a "more" button opens a bottom dialog. That dialog's add action sends the
 * "id" extra to iPost.addEmoticon and appends the returned items to the shared
 * EmojiSelectDialog.diyEmojiList. Every click handler here is an OnPreventRepeatedClickListener
 * built with 500, and each reports a null view through uploadNullPointerException before carrying
 * on.
 */
package com.zalrorel.winkchat.emoji

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class PreviewEmojiActivity : BaseActivity() {
    /**
     * The layout must contain iv, navi_back and right_content, because onCreate looks up each of
     * them.
     */
    override fun getLayoutId() = R.layout.a_preview_emoji

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val iv = findViewById<ImageView>(R.id.iv)
        // With no "url" extra, the whole load is skipped and iv gets neither an image nor the
        // placeholder.
        intent.getStringExtra("url")?.let { url ->
            if (!iv.activity.isFinishing) {
                // This value is fixed at -1, so every GIF takes the else branch in onResourceReady
                // and gets setLoopCount(-1), which GifDrawable treats as looping forever.
                val loopCount = -1
                val builder = Glide.with(iv.activity)
                    .load(url)
                    .placeholder(ColorDrawable("#f6f6f6".toColor()))
                builder.listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves the failure to Glide's default handling, which
                        // keeps the placeholder.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Only animated GIF results are adjusted; any other drawable goes straight
                        // to the false return below.
                        if (resource is GifDrawable) {
                            when (loopCount) {
                                0 -> {
                                    // The 0 case sets iv directly and returns true, which tells
                                    // Glide the target has already been handled.
                                    iv.setImageDrawable(resource.current)
                                    return true
                                }
                                else -> {
                                    resource.setLoopCount(loopCount)
                                    // The callback unregisters itself when the animation ends, so
                                    // it does not stay attached to the drawable.
                                    resource.registerAnimationCallback(object :
                                        Animatable2Compat.AnimationCallback() {
                                        override fun onAnimationEnd(drawable: Drawable?) {
                                            super.onAnimationEnd(drawable)
                                            resource.unregisterAnimationCallback(
                                                this
                                            )
                                        }
                                    })
                                }
                            }
                        }
                        // Returning false lets Glide put the resource into iv as usual, including
                        // a GIF after its loop count has been set.
                        return false
                    }
                })
                // The listener was attached to this same builder above, so it applies to the
                // request started here.
                builder.into(iv)
            }
        }
        findViewById<ImageView>(R.id.navi_back).apply {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    // A null view is reported but does not stop the screen from closing.
                    if (view == null) {
                        uploadNullPointerException()
                    }
                    finish()
                }
            })
        }
        findViewById<ImageView>(R.id.right_content).apply {
            setImageResource(R.mipmap.icon_more3)
            show = true
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(view: View?) {
                    if (view == null) {
                        uploadNullPointerException()
                    }
                    // The lambda receives rootView and bottomTipDialog, which it uses to wire
                    // tvAdd and tvCancel and to close the dialog.
                    DialogUtil.showBottomDialog3(this@PreviewEmojiActivity, R.layout.d_preview_emoji) { rootView, bottomTipDialog ->
                        rootView.findViewById<TextView>(R.id.tvAdd).apply {
                            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(view: View?) {
                                    if (view == null) {
                                        uploadNullPointerException()
                                    }
                                    main(this@PreviewEmojiActivity) {
                                        // The id is read from the same intent that supplied the
                                        // url; a missing or empty id shows IM_EmojiInvalid and
                                        // leaves the block before any request is made.
                                        val id = intent.getStringExtra("id")
                                        if (id.isNullOrEmpty()) {
                                            getString(R.string.IM_EmojiInvalid).showToast()
                                            return@main
                                        }
                                        // The request body is an array holding just this id,
                                        // serialised with toJson; checkAndGet yields the items
                                        // that are appended below.
                                        val result =
                                            iPost.addEmoticon(arrayOf(id).toJson())
                                                .checkAndGet()
                                        // The success toast and the list update happen only after
                                        // checkAndGet has returned result.
                                        R.string.IM_EmojiAddSuccess.showToast()
                                        // addAllNotNull appends result to the diyEmojiList shared
                                        // on EmojiSelectDialog, so the added emoji shows up there.
                                        EmojiSelectDialog.diyEmojiList.addAllNotNull(result)
                                    }
                                    // This runs even when the id check returned early, because
                                    // return@main leaves only the lambda passed to main.
                                    bottomTipDialog.dismiss()
                                }
                            })
                        }
                        // Cancel only closes the bottom dialog and sends no request.
                        rootView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(
                            object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(view: View?) {
                                    if (view == null) {
                                        uploadNullPointerException()
                                    }
                                    bottomTipDialog.dismiss()
                                }
                            })
                    }
                }
            })
        }
    }
}
