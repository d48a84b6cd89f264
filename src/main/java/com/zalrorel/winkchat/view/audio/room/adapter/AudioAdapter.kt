/*
 * Binds a grid of room sound effects that play through AudioManager when tapped. The tapped row
 * swaps its icon and name for an animated wave, while every row is greyed out and disabled until
 * the playback callback clears the state. playIndex and isPlaying are shared by all rows, so each
 * change rebinds the whole list with notifyDataSetChanged. The host activity's mic and speaker
 * status decides whether a tap plays anything, and the expression dialog is dismissed after every
 * tap.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadGif
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.audio.room.AudienceAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.AudioManager
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class AudioAdapter(
    list: MutableList<Config.result.RoomBean.SoundsBean>,
    val manager: AudienceAudioRoomActivity
) : BaseAdapterOneType<Config.result.RoomBean.SoundsBean>(
    list,
    R.layout.item_dynamic_expression
) {
    /**
     * One background drawable is created per adapter and reused for whichever row shows the wave.
     */
    val background: Drawable = ShapeAndSelectUtil.createShape(manager, "#121212")
    /**
     * Position of the sound currently playing, or -1 when none is.
     */
    var playIndex = -1
    /**
     * While true, every row is disabled, so a second sound can't start before the first one's
     * callback runs.
     */
    var isPlaying = false
    override fun setData(
        v: ViewFind,
        b: Config.result.RoomBean.SoundsBean,
        i: Int,
        h: BaseLtViewHolder
    ) {
        if (playIndex == i) {
            v.findView<ImageView>(R.id.iv2).background = background
            v.findView<ImageView>(R.id.iv2)
                .loadGif(
                    R.drawable.yinbo,
                    -1
                )
            v.findView<ImageView>(R.id.iv2)
                .setModeColor(R.color.color_ff50e3c2.toColor())
            v.findView<ImageView>(R.id.iv).setShow(false)
            v.findView<TextView>(R.id.tv).setShow(false)
            v.findView<ImageView>(R.id.iv2).setShow(true)
        } else {
            // Rows that aren't playing reset iv2, because a recycled view may still show the wave
            // gif.
            v.findView<ImageView>(R.id.iv2).setImageResource(R.mipmap._00000)
            v.findView<ImageView>(R.id.iv).setShow(true)
            v.findView<TextView>(R.id.tv).setShow(true)
            v.findView<ImageView>(R.id.iv2).setShow(false)
        }
        v.findView<ImageView>(R.id.iv)
            .loadUrlNew(b.sound?.cover?.small_url)
        // Grey out the icons while a sound is playing
        if (isPlaying) {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            val cf = ColorMatrixColorFilter(cm)
            val p = Paint()
            p.setColorFilter(cf)
            v.findView<ImageView>(R.id.iv)
                .setLayerType(View.LAYER_TYPE_HARDWARE, p)
        } else {
            // Saturation 1 restores full colour. This branch is needed because a recycled view may
            // still carry the grey layer paint.
            val cm = ColorMatrix()
            cm.setSaturation(1f)
            val cf = ColorMatrixColorFilter(cm)
            val p = Paint()
            p.setColorFilter(cf)
            v.findView<ImageView>(R.id.iv)
                .setLayerType(View.LAYER_TYPE_HARDWARE, p)
        }
        v.findView<TextView>(R.id.tv).text = b.name
        v.view.isEnabled = !isPlaying
        setViewClick(h, extend = true) { position: Int ->
            if (manager.getMicroAndSpeakerStatus() < 2) {
                manager.dynamicExpressionDialog?.dismiss()
                return@setViewClick
            }
            // The state is set and the list rebound before playback starts, so the wave and the
            // greyed rows appear at once.
            isPlaying = true
            playIndex = position
            notifyDataSetChanged()
            val bean = list[position]
            AudioManager.playAudio(
                bean
            ) {
                // In this adapter, this callback is the only place that sets isPlaying back to
                // false and re-enables the rows.
                isPlaying = false
                playIndex = -1
                notifyDataSetChanged()
            }
            // The dialog closes right after playback is requested, whether or not the sound has
            // finished.
            manager.dynamicExpressionDialog?.dismiss()
        }
    }
}
