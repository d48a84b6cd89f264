// Stands in for LtViews' OnImageViewLoadUrlListener (com.lt.ltviewsx, not served). LtScrollImageView hands each page's ImageView and url to it, so the app loads the image.
package com.lt.ltviewsx.lt_listener;

import android.widget.ImageView;

public interface OnImageViewLoadUrlListener {
    void onLoad(ImageView imageView, String url);
}
