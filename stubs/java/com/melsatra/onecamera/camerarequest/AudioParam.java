/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * sound part of a preview stream request. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class AudioParam {

    /** 0: raw PCM, otherwise ADTS (AAC). */
    public int codec;
    public boolean enable;
    public int sampleRate;
    public int bitrate;
}
