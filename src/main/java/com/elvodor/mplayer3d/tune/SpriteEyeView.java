/*
 * Shows a status strip: a "not recognized" text on the left while the head tracker reports no
 * eyes, and an eye icon in a square at the right end whose side equals the view height. onMeasure
 * builds the paints and scales both icons to that square. Each draw checks tracker index 9 and
 * shows a blinking red eye when it is 0, or a steady green eye otherwise.
 */
package com.elvodor.mplayer3d.tune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elvodor.mplayer3d.R;
import com.elvodor.mplayer3d.ht.HeadTracker;

public class SpriteEyeView extends ImageView {

	private long lastDrawTime = 0;
	private int viewHeight = 0;
	private int viewWidth = 0;
	private Paint textPaint;
	private Paint redPaint;
	private Paint greenPaint;
	private Bitmap redEyeBitmap;
	private Bitmap greenEyeBitmap;

	private int blinkCounter = 0;

	private int step = 0;

	private int eyeRadius = 0;

	private boolean enabled = true;

	private RectF eyeBounds;

	private Context context;

	public SpriteEyeView(Context context) {
		super(context);
		this.context = context;
	}

	public SpriteEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SpriteEyeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// onMeasure can run more than once, and each pass rebuilds the paints and decodes both
		// bitmaps again.
		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(viewHeight/1.4f);
		textPaint.setTextAlign(Paint.Align.LEFT);

		eyeBounds = new RectF(viewWidth - viewHeight, 0, viewWidth, viewHeight);

		redPaint = new Paint();
		redPaint.setColor(Color.RED);

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);

		eyeRadius = (int)(viewHeight/2.4);

		redEyeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tuen_red_eye);
		// Scaled to a viewHeight square so it exactly fills the slot starting at viewWidth -
		// viewHeight.
		redEyeBitmap = Bitmap.createScaledBitmap(redEyeBitmap, viewHeight, viewHeight, true);

		greenEyeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tune_green_eye);
		greenEyeBitmap = Bitmap.createScaledBitmap(greenEyeBitmap, viewHeight, viewHeight, true);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		lastDrawTime = System.currentTimeMillis();

		textPaint.setColor(Color.BLACK);
		// Centres the text baseline vertically, since ascent is negative: at height 100 with
		// ascent -60 and descent 16, y = 50 + 22 = 72.
		float y = viewHeight/2 - (textPaint.descent() + textPaint.ascent()) / 2f ;
		textPaint.setColor(Color.WHITE);

		if(HeadTracker.getHTPosition()[9] == 0) {
			canvas.drawText(context.getResources().getString(R.string.eyetracking_not_recognized), 0, y, textPaint);
			// red eye blinks: skipped every tenth frame
			if(blinkCounter == 10) {
				// Resetting to 0 and then incrementing leaves 1. After the first cycle the icon
				// shows for nine draws and hides on the tenth, and the count keeps its value
				// across recognized frames.
				blinkCounter = 0;
			} else {
				canvas.drawBitmap(redEyeBitmap, viewWidth - viewHeight, 0, redPaint);
			}
			blinkCounter++;
		} else {
			canvas.drawBitmap(greenEyeBitmap, viewWidth - viewHeight, 0, greenPaint);
		}
	}



	/**
	 * Only onMeasure recreates these bitmaps.
	 */
	public void destroy() {
		if(redEyeBitmap != null) {
			redEyeBitmap.recycle();
			redEyeBitmap = null;
		}

		if(greenEyeBitmap != null) {
			greenEyeBitmap.recycle();
			greenEyeBitmap = null;
		}
	}

	/**
	 * Blinking advances only on redraws, so the red eye blinks only while callers keep invoking
	 * this.
	 */
	public void refresh(){
		invalidate();
	}

	public void setStep(int step) {
		this.step = step;
	}
}
