/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a sphere for an already stitched (equirectangular) panorama.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

public class SphericalModel extends SphericalRenderModel {

    public SphericalModel(String surfaceId) {
        super(surfaceId);
    }
}
