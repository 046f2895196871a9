/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a sphere that stitches the two fisheye images of a 360 camera while drawing. The
 * rolling-shutter variant corrects each frame on a mesh of rows x columns cells.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class SphericalStitchModel extends SphericalRenderModel {

    private final boolean mWaterProofShader;
    private final int mRollingShutterRows;
    private final int mRollingShutterColumns;

    public SphericalStitchModel(String surfaceId, boolean waterProofShader) {
        this(surfaceId, waterProofShader, 0, 0);
    }

    public SphericalStitchModel(String surfaceId, boolean waterProofShader, int rollingShutterRows,
            int rollingShutterColumns) {
        super(surfaceId);
        mWaterProofShader = waterProofShader;
        mRollingShutterRows = rollingShutterRows;
        mRollingShutterColumns = rollingShutterColumns;
    }
}
