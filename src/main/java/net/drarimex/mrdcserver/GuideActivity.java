/*
 * Entry screen for a check validation. It asks for camera and storage permissions, and its
 * validate button starts the server through MainActivity and begins a test capture via
 * ServerHandler. Public static flags carry state across this screen, CheckResultActivity and the
 * capture flow. waitingResult makes onResume open the result screen, canceled makes it show a
 * cancel dialog, and canFinish together with onPermission decides whether onPause kills the
 * process.
 */
package net.drarimex.mrdcserver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class GuideActivity extends AppCompatActivity {

    private static String TAG() { return "SDKmRDC|" + SDKVersion.getVersion() + "|" + GuideActivity.class.getName(); }

    /**
     * Static, so the flags outlive activity instances and are shared with CheckResultActivity.
     * canFinish starts true, meaning that leaving this screen ends the app until a validation
     * starts.
     */
    public static boolean canFinish = true, waitingResult = false, onPermission = false, canceled = false;

    /**
     * Starts the intent from the given context rather than this activity; failures are logged and
     * swallowed. Callers pass a base context, which is why they add FLAG_ACTIVITY_NEW_TASK.
     */
    private static void activityStart(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
            Log.d(TAG(), "activityStart() for package = " + intent.getPackage());
        } catch(Exception e) {
            ServerHandler.Log_e(TAG(), "activityStart() Error: " + e.getMessage());
        }
    }

    /**
     * Same centred custom title as in CheckResultActivity; errors are only logged.
     */
    private void changeActionBarText(String newText) {
        try {
            ActionBar mActionBar = getSupportActionBar();
            TextView mTitleTextView = new TextView(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTitleTextView.setLayoutParams(params);
            mTitleTextView.setText(newText);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mTitleTextView.setGravity(Gravity.CENTER);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(mTitleTextView);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "GuideActivity :: Error: could not change the action bar text! " + e.getMessage());
        }
    }

    /**
     * Stops the audit process before killing this process, since nothing after killProcess runs.
     */
    private void exitApp() {
        ServerHandler.Log_i(TAG(), "Finishing the app...");

        ServerHandler.getInstance().stopAuditProcess();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Below API 23 it returns true without asking. From API 23 on, it returns false and requests
     * the full permission set only when camera, write storage and read storage are all ungranted.
     */
    private boolean permissions() {
        ServerHandler.Log_i(TAG(), "Getting permission to access camera and storage...");

        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                // Tells onPause that the system permission dialog caused the pause, so the app is
                // not killed.
                onPermission = true;
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND,
                        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND
                }, 1);
            }
        }

        return hasPermission;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change puts the flags back to their start values, which drops any
        // pending result or cancel notice.
        canFinish = true;
        waitingResult = false;
        canceled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        changeActionBarText(getString(R.string.txtValidador));
        setContentView(R.layout.activity_guide);

        // The result is ignored, so the screen is built whether or not permission was granted.
        permissions();

        Button btnValidate = findViewById(R.id.btnValidate);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the capture starts so that the pause caused by the capture screen
                // does not kill the app.
                canFinish = false;

                try {
                    // Set before the calls so that the next onResume opens CheckResultActivity.
                    waitingResult = true;
                    MainActivity.getInstance().startServerAndSetParameters();
                    ServerHandler.getInstance().startTestCapture(getBaseContext());
                } catch (Exception e) {
                    ServerHandler.Log_e(TAG(), "GuideActivity :: onCreate() Error: " + e.getMessage());
                    e.printStackTrace();
                    // On failure the flags return to idle, so leaving the screen exits as usual.
                    canFinish = true;
                    waitingResult = false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.showGuide = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exits only when no validation is pending and the pause did not come from the permission
        // dialog. onPermission is reset afterwards, so only the one pause it was set for is
        // spared.
        if (canFinish && !waitingResult && !onPermission) {
            exitApp();
        }
        onPermission = false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            // Returning from the capture with a result pending opens the result screen;
            // CheckResultActivity clears waitingResult in its onCreate.
            if (waitingResult) {
                Intent intentResultado = new Intent(getBaseContext(), CheckResultActivity.class);
                intentResultado.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityStart(getBaseContext(), intentResultado);
            } else {
                if (canceled) {
                    // Cleared before the dialog is built so that it shows once per canceled
                    // capture.
                    canceled = false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Validação Cancelada");
                    builder.setMessage("A validação do cheque foi cancelada.").setCancelable(false)
                            .setPositiveButton("Ok", null);
                    AlertDialog alert = builder.create();

                    alert.show();
                }
            }
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "GuideActivity :: Error: " + e.getMessage());
            e.printStackTrace();
            // Any failure while resuming closes this screen.
            finish();
        }
    }
}
