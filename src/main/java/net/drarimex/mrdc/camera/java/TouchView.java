/*
 * Draws four corner markers framing a centred region with an 8:17.5 height-to-width ratio, sized
 * to fit the screen minus the toolbar and the navigation bar. calculateItems works out the frame
 * and its corner positions from the display size, the toolbar's measured height and the navigation
 * bar size found by comparing real and usable screen sizes. It runs once in init, to place the
 * icons, and again at the start of every onDraw, which tints and places the icons before drawing
 * them. The static mInstance holds the most recently constructed view, and setCornersGreen and
 * setCornersWhite set the tint used on the next draw.
 */
package net.drarimex.mrdc.camera.java;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.InvocationTargetException;

import net.drarimex.mrdc.R;
import net.drarimex.mrdc.SDKVersion;
import net.drarimex.mrdc.handler.server.ServerHandler;

public class TouchView extends View {

	/**
	 * Built on every call, so the tag always carries the current SDK version.
	 */
	private static String TAG() {
		return "SDKmRDC|" + SDKVersion.getVersion() + "|" + TouchView.class.getName();
	}

	Context context = null;

	public static TouchView mInstance;

	private double mPosX;
	private double mPosY;
	private Drawable mLeftTopIcon;
	private double mLeftTopPosX;
	private double mLeftTopPosY;

	private Drawable mRightTopIcon;
	private double mRightTopPosX;
	private double mRightTopPosY;

	private Drawable mLeftBottomIcon;
	private double mLeftBottomPosX;
	private double mLeftBottomPosY;

	private Drawable mRightBottomIcon;
	private double mRightBottomPosX;
	private double mRightBottomPosY;


	private boolean mLeftTopBool;
	private boolean mRightTopBool;
	private boolean mLeftBottomBool;
	private boolean mRightBottomBool;
	/**
	 * Read once from the system display metrics when the view is created; adjustScreenSize may
	 * later swap this value with deviceHeight.
	 */
	private int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	private int deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	private boolean isLandscape = deviceWidth > deviceHeight;
	private boolean hasRotated = false;
	private int width;
	private int height;
	/**
	 * Always long side over short side, so it can be compared with bestRatio in either
	 * orientation.
	 */
	private double screenRatio = isLandscape ? (double) deviceWidth / deviceHeight : (double) deviceHeight / deviceWidth;
	/**
	 * Compared with == against screenRatio, so only a bit-for-bit equal ratio takes the width
	 * minus 20 branch in calculateItems.
	 */
	private double bestRatio = 1.777777777777778;
	private double frameWidth;
	private double frameHeight;
	private int toolbarHeight = 0;
	private int navBarHeight = 0;


	/**
	 * Swaps once so that deviceWidth holds the long side. hasRotated matters because
	 * calculateItems runs on every draw, and a second swap would undo the first.
	 */
	private void adjustScreenSize(){
		if(!isLandscape && !hasRotated){
			int aux = deviceWidth;
			deviceWidth = deviceHeight;
			deviceHeight = aux;
			hasRotated=true;
		}
	}


