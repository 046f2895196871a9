/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: a
 * recording that is not written to the camera's card but re-encoded on the phone, pushed to a live
 * address (rtmp://...) or written to a file on the phone. Called members only.
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.render.RenderMode;

public class StartCaptureWithoutStorage {

    public RecordType mRecordType;
    public int width;
    public int height;
    public int fps;
    /** Bits per second. */
    public int bitrate;
    /** A push address (rtmp://, rtmps://, http://) or a file path on the phone. */
    public String path;
    /** Container, e.g. "flv". */
    public String format;
    public RenderMode renderMode;
}
