/*
 * Application subclass that starts ACRA crash reporting as soon as its base context attaches, then
 * rotates logcat capture files on creation. attachBaseContext adds dialog strings and an optional
 * collector URI from a system property to the configuration before calling ACRA.init. onCreate
 * first checks for writable external storage: the runtime permission on API 23 and up, and a
 * mounted state. If the app's external files directory holds ten or more entries, it deletes the
 * oldest and launches a logcat process that writes to a new timestamped file. Without writable
 * storage it only logs whether storage is read-only or not mounted.
 */
package net.drarimex.mrdc.acra;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

/** Application class that configures crash reporting and writes logcat output to files. */
@ReportsCrashes(
        // web form url
        formUri = "https://collector.tracepot.com/YOUR_APP_ID",
        httpMethod = HttpSender.Method.POST,

        // rendering of crash dialog
        mode = ReportingInteractionMode.DIALOG,
        customReportContent = {
                ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME, ReportField.PACKAGE_NAME, ReportField.REPORT_ID,
                ReportField.STACK_TRACE, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
                ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT
        }
)
public final class Mrdc extends Application {

    /**
     * Number of log files. Each start of the application writes one log file.
     * Once {@code 10} files exist, the oldest one is deleted. */
    private int numberOfLogFiles = 10;

    /** Tag for the management of this class */
    private static String TAG()
    {
        return SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + Mrdc.class.getName();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context exists before the configuration builder and
        // ACRA use this Application.
        super.attachBaseContext(base);

        ConfigurationBuilder builder = new ConfigurationBuilder(this);
        builder.setResDialogText(R.string.crash_toast_text);
        builder.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
        // The system property mrdc.acra.formUri, where it is set, names the collector instead
        String collector = System.getProperty("mrdc.acra.formUri");
        // When the property is unset, the form URI stays as the built configuration has it.
        if (collector != null) {
            builder.setFormUri(collector);
        }
        ACRA.init(this, builder);
    }

    /* Checks if external storage is available for reading */
    public boolean isExternalStorageReadable() {
        // From API 23 on, storage access is a runtime grant, so a denied READ_EXTERNAL_STORAGE
        // reports unreadable even when media is mounted. Older APIs skip this check and rely on
        // the state alone.
        if(Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        String state = Environment.getExternalStorageState();
        // Read-only media still counts as readable here, unlike in isExternalStorageWritable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageWritable() {
        if(Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable, so MEDIA_MOUNTED_READ_ONLY returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override public void onCreate() {
        super.onCreate();

        if(isExternalStorageWritable()) {
            File filesDirectory = getBaseContext().getExternalFilesDir(null);
            if(!filesDirectory.exists()) filesDirectory.mkdir();

            File[] files = filesDirectory.listFiles();
            // listFiles returns null when the path cannot be listed, so this guard also skips
            // rotation for a directory that cannot be read.
            if (files != null && files.length > 0) {
                int iOldest = 0;
                long oldestDate = files[0].lastModified();
                int numFiles = files.length;
                // The empty statement leaves the directory alone below numberOfLogFiles. With 9
                // files nothing is deleted and this start makes 10; on the next start the oldest
                // of those 10 is deleted before the new file is added.
                if (numFiles < numberOfLogFiles) ;
                else {
                    // get file index with the oldest date
                    for (int i = 1; i < numFiles; ++i) {
                        // index 0 seeds the minimum, so the scan starts at 1 and only regular
                        // files can replace it as the oldest candidate.
                        if (files[i].isFile() && files[i].lastModified() < oldestDate) {
                            iOldest = i;
                            oldestDate = files[i].lastModified();
                        }
                    }
                    // delete oldest file
                    files[iOldest].delete();
                }
            }

            // The millisecond timestamp gives each start its own file name, and logcat takes the
            // path attached directly to the -f flag.
            String fileOption = "-f" + new File(filesDirectory, "logcat" + System.currentTimeMillis() + ".txt");
            String formatOption = "-vthreadtime";
            // threadtime format adds date, time, pid and tid to each line, and *:D keeps Debug
            // priority and above from every tag.
            String filterSpec = "*:D";
            String[] cmd = new String[] {"logcat", formatOption, fileOption, filterSpec};
            // exec launches logcat as a separate process and does not wait for it, so capture
            // continues in the background. Only a failure to launch surfaces as IOException.
            try  { Runtime.getRuntime().exec(cmd); }
            catch(IOException e)  { ServerHandler.Log_e(TAG(), "onCreate: " + e.getMessage()); }
        }
        else if(isExternalStorageReadable()) ServerHandler.Log_e(TAG(), "onCreate: read only");
        else ServerHandler.Log_e(TAG(), "onCreate: not mounted");
    }
}
