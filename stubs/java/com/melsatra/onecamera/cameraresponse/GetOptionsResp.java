/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to a get-options request (type 54). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.Options;

public class GetOptionsResp {

    public long requestID;
    public int errorCode;
    public Options result;

    public GetOptionsResp(long requestID, int errorCode, Options result) {
        this.requestID = requestID;
        this.errorCode = errorCode;
        this.result = result;
    }
}
