/*
 * Drives the Android camera for one cheque capture. A Builder fills a template, and build copies
 * it into a fresh Capture; the caller then attaches the reader, the tap mode and the picture
 * folder, and calls start with the preview surface. Preview frames go to judgeFrame and taps go to
 * setUserTap; either one leads to takePicture, whose callback saves the JPEG in onPicture and
 * passes it to the activity's confirm screens. The side wanted comes from the shared CameraStatus
 * singleton, which onPicture moves to the captured state. The four thresholds are static, so
 * setting them on any instance, even one made with the no-argument constructor, changes them for
 * every capture.
 */
package net.drarimex.mrdc.camera.java;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import cmc7reader.Cmc7Reader;

import io.swagger.client.model.SDKConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.ValidaCafController;
import net.drarimex.mrdc.handler.server.ServerHandler;

/**
 * The camera of the cheque capture. It opens the camera with the builder's settings, shows the
 * preview on the holder and takes one picture for each side of the cheque: on the user's tap when
 * the configuration is manual, or on a preview frame whose CMC-7 meets the confidence parameters
 * (the back, which carries no CMC-7, on its first frame). Each picture is saved as a JPEG file and
 * handed to CameraActivity for confirmation.
 */
public class Capture {
    /**
     * The getDefault methods return these fixed values, whatever a configuration has set.
     */
    private static final double DEFAULT_MIN_CONFIDENCE = 0.6;
    private static final double DEFAULT_MIN_FRAME_CONFIDENCE = 0.5;
    private static final double DEFAULT_MAX_BLURINESS_FACTOR = 0.3;
    private static final double DEFAULT_MAX_CANNY_BLURINESS_FACTOR = 0.3;

    /**
     * Static, so a configuration applied through any instance holds for every Capture;
     * minConfidence is the CMC-7 ratio that a front frame or a tapped front must reach.
     */
    private static double minConfidence = DEFAULT_MIN_CONFIDENCE;
    private static double minFrameConfidence = DEFAULT_MIN_FRAME_CONFIDENCE;
    private static double maxBlurinessFactor = DEFAULT_MAX_BLURINESS_FACTOR;
    private static double maxCannyBlurinessFactor = DEFAULT_MAX_CANNY_BLURINESS_FACTOR;

    private Context context;
    private CameraActivity activity;
    /**
     * Requested settings, applied by setParameters when the camera is first opened; the size and
     * fps are targets, matched to the nearest values the device supports.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int requestedWidth = 1920;
    private int requestedHeight = 1080;
    private float requestedFps = 15.0f;
    /**
     * A null mode, or one the device does not list, leaves the camera's own mode in place.
     */
    private String focusMode;
    private String flashMode;

    /**
     * Null until start opens the camera, and null again after release.
     */
    private Camera camera;
    /**
     * The size the camera actually accepted, read back after setting; null before the first start.
     */
    private Size previewSize;
    private Cmc7Reader detector;
    /**
     * True in manual mode: frames are then ignored, and only setUserTap triggers a picture.
     */
    private boolean userCanTap = false;
    /**
     * Set from the moment a picture is requested until the next start or a failed save, so frames
     * and taps arriving in between cannot ask for a second picture.
     */
    private boolean takingPicture = false;
    /**
     * Set by setTestCapture, which must run before any side is saved.
     */
    private File picturesDir;

    /**
     * Built on each call, so the tag carries whatever SDKVersion reports at logging time.
     */
    private static String TAG() {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + Capture.class.getName();
    }

    /** A capture without a camera, used to read the confidence parameters. */
    public Capture() {
    }

    public static class Builder {
        /**
         * Template filled by the setters; build copies it, so changing the builder later leaves
         * captures already built as they were.
         */
        private final Capture capture = new Capture();

        public Builder(Context context, CameraActivity activity) {
            capture.context = context;
            capture.activity = activity;
        }

        public Builder setFacing(int facing) {
            capture.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            capture.requestedWidth = width;
            capture.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            capture.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            capture.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            capture.flashMode = mode;
            return this;
        }

        /** Each build gives a new capture with the builder's current settings. */
        public Capture build() {
            // Only the builder's settings are copied: the reader, the tap mode and the picture
            // folder start unset on every built capture and must be set on it.
            Capture built = new Capture();
            built.context = capture.context;
            built.activity = capture.activity;
            built.facing = capture.facing;
            built.requestedWidth = capture.requestedWidth;
            built.requestedHeight = capture.requestedHeight;
            built.requestedFps = capture.requestedFps;
            built.focusMode = capture.focusMode;
            built.flashMode = capture.flashMode;
            return built;
        }
    }

    public static double getDefaultMinConfidence() {
        return DEFAULT_MIN_CONFIDENCE;
    }

