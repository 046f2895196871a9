/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: take a
 * picture, or an exposure bracket for HDR. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class TakePicture {

    /** 0: normal picture, 1: HDR bracket. */
    public int mode;
    /** Metadata written with the picture(s). */
    public byte[] extra_metadata;
    /** One picture per value, in tenths of EV (HDR); null for a single picture. */
    public int[] aeb_ev_bias;
}
