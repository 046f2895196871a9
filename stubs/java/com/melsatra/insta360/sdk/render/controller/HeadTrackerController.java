/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: turns the holders with the phone's motion (head tracking for VR viewing). While
 * enabled it runs the app's HeadTrackerNew on the phone's sensors and, each frame, sets every
 * holder to the tracked orientation; pitch and roll can be locked to given values. Orientations use
 * the view convention of QuaternionUtils.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class HeadTrackerController extends PanoramaController {

    private final Context mContext;
    private final Object mTrackerLock = new Object();
    private HeadTrackerNew mHeadTracker;
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private final float[] mHeadView = new float[16];
    private final Matrix4 mHeadMatrix = new Matrix4();
    private final Quaternion mHeadQuaternion = new Quaternion();

    private boolean mPitchRollLocked;
    private boolean mRollLocked;
    private double mLockedPitch;
    private double mLockedRoll;
    private double mCurrentPitch;
    private double mCurrentRoll;

    public HeadTrackerController(Context context) {
        mContext = context;
        controllerType = TYPE_SENSOR;
    }

    /** The activity's requested orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (enable && !enabled) {
            startTracking();
        } else if (!enable && enabled) {
            stopTracking();
        }
        super.setEnabled(enable);
    }

    @Override
    public void onUpdate(int msgType, Object... msgData) {
        if (!enabled || !acceptsUpdate(msgType) || msgType != UPDATE_RENDER_FRAME) {
            return;
        }
        ATransformable3D[] holders = getHolders();
        if (holders == null) {
            return;
        }
        synchronized (mTrackerLock) {
            if (mHeadTracker == null) {
                return;
            }
            mHeadTracker.getLastHeadView(mHeadView, 0);
        }
        mHeadMatrix.setAll(mHeadView);
        // The head view turns the world into the head's frame; the view orientation is its inverse.
        mHeadQuaternion.fromMatrix(mHeadMatrix);
        mHeadQuaternion.inverse();
        Quaternion pose = applyLocks(mHeadQuaternion);
        for (ATransformable3D holder : holders) {
            if (holder != null) {
                holder.setOrientation(pose);
            }
        }
    }

    /** Pitch and roll (degrees) stay at these values; yaw follows the phone. */
    public void lockPitchRoll(double pitch, double roll) {
        mPitchRollLocked = true;
        mLockedPitch = pitch;
        mLockedRoll = roll;
    }

    /** Roll (degrees) stays at this value. */
    public void lockRoll(double roll) {
        mRollLocked = true;
        mLockedRoll = roll;
    }

    public void unlockRoll() {
        mRollLocked = false;
    }

    public void unlockPitchRoll() {
        mPitchRollLocked = false;
    }

    /** The tracked pitch (degrees) before any lock, as of the last frame. */
    public double getCurrentPitchOfHeadTrackerOrientation() {
        return mCurrentPitch;
    }

    /** The tracked roll (degrees) before any lock, as of the last frame. */
    public double getCurrentRollOfHeadTrackerOrientation() {
        return mCurrentRoll;
    }

    @Override
    public void destroy() {
        stopTracking();
        super.destroy();
    }

    private Quaternion applyLocks(Quaternion tracked) {
        double[] e = QuaternionUtils.quaternion2euler(tracked);
        mCurrentPitch = Math.toDegrees(e[2]);
        mCurrentRoll = Math.toDegrees(e[1]);
        if (mPitchRollLocked) {
            return QuaternionUtils.angleQuaternion(Math.toRadians(mLockedPitch), e[0], Math.toRadians(mLockedRoll));
        }
        if (mRollLocked) {
            return QuaternionUtils.angleQuaternion(e[2], e[0], Math.toRadians(mLockedRoll));
        }
        return tracked.clone();
    }

    private void startTracking() {
        synchronized (mTrackerLock) {
            if (mHeadTracker != null) {
                return;
            }
            mHeadTracker = new HeadTrackerNew(mContext);
            mHeadTracker.startTracking(false);
        }
    }

    private void stopTracking() {
        synchronized (mTrackerLock) {
            if (mHeadTracker != null) {
                mHeadTracker.stopTracking();
                mHeadTracker = null;
            }
        }
    }
}
