// Stands in for CameraX's VideoCapture (camera-view alpha API): the saved-video callback and its error code.
package androidx.camera.core;

import java.io.File;

public final class VideoCapture {
    public static final int ERROR_INVALID_CAMERA = 5;

    public interface OnVideoSavedCallback {
        void onVideoSaved(File file);

        void onError(int videoCaptureError, String message, Throwable cause);
    }
}
