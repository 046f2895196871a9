/*
 * A panoramic video player view that adds gesture handling, replay of recorded view angles,
 * pivot-point markers, object tracking and still-image export on top of BaseNewPlayerView. Each
 * gesture callback from the base class is wrapped so that it calls the parent listener and also
 * notifies an optional IPlayerNewPlayerViewListener. A gesture change sets a scrolling flag, and
 * while that flag is set setViewAngle leaves the orientation to the user. A delayed handler
 * message clears the flag and records the pose at that moment. For the next 300 ms of media time
 * the orientation is slerped from that pose back to the recorded path, and a seek cancels this
 * blend. Before each render, the pivot-point overlay is updated on the UI thread from the record
 * list.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.Record;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.TrackImageController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.MarkUtils;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.view.newplayer.widget.PivotPointView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class PlayerNewPlayerView extends BaseNewPlayerView {

    private static final Logger sLogger = Logger.getLogger(PlayerNewPlayerView.class);
    private static final boolean DEBUG = false;

    /**
     * Delivers the delayed end-of-gesture message back to this view, which it holds only through a
     * weak reference.
     */
    private ScrollHandler mScrollHandler = new ScrollHandler(this);
    /**
     * True from the first gesture change until MSG_SCROLLING_END is handled; while true,
     * setViewAngle returns without doing anything.
     */
    private boolean mIsScrollingOrFlinging = false;
    /**
     * Media position at which the last gesture ended, or -1 when no blend back to the recording is
     * pending. It is set by setScrollingOrFlinging(false) and reset by afterSeek or when the blend
     * window ends.
     */
    private long mScrollingOrFlingingEndTime = -1;
    /**
     * Orientation captured when the gesture ended; it is the start pose of the slerp in
     * setViewAngle.
     */
    private Quaternion mScrollingOrFlingingEndQuaternion = null;
    /**
     * When false, setViewAngle never applies recorded angles, so the view stays wherever the user
     * or other code left it.
     */
    private boolean mApplyViewAngle = true;
    /**
     * Length of the blend from the gesture pose to the recorded pose, in the same millisecond
     * media time that setViewAngle receives.
     */
    private static final int SCROLL_ANIMATION_DURATION = 300;
    /**
     * Frame time of the first setViewAngle call after a gesture ended, which anchors the blend
     * window; -1 when no window is open.
     */
    private long mGestureAnimationStartTime = -1;
    /**
     * Overlay that marks the pivot-point record nearest to the paused frame; it is created in
     * createViews and attached in addViews, so createViews must run first.
     */
    private PivotPointView mPivotPointView;

    /**
     * Object-tracking controller; it is created disabled and registered with the renderer's
     * controller manager, and only startSmartTrack turns it on.
     */
    private TrackImageController mTrackImageController;

    /**
     * Optional receiver of gesture, tracking, render and export events; every call site checks it
     * for null.
     */
    private IPlayerNewPlayerViewListener mPlayerNewPlayerViewListener;

    public PlayerNewPlayerView(Context context) {
        super(context);
    }

    public PlayerNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void createViews() {
        super.createViews();

        // Runs after the base views exist because the overlay is built with the base class's
        // mActivity.
        initPivotPointView();
    }

    private void initPivotPointView() {
        mPivotPointView = new PivotPointView(mActivity);
    }

    @Override
    protected void addViews() {
        super.addViews();

        // Added after the base views, so as a later child it is drawn above the panorama surface.
        addView(mPivotPointView);
    }

    @Override
    protected void applyRenderer() {
        super.applyRenderer();

        // Notified after super.applyRenderer so the renderer already exists when the listener
        // reacts.
        if (mPlayerNewPlayerViewListener != null) {
            mPlayerNewPlayerViewListener.onRenderCreated();
        }
    }

    @Override
    protected void onRenderBefore() {
        super.onRenderBefore();

        // Runs on every render pass so the pivot marker follows the current frame.
        updatePivotPointByFrameTimeIfNeeded();
    }

    @Override
    protected void initController() {
        super.initController();

        // Needs mRenderer from the base setup, because both the controller constructor and
        // setHolders dereference it.
        mTrackImageController = createTrackImageController();
        applyTrackImageController();
    }

    @Override
    protected GestureDetector.OnGestureListener getOnGestureListener() {
        // The parent listener is wrapped; each callback returns the parent's result, or false when
        // the base provides no listener.
        final GestureDetector.OnGestureListener onGestureListener = super.getOnGestureListener();
        return new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                if (onGestureListener != null) {
                    return onGestureListener.onDown(motionEvent);
                }

                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
                if (onGestureListener != null) {
                    onGestureListener.onShowPress(motionEvent);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // The external listener hears about the tap before the base handles it; down,
                // show-press and fling are not reported to it.
                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onSingleTapUp();
                }

                if (onGestureListener != null) {
                    return onGestureListener.onSingleTapUp(motionEvent);
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mPlayerNewPlayerViewListener != null) {
                    // Reported for every scroll step, not once per gesture.
                    mPlayerNewPlayerViewListener.onScroll();
                }

                if (onGestureListener != null) {
                    return onGestureListener.onScroll(e1, e2, distanceX, distanceY);
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onLongPress(motionEvent);
                }

                if (onGestureListener != null) {
                    onGestureListener.onLongPress(motionEvent);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (onGestureListener != null) {
                    return onGestureListener.onFling(e1, e2, velocityX, velocityY);
                }

                return false;
            }
        };
    }

    @Override
    protected GestureController.OnGestureChangeListener getOnGestureChangeListener() {
        // Parent gesture-change callbacks always run first, then this view's scroll state is
        // updated, then the external listener is notified.
        final GestureController.OnGestureChangeListener onGestureChangeListener = super.getOnGestureChangeListener();
        return new GestureController.OnGestureChangeListener() {

            @Override
            public void onChange() {
                if (onGestureChangeListener != null) {
                    onGestureChangeListener.onChange();
                }

                // Any change in gesture orientation suspends recorded angle playback until the
                // delayed end message arrives.
                setScrollingOrFlinging(true);

                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onGestureChanged();
                }
            }

            @Override
            public void onFlingEnd() {
                if (onGestureChangeListener != null) {
                    onGestureChangeListener.onFlingEnd();
                }

                // Removing the pending message before re-sending it restarts the 100 ms timer, so
                // several end events collapse into one. For example, action-up at 0 ms and
                // fling-end at 80 ms clear the flag at 180 ms.
                mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);

                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onGestureFlingEnd();
                }
            }

            @Override
            public void onZoomEnd() {
                if (onGestureChangeListener != null) {
                    onGestureChangeListener.onZoomEnd();
                }

                // Same debounced end as after a fling, so zooming also hands control back to the
                // recording 100 ms later.
                mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);

                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onGestureZoomEnd();
                }
            }

            @Override
            public void onActionUp() {
                if (onGestureChangeListener != null) {
                    onGestureChangeListener.onActionUp();
                }

                // Same debounced end; a fling that follows this action-up pushes the end back
                // again.
                mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);

                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onGestureActionUp();
                }
            }

        };
    }

    private TrackImageController createTrackImageController() {
        // Tracking results are posted to the panorama view, so orientation changes and listener
        // calls run on that view's UI thread.
        TrackImageController trackImageController = new TrackImageController(mRenderer, new TrackImageController.OnTrackImageCallback() {

            @Override
            public void onTrackResult(final Rect rect, final Quaternion track) {
                mPanoramaView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The track result is applied as a rotation relative to the current
                        // gesture orientation; both are cloned so neither source is modified.
                        Quaternion q = getGestureControllerQuaternion().clone().multiply(track.clone());
                        // The orientation is rebuilt from yaw and pitch alone, so any roll from
                        // the composition is dropped and the horizon stays level.
                        q.fromEuler(Math.toDegrees(q.getYaw()), Math.toDegrees(q.getPitch()), 0);
                        setGestureOrientation(q);
                        if (mPlayerNewPlayerViewListener != null) {
                            mPlayerNewPlayerViewListener.onTrackResult(rect);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                mPanoramaView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerNewPlayerViewListener != null) {
                            mPlayerNewPlayerViewListener.onTrackFailed();
                        }
                    }
                });
            }

        });
        // Bound to the current render model here; resetControllersToNewRenderModel rebinds it when
        // the model changes.
        trackImageController.setHolders(mRenderer.getRenderModel());
        trackImageController.setEnabled(false);
        trackImageController.setScale(4);
        return trackImageController;
    }

    private void applyTrackImageController() {
        if (mTrackImageController != null) {
            // Registered under the class's simple name as its key in the controller manager.
            mRenderer.getControllerManager().addController(TrackImageController.class.getSimpleName(), mTrackImageController);
        }
    }

    @Override
    protected void resetControllersToNewRenderModel(RenderModel renderModel) {
        super.resetControllersToNewRenderModel(renderModel);

        // Keeps the tracker pointed at the render model that the base class has just switched to.
        if (mTrackImageController != null) {
            mTrackImageController.setHolders(renderModel);
        }
    }

    @Override
    @Deprecated
    public void seekTo(int msec) {
        super.seekTo(msec);
    }

    @Override
    public void seekToMedia(int msec) {
        super.seekToMedia(msec);
    }

    @Override
    public void seekToSrc(int msec) {
        super.seekToSrc(msec);
    }

    /**
     * Drops any pending blend, so after a seek the recorded orientation is applied directly
     * instead of being slerped from a pose taken at another time.
     */
    private void afterSeek() {
        mScrollingOrFlingingEndTime = -1;
        mScrollingOrFlingingEndQuaternion = null;
    }

    @Override
    protected ISurfacePlayer.OnSeekCompleteListener createOnSeekCompleteListener() {
        final ISurfacePlayer.OnSeekCompleteListener parentListener = super.createOnSeekCompleteListener();
        return new ISurfacePlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(ISurfacePlayer mp) {
                // Runs before the parent listener, so the blend state is already cleared when that
                // listener runs.
                afterSeek();
                parentListener.onSeekComplete(mp);
            }

        };
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        // Playback does not start when the media is prepared; it waits for an explicit resume.
        return false;
    }

    @Override
    @Deprecated
    public long getVideoCurrentPosition() {
        return super.getVideoCurrentPosition();
    }

    @Override
    public long getVideoMediaCurrentPosition() {
        return super.getVideoMediaCurrentPosition();
    }

    @Override
    public long getVideoSrcCurrentPosition() {
        return super.getVideoSrcCurrentPosition();
    }

    @Override
    @Deprecated
    public long getVideoTotalDuration() {
        return super.getVideoTotalDuration();
    }

    @Override
    public long getVideoMediaTotalDuration() {
        return super.getVideoMediaTotalDuration();
    }

    @Override
    public long getVideoSrcTotalDuration() {
        return super.getVideoSrcTotalDuration();
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return false;
    }

    @Override
    protected void calculateViewsSize() {
        super.calculateViewsSize();

        calculatePivotPointViewSize();
    }

    private void calculatePivotPointViewSize() {
        if (mPivotPointView != null) {
            // Gives the overlay the same layout as the panorama view, so screen points from
            // getPointAxis line up with the rendered image.
            mPivotPointView.setLayoutParams(getPanoramaViewLayoutParams());
        }
    }

    @Override
    public void destroyResources(boolean autoPlayIfNeeded) {
        // Pending end-of-gesture messages are dropped before the base releases resources, so the
        // handler cannot call back into a torn-down view.
        mScrollHandler.removeCallbacksAndMessages(null);
        super.destroyResources(autoPlayIfNeeded);
    }

    @Override
    public void resetViewAngle() {
        // The source frame position is passed only when anti-shake is enabled; otherwise the base
        // forced setter receives -1.
        setViewAngleForced(isAntiShakeEnabled() ? getFrameSrcCurrentPosition() : -1);
    }

    @Override
    protected void setViewAngle(long time) {
        // Recorded angles are applied only when they are enabled, no gesture is active and the
        // params contain record data.
        if (mApplyViewAngle && !mIsScrollingOrFlinging && mPlayerParams != null && mPlayerParams.containsRecordListData()) {
            StatePoint targetPoint = mTransformPointHelper.getTransformPoint(time);
            if (targetPoint == null) {
                // With no transform point at this time and no pending blend, the base angle is
                // forced only when playback reaches a later play-state index. For example, moving
                // from index 2 to 3 forces it once, and further frames at index 3 do nothing.
                if (mScrollingOrFlingingEndTime < 0) {
                    int lastPlayStateIndex = mTransformPointHelper.findLastAffectedPlayStateIndexInList(time);
                    if (mLastPlayStateIndex < lastPlayStateIndex) {
                        mLastPlayStateIndex = lastPlayStateIndex;
                        setViewAngleForced(time);
                    }
                }
            } else {
                // Field of view and distance follow the record right away, even during a blend;
                // only the orientation is blended.
                setFov(targetPoint.getFov());
                setDistance(targetPoint.getDistance());

                if (mScrollingOrFlingingEndTime < 0) {
                    Quaternion quaternion = TransformUtils.buildQuaternion(targetPoint);
                    // With no gesture ending to blend from, the recorded orientation is applied as
                    // is.
                    setGestureOrientation(quaternion);
                } else {
                    if (mGestureAnimationStartTime < 0) {
                        // The first frame after the gesture ended opens the blend window at that
                        // frame's time.
                        mGestureAnimationStartTime = time;
                    }

                    // The target pose is the recorded point at the end of the window (start plus
                    // 300 ms), snapped with findLastAffectedTimeInPlayStateList and capped at the
                    // total media duration. It is rebuilt every frame from that same fixed time.
                    StatePoint nextPoint = mTransformPointHelper.getTransformPoint(Math.min(mTransformPointHelper.findLastAffectedTimeInPlayStateList(mGestureAnimationStartTime + SCROLL_ANIMATION_DURATION), getVideoMediaTotalDuration()));
                    Quaternion quaternion = TransformUtils.buildQuaternion(nextPoint);

                    if (time >= mGestureAnimationStartTime && time <= mGestureAnimationStartTime + SCROLL_ANIMATION_DURATION) {
                        if (mScrollingOrFlingingEndQuaternion != null) {
                            // Fraction of the window that has elapsed; for example, start 1000 and
                            // time 1150 give 150 / 300 = 0.5, halfway between the gesture pose and
                            // the target.
                            float ratio = (time - mGestureAnimationStartTime) * 1f / SCROLL_ANIMATION_DURATION;
                            quaternion = Quaternion.slerpAndCreate(mScrollingOrFlingingEndQuaternion, quaternion, ratio);
                        }
                    } else {
                        // Past the end of the window, or before its start after a backward jump,
                        // the blend state is cleared and this frame uses the target pose without
                        // blending.
                        mScrollingOrFlingingEndTime = -1;
                        mScrollingOrFlingingEndQuaternion = null;
                        mGestureAnimationStartTime = -1;
                    }

                    setGestureOrientation(quaternion);
                }
            }
        }
    }

    @Override
    protected boolean getPlayWithAngle() {
        // An explicit setting takes precedence over the support flag.
        return mIsPlayWithAngleSet
                ? mPlayWithAngleCustomized
                : mIsSupportPlayWithAngle;
    }

    @Override
    protected int getSupportScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    @Override
    protected boolean isDirectionViewEnabledDefault() {
        return true;
    }

    public void setPlayerNewPlayerViewListener(IPlayerNewPlayerViewListener mPlayerNewPlayerViewListener) {
        this.mPlayerNewPlayerViewListener = mPlayerNewPlayerViewListener;
    }

    /**
     * Requires initController to have created the tracker. Playback resumes at a quarter of normal
     * speed while tracking runs, and results arrive through onTrackResult or onFailed.
     */
    public void startSmartTrack(Rect targetRect, Rect searchRect) {
        mTrackImageController.setEnabled(true);
        mTrackImageController.initTrack(targetRect, searchRect);
        mPlayerDelegate.getPlayer().setPlaybackSpeed(0.25);
        resume();
    }

    /**
     * Reverses startSmartTrack: it pauses, disables and releases the tracker, and restores normal
     * playback speed.
     */
    public void stopSmartTrack() {
        pause(true);
        mTrackImageController.setEnabled(false);
        mTrackImageController.resetHolders();
        mTrackImageController.releaseTrack();
        mPlayerDelegate.getPlayer().setPlaybackSpeed(1);
    }

    /**
     * Turns the view so that the screen point absolutePoint moves to the centre. Both that pixel
     * and the centre pixel are projected into 3D, the rotation between them is composed with the
     * current gesture orientation, and the result passes through rotateWithoutRoll with the
     * strategy's X and Y degree limits. A null point leaves the view unchanged, and mPlayerParams
     * must be set because it supplies the default fov and distance.
     */
    public void switchToCenter(double[] absolutePoint) {
        if (absolutePoint == null) {
            return;
        }

        int width = getPanoramaViewWidth();
        int height = getPanoramaViewHeight();
        int[] viewPort = new int[]{0, 0, width, height};
        Vector3 clickPoint = MarkUtils.to3DPosition(mRenderModel, absolutePoint[0], absolutePoint[1], viewPort);
        Vector3 centerPoint = MarkUtils.to3DPosition(mRenderModel, (float) width / 2, (float) height / 2, viewPort);

        Quaternion rotateQuaternion = MarkUtils.fromRotationBetween(centerPoint, clickPoint);
        Quaternion multiplyQuaternion = getGestureControllerQuaternion().clone().multiply(rotateQuaternion);

        IRenderEffectStrategy renderEffectStrategy = mRenderer.getRenderEffectStrategy();
        // The array order is min X, max X, min Y, max Y.
        double[] rangeArray = new double[]{renderEffectStrategy.getMinDegreeX(), renderEffectStrategy.getMaxDegreeX(), renderEffectStrategy.getMinDegreeY(), renderEffectStrategy.getMaxDegreeY()};
        Quaternion resetQuaternion = MarkUtils.rotateWithoutRoll(multiplyQuaternion.clone(), rangeArray);
        setGestureOrientation(resetQuaternion);
        setFov(mPlayerParams.getViewMode().getDefaultFov());
        setDistance(mPlayerParams.getViewMode().getDefaultDistance());
    }

    /**
     * Returns the 3D point under the centre of the view with the screen rotation undone, as {x, y,
     * z}; getPointAxis falls back to it when a record has no stored position.
     */
    public double[] getCenterPositionValues() {
        int width = getPanoramaViewWidth();
        int height = getPanoramaViewHeight();
        int[] viewPort = new int[]{0, 0, width, height};
        Vector3 centerPoint = MarkUtils.to3DPosition(mRenderModel, (float) width / 2, (float) height / 2, viewPort);

        Quaternion screenRotation = MarkUtils.getScreenRotation(mRenderModel);
        centerPoint.rotateBy(screenRotation.clone().inverse());
        return new double[]{centerPoint.x, centerPoint.y, centerPoint.z};
    }

    /**
     * Returns 0 before the panorama view exists, so viewports built from it are empty.
     */
    public int getPanoramaViewWidth() {
        if (mPanoramaView == null) {
            return 0;
        } else {
            return mPanoramaView.getWidth();
        }
    }

    public int getPanoramaViewHeight() {
        if (mPanoramaView == null) {
            return 0;
        } else {
            return mPanoramaView.getHeight();
        }
    }

    public Quaternion getGestureControllerQuaternion() {
        // Falls back to an identity quaternion and logs an error, so callers always get a usable
        // value.
        if (mGestureController == null || mGestureController.getHolder(0) == null) {
            sLogger.e("getGestureControllerQuaternion null pointer");
            return new Quaternion();
        }
        // Cloned so that callers which multiply the result in place do not change the controller's
        // orientation.
        return mGestureController.getHolder(0).getOrientation().clone();
    }

    public void setGestureControllerZoomEnabled(boolean enable) {
        if (mGestureController != null) {
            mGestureController.setZoomEnabled(enable);
        }
    }

    public void setGestureControllerVerticalEnabled(boolean enable) {
        if (mGestureController != null) {
            mGestureController.setVerticalEnabled(enable);
        }
    }

    public Quaternion getHeadTrackerQuaternion() {
        if (mHeadTrackerController == null || mHeadTrackerController.getHolder(0) == null) {
            sLogger.e("getHeadTrackerQuaternion null pointer");
            return new Quaternion();
        }
        return mHeadTrackerController.getHolder(0).getOrientation().clone();
    }

    /**
     * This method and the lock, unlock and getter methods below delegate with no null check, so
     * they need the head-tracker controller to exist.
     */
    public void lockPitchRoll(double pitch, double roll) {
        mHeadTrackerController.lockPitchRoll(pitch, roll);
    }

    public void lockRoll(double roll) {
        mHeadTrackerController.lockRoll(roll);
    }

    public void unlockRoll() {
        mHeadTrackerController.unlockRoll();
    }

    public void unlockPitchRoll() {
        mHeadTrackerController.unlockPitchRoll();
    }

    public double getPitch() {
        return mHeadTrackerController.getCurrentPitchOfHeadTrackerOrientation();
    }

    public double getRoll() {
        return mHeadTrackerController.getCurrentRollOfHeadTrackerOrientation();
    }

    /**
     * Replaces the records and rebuilds the transform helper's state list from mWork, so
     * setViewAngle and the pivot marker use the new data; does nothing when mPlayerParams is null.
     */
    public void editRecordList(List<INewPlayerView.Record> recordList) {
        if (mPlayerParams != null) {
            mPlayerParams.setRecordList(recordList);
            mTransformPointHelper.setStateList(getPlayStateList(mWork));
        }
    }

    public void setApplyViewAngle(boolean applyViewAngle) {
        this.mApplyViewAngle = applyViewAngle;
    }

    @Deprecated
    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    private void updatePivotPointByFrameTimeIfNeeded() {
        // The frame time is read when this method is called, so the posted runnable uses the time
        // of the frame being prepared rather than a later one.
        final long frameTime = getFrameSrcCurrentPosition();
        post(new Runnable() {
            @Override
            public void run() {
                if (mPivotPointView == null) {
                    sLogger.e("can't show point for mPivotPointView is null");
                    return;
                }

                if (mPlayerParams == null || !mPlayerParams.containsRecordListData()) {
                    mPivotPointView.hidePoint();
                } else {
                    // The marker is shown only when playback is paused.
                    if (isPlaying()) {
                        mPivotPointView.hidePoint();
                    } else {
                        Record targetRecord = null;
                        for (Record record : mPlayerParams.getRecordList()) {
                            // Picks the pivot-point record whose first point is within 500 ms of
                            // the frame and nearest to it. For example, with the frame at 10000
                            // and records at 9700 and 10200, the record at 10200 wins (200 < 300).
                            // On a tie the record earlier in the list is kept because the
                            // comparison is strict.
                            if (record.getType() == Record.Type.PIVOTPOINT && Math.abs(record.getFirstPoint().getTime() - frameTime) < 500) {
                                if (targetRecord == null ||
                                        Math.abs(record.getFirstPoint().getTime() - frameTime) < Math.abs(targetRecord.getFirstPoint().getTime() - frameTime)) {
                                    targetRecord = record;
                                }
                            }
                        }
                        if (targetRecord == null) {
                            mPivotPointView.hidePoint();
                        } else {
                            mPivotPointView.showPoint(getPointAxis(targetRecord.getFirstPoint()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Projects a record's stored 3D position back to screen coordinates using the current screen
     * rotation; a record with no position is placed at the view centre.
     */
    private double[] getPointAxis(StatePoint statePoint) {
        int[] viewPort = new int[]{0, 0, getPanoramaViewWidth(), getPanoramaViewHeight()};
        double[] position = statePoint.getPositionValues();
        if (position == null) {
            position = getCenterPositionValues();
        }
        Vector3 point3d = new Vector3();
        point3d.x = position[0];
        point3d.y = position[1];
        point3d.z = position[2];
        Quaternion screenRotation = MarkUtils.getScreenRotation(mRenderModel);
        return MarkUtils.toScreenPoint(mRenderModel, point3d, viewPort, screenRotation);
    }

    /**
     * Only the transition to false records the end time and pose, and only when a gesture
     * controller exists; setting true only raises the flag.
     */
    private void setScrollingOrFlinging(boolean scrollingOrFling) {
        mIsScrollingOrFlinging = scrollingOrFling;
        if (!scrollingOrFling && mGestureController != null) {
            mScrollingOrFlingingEndTime = getVideoMediaCurrentPosition();
            mScrollingOrFlingingEndQuaternion = getGestureControllerQuaternion();
        }
    }

    /**
     * The weak reference means a pending delayed message does not keep the view alive; if the view
     * has been collected, the message is ignored.
     */
    private static class ScrollHandler extends Handler {

        private static final int MSG_SCROLLING_END = 1000;

        private WeakReference<PlayerNewPlayerView> mWeakPlayer;

        private ScrollHandler(PlayerNewPlayerView view) {
            mWeakPlayer = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLLING_END: {
                    PlayerNewPlayerView view = mWeakPlayer.get();
                    if (view != null) {
                        view.setScrollingOrFlinging(false);
                    }
                }
                    break;
            }
        }

    }

    /**
     * Renders the current model at the given size into saveName and reports the result through
     * onExportResult: 0 on success, or PLAYER_RENDER_CAPTURE_FAIL on failure.
     */
    public void export(final String saveName, int width, int height) {
        // 保存目录不存在，创建文件夹
        File saveDir = new File(saveName).getParentFile();
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // 生成图片
        mRenderer.renderAndCapture(width, height, mRenderModel, saveName, new CaptureCallback() {

            @Override
            public void onBeforeRender() {
                sLogger.d("render capture onBeforeRender");
            }

            @Override
            public void onSuccess(ByteBuffer buffer) {
                sLogger.d("render capture success");
                if (mPlayerNewPlayerViewListener != null) {
                    // Code 0 means the capture succeeded; saveName is passed back so the listener
                    // knows which file was written.
                    mPlayerNewPlayerViewListener.onExportResult(0, saveName);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                sLogger.d("render capture fail");
                throwable.printStackTrace();
                if (mPlayerNewPlayerViewListener != null) {
                    mPlayerNewPlayerViewListener.onExportResult(EvoAppConstants.ErrorCode.PLAYER_RENDER_CAPTURE_FAIL, saveName);
                }
            }

        });
    }

    /**
     * Callbacks from this view; onTrackResult and onTrackFailed are delivered through posts to the
     * panorama view, and onRenderCreated comes after the renderer has been applied.
     */
    public interface IPlayerNewPlayerViewListener {

        void onSingleTapUp();

        void onScroll();

        void onLongPress(MotionEvent e);

        void onGestureChanged();

        void onGestureFlingEnd();

        void onGestureZoomEnd();

        void onGestureActionUp();

        void onTrackResult(Rect rect);

        void onTrackFailed();

        void onRenderCreated();

        void onExportResult(int code, String filePath);

    }

}
