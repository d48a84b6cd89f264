/*
 * Dialog anchored at the bottom with take, choose photo, choose video, delete and cancel actions;
 * the choice is reported through Callback. Two flags decide whether video and delete show. The
 * setters store a flag and, once onCreate has found the views, toggle them directly; otherwise
 * onCreate applies the flags when the layout is built. Every click dismisses first and then calls
 * the matching callback method.
 */
package com.zalrorel.winkchat.view.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;

/**
 * 描述:选择照片或视频
 */
public class SelectPhotoOrVideoDialog extends Dialog implements View.OnClickListener {
    private Callback callback;
    private boolean isShowVideoBt; // 是否显示视频按钮
    private boolean isShowDeleteBt; // 是否显示删除按钮

    /**
     * Null until onCreate, which is why the setters check them before use.
     */
    private View video, lineVideo, delete, lineDelete;

    public SelectPhotoOrVideoDialog(Context context) {
        super(context, R.style.normalCustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_img_pop);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // 90% of the screen width, for example 972 px on a 1080 px screen, with height wrapping
        // the content.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);

        findViewById(com.zalrorel.winkchat.store2.R.id.take).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        video = findViewById(R.id.video);
        video.setOnClickListener(this);
        lineVideo = findViewById(R.id.lineVideo);

        findViewById(com.zalrorel.winkchat.store2.R.id.cancel).setOnClickListener(this);
        delete = findViewById(com.zalrorel.winkchat.store2.R.id.delete);
        lineDelete = findViewById(R.id.lineDelete);
        delete.setOnClickListener(this);

        // When the flag is set, delete is made VISIBLE. Otherwise only lineDelete is set GONE
        // here, and the delete view keeps the visibility from the layout.
        if (isShowDeleteBt) {
            delete.setVisibility(View.VISIBLE);
        } else {
            lineDelete.setVisibility(View.GONE);
        }
        // Both flags default to false, so video and its divider are hidden unless
        // setShowVideo(true) was called before the dialog was created.
        if (!isShowVideoBt) {
            video.setVisibility(View.GONE);
            lineVideo.setVisibility(View.GONE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setShowDeleteBt(boolean showDeleteBt) {
        isShowDeleteBt = showDeleteBt;
        // After onCreate the change shows at once; before it, only the flag is stored and onCreate
        // applies it.
        if (delete != null) ViewExtendAttrKt.setShow(delete, isShowDeleteBt);
        if (lineDelete != null) ViewExtendAttrKt.setShow(lineDelete, isShowDeleteBt);
    }

    public void setShowVideo(boolean showVideo) {
        isShowVideoBt = showVideo;
        if (video != null) ViewExtendAttrKt.setShow(video, isShowVideoBt);
        if (lineVideo != null) ViewExtendAttrKt.setShow(lineVideo, isShowVideoBt);
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the null check, so any tap closes the dialog even with no callback set.
        dismiss();
        if (callback == null) {
            return;
        }

        // Cancel has no case, so it only dismisses.
        switch (view.getId()) {
            case com.zalrorel.winkchat.store2.R.id.take:
                callback.onTake();
                break;

            case R.id.photo:
                callback.onSelectPhoto();
                break;

            case R.id.video:
                callback.onSelectVideo();
                break;

            case com.zalrorel.winkchat.store2.R.id.delete:
                callback.onDelete();
                break;
        }
    }

    /**
     * An abstract class rather than an interface so that onDelete can default to doing nothing,
     * while subclasses must implement the other three.
     */
    public abstract static class Callback {

        /**
         * 拍照或录制
         */
        public abstract void onTake();

        /**
         * 选取图片
         */
        public abstract void onSelectPhoto();

        /**
         * 选取视频
         */
        public abstract void onSelectVideo();

        /**
         * 删除
         */
        public void onDelete() {
        }
    }
}
