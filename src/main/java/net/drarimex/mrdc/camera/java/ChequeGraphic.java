/*
 * Overlay graphic that carries a detected cheque's cmc7 string and its tracker id. setCheque
 * stores the string in a volatile field, so a reader on another thread sees the latest write, then
 * calls invalidateOverlay; getCheque returns the stored value.
 */
package net.drarimex.mrdc.camera.java;

import android.graphics.Canvas;
import android.graphics.Color;

import net.drarimex.mrdc.SDKVersion;

public class ChequeGraphic extends GraphicOverlay.Graphic {
    private static final String TAG = SDKVersion.g_TAG + "|" + SDKVersion.getVersion() + "|" + ChequeGraphic.class.getName();

    private static final int COLOR_CHOICES[] = {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN
    };
    private static int mCurrentColorIndex = 0;

    private int mId;
    private volatile String mCMC7;

    ChequeGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    void setCheque (String CMC7) {
        mCMC7 = CMC7;
        invalidateOverlay();
    }

    public String getCheque() {
        return mCMC7;
    }

    public int getId() { return mId; }

    public void setId(int id) { mId = id; }

    @Override
    public void draw(Canvas canvas) { }
}
