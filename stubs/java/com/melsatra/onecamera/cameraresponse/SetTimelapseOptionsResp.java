/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to SetTimelapseOptions (type 62). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetTimelapseOptionsResp {

    public long requestID;
    /** 0: stored, otherwise the camera's error code. */
    public int result;

    public SetTimelapseOptionsResp(long requestID, int result) {
        this.requestID = requestID;
        this.result = result;
    }
}
