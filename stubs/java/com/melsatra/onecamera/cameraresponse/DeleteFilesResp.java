/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to DeleteFiles (type 58). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class DeleteFilesResp {

    public long requestID;

    public DeleteFilesResp(long requestID) {
        this.requestID = requestID;
    }
}
