/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * preview stream started (type 50). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class StartStreamResp {

    public long requestID;

    public StartStreamResp(long requestID) {
        this.requestID = requestID;
    }
}
