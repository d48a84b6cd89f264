// Stands in for CameraX's Camera, a bound camera; the app only names the type.
package androidx.camera.core;

public interface Camera {
}
