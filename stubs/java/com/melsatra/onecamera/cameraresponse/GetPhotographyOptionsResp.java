/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to OneCamera.getPhotoOptionsAsync (type 56). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.PhotoOptions;

public class GetPhotographyOptionsResp {

    public long requestID;
    public PhotoOptions result;

    public GetPhotographyOptionsResp(long requestID, PhotoOptions result) {
        this.requestID = requestID;
        this.result = result;
    }
}
