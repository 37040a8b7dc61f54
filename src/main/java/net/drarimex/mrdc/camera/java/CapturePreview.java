/*
 * A ViewGroup that hosts one SurfaceView for the camera preview and starts a Capture only once two
 * conditions hold: a start has been requested and the surface exists. start records the request
 * and the surface callback records availability. startIfReady is called from both of them and
 * again on every layout pass. It starts the Capture on the surface holder, passes the preview size
 * to an optional GraphicOverlay, and clears the request so each request starts the Capture once.
 * onLayout sizes children to the view's width at the preview's aspect ratio, swapping dimensions
 * outside portrait.
 */
package net.drarimex.mrdc.camera.java;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.RequiresPermission;

import java.io.IOException;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class CapturePreview extends ViewGroup {
    private static final String TAG = SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + CapturePreview.class.getName();

    /**
     * Set by start and cleared in startIfReady after the Capture starts. Together with
     * mSurfaceAvailable it gates the camera start.
     */
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private SurfaceView mSurfaceView;
    private Capture mCapture;
    private GraphicOverlay mOverlay;
    private Context mContext;

    private static String TAG() {
        return SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + CapturePreview.class.getName();
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // The flag is set before startIfReady so that a start requested before the surface
            // existed goes ahead now.
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (SecurityException se) {
                ServerHandler.Log_e(TAG, "startIfReady() :: You do not have permission to start the camera");
            } catch (IOException e) {
                ServerHandler.Log_e(TAG, "startIfReady() :: Could not start camera source.");
            }
            catch (Exception e) { ServerHandler.Log_e(TAG(), "startIfReady() :: Error: " +e.getMessage()); }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Clearing the flag stops later layout passes from starting the Capture on a destroyed
            // surface; the Capture itself is not stopped here.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
    }

    public CapturePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    private boolean isPortraitMode() {
        int orientation = mContext.getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            ServerHandler.Log_d(TAG, "Portrait FALSE");
            return false;
        }
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            ServerHandler.Log_d(TAG, "Portrait TRUE");
            return true;
        }
        ServerHandler.Log_d(TAG, "isPortraitMode returning false by default");
        return false;
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void start(Capture capture) {
        ServerHandler.Log_d(TAG, "CapturePreview :: start(Capture capture)");
        // A null capture stops the current one, and the assignment below then clears the reference
        // so no start is attempted; release is not called.
        if (capture == null) { stop(); }

        mCapture = capture;
        if (mCapture != null) {
            // If the surface is not ready yet, the request stays pending, and surfaceCreated or
            // the next onLayout performs the start.
            mStartRequested = true;
            try {
                startIfReady();
            } catch (SecurityException se) {
                ServerHandler.Log_e(TAG, "startIfReady() :: You do not have permission to start the camera");
            } catch (IOException e) {
                ServerHandler.Log_e(TAG, "startIfReady() :: Could not start camera source.");
            }
            catch (Exception e) { ServerHandler.Log_e(TAG(), "startIfReady() :: Error: " +e.getMessage()); }
        }
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void start(Capture capture, GraphicOverlay overlay) {
        // The overlay is stored before start so startIfReady sees it when passing on the preview
        // size.
        mOverlay = overlay;
        start(capture);
    }

    public void stop() {
        if (mCapture != null) {
            mCapture.stop();
        }
    }

    /**
     * After release the reference is dropped, so later stop or release calls do nothing until
     * start supplies a new Capture.
     */
    public void release() {
        if (mCapture != null) {
            mCapture.release();
            mCapture = null;
        }
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCapture.start(mSurfaceView.getHolder());
            if (mOverlay != null) {
                Size size = mCapture.getPreviewSize();
                // min and max give the overlay dimensions that match the screen orientation. A
                // 1280x720 preview is passed as 720x1280 in portrait and as 1280x720 otherwise.
                int min = Math.min(size.width, size.height);
                int max = Math.max(size.width, size.height);
                if (isPortraitMode()) {
                    ServerHandler.Log_d(TAG, "startIfReady Portrait");
                    mOverlay.setCameraInfo(min, max, mCapture.getCameraFacing());
                } else {
                    ServerHandler.Log_d(TAG, "startIfReady Landscape");
                    mOverlay.setCameraInfo(max, min, mCapture.getCameraFacing());
                }
                mOverlay.clear();
            }
            // This is reached only if mCapture.start did not throw. An exception leaves the
            // request pending, so a later layout pass or surface callback retries.
            mStartRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 320x240 is the fallback while there is no Capture or it has no preview size yet.
        int width = 320;
        int height = 240;
        if (mCapture != null) {
            Size size = mCapture.getPreviewSize();
            if (size != null) {
                width = size.width;
                height = size.height;
            }
        }

        // Swap width and height sizes when not in portrait
        if( !isPortraitMode() ) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        // Height is the view width scaled by the preview ratio. In portrait, a 640x480 preview in
        // a 1080px-wide view gives 1080/480*640 = 1440. In landscape the swap makes it 480x640, so
        // a 1920px width gives 1920/640*480 = 1440.
        final int layoutHeight = (int) (((float) layoutWidth / (float) height) * width);

        // Computes height and width for doing fit width.
        int childWidth = layoutWidth;
        int childHeight = layoutHeight;

        // Every child, including the SurfaceView added in the constructor, gets the same box
        // anchored at the top left, which can be taller than the view itself.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }

        try {
            // Layout acts as a retry point: a start requested before the surface was ready gets
            // another attempt on each pass.
            startIfReady();
        } catch (SecurityException se) {
            ServerHandler.Log_e(TAG, "startIfReady() :: You do not have permission to start the camera");
        } catch (IOException e) {
            ServerHandler.Log_e(TAG, "startIfReady() :: Could not start camera source.");
        }
        catch (Exception e) { ServerHandler.Log_e(TAG(), "startIfReady() :: Error: " +e.getMessage()); }
    }
}
