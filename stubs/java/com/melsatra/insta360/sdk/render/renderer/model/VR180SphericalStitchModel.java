/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a sphere stitched from the EVO's two lenses. With mirror set, the two
 * forward-facing lenses of a VR180 shot are mirrored to fill the whole sphere.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class VR180SphericalStitchModel extends SphericalStitchModel {

    private final boolean mMirror;

    public VR180SphericalStitchModel(String surfaceId, boolean waterProofShader, boolean mirror) {
        this(surfaceId, waterProofShader, 0, 0, mirror);
    }

    public VR180SphericalStitchModel(String surfaceId, boolean waterProofShader,
            int rollingShutterRows, int rollingShutterColumns, boolean mirror) {
        super(surfaceId, waterProofShader, rollingShutterRows, rollingShutterColumns);
        mMirror = mirror;
    }

    /** The view's {pitch, yaw, roll} in degrees, gestures included. */
    public double[] getRotateDegree() {
        return viewDegrees(true);
    }
}
