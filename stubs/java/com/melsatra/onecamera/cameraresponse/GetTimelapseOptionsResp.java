/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to GetTimelapseOptions (type 61). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

public class GetTimelapseOptionsResp {

    public long requestID;
    public TimelapseOptionsInfo timelapse_options;

    public GetTimelapseOptionsResp(long requestID, TimelapseOptionsInfo timelapse_options) {
        this.requestID = requestID;
        this.timelapse_options = timelapse_options;
    }
}
