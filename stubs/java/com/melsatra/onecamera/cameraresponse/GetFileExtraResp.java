/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to GetFileExtra (type 57). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class GetFileExtraResp {

    public long requestID;
    public byte[] extraData;

    public GetFileExtraResp(long requestID, byte[] extraData) {
        this.requestID = requestID;
        this.extraData = extraData;
    }
}
