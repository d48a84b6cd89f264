/*
 * Queues gift ids and plays them one at a time as SVGA animations in an overlay view added to the
 * activity's decor view. The static lists gifts and listeners run in parallel, and index 0 is the
 * entry now loading or playing. showSVGA appends an entry, inflates the overlay once per activity
 * and starts playback only when the new entry is the only one. The image view's onFinished
 * callback pops the head, notifies its listener, then either starts the next entry or detaches the
 * overlay and nulls the view fields. Ids above 65535 pack a lucky bag id with a gift id; those
 * play the bag's animation with the gift's cover image placed inside it.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.manager.GiftAnimationManager;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.model.beans.StaticConfig;
import com.zalrorel.winkchat.utils.AppUtil;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DialogGiftCenterShow
{
    /**
     * Ids waiting to play, with the head at index 0. An id above 65535 holds a lucky bag id in its
     * high 16 bits and a gift id in its low 16 bits.
     */
    private static List<Integer> gifts = new ArrayList<>();
    /** The listener queued with each entry of gifts, at the same index. */
    private static List<IGiftPlayCompleteListener> listeners = new ArrayList<>();
    /**
     * The inflated overlay, attached to the decor view of the activity that queued the first gift.
     * It is null whenever nothing is showing, and the next showSVGA then inflates a new one.
     */
    private static View rootView;
    private static SVGAImageView svgaImageView;
    /**
     * Set true when the head starts loading, and reset to false when the queue drains in
     * onFinished or in clearPlay.
     */
    public static boolean isPlaying = false;

    /**
     * Created lazily with the application context on the first lucky bag play, then reused for
     * later ones.
     */
    private static SVGAParser svgaParse = null;

    /**
     * Labels from the overlay layout, exposed for other code to fill. They are nulled at every
     * teardown, so readers must check them for null.
     */
    public static TextView tvFuDaiLeft = null;
    public static TextView tvFuDaiRight = null;

    /**
     * Passed to crash reporting rather than thrown when a gift has no video URL.
     */
    static class GiftVideoNullException extends Exception {
        public GiftVideoNullException(String detailMessage) {
            super(detailMessage);
        }
    }


    /**
     * Queues a gift with no completion listener.
     */
    public static SVGAImageView showSVGA(Activity context, int gift_id)
    {
        return showSVGA(context, gift_id, null);
    }

    /**
     * Detaches the overlay and removes the callback, so a pending finish can no longer pop
     * entries. Then it empties both queues without calling any queued listener.
     */
    public static void clearPlay()
    {
        if (rootView != null && rootView.getParent() != null && (ViewGroup)rootView.getParent() != null) {
            try {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }catch (Exception ex){
            }
        }

        if (svgaImageView != null) {
            svgaImageView.setCallback(null);
        }

        svgaImageView = null;
        rootView = null;
        System.gc();
        tvFuDaiLeft = null;
        tvFuDaiRight = null;
        gifts.clear();
        listeners.clear();
        isPlaying = false;
    }

    /**
     * Returns the image view that plays the queue. If the overlay belongs to a different activity,
     * everything queued there is dropped before the new entry is added.
     */
    public static SVGAImageView showSVGA(Activity context, int gift_id, IGiftPlayCompleteListener listener)
    {
        if (rootView != null && context != ViewExtendAttrKt.getActivity(rootView))
        {
            clearPlay();
        }

        // Both lists must grow together so that each listener keeps the same index as its gift.
        gifts.add(gift_id);
        listeners.add(listener);

        if(rootView == null)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.gift_show_layout, null, false);

            svgaImageView = view.findViewById(R.id.dialog_show_svga);
            tvFuDaiRight = view.findViewById(R.id.tvFuDaiRight);
            tvFuDaiLeft = view.findViewById(R.id.tvFuDaiLeft);
            // Lifts the left label by 130dp plus the navigation bar height.
            ViewExtendAttrKt.setMarginBottom(tvFuDaiLeft,  (int) StringExtendFunKt.dp(130) + AppUtil.INSTANCE.getVirtualBarHeight(context));
            rootView = view;

            // This callback is created only when the overlay is inflated. Each finish hands the
            // finished head's id to the listener queued with it.
            svgaImageView.setCallback(new SVGACallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onFinished() {
                    if (gifts != null && gifts.size() > 0) {
                        // The int argument selects remove(int index), so this pops the head rather
                        // than searching the list for a matching id.
                        int finishedId = gifts.remove(0);
                        IGiftPlayCompleteListener finishedListener = listeners.remove(0);

                        if (finishedListener != null)
                        {
                            finishedListener.onFinished(finishedId);
                        }
                    }

                    // The next entry plays with the context captured when this overlay was
                    // inflated.
                    if(gifts.size() > 0)
                    {
                        startPlayAnimation(context);
                    } else {
                        // Once the queue is empty, the overlay is torn down much as clearPlay does
                        // it, so the next showSVGA starts from scratch.
                        rootView.setVisibility(View.GONE);
                        isPlaying = false;
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                        svgaImageView.setCallback(null);
                        svgaImageView = null;
                        tvFuDaiLeft = null;
                        tvFuDaiRight = null;
                        rootView = null;
                        System.gc();
                    }
                }

                @Override
                public void onRepeat() {
                }

                @Override
                public void onStep(int frame, double percentage) {

                }
            });

            ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();
            decorView.addView(rootView);
        }

        // A size of 1 means the queue was empty before this call. For example, if A is playing and
        // B is added, the size becomes 2 and B waits for A's onFinished.
        if(gifts.size() == 1)
        {
            startPlayAnimation(context);
        }

        return svgaImageView;
    }

    /**
     * Plays the queue head. A gift that is missing or has no video URL is dropped and the next
     * entry starts; a failed gift or lucky bag download finishes the head as a played one would.
     */
    private static void startPlayAnimation(Activity context)
    {
        // Returns at once if the overlay has already been torn down.
        if (rootView == null){
            return;
        }

        isPlaying = true;
        StaticConfig.Fudai fudai = null;
        int fudaiID = gifts.get(0);
        Gift gift = null;

        // Example: bag 3 with gift 17 arrives as (3<<16)|17 = 196625, and 196625>>>16 = 3 while
        // 196625&0xffff = 17. Any id of 65535 or less is a plain gift.
        if (fudaiID > 65535)
        {
            // high 16 bits hold the lucky bag id, low 16 bits the gift id
            int fid = fudaiID>>>16;
            int gid = fudaiID&0xffff;
            fudai = StaticConfig.getFuDaiWithId(fid);
            gift = Gift.getGiftOfConfig(gid);
        }
        else
        {
            gift = Gift.getGiftOfConfig(fudaiID);
        }

        // An unknown gift is popped without calling its listener, and the next entry is tried.
        // Each skipped entry adds one level of recursion.
        if (gift == null){
            gifts.remove(0);
            listeners.remove(0);
            if (gifts.size() > 0) startPlayAnimation(context);
            return;
        }

        // The stored system config and the gift as JSON are reported, and the entry is then
        // skipped the same way as an unknown gift.
        if (gift.getVideo() == null || TextUtils.isEmpty(gift.getVideo().getUrl()))
        {
            String conf = SPUtil.readString("winkchat.config", "sys_config");
            GiftVideoNullException exception = new GiftVideoNullException((TextUtils.isEmpty(conf)? "sys_config is empty":conf)+":current gift is "+new Gson().toJson(gift));
            CrashReport.postCatchedException(exception);

            gifts.remove(0);
            listeners.remove(0);
            if (gifts.size() > 0) startPlayAnimation(context);
            return;
        }

        if (fudai == null)
        {
            // A plain gift is shown over a fully transparent background.
            if (rootView != null){
                rootView.setBackgroundColor(StringExtendFunKt.toColor("#00000000"));
            }

            Gift finalGift = gift;
            GiftAnimationManager.getGiftVideo(gift.getId(), gift.getVideo().getUrl(), new GiftAnimationManager.onGiftAnimationListener() {
                @Override
                public void onSuccess(SVGAVideoEntity videoEntity, int giftId) {
                    // The overlay may have been torn down while the video was downloading; in that
                    // case the result is dropped.
                    if(rootView != null && svgaImageView != null)
                    {
                        rootView.setVisibility(View.VISIBLE);
                        ConstraintLayout.LayoutParams layoutParams;

                        // A gift with a positive width and height gets that fixed pixel size,
                        // constrained to all four sides of root so that it is centred. Otherwise,
                        // -1 (match_parent) fills the overlay.
                        if(finalGift.height > 0 && finalGift.width > 0){
                            layoutParams = new ConstraintLayout.LayoutParams(finalGift.width, finalGift.height);
                            layoutParams.topToTop = com.zalrorel.winkchat.store2.R.id.root;
                            layoutParams.bottomToBottom = com.zalrorel.winkchat.store2.R.id.root;
                            layoutParams.startToStart = com.zalrorel.winkchat.store2.R.id.root;
                            layoutParams.endToEnd = com.zalrorel.winkchat.store2.R.id.root;
                        }else{
                            layoutParams = new ConstraintLayout.LayoutParams(-1,-1);
                        }

                        svgaImageView.setLayoutParams(layoutParams);
                        svgaImageView.setVideoItem(videoEntity);
                        // A single loop makes onFinished fire once for each gift, which is what
                        // advances the queue.
                        svgaImageView.setLoops(1);
                        svgaImageView.startAnimation();
                    }
                }

                @Override
                public void onFailed() {
                    LogUtil.e("DialogGiftCenterShow", "getGiftVideo onFailed");
                    // The head is finished only if it is still this id, so a late failure for an
                    // entry that clearPlay already dropped does not pop a different gift.
                    if (svgaImageView != null && svgaImageView.getCallback() != null
                            && gifts.size() > 0 && gifts.get(0) == fudaiID) {
                        svgaImageView.getCallback().onFinished();
                    }
                }
            });

        }
        else
        {
            if (rootView != null){
                // A lucky bag dims the screen with translucent black behind the animation.
                rootView.setBackgroundColor(StringExtendFunKt.toColor("#33000000"));
            }

            // Both the bag's animation URL and the gift's large cover URL are required.
            if (fudai.video != null && !TextUtils.isEmpty(fudai.video.url) &&
                    gift.video != null && gift.video.cover != null && !TextUtils.isEmpty(gift.video.cover.big_url))
            {
                if (rootView != null) {

                    URL main_url = null;
                    try {
                        main_url = new URL(fudai.video.url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // With an unparseable URL, the head and its listener are removed without
                    // notifying that listener.
                    if (main_url == null){
                        gifts.remove(0);
                        listeners.remove(0);
                        return;
                    }

                    if (svgaParse == null) {
                        svgaParse = new SVGAParser(SampleApplicationLike.getApp());
                    }

                    Gift finalGift1 = gift;
                    svgaParse.decodeFromURL(main_url, new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoEntity) {
                            if (svgaImageView == null)return;
                            SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                            // Puts the gift's cover image into the slot named "img_gift" in the
                            // bag animation.
                            dynamicEntity.setDynamicImage(finalGift1.video.cover.big_url, "img_gift");

                            SVGADrawable drawable = new SVGADrawable(videoEntity, dynamicEntity);
                            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(-1,-1);
                            svgaImageView.setLayoutParams(layoutParams);
                            svgaImageView.setImageDrawable(drawable);
                            svgaImageView.setVisibility(View.VISIBLE);
                            svgaImageView.setLoops(1);
                            svgaImageView.startAnimation();
                        }

                        @Override
                        public void onError() {
                            if (svgaImageView != null && svgaImageView.getCallback() != null
                                    && gifts.size() > 0 && gifts.get(0) == fudaiID) {
                                svgaImageView.getCallback().onFinished();
                            }
                        }
                    });
                }
            }else {
                // A bag or cover URL is missing, so the head and its listener are removed without
                // notifying that listener.
                gifts.remove(0);
                listeners.remove(0);
            }
        }
    }

    /**
     * Receives the id as it was queued, which for a lucky bag is the packed value.
     */
    public interface IGiftPlayCompleteListener {
        public void onFinished(int giftId);
    }
}
