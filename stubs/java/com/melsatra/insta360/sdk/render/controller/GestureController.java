/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: turns the view with touch gestures. A drag turns the holders' view orientation (yaw
 * for horizontal, pitch for vertical moves, each switchable), a fling keeps turning and slows down,
 * and a pinch zooms the camera (field of view and distance) within the renderer's render effect
 * strategy. The app's GestureDetector listener hears every gesture, also while the controller is
 * disabled (then nothing turns or zooms); the change listener hears what the controller did.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderCamera;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class GestureController extends PanoramaController {

    private static final long FLING_FRAME_MS = 16;
    private static final double FLING_DECAY_PER_FRAME = 0.92;
    private static final double FLING_STOP_DEGREES_PER_SECOND = 2;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    private RenderCamera mCamera;
    private boolean mHorizontalEnabled = true;
    private boolean mVerticalEnabled = true;
    private boolean mZoomEnabled = true;
    private GestureDetector.OnGestureListener mOnGestureListener;
    private OnGestureChangeListener mOnGestureChangeListener;

    private double mFlingYawSpeed;    // degrees per second
    private double mFlingPitchSpeed;  // degrees per second
    private boolean mFlinging;
    private boolean mScaling;

    public interface OnGestureChangeListener {

        /** The view was turned or zoomed by a gesture. */
        void onChange();

        void onFlingEnd();

        void onZoomEnd();

        /** The last finger went up. */
        void onActionUp();
    }

    /** camera: the camera a pinch zooms, or null for none (see setCamera). */
    public GestureController(Context context, RenderCamera camera) {
        mContext = context;
        mCamera = camera;
        controllerType = TYPE_GESTURE;
        mGestureDetector = new GestureDetector(context, new DetectorListener(), mHandler);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener(), mHandler);
    }

    public void setCamera(RenderCamera camera) {
        mCamera = camera;
    }

    public void setHorizontalEnabled(boolean enabled) {
        mHorizontalEnabled = enabled;
    }

    public void setVerticalEnabled(boolean enabled) {
        mVerticalEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        mOnGestureListener = listener;
    }

    public void setOnGestureChangeListener(OnGestureChangeListener listener) {
        mOnGestureChangeListener = listener;
    }

    /** The rotation the gestures hold (holder 0's orientation) as a matrix. */
    public Matrix4 getTraceMatrix() {
        ATransformable3D holder = getHolder(0);
        return holder == null ? new Matrix4() : holder.getOrientation().toRotationMatrix();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (!enable) {
            stopFling(false);
        }
    }

    @Override
    public void onUpdate(int msgType, Object... msgData) {
        if (msgType == UPDATE_TOUCH_EVENT && msgData.length > 0 && msgData[0] instanceof MotionEvent) {
            onTouchEvent((MotionEvent) msgData[0]);
        }
    }

    @Override
    public void destroy() {
        stopFling(false);
        mOnGestureListener = null;
        mOnGestureChangeListener = null;
        super.destroy();
    }

    private void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopFling(true);
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mOnGestureChangeListener != null) {
            mOnGestureChangeListener.onActionUp();
        }
    }

    /** Degrees the view turns for one pixel of finger travel: the field of view over the height. */
    private double degreesPerPixel() {
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        double fov = mCamera != null ? mCamera.getFieldOfView() : 0;
        if (!(fov > 0 && fov < 180)) {
            fov = 90;
        }
        return fov / Math.max(1, height);
    }

    /** Turns the holders by the given degrees; true when something turned. */
    private boolean turn(double yawDegrees, double pitchDegrees) {
        if (!enabled) {
            return false;
        }
        double dYaw = mHorizontalEnabled ? yawDegrees : 0;
        double dPitch = mVerticalEnabled ? pitchDegrees : 0;
        if (dYaw == 0 && dPitch == 0) {
            return false;
        }
        ATransformable3D[] holders = getHolders();
        if (holders == null) {
            return false;
        }
        IRenderEffectStrategy strategy = currentStrategy();
        boolean turned = false;
        for (ATransformable3D holder : holders) {
            if (holder == null) {
                continue;
            }
            double[] e = QuaternionUtils.quaternion2euler(holder.getOrientation());
            double yaw = Math.toDegrees(e[0]) + dYaw;
            double pitch = Math.toDegrees(e[2]) + dPitch;
            if (strategy != null) {
                if (strategy.getMaxDegreeX() - strategy.getMinDegreeX() < 360) {
                    yaw = clamp(yaw, strategy.getMinDegreeX(), strategy.getMaxDegreeX());
                }
                pitch = clamp(pitch, strategy.getMinDegreeY(), strategy.getMaxDegreeY());
            } else {
                pitch = clamp(pitch, -90, 90);
            }
            Quaternion q = QuaternionUtils.angleQuaternion(Math.toRadians(pitch), Math.toRadians(yaw), e[1]);
            holder.setOrientation(q);
            turned = true;
        }
        return turned;
    }

    private boolean zoom(double scale) {
        if (!enabled || !mZoomEnabled || mCamera == null || !(scale > 0)) {
            return false;
        }
        IRenderEffectStrategy strategy = currentStrategy();
        double fov = mCamera.getFieldOfView() / scale;
        double distance = mCamera.getZ() / scale;
        if (strategy != null) {
            fov = clamp(fov, strategy.getMinFov(0), strategy.getMaxFov(0));
            distance = clamp(distance, strategy.getMinCameraDistance(0), strategy.getMaxCameraDistance(0));
        }
        mCamera.setFieldOfView(fov);
        mCamera.setZ(distance);
        return true;
    }

    private IRenderEffectStrategy currentStrategy() {
        ControllerManager manager = mManager;
        Insta360PanoRenderer renderer = manager != null ? manager.getRenderer() : null;
        return renderer != null ? renderer.getRenderEffectStrategy() : null;
    }

    private void notifyChange() {
        if (mOnGestureChangeListener != null) {
            mOnGestureChangeListener.onChange();
        }
    }

    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            if (!mFlinging) {
                return;
            }
            double seconds = FLING_FRAME_MS / 1000.0;
            if (turn(mFlingYawSpeed * seconds, mFlingPitchSpeed * seconds)) {
                notifyChange();
            }
            mFlingYawSpeed *= FLING_DECAY_PER_FRAME;
            mFlingPitchSpeed *= FLING_DECAY_PER_FRAME;
            if (Math.hypot(mFlingYawSpeed, mFlingPitchSpeed) < FLING_STOP_DEGREES_PER_SECOND) {
                stopFling(true);
            } else {
                mHandler.postDelayed(this, FLING_FRAME_MS);
            }
        }
    };

    private void stopFling(boolean notify) {
        mHandler.removeCallbacks(mFlingStep);
        if (mFlinging) {
            mFlinging = false;
            if (notify && mOnGestureChangeListener != null) {
                mOnGestureChangeListener.onFlingEnd();
            }
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private class DetectorListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (mOnGestureListener != null) {
                mOnGestureListener.onDown(e);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (mOnGestureListener != null) {
                mOnGestureListener.onShowPress(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return mOnGestureListener != null && mOnGestureListener.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mOnGestureListener != null) {
                mOnGestureListener.onScroll(e1, e2, distanceX, distanceY);
            }
            if (mScaling) {
                return true;
            }
            // Finger right (distanceX < 0) turns the view left (+yaw) so the image follows it.
            double k = degreesPerPixel();
            if (turn(-distanceX * k, -distanceY * k)) {
                notifyChange();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mOnGestureListener != null) {
                mOnGestureListener.onLongPress(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mOnGestureListener != null) {
                mOnGestureListener.onFling(e1, e2, velocityX, velocityY);
            }
            if (!enabled || mScaling) {
                return false;
            }
            double k = degreesPerPixel();
            mFlingYawSpeed = mHorizontalEnabled ? velocityX * k : 0;
            mFlingPitchSpeed = mVerticalEnabled ? velocityY * k : 0;
            if (Math.hypot(mFlingYawSpeed, mFlingPitchSpeed) < FLING_STOP_DEGREES_PER_SECOND) {
                return false;
            }
            mFlinging = true;
            mHandler.postDelayed(mFlingStep, FLING_FRAME_MS);
            return true;
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (zoom(detector.getScaleFactor())) {
                notifyChange();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScaling = false;
            if (mOnGestureChangeListener != null) {
                mOnGestureChangeListener.onZoomEnd();
            }
        }
    }
}
