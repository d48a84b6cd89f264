/*
 * Plays a recorded or chosen video in a KSYTextureView and reports the user's choice to a host
 * Callback. newInstance passes the path and the from-record flag as arguments. initView reads
 * them, prepares the player asynchronously with auto-play on, and hides back for recorded videos
 * or take otherwise, so only one retry control shows. Tapping the container toggles play and
 * pause, ok reports completion, and back or take ask for a re-record. The player is paused in
 * onPause and released in onDestroyView.
 */
package com.zalrorel.winkchat.view.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrorel.winkchat.view.fragment.BaseFragment;
import com.ksyun.media.player.KSYTextureView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.io.IOException;

public class PreviewVideoFragment extends BaseFragment implements View.OnClickListener {
    private final static String path_key = "path_key";
    private final static String from_record_key = "from_record_key";
    private String videoPath;
    private KSYTextureView mPlayer;
    private ImageView ivPlay;
    private View take;
    private View back;
    private boolean fromRecord;
    private Callback callback;

    public static PreviewVideoFragment newInstance(String path, boolean fromRecord) {
        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException("path is empty");

        PreviewVideoFragment previewVideoFragment = new PreviewVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(path_key, path);
        bundle.putBoolean(from_record_key, fromRecord);
        previewVideoFragment.setArguments(bundle);
        return previewVideoFragment;
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.fragment_video_preview;
    }

    @Override
    protected void initView() {
        // Expects the arguments bundle to be present, which holds when the fragment was built
        // through newInstance.
        videoPath = getArguments().getString(path_key);
        fromRecord = getArguments().getBoolean(from_record_key);
        mPlayer = (KSYTextureView) findViewById(com.zalrorel.winkchat.R.id.player);
        ivPlay = (ImageView) findViewById(com.zalrorel.winkchat.store2.R.id.iv_play);
        findViewById(com.zalrorel.winkchat.store2.R.id.rl).setOnClickListener(v -> {
            // The play icon is shown while paused and hidden while playing, so after each tap it
            // matches the player state.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });
        mPlayer.setOnCompletionListener(iMediaPlayer -> {
            // Looping is off, so on completion the position goes back to the start and the play
            // icon reappears, and the next tap plays from the beginning.
            iMediaPlayer.seekTo(0L);
            ivPlay.setVisibility(View.VISIBLE);
        });
        mPlayer.setKeepScreenOn(true);
        mPlayer.setLooping(false);
        mPlayer.shouldAutoPlay(true);
        try {
            mPlayer.setDataSource(videoPath);
            // Preparation is asynchronous, and with auto-play on, playback starts once it is
            // ready. A failed data source is only printed, which leaves the player unprepared.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

        take = findViewById(com.zalrorel.winkchat.store2.R.id.take);
        take.setOnClickListener(this);
        back = findViewById(com.luck.picture.lib.R.id.back);
        back.setOnClickListener(this);
        findViewById(com.zalrorel.winkchat.R.id.ok).setOnClickListener(v -> {
            if (callback != null) {
                callback.complete();
            }
        });

        if (fromRecord) {
            back.setVisibility(View.GONE);
        } else {
            take.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        if (mPlayer != null) {
            // Clearing the field after release lets the null check skip a second release.
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.luck.picture.lib.R.id.back:
            case com.zalrorel.winkchat.store2.R.id.take:
                if (callback != null) {
                    callback.reRecord();
                }
                break;
        }
    }

    public interface Callback {
        void reRecord();

        void complete();
    }
}
