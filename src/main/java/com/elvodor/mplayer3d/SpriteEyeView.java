/*
 * An ImageView that draws an error image over its content whenever index 9 of HeadTracker's
 * position array is 0. A self-rescheduling Handler invalidates the view every 100 ms, after a
 * first delay of 300 ms from construction or resume, so draw rechecks the tracker; pause and
 * destroy stop it by removing pending messages.
 */
package com.elvodor.mplayer3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvodor.mplayer3d.ht.HeadTracker;

public class SpriteEyeView extends ImageView { 
	
	public SpriteEyeView(final Context context) {
		super(context);
		
		handler.sendEmptyMessageDelayed(0, 300);
		running = true;
	}
	
	public SpriteEyeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		handler.sendEmptyMessageDelayed(0, 300);
		running = true;
	}
	
	public SpriteEyeView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		handler.sendEmptyMessageDelayed(0, 300);
		running = true;
	}

	// Redraws the view every 100 ms
	Handler handler = new Handler() {
		// Each message invalidates and queues the next, so the loop runs until message 0 is
		// removed.
		public void handleMessage(Message msg) {
			SpriteEyeView.this.invalidate();
			handler.sendEmptyMessageDelayed(0, 100);
		}
	};
	private boolean running;
	private long lastUpdate = 0;
	private Bitmap bitmap;

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Decoded again and scaled to the measured size on every measure pass, so draw can place
		// it at 0,0 covering the view.
		bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.eye_tracking_error);
		
		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);
		
		// Show the error image while the head tracker reports no eye
		if(HeadTracker.getHTPosition()[9] == 0)
			canvas.drawBitmap(bitmap, 0, 0, null);
	}
	
	public void pause() {
		if( handler != null )
			handler.removeMessages(0);
	}
	
	public void resume() {
		if( handler != null )
			handler.sendEmptyMessageDelayed(0, 300);
	}
	
	/**
	 * Frees the scaled bitmap and halts the redraw loop; exceptions are printed rather than
	 * thrown.
	 */
	public void destroy(){		
		try{
		    if( bitmap != null )
			bitmap.recycle();
		
		if( handler != null )
			handler.removeMessages(0);
		}catch(Exception e){
		    e.printStackTrace();
		}
	}

}
