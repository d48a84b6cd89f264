// Stands in for the KSY player's IMediaPlayer: what its listeners get to see of the player.
package com.ksyun.media.player;

import android.os.Bundle;

public interface IMediaPlayer {
    void seekTo(long msec);

    int getVideoWidth();

    int getVideoHeight();

    MediaInfo getMediaInfo();

    /** The stream's metadata; this stand-in reads none into it. */
    class MediaInfo {
        public final Bundle mMeta = new Bundle();
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
