/*
 * Adds coin-level and charm-level badge icons to a message's text and shows the result in a
 * TextView. Both icons are fetched with Glide on Dispatchers.Cache at the same time and then
 * awaited on the main thread. Each loaded icon becomes a CornerMarkerImageSpan over inserted
 * spaces, and the finished builder is set on the view. The running scope is kept under the view's
 * coroutine_tag so that clearCoinLevelAndCharmLevel can cancel a pending load, for example when
 * the view is reused for another message.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.Cache
import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.CornerMarkerImageSpan
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

fun setCoinLevelAndCharmLevel(
    tv: TextView,
    ssb: SpannableStringBuilder,
    vip: Boolean,
    coinlv: Int,
    charmlv: Int,
    extMap: Map<String, Any>?,
    activity: AudienceAudioRoomActivity
) {
    // Levels carried in the message extras take precedence over the passed-in ones
    val coinlvActual =
        (extMap?.get("coinlv") as? Int
            ?: coinlv)
    val charmlvActual =
        (extMap?.get("charmlv") as? Int
            ?: charmlv)
    // When neither level is positive, no scope is created and the view's tag is left as it was.
    if (coinlvActual <= 0 && charmlvActual <= 0) return
    // The scope is stored on the view before launching so a clear call can cancel it while the
    // icons are still loading.
    val cs = CoroutineScope(CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow)
        .also { tv.setTag(R.id.coroutine_tag, it) }
    cs.launchMain {
        val d20 = R.dimen.dp20.toDimenInt()
        val coinLevelIcon = UserInfoView.getCoinLevelIcon(coinlvActual)
        var coinLevelLoadDrawableCoroutine: Deferred<Drawable?>? = null
        if (coinlvActual > 0) {
            // Glide's submit().get() blocks, so it runs off the main thread; both loads start
            // before either is awaited.
            coinLevelLoadDrawableCoroutine = async(Dispatchers.Cache) {
                coinLevelIcon?.icon?.let {
                    Glide.with(tv.context)
                        .load(it.small_url)
                        .submit()
                        .get()
                }
            }
        }
        val charmLevelIcon = UserInfoView.getCharmLevelIcon(charmlvActual)
        var charmLevelLoadDrawableCoroutine: Deferred<Drawable?>? = null
        if (charmlvActual > 0) {
            charmLevelLoadDrawableCoroutine = async(Dispatchers.Cache) {
                charmLevelIcon?.icon?.let {
                    Glide.with(tv.context)
                        .load(it.small_url)
                        .submit()
                        .get()
                }
            }
        }
        // A failed load is reported and treated as null, so the other badge can still be drawn.
        val coinLevelDrawable: Drawable? = try {
            coinLevelLoadDrawableCoroutine?.await()
        } catch (e: Exception) {
            e.upload()
            null
        }
        val charmlevelDrawable = try {
            charmLevelLoadDrawableCoroutine?.await()
        } catch (e: Exception) {
            e.upload()
            null
        }
        checkCoroutineState()
        if (activity.isFinishing) return@launchMain
        // For a VIP message the first three characters are skipped; with both icons, the coin span
        // covers 3..4 and the charm span covers 6..7.
        var end = if (vip) 3 else 0
        if (coinLevelDrawable != null) {
            ssb.insert(end, "   ")
            coinLevelDrawable.setBounds(0, 0, d20, d20)
            // If the icon's bgc does not parse as a color, a fixed fallback color is used.
            val bgColor = try {
                "#${coinLevelIcon?.bgc}".toColor()
            } catch (e: Exception) {
                "#26B063".toColor()
            }
            val span = CornerMarkerImageSpan(
                coinLevelDrawable,
                bgColor,
                coinlvActual.toString(),
                vip
            )
            // Only the first of the three inserted spaces carries the span; the other two act as
            // padding.
            ssb.setSpan(span, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            end += 3
        }
        if (charmlevelDrawable != null) {
            ssb.insert(end, "   ")
            charmlevelDrawable.setBounds(0, 0, d20, d20)
            val bgColor = try {
                "#${charmLevelIcon?.bgc}".toColor()
            } catch (e: Exception) {
                "#1D77FF".toColor()
            }
            val span = CornerMarkerImageSpan(
                charmlevelDrawable,
                bgColor,
                charmlvActual.toString(),
                vip
            )
            ssb.setSpan(span, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv.setText(ssb, TextView.BufferType.SPANNABLE)
        // The load has finished, so a later clear call finds nothing to cancel.
        tv.setTag(R.id.coroutine_tag, null)
        activity.coinAndCharmLevelDrawableRefreshed()
    }
}

fun clearCoinLevelAndCharmLevel(tv: TextView) {
    (tv.getTag(R.id.coroutine_tag) as? CoroutineScope)?.cancel()
    tv.setTag(R.id.coroutine_tag, null)
}
