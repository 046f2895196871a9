/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: how a
 * GL renderer turns the camera's dual fisheye picture into the output picture. Called members only.
 */
package com.melsatra.onecamera.render;

public enum RenderMethod {

    /** The two fisheye circles stitched into one equirectangular (2:1) plane. */
    DualFishEyeStitchingPlanar
}
