// Stands in for CameraX's ImageCaptureException: why a picture was not taken.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * The error code is dropped here, while CameraX's ImageCaptureException keeps it and returns
     * it from getImageCaptureError.
     */
    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
    }
}
