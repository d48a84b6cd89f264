/*
 * Binds local audio items to rows that show a number or play indicator, a title and a duration,
 * and turns row taps into playback commands on AudioRoomActivity. The playing row comes from
 * activity.playIndex and the play or pause state from activity.musicState. Both are read at bind
 * time and at tap time, so the activity and this adapter share that state. An edit flag switches
 * taps from playback to removing the item from the list.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.MusicWithDeleteFromDataList
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.tools.DateUtils

class MusicAdapter(list: ArrayList<MeLocalMedia>, val activity: AudioRoomActivity) :
    BaseAdapterOneType<MeLocalMedia>(list, R.layout.item_music) {

    /**
     * Progress bar of the row last bound as playing. It is cleared when that same bar is rebound
     * for a row that is not playing, so it never stays tied to another song's row.
     */
    var pb: ProgressBar? = null

    private var editModel = false

    /** In edit mode a tap takes the song off the list instead of playing it. */
    val isEditModel get() = editModel

    /**
     * Redraws every row after the flag changes.
     */
    fun setEditModel(edit: Boolean) {
        editModel = edit
        notifyDataSetChanged()
    }

    /**
     * The playing row gets the accent color, the wave image, a visible progress bar and an empty
     * prefix. Other rows get white text and a "n. " prefix, so position 2 shows "3. " before its
     * title.
     */
    override fun setData(v: ViewFind, media: MeLocalMedia, i: Int, h: BaseLtViewHolder) {
        when (activity.playIndex == i) {
            true -> {
                val textColor = toColor(R.color.color_ff50e3c2)
                (v as Fragment).view!!.findViewById<ImageView>(R.id.iv).setShow(true)
                (v as Fragment).view!!.findViewById<ImageView>(R.id.iv).setModeColor(textColor)
                (v as Fragment).view!!
                    .findViewById<ImageView>(R.id.iv)
                    .loadUrlNew(R.drawable.yinbo, widthReal = -1)
                (v as Fragment).view!!.findViewById<ProgressBar>(R.id.pb).setShow(true)
                pb = (v as Fragment).view!!.findViewById<ProgressBar>(R.id.pb)
                (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).setTextColor(textColor)
                (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text = ""
            }
            else -> {
                (v as Fragment).view!!.findViewById<ProgressBar>(R.id.pb).setShow(false)
                (v as Fragment).view!!.findViewById<ImageView>(R.id.iv).setShow(false)
                if (pb == (v as Fragment).view!!.findViewById<ProgressBar>(R.id.pb))
                    pb = null
                (v as Fragment).view!!.findViewById<TextView>(R.id.tvName)
                    .setTextColor(toColor(R.color.color_ffffff))
                (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text = "${i + 1}. "
            }
        }
        val title = media.title
        // With no title, the prefix set above is replaced by the file name or by the unknown-name
        // string. With a title, the title is appended to the prefix.
        if (title.isNullOrEmpty()) {
            if (media.fileName == null) {
                (v as Fragment).view!!.findViewById<TextView>(R.id.tvName)
                    .setText(activity.getString(R.string.Live_UnkonwMusicName))
            } else {
                try {
                    var name = media.fileName!!
                    val lastIndexOf = name.lastIndexOf('.')
                    // Strips only the last extension, so "song.live.mp3" becomes "song.live". A
                    // leading dot (index 0) or a name with no dot keeps the whole name.
                    if (lastIndexOf > 0) name = name.substring(0, lastIndexOf)
                    (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text = name
                } catch (e: Exception) {
                    // Any failure is reported, and the row falls back to the unknown-name string.
                    e.upload()
                    (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text =
                    activity.getString(R.string.Live_UnkonwMusicName)
                }
            }
        } else {
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text =
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text.toString() + title
        }
        (v as Fragment).view!!.findViewById<TextView>(R.id.tvTime)
            .setText(DateUtils.formatDurationTime(media.duration))
        setViewClick(h) {
            // The flag is read at tap time, so edit mode also applies to rows bound before it was
            // switched on. In edit mode the tapped item, the list and this adapter go to the
            // delete helper, and playback is skipped.
            if (editModel) {
                MusicWithDeleteFromDataList.delete(list[it], list, this)
                return@setViewClick
            }
            // Tapping another row makes it the playing one, zeroes the last stored progress bar
            // and sets the state to playing (1).
            if (activity.playIndex != it) {
                activity.playIndex = it
                pb?.setProgress(0)
                activity.musicState = 1
            } else {
                // Tapping the playing row again toggles playback. States 0 and 2 resume, swap the
                // play button image and set 1; state 1 pauses and sets 2; any other value changes
                // nothing.
                when (activity.musicState) {
                    0 -> {
                        activity.resumeAudio()
                        activity.musicView.findViewById<ImageView>(R.id.ivMusicPlay)
                            .setImageResource(R.mipmap.icon_sus)
                        activity.musicState = 1
                    }
                    1 -> {
                        activity.pauseAudio()
                        activity.musicView.findViewById<ImageView>(R.id.ivMusicPlay)
                            .setImageResource(R.mipmap.icon_paly)
                        activity.musicState = 2
                    }
                    2 -> {
                        activity.resumeAudio()
                        activity.musicView.findViewById<ImageView>(R.id.ivMusicPlay)
                            .setImageResource(R.mipmap.icon_sus)
                        activity.musicState = 1
                    }
                }
            }
        }
    }

}
