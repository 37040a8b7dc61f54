package net.drarimex.mrdc.camera.java;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;

import net.drarimex.mrdc.SDKVersion;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new item.
 * The multiprocessor uses this factory to create tracker as needed - one for each individual.
 */
class ChequeTrackerFactory implements MultiProcessor.Factory<Cheque> {
    private static final String TAG = SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + ChequeTrackerFactory.class.getName();

    private GraphicOverlay<ChequeGraphic> mGraphicOverlay;
    private Context mContext;

    /**
     * The context is kept and handed to every tracker this factory creates.
     */
    public ChequeTrackerFactory(GraphicOverlay<ChequeGraphic> barcodeGraphicOverlay, Context context) {
        mGraphicOverlay = barcodeGraphicOverlay;
        mContext = context;
    }

    @Override
    public Tracker<Cheque> create(Cheque barcode) {
        // One fresh graphic and tracker per new item; mContext must implement ChequeUpdateListener
        // or the tracker constructor throws RuntimeException.
        ChequeGraphic graphic = new ChequeGraphic(mGraphicOverlay);
        return new ChequeGraphicTracker(mGraphicOverlay, graphic, mContext);
    }
}
