/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to a set-options request (type 53). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetOptionsResp {

    public long requestID;
    /** 0: stored, otherwise the camera's error code. */
    public int result;

    public SetOptionsResp(long requestID, int result) {
        this.requestID = requestID;
        this.result = result;
    }
}
