// Stands in for CameraX's ImageCapture: the saved-picture callback and its error code.
package androidx.camera.core;

public final class ImageCapture {
    public static final int ERROR_INVALID_CAMERA = 4;

    public static final class OutputFileResults {
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
