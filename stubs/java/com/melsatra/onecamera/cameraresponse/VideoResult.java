/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * video file a recording wrote (or is writing) to the card. Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class VideoResult {

    public int error_code;
    public FileInfo video;

    public VideoResult(int error_code, FileInfo video) {
        this.error_code = error_code;
        this.video = video;
    }
}
