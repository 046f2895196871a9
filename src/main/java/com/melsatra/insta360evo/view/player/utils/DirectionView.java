package com.melsatra.insta360evo.view.player.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

/**
 * A small compass drawn over a player while the view is dragged: a ring for the field the picture
 * covers (the whole circle for VR360, the front half for VR180) and a pointer at the direction the
 * view looks. An angle of 0 is straight ahead (up in the compass); positive angles turn it
 * clockwise, in degrees.
 */
public class DirectionView extends View {

    public enum Mode {
        VR180,
        VR360
    }

    private static final int SIZE_DP = 48;
    private static final float STROKE_DP = 2;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private Mode mMode = Mode.VR360;
    private float mDirectionAngle;

    public DirectionView(Context context) {
        super(context);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(FrameworksSystemUtils.dp2px(STROKE_DP));
        mRingPaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setColor(Color.WHITE);
    }

    public void setMode(Mode mode) {
        mMode = mode;
        invalidate();
    }

    public void setDirectionAngle(float angle) {
        mDirectionAngle = angle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = FrameworksSystemUtils.dp2px(SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float inset = mRingPaint.getStrokeWidth();
        float radius = Math.min(centerX, centerY) - inset;
        if (radius <= 0) {
            return;
        }
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Canvas angles start at 3 o'clock; -180 to 0 is the upper (front) half.
        if (mMode == Mode.VR180) {
            canvas.drawArc(mOval, -180, 180, false, mRingPaint);
        } else {
            canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        }
        canvas.save();
        canvas.rotate(mDirectionAngle, centerX, centerY);
        float pointerRadius = radius / 4;
        canvas.drawCircle(centerX, centerY - radius + pointerRadius, pointerRadius, mPointerPaint);
        canvas.drawCircle(centerX, centerY, pointerRadius / 2, mPointerPaint);
        canvas.restore();
    }
}
