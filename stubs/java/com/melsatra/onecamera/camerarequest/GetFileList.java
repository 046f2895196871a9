/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: list
 * the media files on the card. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class GetFileList {

    /** 0: all, 1: photos (.insp), 2: videos (.insv). */
    public int media_type;
    public int start;
    public int limit;
}
