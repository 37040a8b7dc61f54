/*
 * Asks at runtime for the camera and external storage permissions, then closes and hands control
 * on. onCreate marks the server handler busy and stores false under "bPermRequested" in the
 * "perm_request" preferences. It then either requests all three permissions under code 1, or
 * finishes at once when they are already held or the platform is below API 23.
 * onRequestPermissionsResult either shows a blocking dialog or finishes. Every path ends in
 * finish(), which may relaunch the host app or start a test capture, then stores true under
 * "bPermRequested" and clears the busy flag, pairing with onCreate.
 */
package net.drarimex.mrdc.camera.java;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class PermissionActivity extends AppCompatActivity
{
    /**
     * Read from the "testCapture" extra in onCreate; when true, finish starts a test capture
     * instead of relaunching the host app.
     */
    private boolean isTestCapture = false;
    /**
     * These three flags are only ever set together, all to true, once every permission is known to
     * be granted; finish needs all three to start a test capture.
     */
    boolean cameraPermission = false;
    boolean writePermission = false;
    boolean readPermission = false;

    // \\\\0000ELAPSED_TIME
    // ####0000 Return the TAG of this class and respective SDK version
    //----------------------------------------------------------------------------------------------
    // Returns:  - ;<TAG of this class and respective SDK version>
    // Input:    -  -
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    private static String TAG()
    {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + PermissionActivity.class.getName();
    }

    // ############################################################################################
    // Launch an activity handling possible exceptions
    //----------------------------------------------------------------------------------------------
    // Returns:  -  -;
    // Input:    - Intent -> action to launch
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    private void activityStart(Intent action)
    {
        try
        {
            startActivity(action);
        }
        catch (Exception e)
        {
            ServerHandler.Log_e(TAG(), "PermissionActivity :: activityStart() Error: " + e.getMessage());
        }
    }


    // ############################################################################################
    // Request Camera permission
    //##############################################################################################
    private void requestCameraPermission()
    {
        String[] permissions = {Manifest.permission.CAMERA};
        // The camera is requested under code 2 only when the system reports that no rationale
        // should be shown; otherwise nothing is requested.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            ActivityCompat.requestPermissions(this, permissions, 2);

        }
    }

    // ############################################################################################
    // Request Storage permission
    //----------------------------------------------------------------------------------------------
    // Returns:  -  -;
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    // ############################################################################################
    private void requestStoragePermission()
    {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both storage permissions go out under request code 4; the result handler ignores the
        // code and counts grants the same way.
        ActivityCompat.requestPermissions(this, permissions, 4);
    }

    @Override
    public void finish()
    {
        // The handoff steps below only use the intent, the preferences and the server handler, so
        // they still run after the activity is told to finish.
        super.finish();

        // With no extras there is no handoff, and only the preference and the busy flag are
        // updated.
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty())
        {
            // A SERVER_STD extra outside a test capture relaunches "net.drarimex.CapturaMobile". Any
            // exception from startActivity is caught and logged in activityStart.
            if (getIntent().getExtras().getBoolean("SERVER_STD") && !isTestCapture)
            {
                activityStart(getPackageManager().getLaunchIntentForPackage("net.drarimex.CapturaMobile"));
            }
            else if(isTestCapture && cameraPermission && writePermission && readPermission)
                TestCapture.getInstance().startTestCapture(this);
        }
        // The preference holds false while this screen is open and true once it has finished.
        SharedPreferences settings = getSharedPreferences("perm_request", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("bPermRequested", true);
        editor.apply();

        // Releases the busy state taken in onCreate.
        ServerHandler.getInstance().setBusy( false, "PermissionActivity :: finish()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Busy is held for as long as this screen runs; finish clears it.
        ServerHandler.getInstance().setBusy( true, "PermissionActivity :: onCreate()");

        setContentView(R.layout.activity_permission);

        isTestCapture = getIntent().getBooleanExtra("testCapture", false);

        SharedPreferences settings = getSharedPreferences("perm_request", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("bPermRequested", false);
        editor.apply();

        // Runtime permission checks exist only from API 23 (M), since older platforms grant
        // permissions at install, so below that the activity finishes straight away with the flags
        // still false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int permCamera		= this.checkSelfPermission(Manifest.permission.CAMERA);
            int permWriteStorage = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permReadStorage	= this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permCamera != PackageManager.PERMISSION_GRANTED || permWriteStorage != PackageManager.PERMISSION_GRANTED || permReadStorage != PackageManager.PERMISSION_GRANTED)
            {
                // If any one of the three is missing, all three are requested under code 1, and
                // the answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
            else
            {
                // Everything is already granted, so the flags are set and finish can start a test
                // capture.
                cameraPermission = writePermission = readPermission = true;
                finish();
            }

        }
        else
        {
            finish();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Grants are counted regardless of which request code or permission each entry belongs
            // to.
            int iPermGranted = 0;

            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    iPermGranted++;
            }

            // Fewer than three grants means something was denied. For example, camera granted and
            // both storage permissions denied gives 1, so the dialog is shown. A two-entry reply
            // to request code 4 gives at most 2 and also lands here.
            if (iPermGranted < 3)
            {
                try
                {
                    // With cancel and outside touch disabled, Ok is the only way to close the
                    // dialog; it finishes with the flags still false, so no test capture starts.
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Permiss\u00f5es do Aplicativo")
                            .setMessage("O aplicativo necessita das permiss\u00f5es de Armazenamento e C\u00e2mera para continuar. Por favor verifique as permiss\u00f5es no sistema.")
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    PermissionActivity.this.finish();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                catch (Exception e)
                {
                    // A failure while building or showing the dialog is only logged, and the
                    // activity stays open.
                    ServerHandler.Log_e(TAG(), "PermissionActivity :: onRequestPermissionsResult() Error: " + e.getMessage());
                }
            }
            else
            {
                // Three or more grants count as full success.
                cameraPermission = writePermission = readPermission = true;
                finish();
            }
        }
        else
            finish();
    }
}
