/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a half sphere drawn from one lens of a VR180 shot (lens 0 until set).
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class VR180SingleSphericalStitchModel extends SphericalStitchModel {

    private int mEnableLenIndex;

    public VR180SingleSphericalStitchModel(String surfaceId, boolean waterProofShader) {
        this(surfaceId, waterProofShader, 0, 0);
    }

    public VR180SingleSphericalStitchModel(String surfaceId, boolean waterProofShader,
            int rollingShutterRows, int rollingShutterColumns) {
        super(surfaceId, waterProofShader, rollingShutterRows, rollingShutterColumns);
    }

    /** Which lens (0 or 1) is drawn. */
    public void setEnableLenIndex(int lenIndex) {
        mEnableLenIndex = lenIndex;
    }

    /** The view's {pitch, yaw, roll} in degrees, gestures included. */
    public double[] getRotateDegree() {
        return viewDegrees(true);
    }
}
