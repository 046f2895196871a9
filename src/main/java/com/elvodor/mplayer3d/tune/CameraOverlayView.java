/*
 * Draws eye markers from the head tracker's positions over the view. Each draw reads
 * HeadTracker.getHTPosition() and maps tracker coordinates from a 1280x720 reference space onto
 * the view, using scale factors set by onMeasure or setSize. The value passed to setStep picks the
 * output. At step 4 it draws two ovals: green while index 9 is 1, red at the last known bounds
 * otherwise. At step 7 it draws a wink bitmap beside the left eye and an oval on the right eye.
 * Only setSize loads the wink bitmaps, and destroy or recycleBitmap releases them.
 */
package com.elvodor.mplayer3d.tune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elvodor.mplayer3d.ModelNum;
import com.elvodor.mplayer3d.R;
import com.elvodor.mplayer3d.ShareParam;
import com.elvodor.mplayer3d.ht.HeadTracker;

/**
 * View for drawing eye position.
 */

public class CameraOverlayView extends View{
	/**
	 * Tracker coordinates live in this 1280x720 space: on a 2560-wide view scaleX is 2, so a
	 * tracker X of 640 lands at pixel 1280.
	 */
	private int referenceWidth = 1280;
	private int referenceHeight = 720;

	private float scaleX = 0;
	private float scaleY = 0;

	/**
	 * Static, so all instances share whichever size was last measured or set.
	 */
	private static int screenWidth = 2560;
	private static int screenHeight = 1600;
	
	private float theta = 0;

	private Paint greenPaint;

	private Paint redPaint;

	private Bitmap greenWinkBitmap;

	private Paint bitmapPaint = new Paint();

	private boolean needsInit = false;


	/**
	 * Latest head tracker output.
	 * Indices 4 and 5 are the left eye's X, Y, indices 6 and 7 the right eye's X, Y,
	 * index 9 is 1 while the eyes are recognized.
	 */
	public static int [] XYZ = new int[10];

	
	private RectF leftEyeRect = new RectF(980, 500, 1180, 600);

	private RectF rightEyeRect = new RectF(980, 500, 1180, 600);

	private RectF leftEyeBounds = new RectF(980, 500, 1180, 600);

	private RectF rightEyeBounds = new RectF(980, 500, 1180, 600);

	private Bitmap scratchBitmap = null;

	private Bitmap scratchBitmap2 = null;

	private int step = 0;

	private Bitmap redWinkBitmap;
	
	private double initTheta = 0;
	
	private int eyeRadius = 0;

	private int bitmapSize = 0;

	private int modelNum = 0;

	private float winkX;

	private float winkY;

	private Context context;

	public CameraOverlayView(Context context) {
		super(context);
		initValue();
		needsInit = true;
		this.context = context;
	}

	public CameraOverlayView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initValue();
		needsInit = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		scaleX = (float)screenWidth/referenceWidth;
		scaleY = (float)screenHeight/referenceHeight;

