/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to CheckAuthorization (type 78): state 0 accepted, 2 refused. Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class CheckAuthorizationResp {

    private final long mRequestID;
    private final int mErrorCode;
    private final int mState;

    public CheckAuthorizationResp(long requestID, int errorCode, int state) {
        mRequestID = requestID;
        mErrorCode = errorCode;
        mState = state;
    }

    public long getRequestID() {
        return mRequestID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getState() {
        return mState;
    }
}
