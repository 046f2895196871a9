/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * camera stopped a recording by itself (type 8). Called members only.
 */
package com.melsatra.onecamera.cameranotification;

import com.melsatra.onecamera.cameraresponse.FileInfo;

public class NotificationCaptureStopped {

    /** Why the camera stopped. */
    public int err_code;
    /** The file written up to the stop. */
    public FileInfo mVideo;

    public NotificationCaptureStopped(int errCode, FileInfo video) {
        err_code = errCode;
        mVideo = video;
    }
}
