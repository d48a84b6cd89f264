// Stands in for the KSY player's KSYTextureView. It decodes and shows no picture, so it is a plain View (a
// TextureView would refuse the background its callers set): prepareAsync reads the
// source's length and size through the platform's MediaMetadataRetriever, off the main thread, then reports
// onPrepared (or onError when the source can't be read) on the main thread. Playback is a clock: start, pause
// and seekTo move the position, and at the end it loops or reports onCompletion.
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import java.io.IOException;
import java.util.HashMap;

public class KSYTextureView extends View implements IMediaPlayer {
    public static final int MEDIA_ERROR_IO = -1004;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable end = this::onEnd;
    private final MediaInfo mediaInfo = new MediaInfo();
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private String source;
    private int generation;
    private boolean prepared, playing, looping, autoPlay = true;
    private long duration, position, startedAt;
    private int width, height;

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("no data source");
        source = path;
    }

    public void prepareAsync() {
        int id = ++generation;
        String path = source;
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (path.startsWith("http")) retriever.setDataSource(path, new HashMap<>());
                else if (path.startsWith("content:")) retriever.setDataSource(getContext(), Uri.parse(path));
                else retriever.setDataSource(path);
                long length = number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
                int w = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int h = (int) number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                main.post(() -> {
                    if (id != generation) return;
                    duration = length;
                    width = w;
                    height = h;
                    prepared = true;
                    if (onPrepared != null) onPrepared.onPrepared(this);
                    if (autoPlay) start();
                });
            } catch (RuntimeException e) {
                main.post(() -> {
                    if (id == generation && onError != null) onError.onError(this, MEDIA_ERROR_IO, 0);
                });
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }).start();
    }

    private static long number(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public void start() {
        if (!prepared || playing) return;
        if (duration > 0 && position >= duration) position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (duration > 0) main.postDelayed(end, duration - position);
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        main.removeCallbacks(end);
    }

    @Override
    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        if (wasPlaying) start();
    }

    private void onEnd() {
        playing = false;
        position = duration;
        if (looping) {
            position = 0;
            start();
        } else if (onCompletion != null) {
            onCompletion.onCompletion(this);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!playing) return position;
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void reset() {
        generation++;
        main.removeCallbacks(end);
        prepared = playing = false;
        source = null;
        duration = position = 0;
        width = height = 0;
    }

    public void release() {
        reset();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void shouldAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    // Output settings of the real player, which this stand-in has no picture or sound for.
    public void setVolume(float left, float right) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    /**
     * The clock behind getCurrentPosition and onCompletion always runs at normal speed here,
     * whereas the real player plays at the speed set.
     */
    public void setSpeed(float speed) {
    }

    public void setRotateDegree(int degree) {
    }

    public void setVideoScalingMode(int mode) {
    }
}
