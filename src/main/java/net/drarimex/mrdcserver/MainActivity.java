/*
 * Runs the launcher screen of a local HTTP server that other apps start with extras. When the
 * intent carries "ambiente" or "isHttps", the activity moves itself to the background and obtains
 * a ServerService. It then picks ConfigUtil.REFERER from the environment name, starts the server
 * with a version code from VersionChecker and registers its routes through ServerHandler. Without
 * those extras it opens GuideActivity instead, steered by the static showGuide flag, and a single
 * watchdog thread ends the service and the process once the server has been idle for 600 seconds.
 * onResume, onRestart and onNewIntent re-run checkServerRunning, while a background store-version
 * lookup reports back through messageHandler on the main thread.
 */
package net.drarimex.mrdcserver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.ConfigUtil;
import net.drarimex.mrdc.handler.server.HTTP;
import net.drarimex.mrdc.handler.server.ServerHandler;
import net.drarimex.mrdc.handler.server.ServerService;

public class MainActivity extends AppCompatActivity
{
    /**
     * The limit is in seconds: the watchdog thread and finish() both divide elapsed milliseconds
     * by 1000 before comparing against it.
     */
    private final int backgroundTimeout = 600; // 10 min
    /**
     * Set by the first startTimerToKillBackgroundTask call, so later calls from onCreate, onResume
     * and onRestart do not launch more watchdog threads.
     */
    private boolean timerStarted = false;

    /**
     * Created in onCreate, and every version check below reads it. The worker thread in
     * initSettings runs its execute() only while hasLoaded() is false.
     */
    private VersionChecker versionChecker = null;
    private String appVersion = VersionChecker.NO_VERSION;
    private String playStoreVersion = VersionChecker.NO_VERSION;
    /**
     * Read by finish(). goBackWithoutStoppingServer sets it false before going back, and finish()
     * and onConfigurationChanged set it true again, so it suppresses the stop only for the one
     * finish that follows.
     */
    private boolean canStopServer = true;
    /**
     * Given a non-null value only in the finally block of startServerService.
     * onServiceDisconnected and onBindingDied null it, so the next getServerService call builds
     * one again.
     */
    private ServerService serverService = null;
    /**
     * True after startService and bindService succeed while an instance is already held. onDestroy
     * unbinds only when it is set.
     */
    private boolean mServiceBound = false;
    /**
     * Created only in onCreate's client branch. startServerService and the watchdog pass it to
     * startService, bindService and stopService.
     */
    private Intent serverServiceIntent = null;
    private boolean isAtosDev = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // mInstance is assigned here so getInstance returns this activity rather than a new
        // unattached one.
        super.onCreate(savedInstanceState);
        mInstance = this;

        versionChecker = new VersionChecker(getApplicationContext());
        appVersion = versionChecker.getInstalledVersion();

        ServerHandler.getInstance().setAuditContext(getBaseContext());

        // Replaces the action bar title with a centred custom TextView; any failure is only
        // logged.
        changeActionBarText(this.getResources().getString(R.string.appname));
        setContentView(R.layout.activity_main);

