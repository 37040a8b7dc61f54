package net.drarimex.mrdc.camera.java;

import android.content.Context;

import androidx.annotation.UiThread;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

import net.drarimex.mrdc.SDKVersion;

/**
 * Generic tracker which is used for tracking or reading a cheque (represented
 * by a {@link Cheque} object).
 * <p>
 * Each tracker has a graphic associated with it, and is responsible for updating the graphic
 * across changes in the cheque's state.
 */
class ChequeGraphicTracker extends Tracker<Cheque> {
    private static final String TAG = SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + ChequeGraphicTracker.class.getName();

    private GraphicOverlay<ChequeGraphic> mOverlay;
    private ChequeGraphic mGraphic;
    private ChequeUpdateListener mChequeUpdateListener;

    /**
     * Consume the item instance detected from an Activity or Fragment level by implementing the
     * ChequeUpdateListener traker listener interface method onChequeDetected.
     */
    interface ChequeUpdateListener {
        /**
         * Consume the item instance detected from an Activity or Fragment level by implementing the
         * {@code ChequeUpdateListener} tracker listener interface method onChequeDetected
         * @param item The Cheque item which has been detected.
         */
        @UiThread
        void onChequeDetected(Cheque item);
    }

    /**
     * Each tracker owns one graphic and reports to the hosting activity.
     */
    ChequeGraphicTracker(GraphicOverlay<ChequeGraphic> overlay, ChequeGraphic graphic, Context c) {
        mOverlay = overlay;
        mGraphic = graphic;

        // The context must be the hosting activity implementing ChequeUpdateListener; anything
        // else, such as an application context, fails construction.
        if (!(c instanceof ChequeUpdateListener)) {
            throw new RuntimeException("Hosting activity must implement ChequeUpdateListener");
        } else {
            mChequeUpdateListener = (ChequeUpdateListener) c;
        }
    }

    /**
     * Start tracking the detected item instance within the item overlay.
     */
    @Override
    public void onNewItem(int id, Cheque item) {
        mGraphic.setId(id);
        // The listener is called once per new item, on whichever thread delivers onNewItem.
        mChequeUpdateListener.onChequeDetected(item);
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    @Override
    public void onUpdate(Detector.Detections<Cheque> detectionResults, Cheque item) {
        // The graphic is re-added on every update, so it reappears after onMissing removes it.
        mOverlay.add(mGraphic);
        // getCmc7() may be null if the item carries no code.
        mGraphic.setCheque(item.getCmc7());
    }

    /**
     * Hide the graphic when the corresponding object has been missing
     * for a sequence of frames. The item can also be removed
     * from the graphic overlay.
     */
    @Override
    public void onMissing(Detector.Detections<Cheque> detectionResults) {
        // Only hides the graphic; the tracker stays alive, and onUpdate can show it again.
        mOverlay.remove(mGraphic);
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
