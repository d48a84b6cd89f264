/*
 * Plays a right's entrance animation in the privilege dialog when invoked with an adapter
 * position. It swaps the static ImageView ivDialog2 for the SVGAImageView sivDialog2, resolves the
 * animation URL, decodes it with SVGAParser and fills the vipPlayerName text slot with the
 * formatted entrance message. The finish callback, an empty URL and a decode error all hide the
 * animation view and show the image again.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.toText
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL

class VipDialogEffectHandler(private val adapter:BaseAdapterOneType<*>,private val find:ViewFind,private val owner:VipDialogEntranceEffectAdapter):(Int)->Unit{
    override fun invoke(mPosition: Int) {
        val sv = find.view.findViewById<SVGAImageView>(R.id.sivDialog2)
        // A visible animation view means loading or playback is already underway, so further taps
        // are ignored until an end path hides it.
        if (sv.isShow) return
        val items = adapter.list[mPosition] as VIPDataBean.Rights.Items?
        val memberInDesc = String.format(R.string.Live_EnterChatRoomMsg.toText(), owner.activity.getString(R.string.App_AppName))
        find.view.findViewById<SVGAImageView>(R.id.sivDialog2).isShow = true
        // INVISIBLE keeps the image's layout space while the animation view is shown.
        find.view.findViewById<ImageView>(R.id.ivDialog2).visibility = View.INVISIBLE
        find.view.findViewById<SVGAImageView>(R.id.sivDialog2).callback = object :SVGACallback{
            override fun onFinished() {
                find.view.findViewById<SVGAImageView>(R.id.sivDialog2).isShow = false
                find.view.findViewById<ImageView>(R.id.ivDialog2).isShow = true
            }

            override fun onPause() {
            }

            // Stopping on the first repeat limits the animation to one pass.
            override fun onRepeat() {
                find.view.findViewById<SVGAImageView>(R.id.sivDialog2).stopAnimation()
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

        }
        // The lookup by effect_id goes first, with -1 when the item is null, and the item's effect
        // string is the fallback.
        val realUrl = SVGAnimationUtils.getEntranceSVGAnimById(listOf(items?.effect_id ?: -1L))
            ?:
            items?.effect
        // With neither source, the static image is restored at once.
        if (realUrl.isNullOrEmpty()) {
            find.view.findViewById<SVGAImageView>(R.id.sivDialog2).isShow = false
            find.view.findViewById<ImageView>(R.id.ivDialog2).isShow = true
            return
        }
        SVGAParser(owner.activity).decodeFromURL(URL(realUrl ?: ""),object : SVGAParser.ParseCompletion{
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicItem = SVGADynamicEntity()
                val textPaint = TextPaint()
                textPaint.color = Color.WHITE
                textPaint.textSize = 45f
                textPaint.textAlign = Paint.Align.LEFT

                // StaticLayout.Builder needs API 23; older devices use the constructor, both
                // wrapping at 570 px with the 45 px white paint.
                val staticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout.Builder.obtain(memberInDesc, 0, memberInDesc.length, textPaint, 570).build()
                } else {
                    StaticLayout(
                        memberInDesc, textPaint, 570,
                        Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false
                    )
                }
                // vipPlayerName must match a text key in the SVGA file for the message to show.
                dynamicItem.setDynamicText(staticLayout, "vipPlayerName")
                val drawable = SVGADrawable(videoItem, dynamicItem)
                find.view.findViewById<SVGAImageView>(R.id.sivDialog2).setImageDrawable(drawable)
                find.view.findViewById<SVGAImageView>(R.id.sivDialog2).startAnimation()
            }

            override fun onError() {
                find.view.findViewById<SVGAImageView>(R.id.sivDialog2).isShow = false
                find.view.findViewById<ImageView>(R.id.ivDialog2).isShow = true
            }

        })
    }

}
