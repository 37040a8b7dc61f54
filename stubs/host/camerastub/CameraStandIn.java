/*
 * Stand-in for the camera device under Robolectric: Robolectric's camera shadow, except that a
 * picture hands over the bytes of the JPEG file named by the system property mrdc.camera.picture
 * (Robolectric's own hands over no bytes). Registered by robolectric.properties for the start and
 * the tests; it also adds the back camera to the device's cameras, and shows the picture to the
 * camera that is previewing as one preview frame when the scene is "in front of" it (showPicture).
 */
package camerastub;

import android.hardware.Camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static CameraStandIn previewing;

    /** Adds camera 0, facing back, as the device's camera. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Hands the picture to the previewing camera's preview callback as one frame. */
    public static void showPicture() {
        if (previewing != null && previewing.isPreviewing()) {
            previewing.invokePreviewCallback(picture());
        }
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    private static byte[] picture() {
        try {
            return Files.readAllBytes(Paths.get(System.getProperty("mrdc.camera.picture")));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("no picture at mrdc.camera.picture", e);
        }
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] picture = picture();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, null);
        }
    }
}