	/**
	 * Shrinks the frame one pixel per pass until it is under 95% of the width less the navigation
	 * bar and under 95% of the height less the toolbar. Example: 2340x1080 with no bars gives
	 * frameWidth 1080*bestRatio = 1920 and frameHeight 877.7, and both pass on the first try. Then
	 * left X = (2340-1920)/2 = 210, top Y = 43.9 and bottom Y = 833.8.
	 */
	private void calculateItems() {
		adjustScreenSize();
		width = deviceWidth;
		height = deviceHeight;

		int i=0;

		// If the context is not an Activity, or has no tbView, the exception is logged and
		// toolbarHeight keeps its earlier value. The finally block still refreshes navBarHeight.
		if (this.context != null){
			try {
				Toolbar myToolbar = ((Activity)this.context).findViewById(R.id.tbView);
				// Measures with unspecified specs and keeps the smaller of the measured width and
				// height as the toolbar's thickness.
				myToolbar.measure(0,0);
				toolbarHeight = myToolbar.getMeasuredHeight();
				if (myToolbar.getMeasuredWidth() < toolbarHeight)
					toolbarHeight = myToolbar.getMeasuredWidth();
			} catch (Exception e) {
				ServerHandler.Log_e(TAG(), "TouchView :: calculateItems() :: Error: " + e.getMessage());
			} finally {
				navBarHeight = getNavigationBarHeight(context);
			}
		}

		while(true){

			if (screenRatio == bestRatio) {
				frameWidth = width - 20;
			} else frameWidth =  height * bestRatio;
			frameWidth = frameWidth - i;
			frameHeight = getProportionalHeight(frameWidth);
			i++;

			if( (frameWidth >= (0.95 * (width-navBarHeight)))  ||
					(frameHeight >= (0.95 * (height-toolbarHeight))) )
				continue;

			else {

				mLeftTopPosX = (width - frameWidth)/2.0;
				mLeftTopPosY = frameHeight/20.0;

				mRightTopPosX = frameWidth;
				mRightTopPosY = frameHeight/20.0;

				mLeftBottomPosX = (width - frameWidth)/2.0;
				mLeftBottomPosY = frameHeight - frameHeight/20;

				mRightBottomPosX = frameWidth;
				mRightBottomPosY = frameHeight - frameHeight/20;

				return;
			} 
		}

	}

	/**
	 * display.getSize leaves out system decorations. If the lookup fails, the device size is
	 * returned. x is forced to be the long side so it lines up with getRealScreenSize.
	 */
	private Point getAppUsableScreenSize(Context context) {
		Point size = new Point(deviceWidth, deviceHeight);;
		try{
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			display.getSize(size);
		} catch (Exception e){
			ServerHandler.Log_e(TAG(), "TouchView :: getAppUsableScreenSize() :: Error: "+e.getMessage());
		}
		// Keep the longer side in x
		if (size.y > size.x) {
			int aux = size.x;
			size.x = size.y;
			size.y = aux;
		}

		return size;
	}

	public static TouchView getInstance(){
		return mInstance;
	}

	/**
	 * Example: 1750 gives 1750*8/17.5 = 800. getProportionalWidth below is the inverse.
	 */
	private double getProportionalHeight(double x){
		return (x*8)/17.5;
	}

	private double getProportionalWidth(float x){
		return (x*17.5)/8;
	}

	/**
	 * Takes the difference of the long sides of the real and usable sizes. Example: 2400 real and
	 * 2280 usable give 120. Any exception yields 0.
	 */
	private int getNavigationBarHeight(Context context) {
		Point appUsableSize;
		Point realScreenSize;
		try{
			appUsableSize = getAppUsableScreenSize(context);
			realScreenSize = getRealScreenSize(context);

			// navigation bar on the side
			if (this.isLandscape) {
				return realScreenSize.x - appUsableSize.x;
			}

			// navigation bar at the bottom: it takes from the long side, which both sizes keep in x
			return realScreenSize.x - appUsableSize.x;

		}catch (Exception e){
			ServerHandler.Log_e(TAG(), "TouchView :: getNavigationBarHeight() :: Error: "+e.getMessage());
			return 0;
		}
	}

