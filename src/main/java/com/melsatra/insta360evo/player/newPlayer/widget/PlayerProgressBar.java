package com.melsatra.insta360evo.player.newPlayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360evo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The new player's timeline: a strip of thumbnails (PlayerProgressThumbnail) that scrolls under a
 * fixed mark, so the time under the mark is the progress. Dragging or flinging the strip changes
 * the progress; playback moves it through updateProgress.
 * <p>
 * All times here are progress-bar times, as the listener gives and takes them. Over the strip the
 * bar draws the kept (trim) range, with the parts outside it dimmed; in trim mode (trimBegin /
 * trimEnd) moving the strip moves the chosen trim bound. In editing mode (enterEditingMode) it
 * shows the speed sections, and while a section is edited (startEditSpeed) moving the strip moves
 * the section's free end. Outside editing it shows the free-capture records (pivot points, smart
 * tracks and view finders). Tapping a speed section (editing) or a record (not editing) shows a
 * delete button on it, which reports the item to the listener.
 */
public class PlayerProgressBar extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(PlayerProgressBar.class);

    /** The shortest kept range trimming leaves, in bar milliseconds. */
    private static final long MIN_TRIM_DURATION = 1000;
    /** The thumbnail strip shows at most about this many tiles over the whole video. */
    private static final int MAX_TILE_COUNT = 200;

    /** What the bar asks of, and reports to, its owner; all times are bar times. */
    public interface IListener {
        List<INewPlayerView.SpeedSection> getSpeedSectionList();

        /** Bar time to source time (which the thumbnails are captured at). */
        long convertToSrcTime(long progress);

        long getDuration();

        void onProgressChanged(long progress, boolean fromUser);

        void onStartTrackingTouch();

        void onStopTrackingTouch();

        /** A trim bound moved (after onTrimStartPositionChange / onTrimEndPositionChange). */
        void onTrimming();

        /** How to render the thumbnail at that time; null draws none. */
        ProgressRenderParam getProgressRenderParam(long progress);

        /** The start of the kept range (-1 or less: the start of the video). */
        long getStartTrimPosition();

        /** The end of the kept range (0 or less: the end of the video). */
        long getEndTrimPosition();

        void onTrimStartPositionChange(long trimStart);

        void onTrimEndPositionChange(long trimEnd);

        void onSpeedSectionDeleteBtnClicked(INewPlayerView.SpeedSection speedSection);

        /** The free end of the section being edited moved there. */
        void onSpeedPositionChange(long speedPosition);

        /** The section being edited, or null. */
        INewPlayerView.SpeedSection getCurrentSpeedSection();
    }

    /** The free-capture records to show, in bar times. */
    public interface IFreeCaptureListener {
        @NonNull
        List<INewPlayerView.Record> getPivotRecordList();

        @NonNull
        List<INewPlayerView.Record> getSmartTrackRecordList();

        @NonNull
        List<INewPlayerView.Record> getViewFinderRecordList();

        /** The smart track being recorded, or null. */
        INewPlayerView.Record getCurrentSmartTrack();

        /** The view finder being recorded, or null. */
        INewPlayerView.Record getCurrentViewFinder();

        /** The progress came onto the pivot point of that record. */
        void onEnterPivotPoint(int recordId);

        /** The progress left the pivot point of that record. */
        void onLeavePivotPoint(int recordId);

        void onFreeCaptureDeleteBtnClicked(int recordId);
    }

    private enum TrimMode {NONE, BEGIN, END}

    private final PlayerProgressThumbnail mThumbnail;

    private IListener mListener;
    private IFreeCaptureListener mFreeCaptureListener;

    private boolean mIsInit;
    private long mDuration;
    private float mPeerDuration = 1000;
    private long mTime;

    private boolean mTracking;
    private TrimMode mTrimMode = TrimMode.NONE;
    private boolean mEditingMode;
    private boolean mEditingSpeed;
    private long mSpeedLimitStart;
    private long mSpeedLimitEnd;
    private boolean mShowFreeCapture = true;

    // What the cover shows, read from the listeners by updateCoverView.
    private long mTrimStart = -1;
    private long mTrimEnd = -1;
    private List<INewPlayerView.SpeedSection> mSpeedSectionList = new ArrayList<>();
    private INewPlayerView.SpeedSection mCurrentSpeedSection;
    private List<INewPlayerView.Record> mPivotRecordList = new ArrayList<>();
    private List<INewPlayerView.Record> mSmartTrackRecordList = new ArrayList<>();
    private List<INewPlayerView.Record> mViewFinderRecordList = new ArrayList<>();
    private INewPlayerView.Record mCurrentSmartTrack;
    private INewPlayerView.Record mCurrentViewFinder;
    private int mCurrentPivotRecordId = -1;

    // The item whose delete button shows: a speed section, or a record id.
    private INewPlayerView.SpeedSection mDeleteSpeedSection;
    private int mDeleteRecordId = -1;
    private final RectF mDeleteButtonRect = new RectF();
    private boolean mDeleteButtonPressed;

    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private final int mTouchSlop;

    private final Paint mCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPivotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSmartTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mViewFinderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeleteCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public PlayerProgressBar(Context context) {
        this(context, null);
    }

    public PlayerProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mThumbnail = new PlayerProgressThumbnail(context);
        // The strip sits in the middle of the bar's height; the bar wraps to it.
        addView(mThumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH, Gravity.CENTER_VERTICAL));
        mThumbnail.setCallback(new PlayerProgressThumbnail.Callback() {
            @Override
            public ProgressRenderParam getProgressRenderParam(long time) {
                return mListener != null ? mListener.getProgressRenderParam(time) : null;
            }

            @Override
            public int getPosition(long time) {
                return timeToPosition(time);
            }

            @Override
            public long getTime(int pos) {
                return positionToTime(pos);
            }

            @Override
            public long getSrcTime(long timestamp) {
                return mListener != null ? mListener.convertToSrcTime(timestamp) : timestamp;
            }

            @Override
            public void onScroll(int distance) {
                onStripScrolled(distance);
            }

            @Override
            public void onScrollStateChange(ScrollState currentState) {
                onStripScrollStateChanged(currentState);
            }
        });

        mCoverPaint.setColor(getResources().getColor(R.color.player_progress_bar_cover));
        mTrimPaint.setColor(getResources().getColor(R.color.player_progress_bar_trim));
        mMarkPaint.setColor(getResources().getColor(R.color.player_progress_bar_mark));
        mSpeedPaint.setColor(getResources().getColor(R.color.player_progress_bar_speed));
        mCurrentSpeedPaint.setColor(getResources().getColor(R.color.player_progress_bar_speed_current));
        mTextPaint.setColor(getResources().getColor(R.color.player_progress_bar_mark));
        mTextPaint.setTextSize(11 * mDensity);
        mPivotPaint.setColor(getResources().getColor(R.color.player_progress_bar_pivot));
        mSmartTrackPaint.setColor(getResources().getColor(R.color.player_progress_bar_smart_track));
        mViewFinderPaint.setColor(getResources().getColor(R.color.player_progress_bar_view_finder));
        mSelectedPaint.setColor(getResources().getColor(R.color.player_progress_bar_trim));
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(2 * mDensity);
        mDeletePaint.setColor(getResources().getColor(R.color.player_progress_bar_delete));
        mDeleteCrossPaint.setColor(getResources().getColor(R.color.player_progress_bar_mark));
        mDeleteCrossPaint.setStrokeWidth(2 * mDensity);
        mDeleteCrossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip keeps the progress at its header width from its left edge; half the bar's
        // width puts it, and the mark, in the middle of the bar, however wide the bar is laid out.
        if (w > 0) {
            mThumbnail.mHeaderWidth = w / 2;
            mThumbnail.invalidate();
        }
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setFreeCaptureListener(IFreeCaptureListener freeCaptureListener) {
        mFreeCaptureListener = freeCaptureListener;
    }

    // region set-up

    /**
     * Builds the strip for the work's files: the duration comes from the listener, and the
     * progress starts at time (a negative time: the start of the kept range). isLocalFile: the
     * files are on the phone (captured at once, instead of paced for the camera's link);
     * applyAntiShake: the thumbnails are stabilised.
     */
    public void init(String[] urls, boolean isLocalFile, long time, boolean applyAntiShake) {
        mDuration = mListener != null ? Math.max(0, mListener.getDuration()) : 0;
        // One tile per second, or fewer for long videos so the strip stays a sensible length.
        mPeerDuration = Math.max(1000, (float) Math.ceil(mDuration / (double) MAX_TILE_COUNT / 1000d) * 1000);
        mThumbnail.init(mDuration, mPeerDuration, urls, isLocalFile, applyAntiShake, PlayerProgressThumbnail.SourceType.evo_pano);
        mIsInit = true;
        mCurrentPivotRecordId = -1;
        readCover();
        setTime(time < 0 ? getRangeStart() : time);
        sLogger.d("init: duration " + mDuration + ", " + mPeerDuration + " ms a tile, at " + mTime);
    }

    /** Releases the thumbnails; init builds the bar again. */
    public void destroy() {
        mIsInit = false;
        mTracking = false;
        mThumbnail.release();
        clearDeleteInfo();
    }

    // endregion

    // region progress

    /** The progress, in bar time. */
    public long getTime() {
        return mTime;
    }

    /** Follows playback: ignored while the person moves the strip. */
    public void updateProgress(long time) {
        if (mTracking) {
            return;
        }
        updateProgress(time, true);
    }

    /**
     * Puts the progress at time, even while the strip is moved. exactly: true puts it at time
     * itself (within the video); false also keeps it inside the kept range.
     */
    public void updateProgress(long time, boolean exactly) {
        long target = Math.max(0, mDuration > 0 ? Math.min(time, mDuration) : time);
        if (!exactly) {
            target = Math.max(getRangeStart(), Math.min(getRangeEnd(), target));
        }
        setTime(target);
    }

    // endregion

    // region thumbnails

    /** Redraws the thumbnails; refresh renders them again (the view angle changed). */
    public void updateProgressThumbnail(boolean refresh) {
        if (mIsInit) {
            mThumbnail.updateView(refresh);
        }
    }

    public void hideThumbnail() {
        mThumbnail.hideThumbnail();
    }

    public void showThumbnail() {
        mThumbnail.showThumbnail();
    }

    // endregion

    // region trim

    /** Trim mode for the start: moving the strip moves the start of the kept range. */
    public void trimBegin(long startTime) {
        mTrimMode = TrimMode.BEGIN;
        mTrimStart = startTime;
        clearDeleteInfo();
        invalidate();
    }

    /** Trim mode for the end: moving the strip moves the end of the kept range. */
    public void trimEnd(long endTime) {
        mTrimMode = TrimMode.END;
        mTrimEnd = endTime;
        clearDeleteInfo();
        invalidate();
    }

    /** Leaves trim mode; the kept range stays. */
    public void stopTrim() {
        mTrimMode = TrimMode.NONE;
        invalidate();
    }

    // endregion

    // region editing and speed sections

    /** Shows the speed sections (instead of the free-capture records). */
    public void enterEditingMode() {
        mEditingMode = true;
        clearDeleteInfo();
        readCover();
    }

    public void leaveEditingMode() {
        mEditingMode = false;
        mEditingSpeed = false;
        clearDeleteInfo();
        readCover();
    }

    /**
     * A speed section is being made from the progress: moving the strip, within startTime to
     * endTime (the room between its neighbours), moves its free end.
     */
    public void startEditSpeed(long startTime, long endTime) {
        mEditingSpeed = true;
        mSpeedLimitStart = Math.min(startTime, endTime);
        mSpeedLimitEnd = Math.max(startTime, endTime);
        clearDeleteInfo();
        readCover();
    }

    public void stopEditSpeed() {
        mEditingSpeed = false;
        readCover();
    }

    // endregion

    // region free capture

    public void hideFreeCapture() {
        mShowFreeCapture = false;
        if (mDeleteRecordId != -1) {
            clearDeleteInfo();
        }
        invalidate();
    }

    /** Shows the free-capture records again (the name keeps the callers' spelling). */
    public void showFreeCaptrue() {
        mShowFreeCapture = true;
        readCover();
    }

    // endregion

    /** Reads the kept range, the speed sections and the records again and redraws them. */
    public void updateCoverView() {
        readCover();
    }

    /** Hides the delete button. */
    public void clearDeleteInfo() {
        mDeleteSpeedSection = null;
        mDeleteRecordId = -1;
        mDeleteButtonPressed = false;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            clearDeleteInfo();
        }
        invalidate();
    }

    // region time and position

    private int timeToPosition(long time) {
        return (int) (time * (double) PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH / mPeerDuration);
    }

    private long positionToTime(int position) {
        return (long) (position * (double) mPeerDuration / PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH);
    }

    /** The x of a time on screen: the progress sits under the mark. */
    private float timeToX(long time) {
        return getMarkX() + (float) ((time - mTime) * (double) PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH / mPeerDuration);
    }

    private long xToTime(float x) {
        return mTime + (long) ((x - getMarkX()) * (double) mPeerDuration / PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH);
    }

    /** Where the mark is: the strip keeps the progress this far from its left edge. */
    private float getMarkX() {
        return mThumbnail.getLeft() + mThumbnail.mHeaderWidth;
    }

    private long getRangeStart() {
        return mTrimStart >= 0 ? Math.min(mTrimStart, mDuration) : 0;
    }

    private long getRangeEnd() {
        long end = mTrimEnd > 0 ? Math.min(mTrimEnd, mDuration) : mDuration;
        return Math.max(getRangeStart(), end);
    }

    private void setTime(long time) {
        mTime = time;
        mThumbnail.updateProgress(timeToPosition(mTime));
        readCurrent();
        checkPivotPoint();
        invalidate();
    }

    // endregion

    // region moving the strip

    private void onStripScrolled(int distance) {
        if (!mIsInit || !isEnabled()) {
            return;
        }
        long wanted = mTime + (long) (distance * (double) mPeerDuration / PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH);
        long min;
        long max;
        if (mTrimMode == TrimMode.BEGIN) {
            min = 0;
            max = Math.max(0, getRangeEnd() - MIN_TRIM_DURATION);
        } else if (mTrimMode == TrimMode.END) {
            min = Math.min(mDuration, getRangeStart() + MIN_TRIM_DURATION);
            max = mDuration;
        } else if (mEditingSpeed) {
            min = mSpeedLimitStart;
            max = mSpeedLimitEnd;
        } else {
            min = getRangeStart();
            max = getRangeEnd();
        }
        long time = Math.max(min, Math.min(max, wanted));
        if (time == mTime) {
            return;
        }
        setTime(time);
        if (mListener == null) {
            return;
        }
        if (mTrimMode == TrimMode.BEGIN) {
            mTrimStart = time;
            mListener.onTrimStartPositionChange(time);
            mListener.onTrimming();
        } else if (mTrimMode == TrimMode.END) {
            mTrimEnd = time;
            mListener.onTrimEndPositionChange(time);
            mListener.onTrimming();
        } else if (mEditingSpeed) {
            mListener.onSpeedPositionChange(time);
            mCurrentSpeedSection = mListener.getCurrentSpeedSection();
        }
        mListener.onProgressChanged(time, true);
    }

    private void onStripScrollStateChanged(PlayerProgressThumbnail.Callback.ScrollState state) {
        if (state == PlayerProgressThumbnail.Callback.ScrollState.drag && !mTracking) {
            mTracking = true;
            clearDeleteInfo();
            if (mListener != null) {
                mListener.onStartTrackingTouch();
            }
        } else if (state == PlayerProgressThumbnail.Callback.ScrollState.ideal && mTracking) {
            mTracking = false;
            if (mListener != null) {
                mListener.onStopTrackingTouch();
            }
        }
    }

    // endregion

    // region touches: taps on items and on the delete button

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled() || !mIsInit) {
            // The touch stays here, so it does not reach the player behind the bar.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownTime = event.getEventTime();
                mDeleteButtonPressed = hasDeleteButton() && mDeleteButtonRect.contains(event.getX(), event.getY());
                if (mDeleteButtonPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDeleteButtonPressed) {
                    mDeleteButtonPressed = false;
                    if (mDeleteButtonRect.contains(event.getX(), event.getY())) {
                        onDeleteButtonClicked();
                    }
                    return true;
                }
                boolean tap = Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop
                        && event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout();
                boolean handled = super.dispatchTouchEvent(event);
                if (tap) {
                    onTapped(event.getX());
                }
                return handled;
            case MotionEvent.ACTION_CANCEL:
                if (mDeleteButtonPressed) {
                    mDeleteButtonPressed = false;
                    return true;
                }
                break;
            default:
                if (mDeleteButtonPressed) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** A tap on an item shows its delete button; a tap anywhere else hides it. */
    private void onTapped(float x) {
        long time = xToTime(x);
        // A pivot point is a single time, so a tap counts within a few pixels of it.
        long tolerance = (long) (8 * mDensity * mPeerDuration / PlayerProgressThumbnail.DEFAULT_IMAGE_WIDTH);
        INewPlayerView.SpeedSection tappedSection = null;
        int tappedRecordId = -1;
        if (mEditingMode && !mEditingSpeed && mTrimMode == TrimMode.NONE) {
            for (INewPlayerView.SpeedSection section : mSpeedSectionList) {
                if (time >= section.getStartTime() && time <= section.getEndTime()) {
                    tappedSection = section;
                    break;
                }
            }
        } else if (!mEditingMode && mShowFreeCapture) {
            for (INewPlayerView.Record record : mPivotRecordList) {
                if (Math.abs(record.getStartTime() - time) <= tolerance) {
                    tappedRecordId = record.getId();
                    break;
                }
            }
            if (tappedRecordId == -1) {
                tappedRecordId = findRecordAt(mSmartTrackRecordList, time);
            }
            if (tappedRecordId == -1) {
                tappedRecordId = findRecordAt(mViewFinderRecordList, time);
            }
        }
        mDeleteSpeedSection = tappedSection;
        mDeleteRecordId = tappedRecordId;
        invalidate();
    }

    private static int findRecordAt(List<INewPlayerView.Record> records, long time) {
        for (INewPlayerView.Record record : records) {
            if (time >= record.getStartTime() && time <= record.getEndTime()) {
                return record.getId();
            }
        }
        return -1;
    }

    private void onDeleteButtonClicked() {
        INewPlayerView.SpeedSection section = mDeleteSpeedSection;
        int recordId = mDeleteRecordId;
        clearDeleteInfo();
        if (section != null && mListener != null) {
            mListener.onSpeedSectionDeleteBtnClicked(section);
        } else if (recordId != -1 && mFreeCaptureListener != null) {
            mFreeCaptureListener.onFreeCaptureDeleteBtnClicked(recordId);
        }
        readCover();
    }

    private boolean hasDeleteButton() {
        return mDeleteSpeedSection != null || mDeleteRecordId != -1;
    }

    // endregion

    // region what the cover shows

    private void readCover() {
        if (mListener != null) {
            mTrimStart = mListener.getStartTrimPosition();
            mTrimEnd = mListener.getEndTrimPosition();
            List<INewPlayerView.SpeedSection> sections = mListener.getSpeedSectionList();
            mSpeedSectionList = sections != null ? new ArrayList<>(sections) : new ArrayList<>();
        }
        if (mFreeCaptureListener != null) {
            mPivotRecordList = copy(mFreeCaptureListener.getPivotRecordList());
            mSmartTrackRecordList = copy(mFreeCaptureListener.getSmartTrackRecordList());
            mViewFinderRecordList = copy(mFreeCaptureListener.getViewFinderRecordList());
        }
        // An item that went away takes its delete button with it.
        if (mDeleteSpeedSection != null) {
            mDeleteSpeedSection = findSection(mDeleteSpeedSection);
        }
        if (mDeleteRecordId != -1 && findRecord(mDeleteRecordId) == null) {
            mDeleteRecordId = -1;
        }
        readCurrent();
        invalidate();
    }

    /** The items being made right now, which grow with the progress. */
    private void readCurrent() {
        if (mListener != null && mEditingSpeed) {
            mCurrentSpeedSection = mListener.getCurrentSpeedSection();
        } else {
            mCurrentSpeedSection = null;
        }
        if (mFreeCaptureListener != null) {
            mCurrentSmartTrack = mFreeCaptureListener.getCurrentSmartTrack();
            mCurrentViewFinder = mFreeCaptureListener.getCurrentViewFinder();
        }
    }

    /** The listed section equal to section (the list is read anew, so instances change), or null. */
    private INewPlayerView.SpeedSection findSection(INewPlayerView.SpeedSection section) {
        for (INewPlayerView.SpeedSection item : mSpeedSectionList) {
            if (item.getStartTime() == section.getStartTime() && item.getEndTime() == section.getEndTime()) {
                return item;
            }
        }
        return null;
    }

    private static List<INewPlayerView.Record> copy(List<INewPlayerView.Record> records) {
        List<INewPlayerView.Record> list = new ArrayList<>();
        if (records != null) {
            for (INewPlayerView.Record record : records) {
                if (record != null) {
                    list.add(record);
                }
            }
        }
        return list;
    }

    /** Reports the pivot point the progress is on, if it changed. */
    private void checkPivotPoint() {
        if (mFreeCaptureListener == null) {
            return;
        }
        // Within half a tile's worth of time, the progress counts as on the point.
        long tolerance = (long) (mPeerDuration / 2);
        int onRecordId = -1;
        for (INewPlayerView.Record record : mPivotRecordList) {
            if (Math.abs(record.getStartTime() - mTime) <= tolerance) {
                onRecordId = record.getId();
                break;
            }
        }
        if (onRecordId != mCurrentPivotRecordId) {
            int left = mCurrentPivotRecordId;
            mCurrentPivotRecordId = onRecordId;
            if (left != -1) {
                mFreeCaptureListener.onLeavePivotPoint(left);
            }
            if (onRecordId != -1) {
                mFreeCaptureListener.onEnterPivotPoint(onRecordId);
            }
        }
    }

    // endregion

    // region drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mIsInit) {
            return;
        }
        float top = mThumbnail.getTop();
        float bottom = mThumbnail.getBottom();
        float width = getWidth();

        // Outside the kept range is dimmed, including before the start and after the end of the
        // video.
        float keptLeft = timeToX(getRangeStart());
        float keptRight = timeToX(getRangeEnd());
        if (keptLeft > 0) {
            canvas.drawRect(0, top, Math.min(keptLeft, width), bottom, mCoverPaint);
        }
        if (keptRight < width) {
            canvas.drawRect(Math.max(keptRight, 0), top, width, bottom, mCoverPaint);
        }

        if (mEditingMode) {
            drawSpeedSections(canvas, top, bottom);
        } else if (mShowFreeCapture) {
            drawRecords(canvas, top, bottom);
        }

        // The kept range's bounds; the one being trimmed is wider.
        float thin = 2 * mDensity;
        float thick = 4 * mDensity;
        float startWidth = mTrimMode == TrimMode.BEGIN ? thick : thin;
        float endWidth = mTrimMode == TrimMode.END ? thick : thin;
        if (mTrimMode != TrimMode.NONE || mTrimStart > 0 || (mTrimEnd > 0 && mTrimEnd < mDuration)) {
            canvas.drawRect(keptLeft - startWidth, top, keptLeft, bottom, mTrimPaint);
            canvas.drawRect(keptRight, top, keptRight + endWidth, bottom, mTrimPaint);
        }

        // The mark over the progress.
        float markX = getMarkX();
        canvas.drawRect(markX - mDensity, top - 2 * mDensity, markX + mDensity, bottom + 2 * mDensity, mMarkPaint);

        drawDeleteButton(canvas, top, bottom);

        if (!isEnabled()) {
            canvas.drawRect(0, top, width, bottom, mCoverPaint);
        }
    }

    private void drawSpeedSections(Canvas canvas, float top, float bottom) {
        for (INewPlayerView.SpeedSection section : mSpeedSectionList) {
            drawSpeedSection(canvas, section, top, bottom, mSpeedPaint);
        }
        if (mCurrentSpeedSection != null) {
            drawSpeedSection(canvas, mCurrentSpeedSection, top, bottom, mCurrentSpeedPaint);
        }
    }

    private void drawSpeedSection(Canvas canvas, INewPlayerView.SpeedSection section, float top, float bottom, Paint paint) {
        float left = timeToX(Math.min(section.getStartTime(), section.getEndTime()));
        float right = timeToX(Math.max(section.getStartTime(), section.getEndTime()));
        if (right < 0 || left > getWidth()) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, paint);
        String label = formatSpeed(section.getSpeed());
        if (right - left > mTextPaint.measureText(label) + 4 * mDensity) {
            canvas.drawText(label, left + 2 * mDensity, bottom - 4 * mDensity, mTextPaint);
        }
        if (section == mDeleteSpeedSection) {
            canvas.drawRect(left, top + mDensity, right, bottom - mDensity, mSelectedPaint);
        }
    }

    private void drawRecords(Canvas canvas, float top, float bottom) {
        // Ranges are bands along the top of the strip; pivot points are dots on it.
        float bandBottom = top + 6 * mDensity;
        for (INewPlayerView.Record record : mSmartTrackRecordList) {
            drawRange(canvas, record, top, bandBottom, bottom, mSmartTrackPaint);
        }
        if (mCurrentSmartTrack != null) {
            drawRange(canvas, mCurrentSmartTrack, top, bandBottom, bottom, mSmartTrackPaint);
        }
        for (INewPlayerView.Record record : mViewFinderRecordList) {
            drawRange(canvas, record, top, bandBottom, bottom, mViewFinderPaint);
        }
        if (mCurrentViewFinder != null) {
            drawRange(canvas, mCurrentViewFinder, top, bandBottom, bottom, mViewFinderPaint);
        }
        float radius = 4 * mDensity;
        for (INewPlayerView.Record record : mPivotRecordList) {
            float x = timeToX(record.getStartTime());
            if (x < -radius || x > getWidth() + radius) {
                continue;
            }
            canvas.drawCircle(x, top + radius + mDensity, radius, mPivotPaint);
            if (record.getId() == mDeleteRecordId) {
                canvas.drawCircle(x, top + radius + mDensity, radius + 2 * mDensity, mSelectedPaint);
            }
        }
    }

    private void drawRange(Canvas canvas, INewPlayerView.Record record, float top, float bandBottom, float bottom, Paint paint) {
        float left = timeToX(record.getStartTime());
        float right = Math.max(left + 2 * mDensity, timeToX(record.getEndTime()));
        if (right < 0 || left > getWidth()) {
            return;
        }
        canvas.drawRect(left, top, right, bandBottom, paint);
        if (record.getId() == mDeleteRecordId) {
            canvas.drawRect(left, top + mDensity, right, bottom - mDensity, mSelectedPaint);
        }
    }

    private void drawDeleteButton(Canvas canvas, float top, float bottom) {
        float centerX;
        if (mDeleteSpeedSection != null) {
            centerX = (timeToX(mDeleteSpeedSection.getStartTime()) + timeToX(mDeleteSpeedSection.getEndTime())) / 2;
        } else if (mDeleteRecordId != -1) {
            INewPlayerView.Record record = findRecord(mDeleteRecordId);
            if (record == null) {
                mDeleteButtonRect.setEmpty();
                return;
            }
            centerX = (timeToX(record.getStartTime()) + timeToX(record.getEndTime())) / 2;
        } else {
            mDeleteButtonRect.setEmpty();
            return;
        }
        float radius = 10 * mDensity;
        // Kept on screen even when the item is partly off it.
        centerX = Math.max(radius, Math.min(getWidth() - radius, centerX));
        float centerY = (top + bottom) / 2;
        canvas.drawCircle(centerX, centerY, radius, mDeletePaint);
        float arm = radius * 0.4f;
        canvas.drawLine(centerX - arm, centerY - arm, centerX + arm, centerY + arm, mDeleteCrossPaint);
        canvas.drawLine(centerX - arm, centerY + arm, centerX + arm, centerY - arm, mDeleteCrossPaint);
        // A little larger than drawn, so it is easy to hit.
        mDeleteButtonRect.set(centerX - radius * 1.5f, centerY - radius * 1.5f, centerX + radius * 1.5f, centerY + radius * 1.5f);
    }

    private INewPlayerView.Record findRecord(int recordId) {
        for (List<INewPlayerView.Record> list : Arrays.asList(mPivotRecordList, mSmartTrackRecordList, mViewFinderRecordList)) {
            for (INewPlayerView.Record record : list) {
                if (record.getId() == recordId) {
                    return record;
                }
            }
        }
        return null;
    }

    private static String formatSpeed(float speed) {
        if (speed == (long) speed) {
            return String.format(Locale.US, "%dx", (long) speed);
        }
        return String.format(Locale.US, "%sx", Float.toString(speed).replaceAll("0+$", ""));
    }

    // endregion
}
