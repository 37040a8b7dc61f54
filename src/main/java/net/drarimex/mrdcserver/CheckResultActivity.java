/*
 * Shows which bank and agency a captured check's CMC7 code belongs to, but only after the capture
 * reported success. onCreate reads the capture status and CMC7 from the ServerHandler singleton.
 * setupCafResult then runs a worker thread that asks the IC for CAF data, falls back to the local
 * CAF database, and posts showCafResult to the UI thread. The static flags of GuideActivity are
 * shared with that screen: this activity clears waitingResult, sets canceled on a failed capture,
 * sets canFinish on back or destroy, and onPause kills the process once canFinish is set.
 */
package net.drarimex.mrdcserver;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;
import net.drarimex.mrdcserver.database.CAFDataBaseHelper;

public class CheckResultActivity extends AppCompatActivity {

    /**
     * The log tag joins the SDK version and the class name, and is rebuilt on every call.
     */
    private static String TAG() { return "SDKmRDC|" + SDKVersion.getVersion() + "|" + CheckResultActivity.class.getName(); }

    /**
     * cafLoaded and threadStarted are written by the worker thread and read by setupCafResult on
     * the UI thread, so that a second lookup does not start.
     */
    private boolean cafLoaded = false;
    private boolean threadStarted = false;
    /**
     * Starts true and only turns false when both lookups fail or throw.
     */
    private boolean success = true;

    /**
     * Filled from the capture in onCreate; bankName and agencyName hold the lookup result that
     * showCafResult displays.
     */
    private String cmc7 = "";
    private String bankName = "";
    private String agencyName = "";

    /**
     * Compared with ServerHandler.getCaptureStatus(); only RESULT_OK decides anything here.
     */
    private final static int RESULT_IDLE = 0, RESULT_OK = 1, RESULT_CANCELED = 2;

    /**
     * Replaces the action bar title with a centred white TextView on the primary colour; any
     * exception, such as from a missing support action bar, is logged and the default title stays.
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
            ServerHandler.Log_e(TAG(), "CheckResultActivity :: Error: could not change the action bar text! " + e.getMessage());
        }
    }

    private void exitApp() {
        ServerHandler.Log_i(TAG(), "Finishing the app...");

        // The audit process is stopped first because nothing after killProcess runs.
        ServerHandler.getInstance().stopAuditProcess();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns [status, bank, agency] from the local CAF database, or null for an empty CMC7 or
     * when the helper throws. Status is "fail" only when both names are empty, so a known bank
     * with an unknown agency still counts as success with an empty agency.
     */
    private ArrayList<String> getLocalCafData(String cmc7) {
        if (cmc7.isEmpty()) { return null; }

        // ServerHandler splits the CMC7 into bank and agency codes before the two lookups.
        String bankCode = ServerHandler.getInstance().getCMC7bank(cmc7);
        String agencyCode = ServerHandler.getInstance().getCMC7agency(cmc7);

        try {
            CAFDataBaseHelper cafDB = new CAFDataBaseHelper(getBaseContext());
            ArrayList<String> list = new ArrayList<>();
            String bank = cafDB.getBankName(bankCode);
            String agency = cafDB.getAgencyName(agencyCode);

            list.add(0, bank.isEmpty() && agency.isEmpty() ? "fail" : "success");
            list.add(1, bank.isEmpty() ? "" : bank);
            list.add(2, agency.isEmpty() ? "" : agency);
            return list;
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "CheckResultActivity :: Error: CAF database helper failed to start!");
        }

        return null;
    }

    private void setupCafResult() {
        // Prevents a second lookup both while one runs and after one has finished.
        if (!cafLoaded && !threadStarted) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    threadStarted = true;
                    try {
                        ServerHandler.Log_d(TAG(), "CheckResultActivity :: Loading CAF data...");

                        ArrayList<String> data = ServerHandler.getInstance().getCAFdataIC(cmc7);
                        // A result counts only if cafSuccess accepts it and its bank entry is not
                        // "Inicial"; anything else sends the lookup to the local database.
                        if (data != null && ServerHandler.getInstance().cafSuccess(data) && !data.get(1).equals("Inicial")) {
                            success = true;
                            bankName = data.get(1);
                            agencyName = data.get(2);
                            ServerHandler.Log_d(TAG(), "CheckResultActivity :: CAF data loaded from IC! " + data.toString());
                        } else {
                            data = getLocalCafData(cmc7);
                            if (data != null && ServerHandler.getInstance().cafSuccess(data) && !data.get(1).equals("Inicial")) {
                                success = true;
                                bankName = data.get(1);
                                agencyName = data.get(2);
                                ServerHandler.Log_d(TAG(), "CheckResultActivity :: CAF data loaded from local! " + data.toString());
                            } else {
                                success = false;
                                ServerHandler.Log_e(TAG(), "CheckResultActivity :: CAF data failed to load!");
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                        ServerHandler.Log_e(TAG(), "CheckResultActivity :: CAF data failed to load!");
                    } finally {
                        // Set in finally so that neither a failure nor an exception lets
                        // setupCafResult start again.
                        cafLoaded = true;
                    }
                    threadStarted = false;
                    // Views may only be changed on the UI thread, so the display is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCafResult();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Shows the bank and agency names, or a failure line when the lookup failed.
     */
    private void showCafResult() {
        ((TextView) findViewById(R.id.tvBank)).setText(success ? bankName : getString(R.string.txtCafFail));
        ((TextView) findViewById(R.id.tvAgency)).setText(success ? agencyName : "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        success = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing waitingResult here keeps GuideActivity.onResume from opening this screen again
        // when the user returns to it.
        GuideActivity.waitingResult = false;

        if (ServerHandler.getInstance().getCaptureStatus() == RESULT_OK) {
            cmc7 = ServerHandler.getInstance().getCapturedCmc7();
            setupCafResult();
        } else {
            // A capture that did not end with RESULT_OK marks the guide as canceled, so its
            // onResume shows the cancel dialog, and this screen closes.
            GuideActivity.canceled = true;
            finish();
        }

        changeActionBarText(getString(R.string.txtValidador));
        setContentView(R.layout.activity_check_result);

        Button btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With canFinish set, the onPause that follows finish() ends the whole app.
                GuideActivity.canFinish = true;
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensures canFinish is set however this screen closes.
        GuideActivity.canFinish = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only after the back button or a destroy has set canFinish does pausing end the app.
        if (GuideActivity.canFinish) {
            exitApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks the screen to portrait each time it comes to the front.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
