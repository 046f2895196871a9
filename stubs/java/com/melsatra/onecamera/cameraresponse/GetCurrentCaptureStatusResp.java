/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to OneCamera.syncCaptureStatus (type 72). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class GetCurrentCaptureStatusResp {

    public long requestID;
    public int errorCode;
    public CameraCaptureStatus status;

    public GetCurrentCaptureStatusResp(long requestID, int errorCode, CameraCaptureStatus status) {
        this.requestID = requestID;
        this.errorCode = errorCode;
        this.status = status;
    }
}
