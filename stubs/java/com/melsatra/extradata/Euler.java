/*
 * Stand-in for the maker's extradata library (com.melsatra.extradata), not served by any registry:
 * the orientation a user gave a work (yaw, pitch, roll in degrees), as ARObject keeps it in the
 * extra metadata. The app only passes it through (IWork.setEuler); the values are the data.
 */
package com.melsatra.extradata;

public class Euler {

    private double mYaw;
    private double mPitch;
    private double mRoll;

    public Euler() {
    }

    public Euler(double yaw, double pitch, double roll) {
        mYaw = yaw;
        mPitch = pitch;
        mRoll = roll;
    }

    public double getYaw() {
        return mYaw;
    }

    public double getPitch() {
        return mPitch;
    }

    public double getRoll() {
        return mRoll;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Euler)) {
            return false;
        }
        Euler e = (Euler) o;
        return Double.compare(mYaw, e.mYaw) == 0 && Double.compare(mPitch, e.mPitch) == 0
                && Double.compare(mRoll, e.mRoll) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mYaw) * 31 * 31 + Double.hashCode(mPitch) * 31 + Double.hashCode(mRoll);
    }

    @Override
    public String toString() {
        return "Euler{yaw=" + mYaw + ", pitch=" + mPitch + ", roll=" + mRoll + "}";
    }
}
