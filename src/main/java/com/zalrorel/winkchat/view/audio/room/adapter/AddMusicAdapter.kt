/*
 * Binds each row of a selectable list of local audio files. A row shows cover art read from the
 * file's metadata, a title and a line with the duration and artist. It also has a select toggle
 * and a card that starts or stops a preview. One shared MediaPlayer and playIndex make sure only
 * one track previews at a time: playAudio releases the old player and rebinds its row before
 * creating a new one. Each selection change is counted in the owning activity's selectCount.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.getFileUri
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity
import com.zalrorel.winkchat.view.audio.room.util.MusicWithDeleteFromDataList
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.tools.DateUtils

import java.io.File

class AddMusicAdapter(list: List<SelectBean<MeLocalMedia>>,
                      val activity: AddMusicActivity
) : BaseAdapterOneType<SelectBean<MeLocalMedia>>(
    list,
    R.layout.item_add_music
) {

    /**
     * This is null whenever nothing is playing; the click handler, playAudio, the completion
     * listener and onFinish all clear it after releasing the player.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the adapter position of the previewing row, or -1 for none, and setData reads it to
     * choose the pause or play icon.
     */
    var playIndex = -1
    override fun setData(
        v: ViewFind,
        b: SelectBean<MeLocalMedia>,
        i: Int,
        h: BaseLtViewHolder
    ) {
        v.findView<ImageView>(R.id.ivSelect).isSelected = b.isSelect
        v.findView<ImageView>(R.id.ivPlay).setImageResource(if (playIndex == i) R.mipmap.icon_sus else R.mipmap.icon_paly)
        // Use the cover art embedded in the audio file, if there is one
        var bmp: ByteArray? = null
        // If parsing the path or setDataSource throws, the error is swallowed, and the row ends up
        // with the default cover when no picture bytes are obtained.
        var retriever: MediaMetadataRetriever? = null
        try {
            val uri = Uri.parse(b.t.path)
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(h.itemView.context, uri)
        } catch (e: Exception) {
        }
        bmp = retriever?.embeddedPicture
        try {
            // The retriever is released straight after reading the picture, because nothing else
            // in the row needs it.
            retriever?.release()
        } catch (e: Exception) {
        }
        var result: Bitmap? = null
        if (bmp != null) {
            // decodeByteArray returns null for bytes it can't decode, which also falls through to
            // the default image.
            result = BitmapFactory.decodeByteArray(bmp, 0, bmp.size)
        }

        if (result != null) {
            v.findView<ImageView>(R.id.iv).setImageBitmap(result)
        } else {
            v.findView<ImageView>(R.id.iv).setImageResource(R.mipmap.img_m)
        }


        var name = ""
        // The name comes from the title if there is one, else from fileName, else from the path.
        if (b.t.title.isEmpty().not()) {
            name = b.t.title!!
        } else {
            if (b.t.fileName == null) {
                name = try {
                    val path = b.t.path
                    val lastIndexOf = path.lastIndexOf("/")
                    val lastIndexOf1 = path.lastIndexOf(".")
                    // The slice starts at the slash, so "/music/song.mp3" gives "/song". A path
                    // with no slash, or a dot before the last slash, makes substring throw, and
                    // the name becomes "".
                    path.substring(lastIndexOf, lastIndexOf1)
                } catch (e: Exception) {
                    ""
                }
            } else {
                name = b.t.fileName!!
            }


            // This strips a trailing extension, for example "song.mp3" to "song". The check for
            // greater than 0 leaves a name that starts with its only dot, such as ".mp3",
            // unchanged.
            val lastIndexOf = name.lastIndexOf(".")
            if (lastIndexOf > 0) {
                name = name.substring(0, lastIndexOf)
            }

        }

        v.findView<TextView>(R.id.tvName).text = name

        val content = StringBuilder(DateUtils.formatDurationTime(b.t.duration))

        if (b.t.artist.isEmpty().not()) {
            content.append(" ").append(b.t.artist)
        }

        v.findView<TextView>(R.id.tvContent).text = content.toString()

        setViewClick(h, v.findView<CardView>(R.id.cv)) {
            // Tapping the row that is playing stops it and resets only this row's icon in place,
            // without a rebind. If no player exists, nothing happens.
            if (playIndex == it) {
                mediaPlayer?.run {
                    stop()
                    release()
                    mediaPlayer = null
                    playIndex = -1
                    v.findView<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.icon_paly)
                }
            } else {
                // This row's icon switches at once, while playAudio rebinds the previously playing
                // row.
                v.findView<ImageView>(R.id.ivPlay).setImageResource(R.mipmap.icon_sus)
                playAudio(v.context, it, list[it].t.path)
            }
        }

        // The bean flag, the icon state and activity.selectCount are changed together so they stay
        // in step.
        setViewClick(h, v.findView<ImageView>(R.id.ivSelect)) {
            val bean = list[it]
            v.findView<ImageView>(R.id.ivSelect).isSelected = !bean.isSelect
            bean.isSelect = !bean.isSelect
            if (bean.isSelect) {
                ++activity.selectCount
            } else {
                --activity.selectCount
            }
        }

        with(MusicWithDeleteFromDataList) {
            h.itemView.registerDeleteMusicEvent(activity, this@AddMusicAdapter, list, b)
        }

    }

    private fun playAudio(context: Context, index: Int, url: String) {
        // Stops and releases the current player and rebinds its old row so that row's icon goes
        // back to play.
        mediaPlayer?.run {
            stop()
            release()
            val i = playIndex
            playIndex = -1
            notifyItemChanged(i)
        }
        try {
            // MediaPlayer.create returns null when the file can't be opened. The next call then
            // throws, and the catch clears playIndex and mediaPlayer.
            playIndex = index
            val player = MediaPlayer.create(
                context,
                context.getFileUri(File(url))
            )
            player.setOnCompletionListener {
                // When playback ends, the player is released and dropped and its row is rebound to
                // show the play icon.
                it.release()
                mediaPlayer = null
                val i = playIndex
                playIndex = -1
                notifyItemChanged(i)
            }
            player.start()
            // The player is stored only after start succeeds, so a failed start leaves no
            // half-built player behind.
            mediaPlayer = player
        } catch (e: Exception) {
            playIndex = -1
            mediaPlayer = null
        }
    }

    /**
     * Stops playback and releases the player when the screen closes; playIndex is left unchanged.
     */
    fun onFinish() {
        mediaPlayer?.apply {
            stop()
            release()
            mediaPlayer = null
        }
    }
}
