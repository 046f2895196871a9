/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * last key frame of the preview stream. The stand-in camera streams no video frames, so there is
 * never one to hand out (OneCamera.getLatestIDRFrame returns null).
 */
package com.melsatra.onecamera;

public final class OneLatestIDR {

    private OneLatestIDR() {
    }
}
