/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * camera's Wi-Fi was switched off (type 70). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class CloseCameraWifiResp {

    private final long mRequestID;
    private final int mErrorCode;

    public CloseCameraWifiResp(long requestID, int errorCode) {
        mRequestID = requestID;
        mErrorCode = errorCode;
    }

    public long getRequestID() {
        return mRequestID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
