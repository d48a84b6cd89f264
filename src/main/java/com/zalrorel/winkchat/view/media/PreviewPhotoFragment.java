/*
 * Shows a still image and turns its buttons into host callbacks: back and take both ask the host
 * to retake, and ok asks it to complete. The one-argument newInstance passes the image path
 * through the arguments bundle. When a path is present, initView loads the image and hides the
 * take button. The no-argument factory leaves the image empty and the take button visible.
 */
package com.zalrorel.winkchat.view.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.fragment.BaseFragment;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

public class PreviewPhotoFragment extends BaseFragment implements View.OnClickListener {

    private final static String img_path_key = "img_path_key";
    private String imgPath;
    private ImageView imageView;
    private View back;
    private View take;
    private Callback callback;
    private static byte[] cachedBytes;

    public static PreviewPhotoFragment newInstance(String imgPath) {
        // A null or empty path is rejected here instead of producing a blank preview.
        if (TextUtils.isEmpty(imgPath))
            throw new IllegalArgumentException("albumItemView is empty");

        PreviewPhotoFragment previewPhotoFragment = new PreviewPhotoFragment();

        Bundle bundle = new Bundle();
        bundle.putString(img_path_key, imgPath);
        previewPhotoFragment.setArguments(bundle);
        return previewPhotoFragment;
    }

    public static PreviewPhotoFragment newInstance() {
        PreviewPhotoFragment previewPhotoFragment = new PreviewPhotoFragment();
        return previewPhotoFragment;
    }

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.fragment_preview_photo;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            // Defaults to an empty string when the key is absent, and the check below treats that
            // the same as no path.
            imgPath = getArguments().getString(img_path_key, "");
        }
        take = findViewById(com.zalrorel.winkchat.store2.R.id.take);
        take.setOnClickListener(this);
        findViewById(com.zalrorel.winkchat.R.id.ok).setOnClickListener(this);
        back = findViewById(com.luck.picture.lib.R.id.back);
        back.setOnClickListener(this);
        imageView = (ImageView) findViewById(com.zalrorel.winkchat.R.id.imageView);
        if (!TextUtils.isEmpty(imgPath)) {
            take.setVisibility(View.GONE);
            ViewExtendFunKt.loadUrlInFragment(imageView, imgPath, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the static cache that all instances share whenever any instance's view is
        // destroyed.
        cachedBytes = null;
        super.onDestroyView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing when no callback has been set.
        switch (view.getId()) {
            // Back and take fall through to the same reTake call.
            case com.luck.picture.lib.R.id.back:
            case com.zalrorel.winkchat.store2.R.id.take:
                if (callback != null) {
                    callback.reTake();
                }
                break;
            case com.zalrorel.winkchat.R.id.ok:
                if (callback != null) {
                    callback.complete();
                }
                break;
        }
    }

    public interface Callback {
        void reTake();

        void complete();
    }
}
