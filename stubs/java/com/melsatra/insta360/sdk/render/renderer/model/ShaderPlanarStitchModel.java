/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the two fisheye images stitched onto a 2:1 plane in the shader, for video; the
 * rolling-shutter variant corrects each frame on a mesh of rows x columns cells.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class ShaderPlanarStitchModel extends PlanarRenderModel {

    private final boolean mWaterProofShader;
    private final int mRollingShutterRows;
    private final int mRollingShutterColumns;

    public ShaderPlanarStitchModel(String surfaceId, boolean waterProofShader) {
        this(surfaceId, waterProofShader, 0, 0);
    }

    public ShaderPlanarStitchModel(String surfaceId, boolean waterProofShader,
            int rollingShutterRows, int rollingShutterColumns) {
        super(surfaceId, 4f, 2f);
        mWaterProofShader = waterProofShader;
        mRollingShutterRows = rollingShutterRows;
        mRollingShutterColumns = rollingShutterColumns;
    }
}
