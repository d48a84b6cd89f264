/*
 * Opens the dynamic-writing screen as soon as it is created and finishes itself, so launching it
 * has the same effect as launching WriteDynamicActivity. Its Builder adds a default-style extra,
 * which is 1 unless setDefStyle changes it.
 */
package com.zalrorel.winkchat.view.dynamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;

public class SelectPublishStyleActivity extends BaseActivity {
    private ConstraintLayout root;
    private View back;
    private static Bitmap bgBitmap;
    private int containerId;
    private static final String def_style_key="def_style_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.mergeStatus(this,true);
        super.onCreate(savedInstanceState);
        // The new intent carries no extras, so nothing from this activity's intent is forwarded.
        Intent intent=new Intent(this, WriteDynamicActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean useSetScreenPortrait() {
        return false;
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public static class Builder {
        private Activity activity;
        private int defStyle=1;
        public Builder(Activity activity){
            this.activity=activity;
        }

        public Builder setDefStyle(int style){
            this.defStyle=style;
            return this;
        }


        public Intent build() {
            Intent i = new Intent(activity, SelectPublishStyleActivity.class);
            i.putExtra(def_style_key,defStyle);
            return i;
        }
    }
}
