/*
 * Shows one album image full-screen in a zoomable view, loaded from the path passed in its
 * arguments. The path must be put in place through getInstance, because initView reads it back
 * from the arguments when the view is created. When the view's exit animation ends, the hosting
 * activity is closed. onDestroyView clears the image and listeners from the view.
 */
package com.zalrorel.winkchat.view.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.previewlibrary.wight.SmoothImageView;

public class AlbumPhotoFragment extends MyBaseFragment {

    private String path;
    private SmoothImageView iv;

    private static final String path_key = "path_key";

    /**
     * Stores the path in the arguments bundle under path_key, so it survives the system
     * re-creating the fragment; initView reads it back with the same key.
     */
    public static AlbumPhotoFragment getInstance(String path) {
        AlbumPhotoFragment instance = new AlbumPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(path_key, path);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zalrorel.winkchat.R.layout.fragment_preview_album_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        path = getArguments().getString(path_key);
        iv = (SmoothImageView)view.findViewById(com.zalrorel.winkchat.store2.R.id.iv);
        view.setDrawingCacheEnabled(false);
        iv.setDrawingCacheEnabled(false);
        iv.setDrag(false, 0.5f);
        iv.setMinimumScale(0.7f);
        // Ending the exit animation closes the whole preview activity, not just this page.
        iv.setTransformOutListener(() -> getActivity().finish());
        ViewExtendFunKt.loadUrlNew(iv, path);
    }

    @Override
    public void onDestroyView() {
        // Clears the bitmap and every listener, so the discarded view no longer holds the image or
        // callbacks into this fragment; the null check covers a view torn down before initView
        // ran.
        if(iv != null){
            iv.setImageBitmap(null);
            iv.setOnViewTapListener(null);
            iv.setOnPhotoTapListener(null);
            iv.setAlphaChangeListener(null);
            iv.setTransformOutListener(null);
            iv.transformIn(null);
            iv.transformOut(null);
            iv.setOnLongClickListener(null);
        }
        super.onDestroyView();
    }

}
