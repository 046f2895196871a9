package com.melsatra.insta360evo.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

/**
 * The overlay of "follow this" (smart track), laid over the player while it tracks: a square frame
 * in the middle marks the object to follow (the one the view was turned to), the corners of a wider
 * square mark where the tracker looks for it in the next frames, and a button stops tracking.
 * getRect and getTrackRect give those two squares in this view's pixels, which are the player's
 * when the overlay covers it, once the view is laid out.
 */
public class SmartTrackView extends FrameLayout {

    public interface IOnButtonClickListener {
        void onButtonClick();
    }

    /** The target's side, as a share of the view's shorter side. */
    private static final float TARGET_SCALE = 0.25f;
    /** The search area's side, as a multiple of the target's. */
    private static final float SEARCH_SCALE = 2f;

    private IOnButtonClickListener mListener;

    private final Paint mTargetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSearchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public SmartTrackView(Context context) {
        this(context, null);
    }

    public SmartTrackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(R.layout.view_smart_track, this, true);
        TextView stopButton = findViewById(R.id.view_smart_track_stop);
        stopButton.setText(FrameworksStringUtils.getInstance().getString(R.string.smart_track_view_stop));
        stopButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onButtonClick();
            }
        });

        mTargetPaint.setColor(getResources().getColor(R.color.smart_track_view_target));
        mTargetPaint.setStyle(Paint.Style.STROKE);
        mTargetPaint.setStrokeWidth(2 * mDensity);
        mSearchPaint.setColor(getResources().getColor(R.color.smart_track_view_search));
        mSearchPaint.setStyle(Paint.Style.STROKE);
        mSearchPaint.setStrokeWidth(2 * mDensity);
    }

    /** Told when the person taps the stop button. */
    public void setOnButtonClickListener(IOnButtonClickListener listener) {
        mListener = listener;
    }

    /** The object to follow: a square in the middle of the view (empty before layout). */
    public Rect getRect() {
        return centeredSquare(Math.round(Math.min(getWidth(), getHeight()) * TARGET_SCALE));
    }

    /** Where the object is looked for: a wider square around the target, within the view. */
    public Rect getTrackRect() {
        Rect rect = centeredSquare(Math.round(Math.min(getWidth(), getHeight()) * TARGET_SCALE * SEARCH_SCALE));
        if (!rect.intersect(0, 0, getWidth(), getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    private Rect centeredSquare(int side) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        return new Rect(centerX - side / 2, centerY - side / 2, centerX - side / 2 + side, centerY - side / 2 + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect target = getRect();
        canvas.drawRect(target, mTargetPaint);
        // Only the corners of the search area, so it reads as a range rather than a second target.
        Rect search = getTrackRect();
        float arm = Math.min(search.width(), search.height()) / 8f;
        drawCorner(canvas, search.left, search.top, arm, arm);
        drawCorner(canvas, search.right, search.top, -arm, arm);
        drawCorner(canvas, search.left, search.bottom, arm, -arm);
        drawCorner(canvas, search.right, search.bottom, -arm, -arm);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, mSearchPaint);
        canvas.drawLine(x, y, x, y + dy, mSearchPaint);
    }
}
