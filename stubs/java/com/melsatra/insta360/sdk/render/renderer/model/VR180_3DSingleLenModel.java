/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: one lens of a VR180 3D shot unwrapped onto a plane.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class VR180_3DSingleLenModel extends PlanarRenderModel {

    private final boolean mWaterProofShader;

    public VR180_3DSingleLenModel(String surfaceId, boolean waterProofShader) {
        super(surfaceId, 4f, 2f);
        mWaterProofShader = waterProofShader;
    }
}
