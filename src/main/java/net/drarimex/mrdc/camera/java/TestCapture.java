/*
 * Tracks a single test capture run as a process-wide singleton and opens the camera screen for it.
 * startTestCapture resets the stored status and CMC7 text, calls setCaptureStarted, and starts
 * CameraActivity with a "testCapture" extra; setCaptureFinished ends the run. The capturing flag
 * makes start and finish act once each, so the server handler busy flag is set once and cleared
 * once per run. Other code writes the status and CMC7 through the setters and reads them through
 * the getters.
 */
package net.drarimex.mrdc.camera.java;

import android.content.Context;
import android.content.Intent;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public final class TestCapture
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TestCapture instance = new TestCapture();
    private boolean capturing = false;
    /**
     * Reset to RESULT_IDLE at each start; otherwise only setCaptureStatus changes it.
     */
    private int captureStatus = CaptureStatus.RESULT_IDLE;
    /**
     * Starts empty and is emptied at each start, so a reader sees "" until setCapturedCmc7 stores
     * a reading.
     */
    private String cmc7 = "";

    // \\\\0000ELAPSED_TIME
    // ####0000 Return the TAG of this class and respective SDK version
    //----------------------------------------------------------------------------------------------
    // Returns:  - ;<TAG of this class and respective SDK version>
    // Input:    -  -
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    private static String TAG()
    {
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + TestCapture.class.getName();
    }

    // ############################################################################################
    // TestCapture is a singleton
    //----------------------------------------------------------------------------------------------
    // Returns:  - <TestCapture> -> singleton instance
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    // ############################################################################################
    public static TestCapture getInstance()
    {
        return instance;
    }

    public int getCaptureStatus()
    {
        return captureStatus;
    }

    public String getCapturedCmc7()
    {
        return cmc7;
    }

    public boolean isCapturing()
    {
        return capturing;
    }

    //################################################################################################################################
    // Set capture finished
    //#################################################################################################################################
    public void setCaptureFinished()
    {
        // Calls after the first do nothing, so busy is cleared only once per run.
        if(capturing)
        {
            capturing = false;

            ServerHandler.Log_d(TAG(), "TestCapture :: setCaptureFinished() :: Capture finished!");
            // This local shadows the field and takes its result from the server handler, not from
            // setCaptureStatus; any value other than OK or CANCELED is logged as RESULT_IDLE.
            int captureStatus = ServerHandler.getInstance().getCaptureStatus();

            String sRes = captureStatus == CaptureStatus.RESULT_OK ? "RESULT_OK" : captureStatus == CaptureStatus.RESULT_CANCELED ? "RESULT_CANCELED" : "RESULT_IDLE";

            ServerHandler.Log_d(TAG(), "TestCapture :: setCaptureFinished() :: RESULT = "+sRes);
            ServerHandler.getInstance().setBusy( false, "TestCapture :: startTestCapture()");
        }
    }

    //################################################################################################################################
    // Set capture started
    //#################################################################################################################################
    public void setCaptureStarted()
    {
        // A second start while a run is active is ignored, so busy is not set twice.
        if(!capturing)
        {
            ServerHandler.getInstance().setBusy( true, "TestCapture :: startTestCapture()");
            capturing = true;
            ServerHandler.Log_d(TAG(), "TestCapture :: setCaptureStarted() :: Capture started!");
        }
    }

    public void setCaptureStatus(int captureStatus)
    {
        this.captureStatus = captureStatus;
    }

    public void setCapturedCmc7(String cmc7)
    {
        this.cmc7 = cmc7;
    }

    //################################################################################################################################
    // Start test capture
    //----------------------------------------------------------------------------------------------
    // Returns:  -  -
    // Input:    - Context  -> contexto
    // Attrs: -  -
    //################################################################################################################################
    public void startTestCapture(Context context)
    {
        try
        {
            // Cleared before the camera opens, so results from an earlier run are not read as this
            // run's.
            captureStatus = CaptureStatus.RESULT_IDLE;
            cmc7 = "";

            setCaptureStarted();

            Intent newActivity = new Intent(context, CameraActivity.class);

            // Starting an activity from a context that is not an Activity needs a new task, and
            // this flag supplies one.
            newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the same "testCapture" extra name that PermissionActivity reads.
            newActivity.putExtra("testCapture", true);

            context.startActivity(newActivity);

            ServerHandler.Log_d(TAG(), "TestCapture :: startTestCapture() :: Capture started!");
        }
        catch (Exception e)
        {
            ServerHandler.Log_e(TAG(), "TestCapture :: startTestCapture() :: Error: " + e.getMessage());
            // If the launch fails after setCaptureStarted, the run is ended here so the busy flag
            // does not stay set.
            setCaptureFinished();
        }
    }
}
