// Stands in for Umeng's UMImage: a share thumbnail, from a drawable resource or an image URL. Nothing is
// shared from here, so it keeps neither.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
