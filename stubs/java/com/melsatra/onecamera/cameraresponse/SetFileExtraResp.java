/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to SetFileExtra (type 60). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class SetFileExtraResp {

    public long requestID;

    public SetFileExtraResp(long requestID) {
        this.requestID = requestID;
    }
}
