/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to GetFileList (type 59). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

public class GetFileListResp {

    public long requestID;
    public List<String> mUriList;

    public GetFileListResp(long requestID, List<String> mUriList) {
        this.requestID = requestID;
        this.mUriList = mUriList;
    }
}
