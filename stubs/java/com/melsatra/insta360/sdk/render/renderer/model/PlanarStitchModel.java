/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the two fisheye images of a 360 photo stitched onto a 2:1 plane (the
 * equirectangular unwrap).
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class PlanarStitchModel extends PlanarRenderModel {

    private final boolean mWaterProofShader;

    public PlanarStitchModel(String surfaceId, boolean waterProofShader) {
        super(surfaceId, 4f, 2f);
        mWaterProofShader = waterProofShader;
    }
}
