package com.elvodor.mplayer3d.tune;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elvodor.mplayer3d.R;

public class CircleOverlayView extends View {
	private Bitmap frameBitmap;

	private Paint paint;

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public CircleOverlayView(Context context) {
		super(context);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 *
	 * <p>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @see #View(Context, AttributeSet, int)
	 */
	public CircleOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute. This constructor of View allows subclasses to use their
	 * own base style when they are inflating. For example, a Button class's
	 * constructor would call this version of the super class constructor and
	 * supply <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this
	 * allows the theme's button style to modify all of the base view attributes
	 * (in particular its background) as well as the Button class's attributes.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyleAttr
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view.
	 *            Can be 0 to not look for defaults.
	 * @see #View(Context, AttributeSet)
	 */
	public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute. This constructor allows subclasses to use their own base
	 * style when they are inflating.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyleAttr
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view.
	 *            Can be 0 to not look for defaults.
	 * @param defStyleRes
	 *            A resource identifier of a style resource that supplies
	 *            default values for the view, used only if defStyleAttr is 0 or
	 *            can not be found in the theme. Can be 0 to not look for
	 *            defaults.
	 * @see #View(Context, AttributeSet, int)
	 */
	@TargetApi(21)
	public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The frame bitmap is built once per layout and drawn over the children. A null paint draws
	 * the bitmap with default settings.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(frameBitmap == null) {
			createWindowFrame();
		}

		final Paint paint = null;
		canvas.drawBitmap(frameBitmap, 0, 0, paint);
	}

	/**
	 * Builds a full-size overlay in the tuning background colour with a transparent circle of
	 * tuning_a_b_radius at the centre. The view must have a non-zero width and height, because
	 * Bitmap.createBitmap rejects zero sizes.
	 */
	protected void createWindowFrame() {
		frameBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); // 使用ARGB_8888可以支持透明

		Canvas canvas = new Canvas(frameBitmap);
		RectF frameRect = new RectF(0, 0, getWidth(), getHeight());

		// 绘制阴影rect
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(this.getResources().getColor(R.color.tuning_bg));
		canvas.drawRect(frameRect, paint);

		// SRC_OUT with a fully transparent source writes zero alpha wherever the circle covers.
		// This punches a see-through hole instead of painting on top.
		paint.setColor(0x00000000);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawCircle(getWidth()/2, getHeight()/2, this.getResources().getDimensionPixelSize(R.dimen.tuning_a_b_radius), paint);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		frameBitmap = null; // 因为View的大小改变需要重新创建阴影图像
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}
}
