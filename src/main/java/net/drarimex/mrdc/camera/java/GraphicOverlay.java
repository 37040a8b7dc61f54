package net.drarimex.mrdc.camera.java;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

//#########################################################
//############# DO NOT CHANGE THIS CLASS ##################
//#########################################################

//#########################################################
// A view which renders a series of custom graphics to be
// overlaid on top of an associated preview (i.e., the
// camera preview).
// The creator can add graphics objects and remove them,
// triggering the appropriate invalidation within the view.
// Scale factors between the canvas and the camera preview
// size are computed on every draw.
//#########################################################

//#########################################################
//############# DO NOT CHANGE THIS CLASS ##################
//#########################################################

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View
{
    /**
     * mLock guards mGraphics, mFirstGraphic, the preview size and facing. add, remove, clear and
     * setCameraInfo may run off the UI thread while onDraw reads the same fields.
     */
    private final Object mLock = new Object();

    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Width scaling factor
     */
    private float mWidthScaleFactor = 1.0f;

    /**
     * Height scaling factor
     */
    private float mHeightScaleFactor = 1.0f;

    /**
     * Camera facing
     */
    private int mFacing = 0;

    /**
     * Transient cheque reading
     */
    private volatile String mCMC7;

    /**
     * Paint to hold the drawing of the text
     */
    private Paint mTextPaint;

    /**
     * Paint to set the background dark to show the text better
     */
    private Paint mTopRectPaint;

    /**
     * Paint to draw the border of the rectangle around the text
     */
    private Paint mRectPaint;

    private String mVersion = SDKVersion.getVersion();
    private String mBuildType = "Alfa";
    private Context mContext;


    // \\\\0000ELAPSED_TIME
    // ####0000 Constructor
    //----------------------------------------------------------------------------------------------
    // Returns:  -  ;<Graphic Overlay>
    // Input:    - Context -> Contexto
    // Attrs: - AttributeSet -> Atributos do Set
    //----------------------------------------------------------------------------------------------
    public GraphicOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;

        mRectPaint = new Paint();

        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(6.0f);

        mTopRectPaint = new Paint();
        // With a transparent colour, fills drawn with this paint leave the preview fully visible.
        mTopRectPaint.setColor(Color.TRANSPARENT);
        mTopRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTopRectPaint.setStrokeWidth(2.0f);

        mTextPaint = new Paint();
        mTextPaint.setARGB(255, 255, 255, 255);
        mTextPaint.setTextSize(40);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        ServerHandler.Log_d(TAG(), "version:" + mVersion + " " + mBuildType);
    }

    // \\\\0000ELAPSED_TIME
    // ####0000 Return the TAG of this class and respective SDK version
    //----------------------------------------------------------------------------------------------
    // Returns:  - ;<TAG of this class and respective SDK version>
    // Input:    -  -
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    private static String TAG()
    {
        // Built on each call so every log line carries the SDK version along with the class name.
        return "SDKmRDC|" + SDKVersion.getVersion() + "|" + GraphicOverlay.class.getName();
    }


    //#########################################################
    // Base class for a custom graphics object to be rendered
    // within the graphic overlay. Subclass this and implement
    // draw(Canvas).
    //#########################################################

    //#########################################################
    //############# DO NOT CHANGE THIS CLASS ##################
    //#########################################################

    abstract static class Graphic
    {
        private GraphicOverlay mOverlay;

        Graphic(GraphicOverlay overlay)
        {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        void invalidateOverlay()
        {
            // postInvalidate lets a graphic request a redraw from a non-UI thread.
            mOverlay.postInvalidate();
        }
    }

    // \\\\0000ELAPSED_TIME
    // ####0000 Resolve the status message for the current capture side
    // (the message is not drawn)
    //----------------------------------------------------------------------------------------------
    // Returns:  -  -
    // Input:    - Canvas -> Canvas
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    void drawStatusText(Canvas canvas)
    {
        // The status text lookup is wrapped so that a failure, such as a missing string resource,
        // is only logged and drawing goes on. Any status other than FRONT_ONCAPTURE or
        // VERSE_ONCAPTURE leaves the text empty.
        try
        {
            String sTextAux = "";

            if (CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.FRONT_ONCAPTURE)
            {
                sTextAux = mContext.getString(R.string.tvPosFront);

            }
            else if(CameraStatus.getInstance().getCameraStatus() == CameraStatusEnum.VERSE_ONCAPTURE)
            {
                sTextAux = mContext.getString(R.string.tvPosBack);
            }
        }
        catch (Exception e)
        {
            ServerHandler.Log_e(TAG(), e.getMessage());
        }

        int widthOfScreen = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightOfScreen = Resources.getSystem().getDisplayMetrics().heightPixels;

        int endRectX = canvas.getWidth();
    }


    // \\\\0000ELAPSED_TIME
    // ####0000  Adds a new graphic and keeps it as the first graphic
    // if none is set
    //----------------------------------------------------------------------------------------------
    // Returns:  -  -
    // Input:    - graphic -> graphic to add
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    public void add(T graphic)
    {
        synchronized (mLock)
        {
            mGraphics.add(graphic);

            // Only the first graphic added to an empty slot becomes first; later adds never
            // replace it. Once it is removed, the next add takes its place even if other graphics
            // remain.
            if (mFirstGraphic == null)
            {
                mFirstGraphic = graphic;
            }
        }
        // postInvalidate runs outside the lock and is valid from any thread. The redraw happens
        // later on the UI thread.
        postInvalidate();
    }

    // \\\\0000ELAPSED_TIME
    // ####0000 Removes all graphics from the overlay
    //----------------------------------------------------------------------------------------------
    // Returns:  -  -
    // Input:    -  -
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    public void clear()
    {
        synchronized (mLock)
        {
            mGraphics.clear();
            mFirstGraphic = null;
        }
        postInvalidate();
    }


    // \\\\0000ELAPSED_TIME
    // ####0000 Return transient cheque reading
    //----------------------------------------------------------------------------------------------
    // Returns:  - <string> - cheque
    // Input:    -  -
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    public String getCheque()
    {
        // Read without mLock; the field is volatile. Returns null until a value is assigned.
        return mCMC7;
    }

    // \\\\0000ELAPSED_TIME
    // ####0000 Return first graphic element
    //----------------------------------------------------------------------------------------------
    // Returns:  - <T Graphic> <GRAPHIC>
    // Input:    -  -
    // Attrs: -  -
    //----------------------------------------------------------------------------------------------
    public T getFirstGraphic()
    {
        // Read under mLock so the caller sees the value last written by add, remove or clear.
        synchronized (mLock)
        {
            return mFirstGraphic;
        }
    }

    /**
     * As a HashSet, adding an equal graphic twice keeps one entry, judged by the equals and
     * hashCode of T.
     */
    private Set<T> mGraphics = new HashSet<>();
    private T mFirstGraphic;

    /**
     * Draw the graphic overlay within the associated
     * preview (drawing might use this rather than the
     * actual preview layout because of the mScale factor
     * used to draw the camera preview).
     *
     * @param canvas The canvas to draw
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        synchronized (mLock)
        {
            // A zero width or height leaves both scale factors at their last value, which is 1.0
            // before any camera info arrives. This avoids a float division giving Infinity or NaN.
            // Example: a 1080-wide canvas over a 1920-wide preview gives 0.5625.
            if ((mPreviewWidth != 0) && (mPreviewHeight != 0))
            {
                mWidthScaleFactor = (float) (canvas.getWidth()) / (float) (mPreviewWidth);
                mHeightScaleFactor = (float) (canvas.getHeight()) / (float) (mPreviewHeight);
            }
            // Resolves the status message
            drawStatusText(canvas);

            // The set is iterated while mLock is held, so a concurrent add or remove cannot change
            // it mid-loop and cause a ConcurrentModificationException. HashSet order is
            // unspecified, so graphics that overlap have no fixed draw order.
            for (T graphic : mGraphics)
            {
                graphic.draw(canvas);
            }
        }
    }

    public void remove(T graphic)
    {
        synchronized (mLock)
        {
            mGraphics.remove(graphic);
            // The null check comes first because mFirstGraphic is null after clear or after its
            // removal. Removing another graphic keeps the current first.
            if ((mFirstGraphic != null) && mFirstGraphic.equals(graphic))
            {
                mFirstGraphic = null;
            }
        }
        postInvalidate();
    }

    /**
     * Sets the camera attributes for size and direction.
     *
     * @param width  The camera preview's width
     * @param height The camera preview's height
     * @param facing The camera facing
     */
    public void setCameraInfo(int width, int height, int facing)
    {
        synchronized (mLock)
        {
            // Width and height become divisors at the next draw; if either is zero, the scale
            // factors stay unchanged.
            mPreviewWidth = width;
            mPreviewHeight = height;
            mFacing = facing;
        }
        postInvalidate();
    }
}
