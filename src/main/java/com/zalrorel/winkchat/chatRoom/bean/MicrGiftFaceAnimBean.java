/*
 * Plays one user's gift and face animations one at a time, on a shared image view and a count text
 * view. add() appends to the anims queue and calls startPlay(), which takes the head only while
 * isPlaying is false. A gift shows a static image and an "x<num>" count, then pulses the text for
 * 350 ms. A face plays an SVGA and may then show a result image. After either, a 2-second timer
 * resets the views, clears isPlaying and pulls the next item, except that a gift followed directly
 * by another gift plays at once. clear() stops the chain by setting isClear, which both end
 * callbacks check.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.MicrAnimManager;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class MicrGiftFaceAnimBean {
    /**
     * Pending animations in arrival order; startPlay and the gift chain take items from the head.
     */
    public LinkedList<MicrAnimManager.AnimBean> anims = new LinkedList<>();

    public String userId;
    public SVGAImageView iv;
    public TextView tv;
    public int num;
    public int index;

    /**
     * Set in startPlay and cleared only inside the 2-second reset callbacks, so at most one
     * animation runs at a time.
     */
    private boolean isPlaying;
    private ScaleAnimation animation;
    private CompositeDisposable mD;
    /**
     * Once clear() sets this it is never reset, so the instance stops playing for good.
     */
    private boolean isClear = false;

    /**
     * @param userId 用户id
     * @param iv 动画控件
     * @param tv 数量tv
     * @param activity 动画所在activity
     */
    public MicrGiftFaceAnimBean(String userId, SVGAImageView iv, TextView tv, Activity activity){
        this.userId = userId;
        this.iv = iv;
        this.tv = tv;
        mActivity = activity;

        mD = new CompositeDisposable();
        initAnim();
    }

    Disposable disposable;
    Disposable disposable2;

    private Activity mActivity;

    private void initAnim() {

        // Grows the view from 1.0 to 1.25 times around its own center (pivots at 0.5 of its size).
        // Because fillAfter is true, it stays at 1.25 when the pulse ends.
        animation = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(350);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isClear){
                    iv.setVisibility(View.INVISIBLE);
                    tv.setText("");
                }else{
                    // A queued gift right after a gift plays at once, with isPlaying still true.
                    // For queue [Gift, Face], the next gift starts on pulse end; for queue [Face]
                    // or an empty queue, the 2-second reset runs first.
                    if(anims.size() > 0 && anims.get(0).getAnimType() == MicrAnimManager.AnimType.Gift){
                        final MicrAnimManager.AnimBean removeFirst = anims.removeFirst();
                        playGift(removeFirst);
                    }else{
                        // delay moves the emission off the main thread, so observeOn brings it
                        // back before the views are touched.
                        disposable2 = Observable.just("").delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String str) throws Exception {
                                tv.setText("");
                                iv.setVisibility(View.INVISIBLE);
                                iv.setImageResource(R.color.transparent);
                                isPlaying = false;

                                startPlay();
                            }
                        });
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void add(MicrAnimManager.AnimBean anim){

        // An Animoji interrupts everything else. The queue is dropped, both pending timers are
        // cancelled, the views are blanked, and isPlaying is cleared so that the startPlay call
        // below starts it right away.
        if(anim.getAnimType() == MicrAnimManager.AnimType.Animoji){
            anims.clear();
            tv.clearAnimation();
            isPlaying = false;
            if(disposable != null) disposable.dispose();
            if(disposable2 != null) disposable2.dispose();
            tv.setText("");
            iv.setImageResource(R.color.transparent);
        }

        anims.add(anim);
        startPlay();
    }

    private void startPlay() {

        // Returning here while busy is what serializes playback; the running animation's callback
        // calls startPlay again when it finishes.
        if(isPlaying) return;

        if(anims.size() <= 0) return;

        isPlaying = true;



        final MicrAnimManager.AnimBean remove = anims.removeFirst();

        // Every type other than Gift is played as an SVGA face.
        if(remove.getAnimType() == MicrAnimManager.AnimType.Gift){

            playGift(remove);

        }else{
            playFace(remove);
        }
    }

    private void playFace(final MicrAnimManager.AnimBean animBean){

        iv.setVisibility(View.VISIBLE);

        // The callback is replaced on each face, so it only closes over the current animBean.
        iv.setCallback(new SVGACallback() {
            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {
                if(isClear) return;
                // A result image is shown only when the bean has a non-empty one; otherwise the
                // last SVGA frame stays for the 2 seconds.
                if(!TextUtils.isEmpty(animBean.getResultRes())) ViewExtendFunKt.loadUrlNew(iv, animBean.getResultRes(), true,  "", 0, false, 0, false, false);
                // This timer is stored in disposable so that an Animoji or clear() can cancel it
                // before it advances the queue.
                disposable = Observable.just("").delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        iv.setVisibility(View.INVISIBLE);
                        iv.setImageResource(R.color.transparent);
                        isPlaying = false;

                        startPlay();
                    }
                });
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }
        });

        ViewExtendFunKt.showSvgaFromUrl(iv, animBean.getUrl(), 2);
    }

    private void playGift(MicrAnimManager.AnimBean animBean){

        ViewExtendFunKt.loadUrl(iv, animBean.getUrl());
        // The count is formatted with the default locale; for example, num 3 shows as "x3".
        tv.setText(String.format("x%d", animBean.getNum()));
        iv.setVisibility(View.VISIBLE);

        // The end of this pulse triggers onAnimationEnd, which either chains the next gift or
        // schedules the reset.
        tv.startAnimation(animation);
    }

    /**
     * Cancels both timers and blanks the views; the isClear flag also stops any animation still in
     * progress from continuing. The image view ends up GONE rather than INVISIBLE.
     */
    public void clear(){
        isClear = true;
        if(mD != null) mD.clear();
        if(tv != null) tv.setText("");
        if(disposable2 != null) disposable2.dispose();
        if(disposable != null) disposable.dispose();
        if(iv!= null) iv.setVisibility(View.GONE);
    }
}
