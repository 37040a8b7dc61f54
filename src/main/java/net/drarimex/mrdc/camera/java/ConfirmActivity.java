package net.drarimex.mrdc.camera.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

/**
 * Shows the captured image and lets the user accept or discard it.
 */
public class ConfirmActivity extends Activity {
    private static String TAG() { return SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + ConfirmActivity.class.getName(); }

    /** "result" identifier */
    private static final String RESULT = "result";

    /** "image" identifier */
    private static final String IMAGE = "image";

    /** "alertUserTapQuality" identifier */
    private static final String ALERTQUALITY = "alertUserTapQuality";

    /** XML tag: Toolbar. Tag: {@code tbView} */
    private Toolbar tbConfirm;

    /** XML tag: ImageView. Tag: {@code imageView2} */
    private ImageView img;

    /** Finishes the current activity */
    @Override
    public void finish() {
        super.finish();
        // Busy is cleared on finish, pause and destroy alike, so a single exit clears it up to
        // three times.
        ServerHandler.getInstance().setBusy(false, "ConfirmActivity");
    }

    /**
     * Method called by the Android System when this component is created */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Busy is set here and again on each resume, and cleared on pause, so it holds only while
        // this screen is in front.
        ServerHandler.getInstance().setBusy(true, "ConfirmActivity");

        // Forces landscape for the whole screen.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        try {
            // requestWindowFeature must precede setContentView or it throws; failures are logged
            // and the screen still opens.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            ServerHandler.Log_e(TAG(), "ConfirmActivity :: onCreate() Error: "+e.getMessage());
        }

        /* Sets the content view (Check XML): "confirm_activity" */
        setContentView(R.layout.confirm_activity);

        //acquire root view
        final View rootView = findViewById(android.R.id.content);

        //set background
        rootView.setBackgroundColor(Color.BLACK);

        // Shown when the caller sets alertUserTapQuality; the dialog can only be closed with its
        // button.
        boolean alertUserTapQuality = getIntent().getBooleanExtra(ALERTQUALITY, false);
        if (alertUserTapQuality) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Aviso Importante")
                    .setMessage("Quando capturada manualmente, a imagem pode não estar em boa qualidade e ser rejeitada pelo banco!")
                    .setCancelable(false).setPositiveButton("Ok", null).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        // May be null; it is handed back unchanged when the user accepts.
        final String cmc7 = getIntent().getStringExtra("cmc7");

        // The separator becomes a space, so "3.21" shows as " 3.21".
        String version = "|" + SDKVersion.getVersion();
        ((TextView) findViewById(R.id.toolbar_version)).setText (version.replace('|', ' '));

        if (SDKVersion.getIsAtosDev()) Toast.makeText(this, getString(R.string.accelerated_capture), Toast.LENGTH_LONG).show();

        /* Acquires the Toolbar "tbView" */
        tbConfirm = findViewById (R.id.tbView);

        /* Acquires the Button "btnUsar" */
        Button btnUsar = findViewById (R.id.btnUsar);
        btnUsar.setTextColor(Color.WHITE);
        btnUsar.setBackgroundColor(Color.parseColor("#009ee7"));

        /* Listener implementation. If any click on this button, is entered */
        btnUsar.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                /* Creates an intent and set the result OK */
                Intent intent = new Intent ();
                intent.putExtra (RESULT, true);
                intent.putExtra ("cmc7", cmc7);
                // Accept returns result=true plus the cmc7 read earlier.
                setResult (RESULT_OK, intent);
                finish (); // This makes the result be sent back to the caller
            }
        });

        /* Acquires the Button "btnDescartar" */
        Button btnDescartar = findViewById (R.id.btnDescartar);
        btnDescartar.setBackgroundColor(Color.parseColor("#009ee7"));
        btnDescartar.setTextColor(Color.WHITE);

        /* Listener implementation. If any click on this button, is entered */
        btnDescartar.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                /* Creates an intent and set the result NOT_OK */
                Intent intent = new Intent ();
                intent.putExtra (RESULT, false);
                // Discard returns result=false and no cmc7.
                setResult (RESULT_CANCELED, intent);
                finish (); // This makes the result be sent back to the caller
            }
        });

        // IMAGE holds a file path, which is decoded from disk below.
        if (getIntent().hasExtra(IMAGE) && getIntent().getStringExtra(IMAGE) != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE));
            Double scaledHeight = Resources.getSystem().getDisplayMetrics().heightPixels * 0.65;
            int scaledWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // The width keeps a 17.5:8 ratio to the height: a display 1080 pixels high gives 702
            // by 1535.
            Double scaledWidthDouble = (scaledHeight * 17.5 / 8);

            img = findViewById(R.id.imageView2);
            // Without filtering, the scale uses nearest-neighbour sampling.
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidthDouble.intValue(), scaledHeight.intValue(), false);
            img.setImageBitmap(bitmap);
        }
    }

    /** Method called by the Android System when this component is completely closed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ServerHandler.getInstance().setBusy(false, "ConfirmActivity");
    }

    /** Method called by the Android System when this component is paused */
    @Override
    public void onPause() {
        super.onPause();
        // Pause clears busy, and resume sets it again.
        ServerHandler.getInstance().setBusy(false, "ConfirmActivity");
    }

    /** Method called by the Android System when this component is resumed */
    @Override
    public void onResume()
    {
        super.onResume();
        ServerHandler.getInstance().setBusy(true, "ConfirmActivity");
    }
}
