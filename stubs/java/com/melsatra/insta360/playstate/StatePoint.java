/*
 * Stand-in for the maker's play-state library (com.melsatra.insta360.playstate), not served by any
 * registry: one recorded view of a video at a time: field of view, distance, orientation (yaw,
 * pitch, roll in radians, as rajawali's Quaternion gives them) and, for a pivot point, the 3D
 * position looked at. Called members only, plus the getters of the set values.
 */
package com.melsatra.insta360.playstate;

import java.util.Arrays;

public class StatePoint implements Cloneable {

    /** Milliseconds in the source video. */
    private long mTime;
    private float mFov;
    private float mDistance;
    private float mYaw;
    private float mPitch;
    private float mRoll;
    private double[] mPositionValues;

    public StatePoint() {
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public float getFov() {
        return mFov;
    }

    public void setFov(float fov) {
        mFov = fov;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public float getYaw() {
        return mYaw;
    }

    public void setYaw(float yaw) {
        mYaw = yaw;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public float getRoll() {
        return mRoll;
    }

    public void setRoll(float roll) {
        mRoll = roll;
    }

    /** x, y, z of the point looked at, or null when the point has none. */
    public double[] getPositionValues() {
        return mPositionValues;
    }

    public void setPositionValues(double[] positionValues) {
        mPositionValues = positionValues == null ? null : positionValues.clone();
    }

    @Override
    public StatePoint clone() {
        try {
            StatePoint copy = (StatePoint) super.clone();
            copy.mPositionValues = mPositionValues == null ? null : mPositionValues.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "StatePoint{time=" + mTime + ", fov=" + mFov + ", distance=" + mDistance + ", yaw=" + mYaw
                + ", pitch=" + mPitch + ", roll=" + mRoll + ", position=" + Arrays.toString(mPositionValues) + "}";
    }
}
