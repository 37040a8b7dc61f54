package net.drarimex.mrdc.camera.java;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.swagger.client.model.SDKConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.controller.ControllersUtil;
import net.drarimex.mrdc.controller.ValidaCafController;
import net.drarimex.mrdc.handler.EncrypterUtil;
import net.drarimex.mrdc.handler.server.ServerHandler;

/**
 * Drives a two-sided check capture. The front is captured and shown in ConfirmActivity, then the
 * verse is captured and confirmed, then the activity finishes. Progress lives in the CameraStatus
 * singleton, and onActivityResult branches on it rather than on the request code.
 */
public final class CameraActivity extends AppCompatActivity {
    /** Permission request handler to camera. */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /** Camera capture object. */
    private Capture mCapture = null;

    /** The Capture preview object. */
    private CapturePreview mPreview = null;

    /** The builder for the camera capture. */
    private Capture.Builder builder;

    /** If it is or not a test capture. */
    private boolean isTestCapture = false;

    /** Intent extra key for the auto focus option. */
    public static final String AutoFocus = "AutoFocus";
    /** Intent extra key for the flash option. */
    public static final String UseFlash = "UseFlash";
    /** Intent extra key for the tap quality alert. */
    private static final String ALERTQUALITY = "alertUserTapQuality";
    /** The captured cmc7. */
    private String cmc7;
    /** The dialog window that indicates the end of the capture. */
    private AlertDialog mDialog;
    /** The dialog window that indicates the end of battery saver. */
    private AlertDialog batteryDialog;
    /** The dialog window that indicates the success of the capture. */
    private AlertDialog sucessoDialog;
    /** The TextView that asks for the user to position the check. */
    private TextView tvPosicione;

    /** The rectangle that indicates the ROI. */
    private Rect rec;
    /** Screen height. */
    private int mScreenHeight;
    /** Screen width. */
    private int mScreenWidth;

    /** The SDK configuration. */
    private SDKConfiguration configuration = null;

    // Gestures detector.
    /** The gesture detector. */
    private GestureDetector gestureDetector;
    /** The scale gesture detector (zoom in/out). */
    private ScaleGestureDetector scaleGestureDetector;

    // Controlling permissions
    /** Value that indicates if permissions is being requested. */
    private boolean requestingPermissions = false;

    /** The toolbar. */
    private Toolbar tbView;
    /** Current version of the SDK. */
    private String version;
    /** SDK Version text. */
    private TextView txtVersion = null;
    /** Shared preferences name for the image paths. */
    private static final String LOCAL_PATH_IMAGENS = "localPathImagens";
    /** Intent extra key for the image path. */
    private static final String IMAGE = "image";
    /** The front path. */
    private String pathFront;
    /** The verse path. */
    private String pathVerse;
    /** The Constant requested focus mode. */
    private int focusMode = 1;
    private boolean release;
    /** If a captured image is being confirmed. */
    private boolean isConfirming = false;

    /**
     * @return Returns the tAG
     */
    private static String TAG() {
        // Built on every call so each log line carries the SDK version and the class name.
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + CameraActivity.class.getName();
    }

