/*
 * Image and animation loading joined into ViewExtendFunKt. loadUrl builds a Glide request with
 * simple options for an ImageView. loadUrlNew and loadUrlInFragment go through loadInto, which
 * turns the border spec into transformations and adds headers, size and cache options. loadInto
 * sets a GIF's loop count once it is ready and targets an ImageView, a HeaderView's ivHead or a
 * view's background. The SVGA helpers parse an animation and start it through one shared
 * completion.
 */
@file:JvmName("ViewExtendFunKt")
@file:JvmMultifileClass

package com.zalrorel.winkchat.utils.extend

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zalrorel.winkchat.utils.BlurTransformation
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import java.net.URL

/*
 * The part of ViewExtendFunKt that loads images and animations, kept apart because it needs the
 * app's headers, views and the SVGA player.
 */

/**
 * Loads a URL, resource id or file into the image. placeholder also shows on failure; with
 * holdError a failure keeps the image shown before; width and height above 0 fix the decoded size;
 * isKeepScaleType leaves the image untransformed, for the view's own scale type.
 */
@JvmOverloads
fun ImageView.loadUrl(
    url: Any?,
    placeholder: Int = 0,
    circle: Boolean = false,
    width: Int = 0,
    height: Int = 0,
    isKeepScaleType: Boolean = false,
    holdError: Boolean = false
) {
    // Glide.with(this) ties the load to the view's host, and into replaces any earlier request for
    // the same view.
    var request = Glide.with(this).load(url)
    if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
    // drawable is the image shown when the request is built; set after the placeholder, it
    // replaces the placeholder as the error image.
    if (holdError) request = request.error(drawable)
    if (circle) request = request.circleCrop()
    // Only both sizes together take effect; one alone is ignored.
    if (width > 0 && height > 0) request = request.override(width, height)
    // dontTransform comes after circleCrop, so it also drops the circle when both options are set.
    if (isKeepScaleType) request = request.dontTransform()
    request.into(this)
}

/**
 * Loads into an image, a HeaderView's avatar or any other view's background.
 * - border: "true" for a circle, "8" for 8dp corners, "8,8,0,0" for top-left, top-right,
 *   bottom-right and bottom-left corners; empty for none.
 * - isGif with repeatCount: an animated image plays repeatCount times (-1 endlessly, 0 as the file
 *   says).
 * - isHeaders: a URL is fetched with the signed headers of the avatar redirect.
 * - widthReal above 0: decoded that many px square. isBlur: blurred. isSkipMemoryCache: not kept in
 *   memory.
 */
@JvmOverloads
fun View.loadUrlNew(
    url: Any?,
    isGif: Boolean = false,
    border: String? = "",
    repeatCount: Int = 0,
    isHeaders: Boolean = false,
    widthReal: Int = 0,
    isBlur: Boolean = false,
    isSkipMemoryCache: Boolean = false
) {
    // Glide.with(view) follows the lifecycle of the view's host; the fragment form below ends its
    // loads with the fragment.
    Glide.with(this).loadInto(this, url, isGif, border, repeatCount, isHeaders, widthReal, isBlur, isSkipMemoryCache)
}

/**
 * As loadUrlNew, tied to the fragment's lifecycle; tag is loadUrlNew's border.
 */
@JvmOverloads
fun View.loadUrlInFragment(url: Any?, fragment: Fragment, isGif: Boolean = false, tag: String? = "") {
    // Only url, isGif and border pass through; the other options keep loadInto's defaults, so a
    // GIF's repeatCount is 0.
    Glide.with(fragment).loadInto(this, url, isGif, tag)
}

fun ImageView.loadGif(res: Any?, repeatCount: Int = 0) {
    loadUrlNew(res, true, "", repeatCount)
}

/**
 * The flag of a country code, from the mipmap gq_<code>; none when the app has no such image.
 */
@JvmOverloads
fun ImageView.loadGq(cc: String?, circle: Boolean = true) {
    // For example, "US" looks up the mipmap gq_us.
    loadUrl(mipmapId("gq_", cc), circle = circle)
}

/**
 * A bank's logo, from the mipmap bank_<code>; none when the app has no such image.
 */
fun ImageView.loadBank(bank: String?) {
    loadUrl(mipmapId("bank_", bank))
}

/**
 * Kotlin's lowercase uses Locale.ROOT, so a code maps to the same name in every device locale.
 */
private fun View.mipmapId(prefix: String, code: String?): Int =
    if (code.isNullOrEmpty()) 0 else resources.getIdentifier(prefix + code.lowercase(), "mipmap", context.packageName)

