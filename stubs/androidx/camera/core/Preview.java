// Stands in for CameraX's Preview use case; the app only names the type.
package androidx.camera.core;

public final class Preview {
}
