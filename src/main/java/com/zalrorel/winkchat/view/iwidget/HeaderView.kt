/*
 * Shows a round avatar with an optional tinted oval and an SVGA ring animation stacked over it,
 * and hides a linked tag view while a ring plays. The avatar and oval are inset by the frame width
 * in dp, so the full-size animation view, added last, draws around and over them. A ring is set
 * from ids or a URL through SvgaCacheManager; the view also passes itself as the listener, so
 * onSuccess can start the loaded entity. FrameUrl is the shared state that onSuccess and
 * onAttachedToWindow check to decide whether a ring should still play.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), SvgaCacheManager.onSvgaListener {

    val ivHead by lazy { CircleImageView(context) }
    val ovalBg by lazy { View(context) }
    val frameView by lazy { SVGAImageView(context) }
    private var frameWidth: Int = 0
    private var tagView: View? = null
    private var tagId: Int? = null
    private var isshowoval: Boolean = false
    private var ovalDefBg: Drawable? = null

    private var FrameUrl = ""
    private var position: Int = -1

    init {
        val ty = context.obtainStyledAttributes(attrs, R.styleable.HeadView)
        // Index 0 is the inset in dp, with a default of 7, so by default the avatar sits 7dp
        // inside each edge and leaves that band for the ring.
        frameWidth = ty.getInt(0, 7)

        ivHead.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            dp(frameWidth).toInt().let { setMargins(it, it, it, it) }
        }
        addView(ivHead)

        isshowoval = ty.getBoolean(2, false)
        // The oval is only sized and added when index 2 is true; setOvalBg does nothing otherwise.
        if (isshowoval) {
            ovalBg.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                dp(frameWidth).toInt().let { setMargins(it, it, it, it) }
            }
            addView(ovalBg)
            // A drawable at index 1 is kept as the team-0 default; without it the yellow oval is
            // used, which setTeam also falls back to.
            if (ty.hasValue(1)) {
                ovalDefBg = ty.getDrawable(1)
                ovalDefBg?.apply { ovalBg.background = this }
            } else {
                ovalBg.setBackgroundResource(R.drawable.drawable_ov_yellow)
            }
        }

        //frameView
        //frameView layoutParams 需要在addView时 宽高等于父级
        post {
            frameView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // Adding at childCount puts the animation view last, so it draws above the avatar and
            // oval; the posted block runs from the message queue after the constructor has
            // returned.
            addView(frameView, childCount)
        }
        ty.recycle()
    }

    private fun setPosition(position: Int) {
        this.position = position
    }

    fun setTeam(team: Int) {
        // Team 0 restores the default oval and shows the tag only if no ring is animating and
        // tagId is positive; teams 1 and 2 switch to red or blue and hide the tag; any other value
        // changes nothing.
        when (team) {
            0 -> {
                if (ovalDefBg != null) {
                    ovalBg.background = ovalDefBg
                } else {
                    setOvalBg(R.drawable.drawable_ov_yellow)
                }
                if (frameView.isAnimating) {
                    tagView?.visibility = View.INVISIBLE
                } else {
                    tagView?.apply { visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE }
                }
            }
            1 -> {
                setOvalBg(R.drawable.drawable_ov_red)
                tagView?.visibility = View.INVISIBLE
            }
            2 -> {
                setOvalBg(R.drawable.drawable_ov_blue)
                tagView?.visibility = View.INVISIBLE
            }
        }
    }


    fun setOvalBg(res: Int) {
        if (!isshowoval) return
        ovalBg.setBackgroundResource(res)
    }


    fun relationTagView(tagView: View, tagId: Int) {
        this.tagView = tagView
        this.tagId = tagId
        this.tagView?.visibility = if (tagId > 0) View.VISIBLE else View.INVISIBLE
    }

    fun updateTagId(tagId: Int) {
        this.tagId = tagId
        this.tagView?.visibility = if (tagId > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Only the avatar's margins change; the oval keeps the inset it got in init. Returns this so
     * calls can be chained.
     */
    fun setFrameWidth(width: Int): HeaderView {
        this.frameWidth = width
        (ivHead.layoutParams as? MarginLayoutParams)?.apply {
            dp(frameWidth).toInt().let { setMargins(it, it, it, it) }
            ivHead.layoutParams = this
        }
        return this
    }

    fun setHeadUrl(urls: String?): HeaderView {
        ivHead.loadUrl(urls)
        tagView?.apply { visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE }
        return this
    }

    fun setFrameUrl(ids: IntArray?): HeaderView {
        setFrameUrl(ids?.toList()?.map { it.toLong() })
        return this
    }

    fun setFrameUrl(ids: List<Long>?): HeaderView {
        // Cleared first so that empty or unresolved ids leave no old URL for onAttachedToWindow or
        // onSuccess to restart.
        FrameUrl = ""
        if (ids == null || ids.isEmpty()) {
            frameView.stopAnimation()
            return this
        }
        val url = SVGAnimationUtils.getAvatarSVGAnimById(ids)
        if (TextUtils.isEmpty(url)) {
            frameView.stopAnimation()
            return this
        }
        FrameUrl = url!!
        tagView?.visibility = View.INVISIBLE

        // Both branches load whatever the cache returns for the URL and start it; the second also
        // passes this view as the listener so onSuccess can apply the entity once loaded.
        if (!frameView.isAnimating && SvgaCacheManager.isHavedCached(FrameUrl)) {
            frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
            frameView.startAnimation()
        } else {
            frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
            frameView.startAnimation()
            SvgaCacheManager.getVideo(FrameUrl, this)
        }
        return this
    }

    fun setFrameUrl(urls: String): HeaderView {
        // An empty string returns early without clearing FrameUrl or stopping a ring already
        // playing.
        if (TextUtils.isEmpty(urls)) return this
        FrameUrl = urls
        tagView?.visibility = View.INVISIBLE
        when {
            SvgaCacheManager.isHavedCached(FrameUrl) -> {
                frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
                frameView.startAnimation()
            }
            else -> {
                frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
                frameView.startAnimation()
                SvgaCacheManager.getVideo(FrameUrl, this)
            }
        }

        return this
    }

    fun clearHeadRing() {
        // FrameUrl stays set, so a later onAttachedToWindow can start the same ring again.
        frameView.stopAnimation()
        tagView?.apply { visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE }
    }

    override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
        // Only applies when index equals position, which starts at -1, and a ring URL is still
        // set, so a result arriving after setImageRes or an empty id list is dropped.
        if (this.position == index && !TextUtils.isEmpty(FrameUrl)) {
            frameView?.setVideoItem(entity)
            frameView?.startAnimation()
        }
    }

    override fun onFailed() {
    }

    fun setImageRes(res: Int) {
        // Clearing FrameUrl keeps onAttachedToWindow and onSuccess from bringing the ring back
        // over the new image.
        FrameUrl = ""
        ivHead.setImageResource(res)
        if (frameView.isAnimating) {
            frameView.stopAnimation()
        }
        tagView?.apply { visibility = if (tagId!! > 0) View.VISIBLE else View.INVISIBLE }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (TextUtils.isEmpty(FrameUrl)) {
            frameView.stopAnimation()
            return
        }
        when {
            !frameView.isAnimating && SvgaCacheManager.isHavedCached(FrameUrl) -> {
                frameView.setVideoItem(SvgaCacheManager.getVideo(FrameUrl))
                frameView.startAnimation()
            }
            frameView.isAnimating -> {
            }
            else -> {
                SvgaCacheManager.getVideo(FrameUrl, this)
            }
        }
    }
}
