/*
 * Stand-in for the maker's extradata library (com.melsatra.extradata), not served by any registry:
 * where a work was taken (degrees, metres), as ARObject keeps it in the extra metadata. Called
 * members only.
 */
package com.melsatra.extradata;

public class Gps {

    private double mLatitude;
    private double mLongitude;
    private double mAltitude;

    public Gps() {
    }

    public Gps(double latitude, double longitude, double altitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Gps)) {
            return false;
        }
        Gps gps = (Gps) o;
        return Double.compare(mLatitude, gps.mLatitude) == 0 && Double.compare(mLongitude, gps.mLongitude) == 0
                && Double.compare(mAltitude, gps.mAltitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mLatitude) * 31 * 31 + Double.hashCode(mLongitude) * 31 + Double.hashCode(mAltitude);
    }

    @Override
    public String toString() {
        return "Gps{lat=" + mLatitude + ", lng=" + mLongitude + ", alt=" + mAltitude + "}";
    }
}
