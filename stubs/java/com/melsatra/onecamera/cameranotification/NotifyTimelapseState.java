/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry:
 * progress of interval shooting: pictures taken so far (type 81). Called members only.
 */
package com.melsatra.onecamera.cameranotification;

public class NotifyTimelapseState {

    private final int mIntervalCount;

    public NotifyTimelapseState(int intervalCount) {
        mIntervalCount = intervalCount;
    }

    public int getInterval_count() {
        return mIntervalCount;
    }
}