    public static double getDefaultMinFrameConfidence() {
        return DEFAULT_MIN_FRAME_CONFIDENCE;
    }

    public static double getDefaultMaxBlurinessFactor() {
        return DEFAULT_MAX_BLURINESS_FACTOR;
    }

    public static double getDefaultMaxCannyBlurinessFactor() {
        return DEFAULT_MAX_CANNY_BLURINESS_FACTOR;
    }

    public static double getMinConfidence() {
        return minConfidence;
    }

    public static double getMinFrameConfidence() {
        return minFrameConfidence;
    }

    public static double getMaxBlurinessFactor() {
        return maxBlurinessFactor;
    }

    public static double getMaxCannyBlurinessFactor() {
        return maxCannyBlurinessFactor;
    }

    /**
     * False until setDetector runs; without a reader the front is never taken automatically and no
     * CMC-7 is read from it.
     */
    public boolean hasDetector() {
        return detector != null;
    }

    /** Attaches the CMC-7 reader that judges the preview frames and reads the front picture. */
    public void setDetector() {
        detector = new Cmc7Reader();
    }

    /** The user taps to take the picture when the configuration's capture mode is manual. */
    public void setUserCanTap(SDKConfiguration configuration) {
        // A null configuration, or any mode other than MANUAL, leaves capture automatic.
        userCanTap = configuration != null
                && configuration.getCaptureMode() == SDKConfiguration.CaptureModeEnum.MANUAL;
    }

    /** Takes the configuration's confidence parameters; a missing one keeps its current value. */
    public void setConfidenceParameters(SDKConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        // Each value falls back to the current static value, not the default; e.g. a configuration
        // with only minConfidence 0.8 sets that and keeps the other three as they were.
        setConfidenceBluriness(
                configuration.getMinConfidence() != null ? configuration.getMinConfidence() : minConfidence,
                configuration.getMinFrameConfidence() != null ? configuration.getMinFrameConfidence() : minFrameConfidence,
                configuration.getMaxBlurinessFactor() != null ? configuration.getMaxBlurinessFactor() : maxBlurinessFactor,
                configuration.getMaxCannyBlurinessFactor() != null ? configuration.getMaxCannyBlurinessFactor() : maxCannyBlurinessFactor);
    }

    /**
     * Overwrites all four static thresholds at once, for every Capture.
     */
    public void setConfidenceBluriness(double minConf, double minFrameConf, double maxBluriness, double maxCannyBluriness) {
        minConfidence = minConf;
        minFrameConfidence = minFrameConf;
        maxBlurinessFactor = maxBluriness;
        maxCannyBlurinessFactor = maxCannyBluriness;
    }

    public void setUserTap() {
        // Taps count only in manual mode, with the camera open, no picture pending and a side
        // awaiting capture.
        if (userCanTap && isCapturingSide()) {
            // Passing true marks the picture as tapped, which lets onPicture raise the
            // low-confidence alert for a front.
            takePicture(true);
        }
    }

    /**
     * Test captures keep their pictures in the cache, deposit captures in the app's files.
     * @throws IOException when the folder for the pictures cannot be made
     */
    public void setTestCapture(boolean testCapture) throws IOException {
        // Both roots lie in the app's own storage; e.g. a test capture saves under
        // cacheDir/captures.
        picturesDir = new File(testCapture ? context.getCacheDir() : context.getFilesDir(), "captures");
        // An existing folder is reused; mkdirs also makes missing parents, and a false return from
        // it becomes the exception.
        if (!picturesDir.isDirectory() && !picturesDir.mkdirs()) {
            throw new IOException("Could not create " + picturesDir);
        }
    }

