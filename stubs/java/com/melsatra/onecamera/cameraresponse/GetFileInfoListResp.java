/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * answer to OneCamera.getFileInfoList (type 76). Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

public class GetFileInfoListResp {

    public long requestID;
    public List<FileInfo> mFileInfoList;

    public GetFileInfoListResp(long requestID, List<FileInfo> mFileInfoList) {
        this.requestID = requestID;
        this.mFileInfoList = mFileInfoList;
    }
}
