/*
 * Overlay layout that holds one marker image, hidden until showPoint places it so that its centre
 * sits on given coordinates by setting its left and top margins. hidePoint hides the marker again
 * but keeps the last margins. The constructor builds the image through initView, so both calls can
 * use it at any time after construction.
 */
package com.melsatra.insta360evo.view.newplayer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsatra.insta360evo.R;

public class PivotPointView extends RelativeLayout {

    private ImageView mPointView;
    private Drawable mPointDrawable;

    public PivotPointView(Context context) {
        this(context, null);
    }

    public PivotPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PivotPointView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PivotPointView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * Builds the marker once and adds it hidden; the drawable is kept so its intrinsic size can
     * centre the marker later.
     */
    private void initView(Context context) {
        mPointView = new ImageView(context);
        mPointDrawable = context.getResources().getDrawable(R.drawable.ic_player_new_point);
        mPointView.setImageDrawable(mPointDrawable);
        mPointView.setVisibility(View.GONE);
        addView(mPointView);
    }

    /**
     * Expects at least two values, x then y, in this layout's pixel space; null leaves the marker
     * unchanged.
     */
    public void showPoint(double[] mPointViewLocation) {
        if (mPointViewLocation == null) {
            return;
        }

        // The first call creates wrap-content params and later calls reuse the stored ones;
        // addView without params gives the child RelativeLayout params, so the cast holds.
        LayoutParams params = mPointView.getLayoutParams() == null ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : (LayoutParams) mPointView.getLayoutParams();
        // A coordinate of -1 pushes the point just outside the view
        params.setMargins(
                mPointViewLocation[0] == -1 ? -mPointDrawable.getIntrinsicWidth() :
                        (int) (mPointViewLocation[0] - mPointDrawable.getIntrinsicWidth() / 2),
                mPointViewLocation[1] == -1 ? -mPointDrawable.getIntrinsicHeight() :
                        (int) (mPointViewLocation[1] - mPointDrawable.getIntrinsicHeight() / 2),
                0, 0);
        // With a 40-pixel-wide drawable and x of 100.7, the left margin is 100.7 - 20 = 80.7,
        // truncated to 80.
        mPointView.setLayoutParams(params);
        mPointView.setVisibility(View.VISIBLE);
    }

    public void hidePoint() {
        mPointView.setVisibility(View.GONE);
    }


}
