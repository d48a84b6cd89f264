/*
 * Abstract binding for the nearby_title_layout layout that holds final references to its ten
 * views. These are a back ImageView, two LinearLayout groups, select and release images and
 * labels, the root RelativeLayout, a title TextView and a plain View. It declares no bindable
 * variables. The protected constructor only stores the views a subclass passes in. The static
 * inflate and bind methods create or wrap the layout, and the component-free overloads pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones.
 */
package com.zalrorel.winkchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.R;

public abstract class NearbyTitleLayoutBinding extends ViewDataBinding {

    public final ImageView naviBack;
    public final LinearLayout nearbyHeadPublish;
    public final LinearLayout nearbyHeadSelect;
    public final ImageView releaseImg;
    public final TextView releaseLabel;
    public final RelativeLayout rl;
    public final ImageView selectImg;
    public final TextView selectLabel;
    public final TextView title;
    public final View vLine1;


    /**
     * The parameters follow the alphabetical order of the field names, not layout order. Several
     * share a type (three ImageView, three TextView), so passing two of them in swapped positions
     * still compiles but binds the wrong views.
     */
    protected NearbyTitleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView naviBack, LinearLayout nearbyHeadPublish, LinearLayout nearbyHeadSelect
        , ImageView releaseImg, TextView releaseLabel, RelativeLayout rl, ImageView selectImg
        , TextView selectLabel, TextView title, View vLine1) {
        super(_bindingComponent, _root, _localFieldCount);
        this.naviBack = naviBack;
        this.nearbyHeadPublish = nearbyHeadPublish;
        this.nearbyHeadSelect = nearbyHeadSelect;
        this.releaseImg = releaseImg;
        this.releaseLabel = releaseLabel;
        this.rl = rl;
        this.selectImg = selectImg;
        this.selectLabel = selectLabel;
        this.title = title;
        this.vLine1 = vLine1;
    }

    @NonNull
    public static NearbyTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static NearbyTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates and casts. With attachToRoot true the layout is added to root; with false, root
        // only supplies layout params.
        return (NearbyTitleLayoutBinding)inflateInternal(inflater, R.layout.nearby_title_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static NearbyTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static NearbyTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Null parent and no attach, so the returned root has no parent.
        return (NearbyTitleLayoutBinding)inflateInternal(inflater, R.layout.nearby_title_layout, null, false, bindingComponent);
    }
    @NonNull
    public static NearbyTitleLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static NearbyTitleLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps an existing view instead of inflating. The cast assumes the view came from
        // nearby_title_layout.
        return (NearbyTitleLayoutBinding)bind(bindingComponent, view, R.layout.nearby_title_layout);
    }
}
