package com.melsatra.insta360evo.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The new player's frame-ratio button: it draws the current view mode as a small frame of its
 * ratio with the ratio under it ("9:16", "16:9 Linear"), and a tap switches to the next mode of the
 * work's list (after the last, the first), then tells the listener. A tap also retires the red dot
 * that announces the new modes (the NEW_PLAYER_NEW_VIEW_MODE_RL preference).
 */
public class ScreenSizeView extends View {

    public interface IOnScreenSizeChangedByClickListener {
        /** The person switched the mode; getViewMode gives the new one. */
        void onScreenSizeChangedByClick();
    }

    private final List<INewPlayerView.ViewMode> mViewModeList = new ArrayList<>();
    private INewPlayerView.ViewMode mViewMode;
    private IOnScreenSizeChangedByClickListener mListener;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mFrameRect = new RectF();
    private final float mDensity;

    public ScreenSizeView(Context context) {
        this(context, null);
    }

    public ScreenSizeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        int color = getResources().getColor(R.color.player_screen_size_view);
        mFramePaint.setColor(color);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(1.5f * mDensity);
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setOnClickListener(v -> switchToNextViewMode());
    }

    public void setOnScreenSizeChangedByClickListener(IOnScreenSizeChangedByClickListener listener) {
        mListener = listener;
    }

    /** The modes the work offers, in the order a tap goes through them. */
    public void setData(List<INewPlayerView.ViewMode> viewModeList) {
        mViewModeList.clear();
        if (viewModeList != null) {
            mViewModeList.addAll(viewModeList);
        }
        // A mode the work does not offer gives way to the first one it does.
        if (mViewMode != null && indexOf(mViewMode) == -1 && !mViewModeList.isEmpty()) {
            setViewMode(mViewModeList.get(0));
        }
        invalidate();
    }

    public INewPlayerView.ViewMode getViewMode() {
        return mViewMode;
    }

    /** Shows the mode; the listener is not told. */
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        mViewMode = viewMode;
        setContentDescription(viewMode != null ? getLabel(viewMode) : null);
        invalidate();
    }

    private void switchToNextViewMode() {
        if (mViewModeList.isEmpty()) {
            return;
        }
        int index = mViewMode != null ? indexOf(mViewMode) : -1;
        setViewMode(mViewModeList.get((index + 1) % mViewModeList.size()));
        SharedPreferenceUtils.setBoolean(EvoAppConstants.SharePreferenceKey.NEW_PLAYER_NEW_VIEW_MODE_RL, false);
        if (mListener != null) {
            mListener.onScreenSizeChangedByClick();
        }
    }

    private int indexOf(INewPlayerView.ViewMode viewMode) {
        for (int i = 0; i < mViewModeList.size(); i++) {
            if (mViewModeList.get(i).getViewModeName().equals(viewMode.getViewModeName())) {
                return i;
            }
        }
        return -1;
    }

    private static String getLabel(INewPlayerView.ViewMode viewMode) {
        int[] ratio = viewMode.getScreenRatio();
        String label = ratio[0] + ":" + ratio[1];
        if (viewMode.getViewModeName().endsWith("_LINEAR")) {
            label = FrameworksStringUtils.getInstance().getString(R.string.player_screen_size_linear, label);
        }
        return label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewMode == null) {
            return;
        }
        int[] ratio = mViewMode.getScreenRatio();
        float textHeight = mTextPaint.getTextSize() + 2 * mDensity;
        float boxWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 4 * mDensity;
        float boxHeight = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight - 4 * mDensity;
        if (boxWidth <= 0 || boxHeight <= 0 || ratio[0] <= 0 || ratio[1] <= 0) {
            return;
        }
        // The largest frame of the mode's ratio that fits above the label.
        float frameWidth = boxWidth;
        float frameHeight = frameWidth * ratio[1] / ratio[0];
        if (frameHeight > boxHeight) {
            frameHeight = boxHeight;
            frameWidth = frameHeight * ratio[0] / ratio[1];
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + 2 * mDensity + boxHeight / 2f;
        mFrameRect.set(centerX - frameWidth / 2, centerY - frameHeight / 2, centerX + frameWidth / 2, centerY + frameHeight / 2);
        canvas.drawRoundRect(mFrameRect, 2 * mDensity, 2 * mDensity, mFramePaint);
        // A label wider than the view ("16:9 Linear") is drawn smaller to fit.
        String label = getLabel(mViewMode);
        float textSize = mTextPaint.getTextSize();
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float labelWidth = mTextPaint.measureText(label);
        if (labelWidth > available && available > 0) {
            mTextPaint.setTextSize(textSize * available / labelWidth);
        }
        canvas.drawText(label, centerX, getHeight() - getPaddingBottom() - 2 * mDensity, mTextPaint);
        mTextPaint.setTextSize(textSize);
    }
}