		// Both sizes follow the height with integer division: at 1600 pixels high the radius is 45
		// and the bitmap side is 100.
		eyeRadius = screenHeight/35;
		bitmapSize = screenHeight/16;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawEye(canvas);
	}

	public void destroy() {
		if(greenWinkBitmap != null) {
			greenWinkBitmap.recycle();
			greenWinkBitmap = null;
		}

		if(redWinkBitmap != null) {
			redWinkBitmap.recycle();
			redWinkBitmap = null;
		}
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void initValue() {

		theta = (float)ShareParam.getinstance().getInitParams()[0];
		initTheta = theta;

		redPaint = new Paint();
		redPaint.setColor(Color.RED);

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);

		modelNum = new ModelNum().getModel();
	}

	public void setSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;

		scaleX = (float)screenWidth/referenceWidth;
		scaleY = (float)screenHeight/referenceHeight;

		bitmapSize = screenHeight / 16;

		// Each decoded bitmap is replaced by a bitmapSize square copy. Step 7 draws these bitmaps,
		// so setSize has to run first and again after any recycle.
		greenWinkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tune_wink_green);
		greenWinkBitmap = Bitmap.createScaledBitmap(greenWinkBitmap, bitmapSize,bitmapSize, true);
		redWinkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tune_wink_red);
		redWinkBitmap = Bitmap.createScaledBitmap(redWinkBitmap, bitmapSize,bitmapSize,true);

		eyeRadius = screenHeight/35;
	}
	
	public void drawEye(Canvas canvas) {

		XYZ = HeadTracker.getHTPosition();

		// The radius used below is a fixed 17 tracker units, so each oval is 34 units across
		// before scaling, whatever onMeasure or setSize stored.
		eyeRadius = 17;

		// Seeds the bounds from the first tracker reading, so the red ovals at step 4 have a
		// position before the eyes are ever recognized.
		if(needsInit) {
			leftEyeBounds.set((XYZ[4] - eyeRadius) * scaleX, (XYZ[5] - eyeRadius) * scaleY,
					(XYZ[4] + eyeRadius) * scaleX, (XYZ[5] + eyeRadius) * scaleY);
			rightEyeBounds.set((XYZ[6] - eyeRadius) * scaleX, (XYZ[7] - eyeRadius) * scaleY,
					(XYZ[6] + eyeRadius) * scaleX, (XYZ[7] + eyeRadius) * scaleY);
			needsInit = false;
		}

		if(step == 4) {
			if(XYZ[9] == 1) {

				leftEyeRect.set((XYZ[4] - eyeRadius) * scaleX, (XYZ[5] - eyeRadius) * scaleY,
						(XYZ[4] + eyeRadius) * scaleX, (XYZ[5] + eyeRadius) * scaleY);
				rightEyeRect.set((XYZ[6] - eyeRadius) * scaleX, (XYZ[7] - eyeRadius) * scaleY,
						(XYZ[6] + eyeRadius) * scaleX, (XYZ[7] + eyeRadius) * scaleY);

				// From here the bounds fields and the rect fields share one RectF each, so later
				// set calls move both. The red fallback therefore shows the last recognized
				// position.
				leftEyeBounds = leftEyeRect;
				rightEyeBounds = rightEyeRect;

				greenPaint.setStyle(Paint.Style.FILL);
				canvas.drawOval(leftEyeRect, greenPaint);
				canvas.drawOval(rightEyeRect, greenPaint);
			} else {
				canvas.drawOval(leftEyeBounds, redPaint);
				canvas.drawOval(rightEyeBounds, redPaint);
			}
			
		} else if(step == 7) {
			if(XYZ[9] == 1) {

				// With a scale of 2, a left eye at (400, 300) maps to (800, 600). The bitmap is
				// drawn at x - bitmapSize and y - bitmapSize/2, so its right edge meets the eye
				// and it is centred vertically.
				float x = XYZ[4] * scaleX;
				float y = XYZ[5] * scaleY;

				rightEyeRect.set((XYZ[6] - 15) * scaleX, (XYZ[7] - 15) * scaleY, (XYZ[6] + 15) * scaleX, (XYZ[7] + 15) * scaleY);

				winkX = x;
				winkY = y;
				rightEyeBounds = rightEyeRect;

				greenPaint.setStyle(Paint.Style.FILL);
				greenPaint.setStrokeWidth(15);
				canvas.drawBitmap(greenWinkBitmap, x - bitmapSize, y - bitmapSize/2, bitmapPaint);
				canvas.drawOval(rightEyeRect, greenPaint);

			} else {
				// Reuses the last recognized winkX/winkY (0, 0 before any recognition) and the
				// last rightEyeRect.
				canvas.drawBitmap(redWinkBitmap, winkX - bitmapSize, winkY - bitmapSize/2, bitmapPaint);
				canvas.drawOval(rightEyeRect, redPaint);
			}
		}
	}
	
	public void drawLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(10);
		// Draws horizontal lines at height/5.6 from the top and the bottom: at 1600 pixels high, y
		// is about 285.7 and 1314.3.
		canvas.drawLine(0, screenHeight / 5.6f, screenWidth, screenHeight / 5.6f, paint);
		canvas.drawLine(0, screenHeight - screenHeight/5.6f, screenWidth, screenHeight - screenHeight/5.6f, paint);
	}
	
	public void refresh() {
		// The redraw this schedules polls the tracker again, so calling it repeatedly is what
		// animates the markers.
		invalidate();
	}
	public void setTheta(double theta) {
		this.theta = (float)theta;
		invalidate();
	}
	
	public void recycleBitmap() {
		if(greenWinkBitmap != null) {
			greenWinkBitmap.recycle();
			greenWinkBitmap = null;
		}

		if(redWinkBitmap != null) {
			redWinkBitmap.recycle();
			redWinkBitmap = null;
		}
	}
}
