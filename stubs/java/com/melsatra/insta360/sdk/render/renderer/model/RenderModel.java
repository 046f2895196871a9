/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a render model: what the panorama is drawn on (sphere, plane, ...), with its
 * camera, its transform layers (see ModelLayer) and its stickers. The renderer stand-in draws no
 * geometry; models keep the transforms and settings they are given.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.Object3D;

public abstract class RenderModel extends Object3D {

    private static final int LAYER_COUNT = 3;

    private final String mSurfaceId;
    private final RenderCamera mCamera = new RenderCamera();
    private final ModelLayer[] mLayers = new ModelLayer[LAYER_COUNT];
    private final StickerManager mStickerManager = new StickerManager();

    protected RenderModel(String surfaceId) {
        super(surfaceId);
        mSurfaceId = surfaceId;
        Object3D parent = this;
        for (int i = 0; i < LAYER_COUNT; i++) {
            mLayers[i] = new ModelLayer();
            parent.addChild(mLayers[i]);
            parent = mLayers[i];
        }
    }

    public RenderCamera getCamera() {
        return mCamera;
    }

    /** Layer index (0 = gestures, 1 = gyro stabilisation, 2 = tilt correction), null past the end. */
    public ModelLayer getLayerAt(int index) {
        return index >= 0 && index < mLayers.length ? mLayers[index] : null;
    }

    /** Whether other is the same kind of model (same class), so it can stand in for this one. */
    public boolean typeEquals(RenderModel other) {
        return other != null && other.getClass() == getClass();
    }

    public StickerManager getStickerManager() {
        return mStickerManager;
    }

    /** Stand-in plumbing, run by the renderer when its surface changes size. */
    public void onRenderSurfaceSizeChanged(int width, int height) {
        mCamera.onSurfaceSizeChanged(width, height);
    }
}