	/**
	 * Uses getRealSize on API 17 and later, and getRawWidth and getRawHeight by reflection on API
	 * 14 to 16. Below that, or if the lookup fails, it falls back to the device size. x is always
	 * the long side.
	 */
	private Point getRealScreenSize(Context context) {
		Point size = new Point(deviceWidth, deviceHeight);
		try{
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(size);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					size.set((Integer) Display.class.getMethod("getRawWidth").invoke(display),
							(Integer) Display.class.getMethod("getRawHeight").invoke(display));
				} catch (IllegalAccessException e) {
					ServerHandler.Log_e(TAG(), "TouchView :: getRealScreenSize() :: Error: "+e.getMessage());
				} catch (InvocationTargetException e) {
					ServerHandler.Log_e(TAG(), "TouchView :: getRealScreenSize() :: Error: "+e.getMessage());
				} catch (NoSuchMethodException e) {
					ServerHandler.Log_e(TAG(), "TouchView :: getRealScreenSize() :: Error: "+e.getMessage());
				}
			}
		}catch (Exception e){
			ServerHandler.Log_e(TAG(), "TouchView :: getRealScreenSize() :: Error: "+e.getMessage());
		}

		// Keep the longer side in x
		if (size.y > size.x) {
			int aux = size.x;
			size.x = size.y;
			size.y = aux;
		}

		return size;
	}


	/**
	 * Half the corner icon's minimum height. onDraw adds it so the line runs between icon centres
	 * rather than their top-left corners.
	 */
	private int mCenter;

	public double getmLeftBottomPosX() {
		return mLeftBottomPosX;
	}

	public double getmLeftBottomPosY() {
		return mLeftBottomPosY;
	}

	public double getmLeftTopPosX() {
		return mLeftTopPosX;
	}

	public double getmLeftTopPosY() {
		return mLeftTopPosY;
	}

	public double getmRightBottomPosX() {
		return mRightBottomPosX;
	}

	public double getmRightBottomPosY() {
		return mRightBottomPosY;
	}

	public double getmRightTopPosX() {
		return mRightTopPosX;
	}

	public double getmRightTopPosY() {
		return mRightTopPosY;
	}

	private float mScaleFactor = 1.f;
	private ScaleGestureDetector mScaleDetector;

	/**
	 * init runs before the context field is assigned, but init sets that field itself, so
	 * calculateItems can already find the toolbar. Each constructor replaces mInstance with the
	 * newest view.
	 */
	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.context = context;
		mInstance = this;
	}

	public TouchView(Context context, AttributeSet attrs,
			int defstyle) {
		super(context, attrs, defstyle);
		init(context);
		this.context = context;
		mInstance = this;
	}

	public TouchView(Context context) {
		super(context);
		init(context);
		this.context = context;
		mInstance = this;
	}

	private Paint topLine;
	private Paint bottomLine;
	private Paint leftLine;
	private Paint rightLine;
	private int cornersColor = Color.WHITE;

	/**
	 * calculateItems must run before the corner icons are created, because setBounds places each
	 * icon at its computed position and intrinsic size. The lines start transparent with width 0.
	 */
	private void init(Context ctx) {
		this.context = ctx;
		topLine = new Paint();
		bottomLine = new Paint();
		leftLine = new Paint();
		rightLine = new Paint();
		setLineParameters(Color.TRANSPARENT, 0);
		calculateItems();
		mLeftTopIcon = ctx.getResources().getDrawable(R.drawable.cornerlt);
		mCenter = mLeftTopIcon.getMinimumHeight()/2;
		mLeftTopIcon.setBounds((int)getmLeftTopPosX(), (int)getmLeftTopPosY(), (int)getmLeftTopPosX() + mLeftTopIcon.getIntrinsicWidth(), (int)getmLeftTopPosY() + mLeftTopIcon.getIntrinsicHeight());

		mRightTopIcon = ctx.getResources().getDrawable(R.drawable.cornerrt);
		mRightTopIcon.setBounds((int)getmRightTopPosX(), (int)getmRightTopPosY(), (int)getmRightTopPosX() + mRightTopIcon.getIntrinsicWidth(), (int)getmRightTopPosY() + mRightTopIcon.getIntrinsicHeight());

		mLeftBottomIcon = ctx.getResources().getDrawable(R.drawable.cornerlo);
		mLeftBottomIcon.setBounds((int)getmLeftBottomPosX(), (int)getmLeftBottomPosY(), (int)getmLeftBottomPosX() + mLeftBottomIcon.getIntrinsicWidth(), (int)getmLeftBottomPosY() + mLeftBottomIcon.getIntrinsicHeight());

		mRightBottomIcon = ctx.getResources().getDrawable(R.drawable.cornerro);
		mRightBottomIcon.setBounds((int)getmRightBottomPosX(), (int)getmRightBottomPosY(), (int)getmRightBottomPosX() + mRightBottomIcon.getIntrinsicWidth(), (int)getmRightBottomPosY() + mRightBottomIcon.getIntrinsicHeight());


		mScaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());

	}

	/**
	 * Applies one colour and stroke width to all four line paints.
	 */
	private void setLineParameters(int color, float width) {
		topLine.setColor(color);
		topLine.setStrokeWidth(width);
		bottomLine.setColor(color);
		bottomLine.setStrokeWidth(width);
		leftLine.setColor(color);
		leftLine.setStrokeWidth(width);
		rightLine.setColor(color);
		rightLine.setStrokeWidth(width);
	}

	/**
	 * Positions are recomputed each frame, so changes in toolbar or navigation bar size take
	 * effect on the next redraw.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		calculateItems();
		canvas.drawLine((float)mLeftTopPosX+mCenter, (float)mLeftTopPosY+mCenter, (float)mRightTopPosX+mCenter, (float)mRightTopPosY+mCenter, topLine);
		// SRC_IN keeps the icon's alpha shape and replaces its colours with cornersColor.
		mLeftTopIcon.setColorFilter(cornersColor, PorterDuff.Mode.SRC_IN);
		mLeftTopIcon.setBounds((int)mLeftTopPosX, (int)mLeftTopPosY, (int)mLeftTopPosX + mLeftTopIcon.getIntrinsicWidth(), (int)mLeftTopPosY + mLeftTopIcon.getIntrinsicHeight());
		mRightTopIcon.setColorFilter(cornersColor, PorterDuff.Mode.SRC_IN);
		mRightTopIcon.setBounds((int)mRightTopPosX, (int)mRightTopPosY, (int)mRightTopPosX + mRightTopIcon.getIntrinsicWidth(), (int)mRightTopPosY + mRightTopIcon.getIntrinsicHeight());
		mLeftBottomIcon.setColorFilter(cornersColor, PorterDuff.Mode.SRC_IN);
		mLeftBottomIcon.setBounds((int)mLeftBottomPosX, (int)mLeftBottomPosY, (int)mLeftBottomPosX + mLeftBottomIcon.getIntrinsicWidth(), (int)mLeftBottomPosY + mLeftBottomIcon.getIntrinsicHeight());
		mRightBottomIcon.setColorFilter(cornersColor, PorterDuff.Mode.SRC_IN);
		mRightBottomIcon.setBounds((int)mRightBottomPosX, (int)mRightBottomPosY, (int)mRightBottomPosX + mRightBottomIcon.getIntrinsicWidth(), (int)mRightBottomPosY + mRightBottomIcon.getIntrinsicHeight());
		mLeftTopIcon.draw(canvas);
		mRightTopIcon.draw(canvas);
		mLeftBottomIcon.draw(canvas);
		mRightBottomIcon.draw(canvas);
		canvas.restore();	
	}

	/**
	 * Returning false leaves the event unhandled, so this view does not receive the rest of that
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ev.getAction();
		return false;
	}


	private Rect buttonRec;

	/**
	 * Neither colour setter calls invalidate, so the new colour shows only on the next onDraw.
	 */
	public void setCornersGreen(){
		cornersColor = Color.GREEN;
	}

	public void setCornersWhite(){
		cornersColor = Color.WHITE;
	}


	public void setRec(Rect r) {
		buttonRec = r;
	}


	/**
	 * Multiplies the running scale by each step and clamps it to 0.1 to 5. Example: 4 * 1.5 = 6,
	 * clamped to 5. invalidate then schedules a redraw.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();

			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			invalidate();
			return true;
		}
	}
}