    /** A pinch that opens zooms in one step, one that closes zooms out one step. */
    public void doZoom(float scale) {
        // No camera is open yet, so a pinch before start or after release does nothing.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Only the direction of the pinch counts, not its size, and a scale of exactly 1.0
            // counts as closing; e.g. zoom 0 with scale 0.9 gives -1, which is clamped to 0, and
            // zoom at max with scale 1.3 stays at max.
            int zoom = parameters.getZoom() + (scale > 1.0f ? 1 : -1);
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    public void start(SurfaceHolder holder) throws IOException {
        // Opened and configured only once: after stop the same camera is reused with the
        // parameters it already has, while after release it is opened and configured again.
        if (camera == null) {
            camera = Camera.open(findCamera());
            setParameters();
        }
        // The holder and the frame callback are set again on every start, because stop removes the
        // callback.
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                judgeFrame(data);
            }
        });
        camera.startPreview();
        // Cleared after the preview restarts, so that frames of this preview may take the next
        // picture.
        takingPicture = false;
        // The activity is told to begin only when the status asks for a capture to start, and it
        // is told on the UI thread, as Android views require.
        if (CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.START_CAPTURE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.beginCapturingCheck();
                }
            });
        }
    }

    public void stop() {
        if (camera != null) {
            // The callback is removed before stopping, so no further frame reaches judgeFrame; the
            // camera stays open for the next start.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void release() {
        // Stops first, then releases and forgets the camera, so the next start opens and
        // configures it afresh.
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Returns the first camera id with the wanted facing; when there is none, including on a
     * device with no camera, it throws rather than open a different camera.
     */
    private int findCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new IOException("No camera facing " + facing);
    }

    /** The supported preview size nearest the requested one, with the fps, focus and flash asked for. */
    private void setParameters() {
        Camera.Parameters parameters = camera.getParameters();
        // Nearest by the distance below; on a tie the size listed first is kept, because the
        // comparison is strict.
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            Size best = null;
            for (Size size : sizes) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
        }
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        if (fpsRanges != null) {
            // Fps ranges are in thousandths of a frame per second, so 15.0 becomes 15000; the
            // first range that contains it wins, e.g. [7000, 30000], and when none does the camera
            // keeps its default range.
            int fps = (int) (requestedFps * 1000);
            for (int[] range : fpsRanges) {
                if (range[0] <= fps && fps <= range[1]) {
                    parameters.setPreviewFpsRange(range[0], range[1]);
                    break;
                }
            }
        }
        // A mode is set only when the device lists it; otherwise the current mode stays.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        // Read back from the camera rather than taken from best, so previewSize holds what the
        // device applied.
        previewSize = camera.getParameters().getPreviewSize();
    }

    private int distance(Size size) {
        // Sum of the width and height gaps; for a request of 1920x1080, 1920x1088 scores 8 and
        // 1280x720 scores 1000.
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private boolean isCapturingSide() {
        // The side awaited comes from the shared CameraStatus; only FRONT_ONCAPTURE and
        // VERSE_ONCAPTURE accept a picture.
        CameraStatusEnum status = CameraStatus.getInstance().getCameraStatus();
        return camera != null && !takingPicture
                && (status == CameraStatusEnum.FRONT_ONCAPTURE || status == CameraStatusEnum.VERSE_ONCAPTURE);
    }

    private void judgeFrame(byte[] frame) {
        // In manual mode the frames only feed the preview.
        if (userCanTap || !isCapturingSide()) {
            return;
        }
        if (CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.VERSE_ONCAPTURE) {
            takePicture(false);
        } else if (detector != null && ValidaCafController.validateCMC7ratio(detector.read(frame)) >= minConfidence) {
            activity.setValText();
            takePicture(false);
        }
    }

    private void takePicture(final boolean tapped) {
        takingPicture = true;
        // Only the JPEG callback is passed; no shutter callback or raw data is requested.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                try {
                    onPicture(data, tapped);
                } catch (IOException e) {
                    // A failed save releases the flag, and the status is still on capture, because
                    // onPicture changes it only after the file is written and read.
                    takingPicture = false;
                    ServerHandler.Log_e(TAG(), "Capture :: onPictureTaken() Error: " + e.getMessage());
                }
            }
        });
    }

    private void onPicture(byte[] data, boolean tapped) throws IOException {
        // Stops the preview first, so no frame is judged while the picture is saved and confirmed.
        stop();
        // The side is taken from the status as it stands when the picture arrives.
        final boolean front = CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.FRONT_ONCAPTURE;
        // The side prefix plus the time in milliseconds, in the folder chosen by setTestCapture.
        final File file = new File(picturesDir, (front ? "front_" : "rear_") + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even when the write fails, and the failure still reaches the catch
        // in the callback.
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // The CMC-7 is read again, from the full picture, only for a front with a reader; a null
        // reading becomes an empty string for the activity.
        String read = (front && detector != null) ? detector.read(data) : null;
        final String cmc7 = read == null ? "" : read;
        // Only a tapped front can get the alert, because an automatic front already passed
        // minConfidence on its frame; e.g. a tapped front scoring 0.4 against 0.6 raises it.
        final boolean alert = tapped && front && ValidaCafController.validateCMC7ratio(cmc7) < minConfidence;
        // The status moves to captured before the screens open, so later taps no longer pass
        // isCapturingSide.
        CameraStatus.getInstance().setCameraStatus(front ? CameraStatusEnum.FRONT_CAPTURED : CameraStatusEnum.VERSE_CAPTURED);
        // The confirm screens are opened on the UI thread with the file's absolute path.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (front) {
                    activity.confirmFront(file.getAbsolutePath(), cmc7, alert);
                } else {
                    activity.confirmVerse(file.getAbsolutePath(), alert);
                }
            }
        });
    }
}
