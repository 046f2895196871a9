/*
 * Drives the orientation of a panorama's 3D holders from a HeadTrackerNew, acting as a sensor-type
 * PanoramaController. setEnabled starts or stops the tracker. On each accepted update,
 * updateHeadPose reads the tracker matrix under headLock, converts it to a quaternion, corrects it
 * for the current versus initial screen quadrant and applies any pitch or roll lock.
 * applyHeadOrientation then writes the pose to each holder, easing in by slerp for about one
 * second of frames after a reset. The tracker's orientation callbacks update currentOrientation,
 * filtered by a mask built from an ActivityInfo value, and report the screen orientation to apply
 * to the ActivityOrientationChange listener.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class VR180HeadTrackerController extends PanoramaController {

    private static final String TAG = "VR180HeadTrackerC";

    private HeadTrackerNew headTracker;
    private boolean started = false;
    /**
     * Fraction of the remaining way from a holder's orientation to the head orientation that it
     * moves per frame while easing.
     */
    private float slerpFactor = 0.1f;
    /**
     * Frames of easing left: reset sets it to the renderer's frame rate, or to -1 when no renderer
     * is set yet (setRenderer then fills it in); 0 means easing is over.
     */
    private int framesRemaining = 0;
    private Context context;
    private Insta360PanoRenderer renderer;

    // Orientation in degrees reported when tracking started
    private int initialOrientation;
    // Current orientation in degrees, -1 until known
    private int currentOrientation = -1;

    // Allowed orientations, one bit per 90 degrees
    private int orientationMask = 0x2|0x8;

    private ActivityOrientationChange orientationChangeListener;

    /**
     * Receives an ActivityInfo.SCREEN_ORIENTATION_* value for the host to apply.
     */
    public interface ActivityOrientationChange{
        void onOrientationChange(int rotation);
    }

    public VR180HeadTrackerController(@NonNull Context context, @NonNull ActivityOrientationChange listener) {
        this.context = context;
        controllerType = TYPE_SENSOR;
        this.orientationChangeListener = listener;
    }

    /**
     * Stops tracking and drops the pose buffers and renderer; applyPitchRollLock checks for the
     * cleared quaternion.
     */
    @Override
    public void destroy() {
        super.destroy();
        stopHeadTracker();
        headQuaternion = null;
        headMatrix = null;
        headMatrixArray = null;
        renderer = null;
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
        // Completes a reset that ran before any renderer was available.
        if (this.framesRemaining == -1) {
            this.framesRemaining = (int) this.renderer.getFrameRate();
        }
    }

    /**
     * Bit n stands for n*90 degrees (0x1 = 0, 0x2 = 90, 0x4 = 180, 0x8 = 270). Landscape maps to
     * 270 and reverse landscape to 90, matching the values updateOrientation reports back.
     */
    public void setScreenOrientation(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientationMask = 0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                orientationMask = 0x1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                orientationMask = 0x1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                orientationMask = 0x2|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                orientationMask = 0x1|0x4;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientationMask = 0x2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientationMask = 0x4;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                orientationMask = 0x1;
                break;
            default:
                orientationMask = 0x1|0x2|0x4|0x8;
                break;
        }
    }

    private boolean isOrientationAllowed(int orientation) {
        // Tests bit orientation/90. For example, 270 gives 2^3 = 8, which the default mask 0x2|0x8
        // allows, while 0 (bit 0x1) is rejected.
        return (orientationMask & ((int) Math.pow(2,  orientation / 90))) == 0 ? false : true;
    }

    /**************************************
     * HeadTracker 的初始姿态同步 & 运行时姿态同步
     **************************************/
    public void updateOrientation(int orientation){
        // Unchanged or disallowed quadrants are ignored, so the listener only hears real changes
        // to a permitted orientation.
        if(orientation == currentOrientation) return;
        if (!isOrientationAllowed(orientation)) return;
        currentOrientation = orientation;
        if (orientationChangeListener != null) {
            Log.i(TAG, "updateOrientation:" + currentOrientation);
            // Quadrant to activity orientation: 0 is portrait, 90 reverse landscape, 180 reverse
            // portrait and 270 landscape.
            switch (currentOrientation){
                case 0:
                    Log.e(TAG," update orientation 0 ???");
                    orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 90:
                    orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case 180:
                    Log.e(TAG," update orientation 180 ???");
                    orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case 270:
                    orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        } else {
            Log.e(TAG, "updateOrientation: mActivityOrientationListener null");
        }
    }

    /**
     * Snaps a raw angle to a quadrant only when it is more than 60 degrees from the current one,
     * wider than the 45-degree halfway point, so jitter near a boundary does not flip back and
     * forth.
     */
    private void handleRawOrientation(int orientation){
        if(orientation == -1) return;
        // Circular distance: a current value of 270 and a raw angle of 10 give 260, which folds to
        // 100.
        int delta = Math.abs(orientation - currentOrientation);
        if(delta > 180){
            delta = 360 - delta;
        }
        // Rounds to the nearest quadrant: 100 becomes (145/90)*90 = 90, and 350 becomes 360 % 360
        // = 0. With current 270, raw 320 (delta 50) changes nothing, while 331 (delta 61) switches
        // to 0.
        if(delta>60){
            updateOrientation(((orientation+45)/90)*90%360);
        }
    }
    /**************************************
     * 陀螺仪实时姿态处理
     **************************************/
    private Object headLock = new Object();

    private boolean magEnabled;

    /**
     * Locked values are in degrees; pitchRollLocked takes precedence over rollLocked when both are
     * set.
     */
    private boolean pitchRollLocked = false;
    private boolean rollLocked = false;
    private double lockedPitch = -1;
    private double lockedRoll = -1;

    /**
     * Last pitch and roll in degrees, taken from Euler indices 2 and 1 and returned by the
     * getters.
     */
    private double currentRoll, currentPitch;

    private float[] headMatrixArray = new float[16];
    private Matrix4 headMatrix = new Matrix4();
    private Quaternion headQuaternion = new Quaternion();

    /**
     * Converts the tracker's column-major matrix to a quaternion, then adjusts it for how the
     * screen has turned since tracking started.
     */
    private void updateHeadPose() {
        synchronized (headLock) {
            if (headTracker != null) {
                headTracker.getLastHeadView(headMatrixArray, 0);
            } else {
                Log.e(TAG, "unexpected null");
            }
        }
        headMatrix.setAll(headMatrixArray);
        headQuaternion.fromMatrix(headMatrix);
        // Corrections depend on both the current and the initial quadrant and use 180-degree turns
        // about Z and/or Y plus quaternion component sign flips; current 180 and any other value
        // leave the pose as read.
        switch (currentOrientation) {
            case 90:
                switch (initialOrientation) {
                    case 0:
                        headQuaternion.z *= -1;
                        break;
                    case 90:
                        Matrix4 rotation = headQuaternion.toRotationMatrix();
                        rotation.rotate(Vector3.Axis.Z, 180);
                        rotation.rotate(Vector3.Axis.Y, 180);
                        headQuaternion.fromMatrix(rotation);
                        headQuaternion.x *= -1;
                        headQuaternion.z *= -1;
                        break;
                    case 180:
                        headQuaternion.z *= -1;
                        break;
                    case 270:
                        rotation = headQuaternion.toRotationMatrix();
                        rotation.rotate(Vector3.Axis.Z, -180);
                        headQuaternion.fromMatrix(rotation);
                        break;
                }
                break;
            case 180:
                break;
            case 270:
                switch (initialOrientation){
                    case 0:
                        Matrix4 rotation = headQuaternion.toRotationMatrix();
                        rotation.rotate(Vector3.Axis.Z, 180);
                        headQuaternion.fromMatrix(rotation);
                        headQuaternion.x *= -1;
                        headQuaternion.y *= -1;
                        break;
                    case 90:
                        rotation = headQuaternion.toRotationMatrix();
                        rotation.rotate(Vector3.Axis.Y, 180);
                        headQuaternion.fromMatrix(rotation);
                        headQuaternion.x *= -1;
                        headQuaternion.z *= -1;
                        break;
                    case 180:
                        rotation = headQuaternion.toRotationMatrix();
                        rotation.rotate(Vector3.Axis.Z, 180);
                        headQuaternion.fromMatrix(rotation);
                        headQuaternion.x *= -1;
                        headQuaternion.y *= -1;
                        break;
                    case 270:
                        headQuaternion.x *= -1;
                        headQuaternion.y *= -1;
                        headQuaternion.z *= -1;
                        break;
                }
                break;
            default:
                Log.i(TAG, "mCurrentOrientation " + currentOrientation);
                break;
        }
        // The lock runs last so it works on the orientation-corrected pose.
        applyPitchRollLock();
    }

    @Override
    public void onUpdate(int msgType, Object... msgData) {
        // enabled, getHolders and acceptsUpdate come from PanoramaController; only accepted
        // message types move the holders.
        if(enabled) {
            if (getHolders() != null) {
                if (acceptsUpdate(msgType)) {
                    applyHeadOrientation();
                }
            }
        }
    }

    private void applyHeadOrientation() {
        updateHeadPose();

        ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder != null) {
                    // The counter drops once per holder, so with two holders the easing lasts half
                    // as many frames.
                    if (framesRemaining > 0) {
                        framesRemaining--;
                        // Each frame covers 10% of the remaining angle from the holder's current
                        // orientation, so about 0.9^n of the gap is left after n frames; after 30
                        // frames, about 4% remains.
                        Quaternion slerpDest = Quaternion.slerpAndCreate(holder.getOrientation(), headQuaternion, slerpFactor);
                        double[] nowEuler = QuaternionUtils.quaternion2euler(slerpDest);
                        currentPitch = Math.toDegrees(nowEuler[2]);
                        currentRoll = Math.toDegrees(nowEuler[1]);
                        // The lock is applied again to the interpolated result, so the holder
                        // never shows an unlocked pitch or roll during easing.
                        if (pitchRollLocked) {
                            slerpDest = QuaternionUtils.angleQuaternion(Math.toRadians(lockedPitch), nowEuler[0], Math.toRadians(lockedRoll));
                        } else if (rollLocked) {
                            slerpDest = QuaternionUtils.angleQuaternion(nowEuler[2], nowEuler[0], Math.toRadians(lockedRoll));
                        }
                        applyOrientation( holder, slerpDest);
                    } else {
                        // Once easing is over, the pose already locked in updateHeadPose is
                        // applied as it is.
                        applyOrientation(holder, headQuaternion);
                    }
                }
            }
        }
    }

    public double getCurrentPitchOfHeadTrackerOrientation() {
        return currentPitch;
    }

    public double getCurrentRollOfHeadTrackerOrientation() {
        return currentRoll;
    }

    /**
     * Pitch and roll are in degrees; the heading (Euler index 0) still follows the sensors.
     */
    public void lockPitchRoll(double pitch, double roll) {
        pitchRollLocked = true;
        lockedRoll = roll;
        lockedPitch = pitch;
    }

    /**
     * Only roll is fixed; pitch and heading still follow the sensors.
     */
    public void lockRoll(double roll) {
        rollLocked = true;
        lockedRoll = roll;
    }

    public void unlockRoll() { rollLocked = false; }

    /**
     * Rebuilds headQuaternion from its Euler angles with the locked components replaced; returns
     * at once when nothing is locked or after destroy has cleared the quaternion.
     */
    private void applyPitchRollLock() {
        if (headQuaternion == null) return;
        if (!pitchRollLocked && !rollLocked) {
            return;
        }

        // Works on a copy so the Euler extraction reads the unmodified pose.
        Quaternion nowQuaternion = new Quaternion();
        nowQuaternion.setAll(headQuaternion);
        double[] nowEuler = QuaternionUtils.quaternion2euler(nowQuaternion);
        currentPitch = Math.toDegrees(nowEuler[2]);
        currentRoll = Math.toDegrees(nowEuler[1]);
        if (pitchRollLocked) {
            nowQuaternion = QuaternionUtils.angleQuaternion(Math.toRadians(lockedPitch), nowEuler[0], Math.toRadians(lockedRoll));
        } else if (rollLocked) {
            nowQuaternion = QuaternionUtils.angleQuaternion(nowEuler[2], nowEuler[0], Math.toRadians(lockedRoll));
        }
        headQuaternion.setAll(nowQuaternion);
    }

    public void unlockPitchRoll() { pitchRollLocked = false; }

    private void applyOrientation(ATransformable3D holder, Quaternion quaternion) {
        holder.setOrientation(quaternion);
    }

    @Override
    public void reset() {
        // Restarts easing for one second's worth of frames, for example 30 frames at 30 fps; -1
        // defers this until setRenderer.
        if (renderer == null) {
            framesRemaining = -1;
        } else {
            framesRemaining = (int) renderer.getFrameRate();
        }
    }

    /**
     * Takes effect on the next tracker start, since startHeadTracker passes it to startTracking.
     */
    public void setMagEnable(boolean enable) {
        Log.i(TAG, " setMagEnable " + enable);
        magEnabled = enable;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only real transitions act; enabling resets easing before starting, so the view glides to
        // the new pose.
        if (enable && !enabled) {
            reset();
            startHeadTracker();
        } else if (enabled && !enable) {
            stopHeadTracker();
        }
        super.setEnabled(enable);
    }

    private void startHeadTracker() {
        // Any running tracker is stopped first, so only one sensor thread runs per controller.
        stopHeadTracker();
        synchronized (headLock) {
            if(headTracker != null) throw new IllegalArgumentException("headtracker not null");
            headTracker = new HeadTrackerNew(context);
            // 注册监听器
            headTracker.setOrientationListener(new HeadTrackerNew.OrientationListener() {
                @Override
                public void onOrientationChanged(int firstOrientation) {
                    // 注册headtracker 会拿到首次的屏幕方向 同步手机的方向姿态接口
                    currentOrientation = firstOrientation;
                    initialOrientation = firstOrientation;
                    if (orientationChangeListener != null) {
                        Log.i(TAG, "onInitOrietation:" + currentOrientation);
                        // Portrait starting quadrants are reported as landscape: initial 0 sets
                        // current to 270 and requests landscape, and initial 180 sets current to
                        // 90 and requests reverse landscape. initialOrientation keeps 0 or 180 for
                        // the corrections in updateHeadPose.
                        switch (initialOrientation){
                            case 0:
                                currentOrientation = 270;
                                orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                            case 90:
                                orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                break;
                            case 180:
                                currentOrientation = 90;
                                orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                break;
                            case 270:
                                orientationChangeListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                break;
                        }
                    } else {
                        // Without a listener, currentOrientation stays at the reported quadrant,
                        // even if that is 0 or 180.
                        Log.e(TAG," mActivityOrientationListener null");
                    }
                }

                @Override
                public void onRawOrientationChanged(int orientation) {
                    handleRawOrientation(orientation);
                }
            });
            // startTracking blocks until the sensor thread has registered its listeners, and
            // headLock is held meanwhile, so updateHeadPose waits too.
            Insta360Log.i(TAG, "start");
            // 陀螺仪是否开启磁力计
            headTracker.startTracking(magEnabled);
        }
    }

    private void stopHeadTracker() {
        // headLock keeps updateHeadPose from reading a tracker while it is being stopped and
        // cleared.
        synchronized (headLock) {
            if (headTracker != null) {
                Insta360Log.i(TAG, "stop");
                headTracker.stopTracking();
                headTracker = null;
            }
        }
    }

    @Override
    protected void finalize() {
        destroy();
    }
}
