// Stands in for CameraX's CameraView (camera-view alpha). The camera is a device this stand-in has no access
// to: it shows no preview, and every picture or recording reports ERROR_INVALID_CAMERA through its callback,
// on the executor given.
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.VideoCapture;
import androidx.lifecycle.LifecycleOwner;
import java.io.File;
import java.util.concurrent.Executor;

public class CameraView extends FrameLayout {
    public enum ScaleType { FIT_CENTER, CENTER_CROP }

    public enum CaptureMode { IMAGE, VIDEO }

    private static final String NO_CAMERA = "No camera is available";
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private CaptureMode captureMode = CaptureMode.IMAGE;
    private boolean pinchToZoomEnabled;
    private Integer lensFacing = CameraSelector.LENS_FACING_BACK;

    public CameraView(Context context) {
        super(context);
    }

    /**
     * Nothing is bound here, while CameraX's CameraView binds its camera use cases to the owner's
     * lifecycle.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
    }

    public void takePicture(File file, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        executor.execute(() -> callback.onError(
                new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, NO_CAMERA, null)));
    }

    public void startRecording(File file, Executor executor, VideoCapture.OnVideoSavedCallback callback) {
        executor.execute(() -> callback.onError(VideoCapture.ERROR_INVALID_CAMERA, NO_CAMERA, null));
    }

    public void stopRecording() {
    }

    /**
     * Only the stored lens flips here, while CameraX's CameraView also rebinds the camera to the
     * new lens.
     */
    public void toggleCamera() {
        lensFacing = lensFacing == CameraSelector.LENS_FACING_BACK
                ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public boolean isPinchToZoomEnabled() {
        return pinchToZoomEnabled;
    }

    public void setPinchToZoomEnabled(boolean enabled) {
        pinchToZoomEnabled = enabled;
    }

    public Integer getCameraLensFacing() {
        return lensFacing;
    }

    public void setCameraLensFacing(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }
}
