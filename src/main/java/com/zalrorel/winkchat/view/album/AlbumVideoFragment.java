/*
 * Plays one album video from the path in its arguments, with a play/pause overlay icon whose
 * visibility tracks playback. Preparation is asynchronous: start() records the request in
 * needPlay, and the prepared listener begins playback if that flag is set. This lets the host call
 * start() before the player is ready. pause() rewinds to the beginning, and onDestroyView releases
 * the player and resets both flags.
 */
package com.zalrorel.winkchat.view.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.io.IOException;

public class AlbumVideoFragment extends MyBaseFragment {

    private KSYTextureView mPlayer;
    private ImageView ivPlay;
    private String videoPath;

    private static final String path_key = "path_key";
    /**
     * Set by start(), so a play request made before preparation finishes is carried out by the
     * prepared listener.
     */
    private boolean needPlay;
    /**
     * Becomes true once prepareAsync completes; start() only calls into the player after that.
     */
    private boolean isPrepared;

    public static AlbumVideoFragment getInstance(String path) {
        AlbumVideoFragment instance = new AlbumVideoFragment();
        Bundle args = new Bundle();
        args.putString(path_key, path);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zalrorel.winkchat.R.layout.fragment_album_preview_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        videoPath = getArguments().getString(path_key);
        mPlayer = (KSYTextureView) view.findViewById(com.zalrorel.winkchat.R.id.player);
        ivPlay = (ImageView) view.findViewById(com.zalrorel.winkchat.store2.R.id.iv_play);
        // Tapping toggles playback: the icon is visible while paused and hidden while playing.
        ivPlay.setOnClickListener(v -> {
            if(mPlayer.isPlaying()){
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            }else{
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });
        // With looping off, this runs at the end of every play; it seeks back to zero so the next
        // tap starts from the beginning.
        mPlayer.setOnCompletionListener(iMediaPlayer -> {
            iMediaPlayer.seekTo(0);
            ivPlay.setVisibility(View.VISIBLE);
        });
        mPlayer.setKeepScreenOn(true);
        mPlayer.setLooping(false);
        //要想视频能自动播放mPlayer.shouldAutoPlay(true);,当然前提mPlayer.prepareAsync();
        mPlayer.shouldAutoPlay(false);
        // Handles the case where start() was called before preparation ended, as recorded in
        // needPlay.
        mPlayer.setOnPreparedListener((IMediaPlayer iMediaPlayer) -> {
            this.isPrepared = true;
            if(needPlay){
                mPlayer.start();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        });
        // If setting the data source fails, the error is only printed; isPrepared then stays
        // false, so start() never reaches the player.
        try {
            mPlayer.setDataSource(videoPath);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Example: the host calls start() right after the page is created. isPrepared is still false,
     * so nothing plays yet, but needPlay is now true and the prepared listener starts playback
     * later.
     */
    public void start() {
        this.needPlay = true;
        if(mPlayer!=null && !mPlayer.isPlaying() && isPrepared){
            ivPlay.setVisibility(View.INVISIBLE);
            mPlayer.start();
        }
    }

    /**
     * Rewinds before pausing, so a page swiped away starts from the beginning when it is selected
     * again. It acts only while playing, and any error from the player is ignored.
     */
    public void pause() {
        if(mPlayer!=null && mPlayer.isPlaying()){
            try{
                mPlayer.seekTo(0);
                mPlayer.pause();
                ivPlay.setVisibility(View.VISIBLE);
            }catch(Throwable e){

            }
        }
    }

    /**
     * Releases and nulls the player and clears both flags, so a rebuilt view starts unprepared and
     * does not play because of an older request.
     */
    @Override
    public void onDestroyView() {
        if(mPlayer!=null){
            if(mPlayer.isPlaying()){
                mPlayer.pause();
            }
            mPlayer.release();
            mPlayer = null;
        }
        isPrepared = false;
        needPlay = false;
        super.onDestroyView();
    }
}
