/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to OneCamera.getSyncCaptureMode (type 94). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class GetSyncCaptureModeResp {

    private final long mRequestID;
    private final int mErrorCode;
    private final int mMode;

    public GetSyncCaptureModeResp(long requestID, int errorCode, int mode) {
        mRequestID = requestID;
        mErrorCode = errorCode;
        mMode = mode;
    }

    public long getRequestID() {
        return mRequestID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getMode() {
        return mMode;
    }
}
