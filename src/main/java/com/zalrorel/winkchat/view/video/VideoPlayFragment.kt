/*
 * The host builds it with newInstance, which stores path, duration and cover in the arguments;
 * onViewCreated reads them back, so a fragment made any other way fails at requireArguments.
 * onViewCreated keeps the player and the play button in fields that playVideo, onPause and
 * onDestroyView share. onDestroyView releases the player and nulls it, so later calls to playVideo
 * or onPause do nothing.
 */
package com.zalrorel.winkchat.view.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.ksyun.media.player.KSYTextureView
import java.io.IOException

/**
 * Plays one video (a URL or a local path) over its cover; a tap pauses or resumes it, and the bottom
 * bar shows its length. initView, when set, fills the page further once it is built.
 */
class VideoPlayFragment : Fragment() {

    /**
     * The host sets it before the view is built; it runs last in onViewCreated, after the player
     * has started preparing.
     */
    var initView: InitView? = null
    private var player: KSYTextureView? = null
    private var ivPlay: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_play, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val player = view.findViewById<KSYTextureView>(R.id.player)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        this.player = player
        ivPlay = view.findViewById(R.id.iv_play)
        ivIcon.loadUrlNew(args.getString(COVER))
        // The length comes from the arguments rather than the player, so it shows before the video
        // is prepared; a missing duration reads as 0.
        view.findViewById<TextView>(R.id.tv_duration).text = DateUtils.formatDurationTime(args.getLong(DURATION))
        view.findViewById<View>(R.id.rl).setOnClickListener { playVideo() }
        ivPlay?.setOnClickListener { playVideo() }
        // The cover gives way once the first frame can show.
        player.setOnPreparedListener {
            ivIcon.isShow = false
            ivPlay?.isShow = false
        }
        // At the end it rewinds, so the next tap plays it again.
        player.setOnCompletionListener {
            it.seekTo(0L)
            ivPlay?.isShow = true
        }
        // With looping off, playback ends and the completion listener above runs to rewind.
        player.setLooping(false)
        player.shouldAutoPlay(true)
        try {
            player.setDataSource(args.getString(PATH))
            player.prepareAsync()
        } catch (e: IOException) {
            // An IOException from setDataSource is only logged, so prepareAsync is skipped and the
            // cover and play button stay shown.
            e.printStackTrace()
        }
        initView?.initView(view)
    }

    /** Pauses a playing video, else plays it; the play button shows while it is paused. */
    fun playVideo() {
        val player = player ?: return
        if (player.isPlaying) player.pause() else player.start()
        // isPlaying is read after the call, so the button follows whatever state the player
        // reports right away.
        ivPlay?.isShow = !player.isPlaying
    }

    override fun onPause() {
        super.onPause()
        // It only pauses; returning to the fragment does not resume, so playback waits for the
        // next tap.
        player?.let { if (it.isPlaying) it.pause() }
    }

    override fun onDestroyView() {
        player?.release()
        player = null
        super.onDestroyView()
    }

    companion object {
        private const val PATH = "path"
        private const val DURATION = "duration"
        private const val COVER = "cover"

        /** duration is the video's length in milliseconds; cover may be empty. */
        @JvmStatic
        fun newInstance(path: String?, duration: Long, cover: String?) = VideoPlayFragment().apply {
            arguments = Bundle().apply {
                putString(PATH, path)
                putLong(DURATION, duration)
                putString(COVER, cover)
            }
        }
    }
}
