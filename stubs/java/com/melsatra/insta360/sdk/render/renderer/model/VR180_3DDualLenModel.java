/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the two lenses of a VR180 3D shot side by side on a plane, one half each; the
 * rolling-shutter variant corrects each frame on a mesh of rows x columns cells.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class VR180_3DDualLenModel extends PlanarRenderModel {

    private final boolean mWaterProofShader;
    private final int mRollingShutterRows;
    private final int mRollingShutterColumns;

    public VR180_3DDualLenModel(String surfaceId, boolean waterProofShader) {
        this(surfaceId, waterProofShader, 0, 0);
    }

    public VR180_3DDualLenModel(String surfaceId, boolean waterProofShader, int rollingShutterRows,
            int rollingShutterColumns) {
        super(surfaceId, 4f, 2f);
        mWaterProofShader = waterProofShader;
        mRollingShutterRows = rollingShutterRows;
        mRollingShutterColumns = rollingShutterColumns;
    }
}
