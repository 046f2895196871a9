/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * user answered an authorization request on the camera (0: accepted, 1: timed out, 2: refused).
 * Called members only.
 */
package com.melsatra.onecamera.cameranotification;

public class NotifyAuthenticateState {

    private final int mState;

    public NotifyAuthenticateState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