private fun RequestManager.loadInto(
    view: View,
    url: Any?,
    isGif: Boolean,
    border: String?,
    repeatCount: Int = 0,
    isHeaders: Boolean = false,
    widthReal: Int = 0,
    isBlur: Boolean = false,
    isSkipMemoryCache: Boolean = false
) {
    val transformations = ArrayList<Transformation<Bitmap>>()
    // density turns the dp values of the border spec into px.
    val density = view.resources.displayMetrics.density
    // Blur goes first, because Glide applies the transformations in list order, so the crop and
    // corners work on the blurred bitmap.
    if (isBlur) transformations.add(BlurTransformation())
    if (border == "true") {
        transformations.add(CircleCrop())
    } else if (!border.isNullOrEmpty()) {
        // For example, "8,8,0,0" at density 2 gives 16, 16, 0 and 0 px; a part that is not a
        // number throws NumberFormatException.
        val radii = border.split(",").map { (it.toFloat() * density) }
        // CenterCrop first fills the target's bounds, so the rounded corners meet its edges.
        transformations.add(CenterCrop())
        // Any count other than 4 uses the first value for every corner; for example, "8" gives
        // RoundedCorners(16) at density 2.
        transformations.add(
            if (radii.size == 4) GranularRoundedCorners(radii[0], radii[1], radii[2], radii[3])
            else RoundedCorners(radii[0].toInt())
        )
    }
    // Headers are added only to String URLs; other models load as they are.
    var request = load(if (isHeaders && url is String) GlideUrl(url, LoadUrlHeaders) else url)
    if (transformations.isNotEmpty()) request = request.transform(*transformations.toTypedArray())
    // override with one value sets both width and height, so the image is decoded square.
    if (widthReal > 0) request = request.override(widthReal)
    if (isSkipMemoryCache) request = request.skipMemoryCache(true)
    if (isGif) {
        request = request.listener(object : RequestListener<Drawable> {
            // Returning false lets Glide go on as usual, so the target handles the failure.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            // Only a GifDrawable gets a loop count; any other image passes unchanged, and false
            // lets the target show it.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                (resource as? GifDrawable)?.setLoopCount(repeatCount)
                return false
            }
        })
    }
    // A HeaderView loads into its ivHead; a view that is not an ImageView gets the drawable as its
    // background through a CustomViewTarget.
    when (val target = (view as? HeaderView)?.ivHead ?: view) {
        is ImageView -> request.into(target)
        else -> request.into(object : CustomViewTarget<View, Drawable>(target) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                getView().background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                getView().background = errorDrawable
            }

            // When the request is cleared, the background falls back to the placeholder, or to
            // null when there is none, so a recycled drawable is no longer shown.
            override fun onResourceCleared(placeholder: Drawable?) {
                getView().background = placeholder
            }
        })
    }
}

/**
 * Plays the asset <name>.svga loops times (0 endlessly), then runs finish.
 */
@JvmOverloads
fun SVGAImageView.showSvga(name: String, loops: Int = 1, finish: (() -> Unit)? = null) {
    // Playback starts in the completion, once parsing is done.
    SVGAParser(context).decodeFromAssets("$name.svga", playOnComplete(loops, finish))
}

/**
 * Plays the animation at a URL loops times (0 endlessly); no URL stops what plays.
 */
@JvmOverloads
fun SVGAImageView.showSvgaFromUrl(url: String?, loops: Int = 0) {
    if (url.isNullOrEmpty()) {
        stopAnimation()
        return
    }
    // URL throws MalformedURLException for a string that is not a URL, before any parsing starts.
    SVGAParser(context).decodeFromURL(URL(url), playOnComplete(loops, null))
}

private fun SVGAImageView.playOnComplete(loops: Int, finish: (() -> Unit)?) = object : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        // The label is needed because the parameter loops hides the view's property of the same
        // name.
        this@playOnComplete.loops = loops
        // Without finish, callback is left as it was, so a callback from an earlier play stays in
        // place.
        if (finish != null) callback = object : SVGACallback {
            override fun onPause() {}

            override fun onFinished() = finish()

            override fun onRepeat() {}

            override fun onStep(frame: Int, percentage: Double) {}
        }
        // The item is set before startAnimation, which plays whatever item the view holds.
        setVideoItem(videoItem)
        startAnimation()
    }

    // A parse or download error is dropped: nothing plays, and finish never runs.
    override fun onError() {}
}

/**
 * The Java form of baseActivity; it throws ClassCastException when the activity is not a
 * BaseActivity.
 */
fun View.getBaseActivity(): BaseActivity = baseActivity
