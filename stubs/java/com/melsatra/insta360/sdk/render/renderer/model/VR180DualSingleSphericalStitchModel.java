/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the two half spheres of a VR180 3D shot, one lens per eye.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class VR180DualSingleSphericalStitchModel extends SphericalStitchModel {

    public VR180DualSingleSphericalStitchModel(String surfaceId, boolean waterProofShader) {
        this(surfaceId, waterProofShader, 0, 0);
    }

    public VR180DualSingleSphericalStitchModel(String surfaceId, boolean waterProofShader,
            int rollingShutterRows, int rollingShutterColumns) {
        super(surfaceId, waterProofShader, rollingShutterRows, rollingShutterColumns);
    }

    /** The view's {pitch, yaw, roll} in degrees, gestures included. */
    public double[] getRotateDegree() {
        return viewDegrees(true);
    }

    /** The {pitch, yaw, roll} in degrees of the model itself (the head tracker's part). */
    public double[] getRenderModelRotateDegree() {
        return viewDegrees(false);
    }
}
