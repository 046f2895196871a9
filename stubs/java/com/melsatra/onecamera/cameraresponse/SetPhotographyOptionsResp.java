/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to OneCamera.setPhotoOptionsAsync (type 55). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetPhotographyOptionsResp {

    public long requestID;
    /** 0: stored, otherwise the camera's error code. */
    public int result;

    public SetPhotographyOptionsResp(long requestID, int result) {
        this.requestID = requestID;
        this.result = result;
    }
}