    /** Starts an activity with the given intent. */
    private void activityStart(Intent it) {
        // Any exception from launching, such as no activity handling the intent, is logged and
        // swallowed so the caller carries on.
        try {
            startActivity(it);
            ServerHandler.Log_d(TAG(), "activityStart() for package = " + it.getPackage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: activityStart() Error: " + e.getMessage());
        }
    }

    /**
     * Battery check.
     *
     * @return the boolean
     */
    private boolean batteryCheck() {
        // Returns false while power save mode is on and a dialog or the settings are shown for it
        // (API 21 and up), true otherwise; below API 21 the check always passes.
        boolean batteryOk = true;
        if (Build.VERSION.SDK_INT >= 21) {
            PowerManager pm =
                    (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (pm.isPowerSaveMode()) {
                // The guard keeps repeated onResume calls from stacking several battery dialogs.
                // The dialog is only shown below API 26.
                if (Build.VERSION.SDK_INT < 26) {
                    if (batteryDialog == null || !batteryDialog.isShowing()) {
                        batteryDialog =
                                new AlertDialog.Builder(this)
                                        .setTitle("Economia de Bateria")
                                        .setMessage("Desative o modo de economia de bateria para continuar.")
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog, int arg1) {
                                                        Intent it;

                                                        it =
                                                                new Intent(
                                                                        Settings.ACTION_BATTERY_SAVER_SETTINGS);

                                                        activityStart(it);
                                                    }
                                                })
                                        .create();
                        batteryDialog.setCanceledOnTouchOutside(false);
                        batteryDialog.show();
                    }
                    batteryOk = false;
                }
                Intent it;
                // On API 23 and up this asks for an exemption from battery optimizations each time
                // the check runs while the saver is on and the package is not exempt.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                        it =
                                new Intent(
                                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                        Uri.parse("package:" + getPackageName()));

                        activityStart(it);
                        batteryOk = false;
                    }
                }
                // False after showing the dialog or starting settings, so onResume skips the
                // restart. The check runs again when the user comes back.
            }
        }
        return batteryOk;
    }
    /** Copies the required assets for the operation. */
    private void copyAssets() {
        try {
            AssetManager assetManager = getAssets();
            // Every top-level asset is copied into getFilesDir under the same name, overwriting
            // earlier copies. A failure on one file is logged and the loop moves to the next.
            String[] files = assetManager.list("");
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    File outFile = new File(getFilesDir().toString(), filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                } catch (FileNotFoundException e) {
                    ServerHandler.Log_e(
                            TAG(), "CameraActivity :: copyAssets() Error: " + e.getMessage());
                } catch (IOException e) {
                    ServerHandler.Log_e(TAG(), "Failed to copy asset file: " + filename);
                    ServerHandler.Log_e(
                            TAG(), "CameraActivity :: copyAssets() Error: " + e.getMessage());
                } catch (Exception e) {
                    ServerHandler.Log_e(
                            TAG(), "CameraActivity :: copyAssets() Error: " + e.getMessage());
                }
            }

        } catch (FileNotFoundException e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: copyAssets() Error: " + e.getMessage());
        } catch (IOException e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: copyAssets() Error: " + e.getMessage());
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: copyAssets() Error: " + e.getMessage());
        }
    }

    /**
     * Copy the contents of the InputStream to the OutputStream.
     *
     * @param in input file, working as source
     * @param out output file, where the file will be copied
     */
    private void copyFile(InputStream in, OutputStream out) {
        try {
            // Copies in 1 KB chunks and writes only the bytes actually read. For example, a
            // 2500-byte asset is written as 1024 + 1024 + 452. Streams are not closed here; the
            // caller owns them.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: copyFile() :: Error: " + e.getLocalizedMessage());
        }
    }

    /** Creates the capture of the image. */
    @SuppressLint("InlinedApi")
    private void createCapture(final boolean Focus, final boolean Flash) {
        // Releases any previous capture before building a new one, so only one capture holds the
        // camera.
        if (mCapture != null) {
            // Check if there is an existing Camera object
            ServerHandler.Log_w(TAG(), "Capture exists, releasing it...");
            mCapture.release();
        }
        // The builder is made once and reused, with the back camera, a requested 1920x1080 preview
        // and 15 fps. Later calls only change the focus and flash settings on it.
        if (builder == null) {
            ServerHandler.Log_w(TAG(), "Builder is null! Creating a new object for it");
            ServerHandler.Log_w(TAG(), "Builder is null! Creating a new object for it");
            builder =
                    new Capture.Builder(getApplicationContext(), this)
                            .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                            .setRequestedPreviewSize(1920, 1080)
                            .setRequestedFps(15.0f);
        }

        // Set focus mode
        if (Build.VERSION.SDK_INT >= 14) {
            if (Focus) {
                ServerHandler.Log_w(TAG(), "Setting focus mode");
                // 1 or any unknown value maps to continuous-picture focus, and 2 to 6 select the
                // other modes. focusMode is not reassigned in this class, so case 1 applies.
                switch (focusMode) {
                    case 2:
                        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        break;
                    case 3:
                        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                        break;
                    case 4:
                        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        break;
                    case 5:
                        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        break;
                    case 6:
                        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        break;
                    case 1:
                    default:
                        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        break;
                }
            }
            else {
                ServerHandler.Log_w(TAG(), "Won't set focus mode");
                // Because the builder is reused, passing null clears any focus mode set by an
                // earlier call.
                builder = builder.setFocusMode(null);
            }
        }

        // Build capture and set flash
        ServerHandler.Log_d(TAG(), "Flash mode");
        // Flash true requests torch mode (continuous light), and false passes null. The capture is
        // built here, and a detector is attached only if it has none.
        if (!(mCapture = builder.setFlashMode(Flash ? Camera.Parameters.FLASH_MODE_TORCH : null).build()).hasDetector()) {
            mCapture.setDetector();
        }
        // The configuration is fetched once per activity instance, from the first capture built,
        // and reused for every later capture.
        if (configuration == null) {
            configuration = ControllersUtil.Configuration(getApplicationContext(), mCapture).returnConfiguration();
        }
        // Reapplied on every build because each build yields a fresh capture object.
        mCapture.setUserCanTap(configuration);
        mCapture.setConfidenceParameters(configuration);
    }

    /** Gesture listener that forwards confirmed single taps to the capture. */
    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ServerHandler.Log_d(
                    TAG(), "CameraActivity :: onSingleTapConfirmed()");
            // Uses raw screen coordinates. onTap always returns true, so the superclass handler is
            // never reached.
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Passes the user tap to the capture.
     *
     * @param x horizontal point of the user tap on screen.
     * @param y vertical point of the user tap on screen.
     * @return always true.
     */
    private boolean onTap(float x, float y) {
        ServerHandler.Log_d(
                TAG(),
                "CameraActivity :: The user has tapped on the screen (" + x + ", " + y + ")");
        // Any tap on the screen is forwarded; the coordinates are only logged.
        if (mCapture != null) {
            try {
                mCapture.setUserTap();
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "CameraActivity :: onTap() Error: " + e.getMessage());
            }
        }
        else {
            ServerHandler.Log_e(TAG(), "CameraActivity :: onTap() Error: Capture is null");
        }
        return true;
    }

    /**
     * Handles the requesting of the camera permission. When a rationale has to be shown, the
     * request is sent from its dialog.
     */
    private void requestCameraPermission() {
        // While this flag is true, onDestroy neither reports the capture finished nor releases the
        // preview.
        requestingPermissions = true;
        ServerHandler.Log_w(TAG(), "Camera permission is not granted. Requesting permission");
        try {
            final String[] permissions = {Manifest.permission.CAMERA};

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title)
                        .setMessage(R.string.no_camera_permssion)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(CameraActivity.this, permissions, RC_HANDLE_CAMERA_PERM);
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            ServerHandler.Log_e(
                    TAG(), "CameraActivity :: requestCameraPermission() Error: " + e.getMessage());
        }
    }

    /**
     * Handles the requesting of the storage permissions.
     */
    private void requestStoragePermission() {
        requestingPermissions = true;
        ServerHandler.Log_w(TAG(), "Storage permission is not granted. Requesting permission");
        try {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            };

            // Request code 4 differs from RC_HANDLE_CAMERA_PERM, so the result takes the
            // unexpected-code branch, which only clears requestingPermissions.
            ActivityCompat.requestPermissions(this, permissions, 4);

        } catch (Exception e) {
            ServerHandler.Log_e(
                    TAG(), "CameraActivity :: requestStoragePermission() Error: " + e.getMessage());
        }
    }

    /** Starts the capture. */
    private void startCapture() {
        ServerHandler.Log_d(TAG(), "CameraActivity :: startCapture()");

        // Copy the assets into local
        copyAssets();
        // Start the camera
        if (mCapture != null) {
            try {
                mCapture.release();
                mCapture.setTestCapture(isTestCapture);
                mPreview.start(mCapture);
            } catch (IOException e) {
                ServerHandler.Log_e(
                        TAG(), "CameraActivity :: startCapture() Error: Unable to start camera source.");
                try {
                    mCapture.release();
                    mCapture = null;
                } catch (Exception ex) {
                    ServerHandler.Log_e(
                            TAG(), "CameraActivity :: startCapture() Error: " + ex.getMessage());
                }
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "CameraActivity :: startCapture() Error: " + e.getMessage());
            }
        } else {
            ServerHandler.Log_e(TAG(), "CameraActivity :: startCapture() Error: Capture is null");
        }
    }

    /**
     * After the verse of the Check be confirmed by the user, finishes the capture and performs
     * encription on the verse image.
     *
     * @param rearPath the local path to the verse image
     */
    private void verseConfirmed(String rearPath) {
        // "rear" is stored before encryption. finish() treats having both "front" and "rear" as a
        // completed capture. An encryption failure is only logged and the end dialog still
        // appears.
        SharedPreferences sPrefer =
                this.getSharedPreferences(LOCAL_PATH_IMAGENS, Context.MODE_PRIVATE);
        // Getting String path of backimage result

        SharedPreferences.Editor editor = sPrefer.edit();
        editor.putString("rear", rearPath);
        editor.apply();

        try {
            EncrypterUtil.encryptImage(rearPath);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: verseConfirmed() Error: " + e.getMessage());
        }

        AlertDialog errorMessage =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.titleFimCaptura))
                        .setMessage(getString(R.string.textFimCaptura))
                        .setCancelable(false)
                        .setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    // RESULT_OK is set before finish(). onDestroy only overwrites
                                    // RESULT_IDLE, so this success survives teardown.
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.CHECK_CAPTURED);
                                        mPreview.release();
                                        isConfirming = false;
                                        ServerHandler.getInstance().setCaptureStatus(CaptureStatus.RESULT_OK);
                                        ServerHandler.getInstance().setCaptureFinished();
                                        finish();
                                    }
                                })
                        .create();
        errorMessage.setCanceledOnTouchOutside(false);
        errorMessage.show();
    }

    /**
     * Show the Alert.
     *
     * @param title the String of the alert title
     * @param message the String of the alert body text
     */
    public void showAlert(final String title, final String message) {
        AlertDialog alert;
        alert =
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        // The alert cannot be cancelled, so OK is the only way to
                                        // dismiss it, and OK restarts the capture.
                                        CameraActivity.this.startCapture();
                                        dialog.dismiss();
                                    }
                                })
                        .create();
        alert.show();
    }

    /**
     * Starts the step of the capture of the front of the check.
     */
    public void beginCapturingCheck() {
        ServerHandler.Log_d(TAG(), "CAPTURANDO FRENTE");
        // show() does not block, so the status becomes FRONT_ONCAPTURE while the alert is still on
        // screen.
        showAlert("Capturar Frente", "Posicione o cheque para capturar!");
        CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.FRONT_ONCAPTURE);
    }

    /**
     * Called by the Capture right after the front image is captured.
     *
     * @param localPath the String of the local image path.
     * @param strCMC7 the String of the cmc7 if one was obtained through the ROI.
     * @param alertUserTapQuality the boolean that indicate if show the alert for the user the invalid quality
     */
    public void confirmFront(String localPath, String strCMC7, boolean alertUserTapQuality) {
        // isConfirming keeps onPause, which fires when ConfirmActivity covers this one, from
        // finishing a test capture.
        isConfirming = true;
        cmc7 = strCMC7;
        pathFront = localPath;
        Intent myIntent = new Intent(CameraActivity.this, ConfirmActivity.class);
        myIntent.putExtra(IMAGE, localPath);
        myIntent.putExtra(ALERTQUALITY, alertUserTapQuality);
        // Request code 1 is the only one onActivityResult treats as a confirmation result.
        startActivityForResult(myIntent, 1);
    }

    /**
     * Called by the Capture right after the verse image capture.
     *
     * @param localPath the String of the local image path.
     * @param alertUserTapQuality the boolean that indicate if show the alert for the user the invalid quality for the verse of the check
     */
    public void confirmVerse(final String localPath, final boolean alertUserTapQuality) {
        isConfirming = true;
        // Uses the same request code 1 as the front side. The two sides are told apart by
        // CameraStatus.
        pathVerse = localPath;
        Intent myIntent = new Intent(CameraActivity.this, ConfirmActivity.class);
        myIntent.putExtra(IMAGE, localPath);
        myIntent.putExtra(ALERTQUALITY, alertUserTapQuality);
        startActivityForResult(myIntent, 1);
    }

    /** Finishes the Activity, stores the capture result and releases the preview. */
    @Override
    public void finish() {
        // super.finish() only schedules teardown, so the rest of this method still runs. With the
        // SERVER_STD extra, the launcher intent of the named package is started through
        // activityStart, which swallows any failure.
        super.finish();
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            if (getIntent().getExtras().getBoolean("SERVER_STD")) {
                Intent it;
                PackageManager manager = getPackageManager();
                it = manager.getLaunchIntentForPackage("net.drarimex.CapturaMobile");
                activityStart(it);
            }
        }
        SharedPreferences sPrefer = this.getSharedPreferences(LOCAL_PATH_IMAGENS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefer.edit();

        String frontAux = sPrefer.getString("front", null);
        String backAux = sPrefer.getString("rear", null);

        // Both image paths present marks a completed capture; missing either marks it as
        // cancelled.
        if (frontAux != null && backAux != null) {
            editor.putBoolean("capturaCancelada", false);
            editor.putBoolean("bCaptured", true);
        } else {
            editor.putBoolean("capturaCancelada", true);
            editor.putBoolean("bCaptured", false);
        }
        editor.apply();

        // The preview may already have been released by a dialog handler; it is stopped and
        // released again here.
        if (mPreview != null) {
            mPreview.stop();
            mPreview.release();
        }
    }

    /**
     * After the front of the check is confirmed by the user, saves important values on the shared
     * prefs and starts the capture of the verse.
     *
     * @param frontLocalPath the String of the front image local path
     * @param cmc7 the String of the obtained CMC7 if one was obtained through the capture
     */
    public void frontConfirmed(final String frontLocalPath, final String cmc7) {
        AlertDialog errorMessage =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.titleCaptureVerso))
                        .setMessage(getString(R.string.textCaptureVerso))
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Text reset
                setBackText();

                SharedPreferences sPrefer = CameraActivity.this.getSharedPreferences(LOCAL_PATH_IMAGENS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPrefer.edit();

                // Getting String path of front image result
                editor.putString("front", frontLocalPath);
                // The CMC7 is kept only when the ratio check returns exactly 1.0. Otherwise null
                // is stored, overwriting any earlier value.
                if (ValidaCafController.validateCMC7ratio(cmc7) == 1.0d)
                {
                    editor.putString("strCMC7", cmc7);
                    if(isTestCapture) {
                        TestCapture.getInstance().setCapturedCmc7(cmc7);
                    }
                } else {
                    editor.putString("strCMC7", null);
                }

                editor.apply();

                try {
                    EncrypterUtil.encryptImage(frontLocalPath);
                } catch (Exception e) {
                    ServerHandler.Log_e(TAG(), "CameraActivity :: frontConfirmed() Error: " + e.getMessage());
                }

                // The status moves to VERSE_ONCAPTURE before the capture restarts for the back of
                // the check.
                isConfirming = false;
                CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.VERSE_ONCAPTURE);
                startCapture();
            }
        }).setCancelable(false).create();

        errorMessage.setCanceledOnTouchOutside(false);
        errorMessage.setCancelable(false);
        errorMessage.show();
    }

    /**
     * Override the onActivityResult to start or restart the capture after the image capture confirmation.
     *
     * @param requestCode the int requestCode to verify that the capture code came from the capture
     * @param resultCode the integer resultCode to verify
     * @param data the intent that started the calling of the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code resets the flow to START_CAPTURE.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // On OK, statuses other than FRONT_CAPTURED and VERSE_CAPTURED are ignored.
                if (CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.FRONT_CAPTURED) {
                    frontConfirmed(pathFront, cmc7);
                } else if (CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.VERSE_CAPTURED) {
                    verseConfirmed(pathVerse);
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                // On cancel, the side is retaken. Any verse state goes back to VERSE_ONCAPTURE,
                // any front state to FRONT_ONCAPTURE, and anything else to START_CAPTURE. The
                // capture is then rebuilt with focus on and flash off.
                if((CameraStatus.getInstance().getCameraStatus() != CameraStatusEnum.VERSE_CAPTURED) &&
                    (CameraStatus.getInstance().getCameraStatus() != CameraStatusEnum.VERSE_POPUP) &&
                    (CameraStatus.getInstance().getCameraStatus() != CameraStatusEnum.VERSE_ONCAPTURE)) {
                    if ((CameraStatus.getInstance().getCameraStatus() != CameraStatusEnum.FRONT_CAPTURED) &&
                            (CameraStatus.getInstance().getCameraStatus() != CameraStatusEnum.FRONT_POPOUP) &&
                            (CameraStatus.getInstance().getCameraStatus() != CameraStatusEnum.FRONT_ONCAPTURE))
                    {
                        CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.START_CAPTURE);
                    }
                    else {
                        CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.FRONT_ONCAPTURE);
                    }
                }
                else {
                    CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.VERSE_ONCAPTURE);
                }
                try {
                    createCapture(true, false);
                    startCapture();
                }
                catch (Exception e) {
                    ServerHandler.Log_e(TAG(), "CameraActivity :: onActivityResult() Error: " +
                            e.getMessage());
                }
            }
        }
        else {
            CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.START_CAPTURE);
        }
    }

    /**
     * Initialize the Activity and components.
     *
     * @param bundle the Bundle bundle with the datas to be used by the activity
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Marked busy for the whole activity lifetime; onDestroy clears it.
        ServerHandler.getInstance().setBusy(true, "CameraActivity");

        // Load view
        setContentView(R.layout.camera_view);
        getSupportActionBar().hide();
        // To set App to Full Screen mode
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Orientation is locked to landscape, so the screen metrics read below are landscape
            // values.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CameraActivity :: onCreate() Error: " + e.getMessage());
        }

        // Creates the CapturePreview
        mPreview = findViewById(R.id.preview);

        tbView = findViewById(R.id.tbView);
        tvPosicione = findViewById(R.id.tvPosicione);

        txtVersion = findViewById(R.id.toolbar_version);
        // The bar is added and then turned into a space, so the version shows with one leading
        // space.
        version = "|" + SDKVersion.getVersion();
        txtVersion.setText(version.replace('|', ' '));

        // Every new instance starts the flow from START_CAPTURE.
        CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.START_CAPTURE);

        boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
        // Checks if it is a test capture
        isTestCapture = getIntent().getBooleanExtra("testCapture", false);

        // Check for the camera permission before accessing the camera. If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Camera permission is already granted, nice
        if (rc == PackageManager.PERMISSION_GRANTED) {
            // Skips building the camera if the activity is already finishing.
            if (!isFinishing()) {
                try {
                    createCapture(true, useFlash);
                    startCapture();
                } catch (Exception e) {
                    ServerHandler.Log_e(TAG(), "CameraActivity :: onCreate() Error: " + e.getMessage());
                }
            }
        } else {
            // Without the permission, the capture is built later in onRequestPermissionsResult.
            requestCameraPermission();
        }

        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        // OK only ends the activity when the status is VERSE_CAPTURED. Otherwise the button just
        // closes the dialog.
        sucessoDialog =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.titleFimCaptura))
                        .setMessage(getString(R.string.textFimCaptura))
                        .setCancelable(false)
                        .setPositiveButton(
                                "OK",

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {

                                        if (CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.VERSE_CAPTURED) {
                                            sucessoDialog.dismiss();

                                            CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.CHECK_CAPTURED);
                                            mPreview.release();
                                            finish();
                                        }
                                    }
                                })
        .create();
        sucessoDialog.setCanceledOnTouchOutside(false);

        // Object that indicates the end of the capture
        mDialog =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.titleFimCaptura))
                        .setMessage(getString(R.string.textFimCaptura))
                        .setCancelable(false)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        mDialog.dismiss();
                                        CameraStatus.getInstance().setCameraStatus(CameraStatusEnum.CHECK_CAPTURED);
                                        mPreview.release();
                                        ServerHandler.Log_d(TAG(), "-> End of the capture");
                                    }
                                })
                        .create();

        // Set the screen parameters
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenHeight = metrics.heightPixels;
        mScreenWidth = metrics.widthPixels;
        // rectangle that indicates the ROI
        rec = new Rect();
        rec.set(mScreenWidth, mScreenHeight, mScreenWidth, mScreenHeight);
    }

    /**
     * Override the onDestroy method to release the camera when the activity exits.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a result reports a cancellation. A status already set, such as
        // RESULT_OK, is kept.
        if (ServerHandler.getInstance().getCaptureStatus() == CaptureStatus.RESULT_IDLE) {
            ServerHandler.getInstance().setCaptureStatus(CaptureStatus.RESULT_CANCELED);
        }
        // While a permission request is pending, the capture is not reported finished and the
        // preview is left alone.
        if (!requestingPermissions) {
            ServerHandler.getInstance().setCaptureFinished();
            if (mPreview != null) {
                mPreview.stop();
                mPreview.release();
            }
        }
        ServerHandler.getInstance().setBusy(false, "CameraActivity");
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        // The preview is always released on pause, and onResume rebuilds the capture. A test
        // capture ends on any pause not caused by the confirmation screen.
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
            mPreview.release();
        }
        if(isTestCapture && !isConfirming) {
            finish();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method is invoked for every call on
     * {@link #requestPermissions(String[], int)}.
     *
     * @param requestCode The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either {@link
     *     PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}. Never
     *     null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Non-camera request codes only clear the pending flag.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            ServerHandler.Log_d(TAG(), "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            requestingPermissions = false;
            return;
        }

        // An empty result array, as from an interrupted request, is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestingPermissions = false;
            ServerHandler.Log_d(TAG(), "Camera permission granted - initialize the camera source");

            boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, false);
            boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
            // Creates and starts the camera.
            try {
                // The capture is built with focus on and the flash option.
                createCapture(true, useFlash);
                startCapture();
            } catch (Exception e) {
                ServerHandler.Log_e(TAG(), "CameraActivity :: onRequestPermissionsResult() Error: " + e.getMessage());
            }
            return;
        }

        ServerHandler.Log_e(
                TAG(),
                "Permission not granted: results len = "
                        + grantResults.length
                        + " Result code = "
                        + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // On denial, OK clears the flag before finishing so that onDestroy performs the full
        // teardown.
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestingPermissions = false;
                        finish();
                    }
                };

        // This local AlertDialog.Builder shadows the Capture.Builder field of the same name.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.no_camera_permssion)
                .setPositiveButton("Ok", listener)
                .show();
    }

    /**
     * Checks the battery saver and restarts the capture if one exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // checks if the camera functionality will work.
        if(batteryCheck() && mCapture != null) {
            try {
                createCapture(true, getIntent().getBooleanExtra(UseFlash, false));
                startCapture();
            }
            catch (Exception e) {
                ServerHandler.Log_e(TAG(), "CameraActivity :: onResume() Error: " + e.getMessage());
            }
        }
    }

    /**
     * Override the onTouchEvent to pass the event to the scale and gesture detectors.
     *
     * @param e the MotionEvent that indicates the event detected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        ServerHandler.Log_d(TAG(), "CameraActivity :: onTouchEvent()");
        // Both detectors are fed separately, not through a short-circuit, so each one sees every
        // event.
        boolean scaleHandled =
                scaleGestureDetector.onTouchEvent(e);
        boolean gestureHandled =
                gestureDetector.onTouchEvent(e);
        return scaleHandled || gestureHandled || super.onTouchEvent(e);
    }

    /**
     * Set the back text of the capture activity.
     */
    public void setBackText() {
        // Looks the view up again if it is not yet set. The text change is posted to the UI thread
        // so callers on other threads can use this.
        if(tvPosicione == null){
            tvPosicione = findViewById(R.id.tvPosicione);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvPosicione.setText(getString(R.string.tvPosBack));
                setCornersWhite();
            }
        });
    }

    /** Set the corners of the view to green. */
    public void setCornersGreen() {
        try {
            TouchView.getInstance().setCornersGreen();
            TouchView.getInstance().invalidate();
        } catch (Exception e){
            ServerHandler.Log_e(TAG(), "CameraActivity :: setCornersGreen() :: Error: " + e.getMessage());
        }
    }

    /** Set the corners of the view to white. */
    public void setCornersWhite() {
        try {
            TouchView.getInstance().setCornersWhite();
            TouchView.getInstance().invalidate();
        } catch (Exception e){
            ServerHandler.Log_e(TAG(), "CameraActivity :: setCornersWhite() :: Error: " + e.getMessage());
        }
    }

    /**
     * Set the front text of the capture activity.
     */
    public void setPosText() {
        if(tvPosicione == null){
            tvPosicione = findViewById(R.id.tvPosicione);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvPosicione.setText(getString(R.string.tvPosFront));
                setCornersWhite();
            }
        });
    }

    /**
     * Set the validation text of the capture activity.
     */
    public void setValText() {
        if(tvPosicione == null){
            tvPosicione = findViewById(R.id.tvPosicione);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvPosicione.setText(getString(R.string.tvValFront));
                setCornersGreen();
            }
        });
    }

    /**
     * Scale gesture listener that applies the zoom in/out to the capture when the gesture ends.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // Returning true is required for the detector to report the rest of the gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Returning false leaves the event unhandled, so the detector keeps accumulating. The
            // factor read in onScaleEnd is then relative to the gesture start; for example,
            // fingers moving from 200 px to 300 px apart give 1.5.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mCapture.doZoom(detector.getScaleFactor());
        }
    }

}