        // ApplicationInfo.FLAG_DEBUGGABLE is set for debug builds, so this bitwise test picks
        // which build type to log.
        if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            ServerHandler.Log_i(TAG(), "Server app built as DEBUG");
        }
        else
        {
            ServerHandler.Log_i(TAG(), "Server app built as RELEASE");
        }

        // Client launches go straight to the background and start the server. Any other launch
        // leaves showGuide true, so onResume opens the guide.
        if(wasCalledByClientApp())
        {
            showGuide = false;
            // With false, the task is moved back only when this activity is the root of its task;
            // the server setup below then runs without the screen in front of the client.
            moveTaskToBack(false);
            // Must exist before checkServerRunning, because getServerService passes it to
            // startService and bindService.
            serverServiceIntent = new Intent(getBaseContext(), ServerService.class);

            try
            {
                checkServerRunning();
            }
            catch(Exception ex)
            {
                ServerHandler.Log_e(TAG(), "onCreate() Error: " + ex.getMessage());
            }

            // The tap listener is installed only when tapsToDetect is positive.
            if(tapsToDetect > 0)
            {
                // Counts quick taps on the main message view. With tapsToDetect at 3, three
                // releases, each within the tap timeout of its press and within the double-tap
                // timeout of the previous release, give counts 1, 2, 3 and start a test capture.
                findViewById(R.id.mainMsg).setOnTouchListener(new View.OnTouchListener()
                {
                    Handler handler = new Handler();

                    int numberOfTaps = 0;
                    long lastTapTimeMs = 0;
                    long touchDownMs = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                touchDownMs = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_UP:
                                handler.removeCallbacksAndMessages(null);

                                // A press held longer than the tap timeout is not a tap, so the
                                // whole sequence resets.
                                if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout())
                                {
                                    //it was not a tap
                                    numberOfTaps = 0;
                                    lastTapTimeMs = 0;
                                    break;
                                }

                                // Only a release soon enough after the previous one extends the
                                // run; otherwise this tap starts a new run at 1.
                                if (numberOfTaps > 0 && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout())
                                {
                                    numberOfTaps += 1;
                                }
                                else
                                {
                                    numberOfTaps = 1;
                                }

                                lastTapTimeMs = System.currentTimeMillis();

                                // The counter resets before the capture starts, so a further run
                                // of taps can trigger it again.
                                if (numberOfTaps == tapsToDetect)
                                {
                                    numberOfTaps = 0;
                                    lastTapTimeMs = 0;

                                    ServerHandler.Log_d(TAG(), "--> Capturing cheat enabled!");

                                    try
                                    {
                                        ServerHandler.getInstance().startTestCapture(getBaseContext());
                                    }
                                    catch(Exception ex)
                                    {
                                        ServerHandler.Log_e(TAG(), "onTouch() Error: " + ex.getMessage());
                                    }
                                }
                                break;
                        }

                        // Returning true consumes every event, which is what keeps the ACTION_UP
                        // events that follow each ACTION_DOWN coming to this listener.
                        return true;
                    }
                });
            }

            // A repeat call from the lifecycle callbacks does nothing once timerStarted is set.
            startTimerToKillBackgroundTask();
        }
        else
        {
            showGuide = true;
        }
    }

    /**
     * Returns null only if constructing ServerService throws, since startServerService falls back
     * to an instance it builds itself.
     */
    private ServerService getServerService()
    {
        startServerService();
        return serverService;
    }

    /**
     * Re-entered only when unbound or without an instance. On the first call, bindService succeeds
     * and mServiceBound becomes true, but serverService is still null. The finally block then
     * builds and starts a ServerService directly and sets mServiceBound back to false. The next
     * call repeats startService and bindService, leaves mServiceBound true and keeps that
     * instance.
     */
    private void startServerService()
    {
        if (mServiceBound == false || serverService == null)
        {
            try
            {
                startService(serverServiceIntent);
                // BIND_ADJUST_WITH_ACTIVITY ties the service process's importance to this
                // activity's visibility. onServiceConnected re-enters this method, which does
                // nothing once it is bound with an instance.
                bindService(serverServiceIntent, mServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);

                mServiceBound = true;
            }
            catch (Exception ex)
            {
                ServerHandler.Log_e(TAG(), "startServerService() Error: " + ex.getMessage());

                serverService = null;
                mServiceBound = false;
            }
            finally
            {
                // Runs after both success and failure, so callers get an instance even when the
                // service could not be started or bound.
                if (serverService == null)
                {
                    serverService = new ServerService();
                    serverService.start(getBaseContext());

                    mServiceBound = false;
                }
            }
        }
    }

    /**
     * getSupportActionBar() returns null when the theme has no action bar; the resulting exception
     * is caught and only logged.
     */
    private void changeActionBarText(String title)
    {
        try
        {
            ActionBar bar = getSupportActionBar();

            TextView titleText = new TextView(getApplicationContext());
            titleText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleText.setText(title);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            titleText.setTextColor(Color.WHITE);
            titleText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            titleText.setGravity(Gravity.CENTER);

            // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so the default
            // title is hidden and only the custom view shows.
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setCustomView(titleText);
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "MainActivity :: Error: could not change the action bar text! " + ex.getMessage());
        }
    }

    /**
     * A client launch is recognised when either extra is present, whatever its value.
     * returnToClientApp and goBackWithoutStoppingServer remove both keys, so later checks on the
     * same intent return false.
     */
    private boolean wasCalledByClientApp()
    {
        try
        {
            if(getIntent().getExtras() != null)
            {
                return getIntent().getExtras().containsKey("ambiente") ||
                       getIntent().getExtras().containsKey("isHttps");
            }
            else
            {
                return false;
            }
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "wasCalledByClientApp() Error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Nothing is launched when tapsToDetect is 1 or more, or when the server is busy and
     * forceReturn is false.
     */
    private void returnToClientApp(boolean forceReturn)
    {
        // Clearing CAPTURE_END stops onResume and onRestart from treating the next resume as a
        // return from capture.
        if (ServerHandler.getInstance().getLastCommand().equals("CAPTURE_END"))
        {
            ServerHandler.getInstance().setLastCommand("");
        }

        try
        {
            getIntent().removeExtra("ambiente");
            getIntent().removeExtra("isHttps");
        }
        catch(Exception ignore) {}

        try
        {
            if (!ServerHandler.getInstance().isBusy() || forceReturn == true)
            {
                if (tapsToDetect < 1)
                {
                    // When REFERER names a package, that package's launch intent is started; an
                    // empty REFERER falls back to the back action.
                    if (!ConfigUtil.REFERER.equals(""))
                    {
                        activityStart(getBaseContext(), getPackageManager().getLaunchIntentForPackage(ConfigUtil.REFERER));
                    }
                    else
                    {
                        goBackWithoutStoppingServer();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "returnToClientApp() Error: " + ex.getMessage());
        }
    }

    /**
     * When the back action finishes the activity, finish() sees canStopServer as false and leaves
     * the server running; finish() then sets the flag back to true.
     */
    private void goBackWithoutStoppingServer()
    {
        canStopServer = false;

        if (ServerHandler.getInstance().getLastCommand().equals("CAPTURE_END"))
        {
            ServerHandler.getInstance().setLastCommand("");
        }

        try
        {
            getIntent().removeExtra("ambiente");
            getIntent().removeExtra("isHttps");
        }
        catch(Exception ignore) {}

        try
        {
            super.onBackPressed();
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "goBackWithoutStoppingServer() Error: " + ex.getMessage());
        }
    }

    /**
     * Returns false when the server was still not running after initSettings and had to be started
     * here, and true otherwise. initSettings runs first because it sets REFERER and starts the
     * server when the launch intent supplies settings.
     */
    public boolean checkServerRunning()
    {
        boolean result = true;

        initSettings();
        // Both calls go through getServerService, so the first one may create and start the
        // service.
        getServerService().setServerVersion(appVersion);
        getServerService().setPlayStoreLoadError(versionChecker.hasError());

        if (!ServerHandler.getInstance().isRunning())
        {
            result = false;
            // ConfigUtil.isHttps keeps whatever value the last startServer call stored.
            startServer(ConfigUtil.isHttps);
            // Routes are registered after the start call, in the same order initSettings uses.
            registerActions();
        }

        return result;
    }

    /**
     * Sets ConfigUtil.isHttps globally before starting. The version code takes the first matching
     * check in the order shown and stays SAME_VERSION if none match or a check throws. The same
     * mapping is in startServerAndSetParameters; keep the two in sync.
     */
    private void startServer(boolean isHttps)
    {
        // Starting the server always turns the guide off for later lifecycle callbacks.
        showGuide = false;

        int versionResult = VersionChecker.SAME_VERSION;
        ConfigUtil.isHttps = isHttps;

        try
        {
            if (!versionChecker.hasLoaded())
            {
                versionResult = VersionChecker.VERSION_NOT_LOADED;
            }
            else if (versionChecker.userMustUpdate())
            {
                versionResult = VersionChecker.MUST_UPDATE_APP;
            }
            else if (versionChecker.shouldAlert())
            {
                versionResult = VersionChecker.NEWER_PLAY_VERSION;
            }
            else if (versionChecker.isDevelopment())
            {
                versionResult = VersionChecker.DEVELOPMENT_VERSION;
            }
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "Error: " + ex.getMessage());
        }

        // The port and the version code are passed as strings. REFERER must already be set, which
        // initSettings does before calling here.
        getServerService().startActionServerStart(getBaseContext(), String.valueOf(ConfigUtil.PORT), appVersion, String.valueOf(versionResult), ConfigUtil.REFERER);
    }

    /**
     * Does nothing while the server runs, so extras on later intents cannot change the environment
     * or protocol of a running server.
     */
    private void initSettings()
    {
        String ambiente = null;
        boolean isHttps = false;

        if (!ServerHandler.getInstance().isRunning())
        {
            // define o ambiente de acordo com o cliente
            try
            {
                // A missing extra and a read error both fall back to "atos".
                ambiente = getIntent().getStringExtra("ambiente");

                if(ambiente == null)
                {
                    ambiente = "atos";
                }
            }
            catch(Exception ex)
            {
                ServerHandler.Log_e(TAG(), "initSettings() :: Error: " + ex.getMessage());
                ambiente = "atos";
            }

            // http(s) habilitado/desabilitado de acordo com o cliente
            try
            {
                // Only the exact strings "true" or "1" enable HTTPS. "TRUE", "yes" or an absent
                // extra leave it false.
                String https = getIntent().getStringExtra("isHttps");

                if(https != null)
                {
                    if(https.equals("true") || https.equals("1"))
                    {
                        isHttps = true;
                    }
                }
            }
            catch(Exception ex)
            {
                ServerHandler.Log_e(TAG(), "initSettings() :: Error: " + ex.getMessage());
            }

            if(ambiente != null)
            {
                try
                {
                    // REFERER is assigned before startServer, which passes it on. An "ambiente"
                    // value not listed leaves REFERER unchanged.
                    if (ambiente.equals("alfa"))
                    {
                        ConfigUtil.REFERER = getString(R.string.banrisul_digital_alfa);
                    }
                    else if(ambiente.equals("beta"))
                    {
                        ConfigUtil.REFERER = getString(R.string.banrisul_digital_beta);
                    }
                    else if(ambiente.equals("simu"))
                    {
                        ConfigUtil.REFERER = getString(R.string.banrisul_digital_sim);
                    }
                    else if (ambiente.equals("atos"))
                    {
                        ConfigUtil.REFERER = getString(R.string.atos_client_mrdc);
                    }

                    // The server starts here with the chosen REFERER and protocol, and the routes
                    // are registered right after.
                    startServer(isHttps);
                    registerActions();

                    Log.d(TAG(), "\"ambiente\" = " + ambiente);
                    Log.d(TAG(), "\"ConfigUtil.REFERER\" = " + ConfigUtil.REFERER);
                }
                catch(Exception ex)
                {
                    ServerHandler.Log_e(TAG(), "initSettings() :: Error: " + ex.getMessage());
                }

                // The version lookup runs only while VersionChecker has not loaded. Its blocking
                // get() runs on a new thread rather than the UI thread.
                if(!versionChecker.hasLoaded())
                {
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // get() waits for the lookup to finish. A failure is only logged,
                                // and playStoreVersion keeps its previous value.
                                playStoreVersion = versionChecker.execute().get();
                            }
                            catch(Exception ex)
                            {
                                ServerHandler.Log_e(TAG(), "initSettings() :: Error: " + ex.getMessage());
                            }

                            // Sent whether or not the lookup succeeded, so
                            // startServerAndSetParameters runs once on messageHandler's thread to
                            // publish the version code.
                            messageHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }
            }
            else
            {
                ServerHandler.Log_e(TAG(), "Error: \"ambiente\" is null!");
            }
        }
    }

    /**
     * Opens GuideActivity only when showGuide is set and the server is not running; in every other
     * case it just clears showGuide.
     */
    private void startGuide()
    {
        if (!showGuide || ServerHandler.getInstance().isRunning())
        {
            showGuide = false;
        }
        else
        {
            if (ServerHandler.getInstance().isRunning())
            {
                getServerService().startActionServerEnd();
                ServerHandler.getInstance().stop();
            }

            activityStart(this, new Intent(this, GuideActivity.class));
        }
    }

    /**
     * Any exception from the launch is logged and swallowed, so callers carry on whether or not
     * the activity started.
     */
    private static void activityStart(Context context, Intent intent)
    {
        try
        {
            context.startActivity(intent);
            Log.d(TAG(), "activityStart() for package = " + intent.getPackage());
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "activityStart() Error: " + ex.getMessage());
        }
    }

    /**
     * Checks camera and storage access on API 23 and newer, where runtime permissions exist;
     * earlier versions keep all three flags true. Storage counts as granted when either write or
     * read access is held. A request with code 1 is made only when camera and storage are both
     * missing. The result is true only when no request was made and batteryCheck reported the
     * saver on.
     */
    private boolean permissions()
    {
        ServerHandler.Log_i(TAG(), "Getting permission to access camera and storage...");

        boolean hasAccessCamera = true;
        boolean hasStorePermission = true;
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            hasAccessCamera = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            hasStorePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!hasAccessCamera && !hasStorePermission)
            {
                hasPermission = false;

                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND,
                        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND
                }, 1);
            }
        }

        if (hasPermission)
        {
            ServerHandler.Log_i(TAG(), "OK - Permission granted!");
        }
        else
        {
            ServerHandler.Log_e(TAG(), "ERROR - Permission denied!");
        }

        boolean batteryOk = batteryCheck();

        return (hasPermission && !batteryOk);
    }

    /**
     * Returns true when power-save mode is off, or when the device is older than API 21, where
     * PowerManager.isPowerSaveMode does not exist.
     */
    private boolean batteryCheck()
    {
        ServerHandler.Log_i(TAG(), "Checking the battery saver state...");

        boolean isBatterySaverOff = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            if (powerManager.isPowerSaveMode())
            {
                isBatterySaverOff = false;

                // Reuses a dialog that is still showing, so repeated checks do not stack several
                // copies.
                if (batteryDialog == null || !batteryDialog.isShowing())
                {
                    batteryDialog = new AlertDialog.Builder(this)
                            .setTitle("Economia de Bateria")
                            .setMessage("Desative o modo de economia de bateria para continuar.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // The OK button opens the battery saver settings only below
                                    // API 26; on newer versions it just dismisses the dialog.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                                    {
                                        activityStart(getBaseContext(), new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                                    }
                                }
                            }).create();
                    batteryDialog.setCanceledOnTouchOutside(false);
                    batteryDialog.show();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // While power-save mode is on, API 23 and newer also ask the system to exempt
                    // this package from battery optimisations, unless it already is.
                    if (!powerManager.isIgnoringBatteryOptimizations(getPackageName()))
                    {
                        Uri uri = Uri.parse("package:" + getPackageName());
                        activityStart(getBaseContext(), new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri));
                    }
                }
            }
        }

        if(!isBatterySaverOff)
        {
            ServerHandler.Log_i(TAG(), "ERROR - Battery saver enabled!");
            return false;
        }
        else
        {
            ServerHandler.Log_i(TAG(), "OK - Battery saver disabled!");
            return true;
        }
    }

    /**
     * Only the first entry of grantResults is logged, which is the camera entry in the request
     * from permissions(). An empty array, as for an interrupted request, logs only the request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ServerHandler.Log_d(TAG(), ">>>>> permission result: " + requestCode);

        if (grantResults.length != 0)
        {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                ServerHandler.Log_i(TAG(), "OK - Permission granted!");
            }
            else
            {
                ServerHandler.Log_e(TAG(), "ERROR - Permission denied!");
            }
        }
    }

    /**
     * Every route is registered with ServerHandler against this activity, in the order GET,
     * DELETE, POST, PUT, then the proxy.
     */
    private void registerActions()
    {
        registerGetActions();
        registerDeleteActions();
        registerPostActions();
        registerPutActions();
        registerProxyActions();
    }

    /**
     * Each path is registered twice, once with its method and once with OPTIONS.
     */
    private void registerGetActions()
    {
        // HTTP GET
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "state/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "state/");
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "auth/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "auth/");
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "configurations/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "configurations/");
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "sessions/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "sessions/");
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "deposit/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "deposit/");
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "deposits/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "deposits/");
        ServerHandler.getInstance().execute(this, HTTP.GET.getValue(), "deposit/state/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "deposit/state/");
    }

    private void registerDeleteActions()
    {
        // HTTP DELETE
        ServerHandler.getInstance().execute(this, HTTP.DELETE.getValue(), "session/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "session/");
        ServerHandler.getInstance().execute(this, HTTP.DELETE.getValue(), "deposit/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "deposit/");
        ServerHandler.getInstance().execute(this, HTTP.DELETE.getValue(), "session/deposit/check/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "session/deposit/check/");
    }

    private void registerPostActions()
    {
        // HTTP POST
        ServerHandler.getInstance().execute(this, HTTP.POST.getValue(), "session/deposit/check/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "session/deposit/check/");
        ServerHandler.getInstance().execute(this, HTTP.POST.getValue(), "session/deposit/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "session/deposit/");
        ServerHandler.getInstance().execute(this, HTTP.POST.getValue(), "deposit/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "deposit/");
        ServerHandler.getInstance().execute(this, HTTP.POST.getValue(), "session/logon/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "session/logon/");
        ServerHandler.getInstance().execute(this, HTTP.POST.getValue(), "session/logoff/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "session/logoff/");
        ServerHandler.getInstance().execute(this, HTTP.POST.getValue(), "deposit/resend/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "deposit/resend/");
    }

    /**
     * The proxy handler is registered with an empty path.
     */
    private void registerProxyActions()
    {
        // PROXY
        ServerHandler.getInstance().execute(this, HTTP.PROXY.getValue(), "");
    }

    private void registerPutActions()
    {
        // HTTP PUT
        ServerHandler.getInstance().execute(this, HTTP.PUT.getValue(), "configurations/");
        ServerHandler.getInstance().execute(this, HTTP.OPTIONS.getValue(), "configurations/state/");
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onResume()
    {
        super.onResume();
        // Portrait orientation is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Client launches and returns after CAPTURE_END refresh the server and the idle timer,
        // then leave at once without stopping the server.
        if (wasCalledByClientApp() || ServerHandler.getInstance().getLastCommand().equals("CAPTURE_END"))
        {
            showGuide = false;

            try
            {
                checkServerRunning();
                ServerHandler.getInstance().resetTimeStarted();
            }
            catch(Exception ex)
            {
                ServerHandler.Log_e(TAG(), "onResume() Error: " + ex.getMessage());
            }

            // Once the watchdog is running, this call returns at once.
            startTimerToKillBackgroundTask();
            goBackWithoutStoppingServer();
        }
        else if (ServerHandler.getInstance().isReturningFromCapture() || ServerHandler.getInstance().getLastCommand().equals("CAPTURE_END"))
        {
            // Reached only when no client intent and no CAPTURE_END were seen. The capture-return
            // flag is cleared before going back so the next resume does not take this path again.
            ServerHandler.getInstance().resetReturningFromCapture();
            goBackWithoutStoppingServer();
        }
        else if(showGuide)
        {
            // Only plain launches reach the guide.
            startGuide();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Checked before showGuide, so a return from capture never opens the guide.
        if (ServerHandler.getInstance().isReturningFromCapture())
        {
            ServerHandler.getInstance().resetReturningFromCapture();
            goBackWithoutStoppingServer();
        }
        else if(showGuide)
        {
            startGuide();
        }
        else
        {
            try
            {
                // On a normal restart the server is checked and its idle time is reset. The
                // activity goes back only when a client intent or CAPTURE_END is present.
                checkServerRunning();
                ServerHandler.getInstance().resetTimeStarted();

                if (wasCalledByClientApp() || ServerHandler.getInstance().getLastCommand().equals("CAPTURE_END"))
                {
                    goBackWithoutStoppingServer();
                }
            }
            catch(Exception ex)
            {
                ServerHandler.Log_e(TAG(), "onResume Error: " + ex.getMessage());
            }

            startTimerToKillBackgroundTask();
        }
    }

    /**
     * setIntent() makes the new intent the one getIntent() returns, so wasCalledByClientApp checks
     * the new one.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG(), "MainActivity :: onNewIntent()");

        // Intents from the client or a return from capture keep the activity out of the guide; any
        // other intent turns the guide on.
        if (wasCalledByClientApp() || ServerHandler.getInstance().isReturningFromCapture())
        {
            showGuide = false;

            try
            {
                checkServerRunning();
            }
            catch(Exception ex)
            {
                ServerHandler.Log_e(TAG(), "onNewIntent() Error: " + ex.getMessage());
            }
        }
        else
        {
            showGuide = true;
            // startGuide still skips the guide when the server is already running.
            startGuide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, the next finish may stop the server again and the guide is
        // re-enabled.
        canStopServer = true;
        showGuide = true;
    }

    /**
     * Created on the thread that builds the activity, which is the main thread. The worker thread
     * in initSettings uses it to run startServerAndSetParameters there, and the message content is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            startServerAndSetParameters();
        }
    };

    /**
     * Publishes version details to ServerHandler once the store lookup ends, mapping
     * VersionChecker results to a code the same way startServer does. If any check throws,
     * ServerHandler gets SDKVersion.KNOWN_VERSION, SAME_VERSION and an error flag of true instead.
     */
    public void startServerAndSetParameters()
    {
        // The server is started only if it is still down, so a running server keeps its settings
        // and only its version parameters change.
        if (!ServerHandler.getInstance().isRunning())
        {
            startServer(ConfigUtil.isHttps);
        }

        int versionResult = VersionChecker.SAME_VERSION;

        try
        {
            if (!versionChecker.hasLoaded())
            {
                versionResult = VersionChecker.VERSION_NOT_LOADED;
            }
            else if (versionChecker.userMustUpdate())
            {
                versionResult = VersionChecker.MUST_UPDATE_APP;
            }
            else if (versionChecker.shouldAlert())
            {
                versionResult = VersionChecker.NEWER_PLAY_VERSION;
            }
            else if (versionChecker.isDevelopment())
            {
                versionResult = VersionChecker.DEVELOPMENT_VERSION;
            }

            ServerHandler.getInstance().setVersionParameters(appVersion, versionResult, versionChecker.hasError(), isAtosDev);
        }
        catch(Exception ex)
        {
            ServerHandler.Log_e(TAG(), "MainActivity :: startServerAndSetParameters() Error: " + ex.getMessage());
            ServerHandler.getInstance().setVersionParameters(SDKVersion.KNOWN_VERSION, VersionChecker.SAME_VERSION, true, isAtosDev);
        }
    }

    /**
     * Watches idle time on its own thread, checking every 10 seconds. Elapsed seconds are now
     * minus getTimeStarted, divided by 1000. With 605000 ms gone, 605.0 is at least 600, so an
     * idle server ends the service, stops auditing and kills the process. A busy server instead
     * has its start time reset. Because of the 10-second sleep, shutdown can come up to about 10
     * seconds after the limit.
     */
    public void startTimerToKillBackgroundTask()
    {
        if(!timerStarted)
        {
            timerStarted = true;
            new Thread(new Runnable()
            {
                public void run()
                {
                    ServerHandler.Log_i(TAG(), "INFO: The server will be automatically shut down after " + backgroundTimeout + " seconds of inactivity!");

                    while(true)
                    {
                        // The cast to double keeps the fraction, so 599999 ms gives 599.999
                        // seconds, which is still under the limit.
                        if ((double)(System.currentTimeMillis() - ServerHandler.getInstance().getTimeStarted())/1000 >= (double)backgroundTimeout)
                        {
                            if(!ServerHandler.getInstance().isBusy())
                            {
                                ServerHandler.Log_i(TAG(), "INFO: Shutting down the server after " + backgroundTimeout + " seconds of inactivity... OK!");

                                try
                                {
                                    getServerService().startActionServerEnd();
                                    stopService(serverServiceIntent);
                                    ServerHandler.getInstance().stopAuditProcess();
                                    // Killing the process ends this loop, the server and the
                                    // activity together, so nothing after this call runs.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                                catch(Exception ex)
                                {
                                    ServerHandler.Log_e(TAG(), "startTimerToKillBackgroundTask() Error: " + ex.getMessage());
                                }
                            }
                            else
                            {
                                ServerHandler.Log_i(TAG(), "INFO: Cannot shut down the server because it is currently busy.");
                                ServerHandler.getInstance().resetTimeStarted();
                            }
                        }
                        else
                        {
                            try
                            {
                                Thread.sleep(10000);
                            }
                            catch(InterruptedException ex)
                            {
                                ServerHandler.Log_e(TAG(), "startTimerToKillBackgroundTask() Error: " + ex.getMessage());
                                timerStarted = false;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Stops the server on finish only when every condition holds: the server is running,
     * canStopServer is set, the last command is not CAPTURE_END, no capture is in progress or
     * pending return, and at least 600 seconds have passed since the start time. With only 120
     * seconds elapsed the server keeps running, and the watchdog ends it later.
     */
    @Override
    public void finish()
    {
        super.finish();

        if (ServerHandler.getInstance().isRunning() && canStopServer)
        {
            if (!ServerHandler.getInstance().getLastCommand().equals("CAPTURE_END"))
            {
                if (!ServerHandler.getInstance().isCapturing() && !ServerHandler.getInstance().isReturningFromCapture())
                {
                    if (((double)(System.currentTimeMillis() - ServerHandler.getInstance().getTimeStarted())/1000) >= (double)backgroundTimeout)
                    {
                        getServerService().startActionServerEnd();
                    }
                }
            }
        }

        // Reset after each finish, so a goBackWithoutStoppingServer call protects only the finish
        // it causes.
        canStopServer = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unbinds only when the last bind left mServiceBound true; an instance built directly in
        // startServerService is never bound.
        if(mServiceBound)
        {
            unbindService(mServiceConnection);
        }
    }

    /**
     * These callbacks share serverService and mServiceBound with startServerService. Losing the
     * service clears both, so the next getServerService starts and binds again.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder passed in is not used. This re-entry acts only if the activity is not yet
            // bound with an instance.
            startServerService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mServiceBound = false;
            serverService = null;
        }

        @Override
        public void onBindingDied(ComponentName name)
        {
            mServiceBound = false;
            serverService = null;
        }
    };

    /**
     * Kept so batteryCheck can tell whether its dialog is already showing.
     */
    private AlertDialog batteryDialog;

    private static MainActivity mInstance;
    /**
     * Returns the activity last set in onCreate. Before any onCreate, it returns a new
     * MainActivity that has no context and was not started by the system.
     */
    public  static MainActivity getInstance()
    {
        return mInstance != null ? mInstance : new MainActivity();
    }

    /**
     * Static, so the guide decision is shared by every instance and survives the activity being
     * recreated within the same process.
     */
    public static boolean showGuide = true;

    /**
     * Built on each call from the SDK version and this class's name, so every log line carries the
     * SDK version.
     */
    private static String TAG()
    {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + MainActivity.class.getName();
    }

    /**
     * A value of zero or less leaves the tap listener uninstalled and lets returnToClientApp start
     * the client.
     */
    private int tapsToDetect = 0;
}
