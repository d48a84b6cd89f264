// Stands in for ZoomPreviewPicture's picture item (com.previewlibrary, not served): a picture to preview, by url,
// with the on-screen bounds of its thumbnail (null when there is none).
package com.previewlibrary;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();
}
