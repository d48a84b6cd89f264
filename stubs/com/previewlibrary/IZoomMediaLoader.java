// Stands in for ZoomPreviewPicture's image loader interface (com.previewlibrary, not served): the app loads each
// previewed picture into its view through it.
package com.previewlibrary;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
