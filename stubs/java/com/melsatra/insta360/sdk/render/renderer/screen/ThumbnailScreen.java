/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the whole surface for the main model plus a thumbnail layer, laid out by a
 * callback, that draws a second model (the thumb holder).
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailScreen extends BaseScreen {

    private OnCustomLayersCallback mOnCustomLayersCallback;
    private RenderModel mThumbHolder;

    public ThumbnailScreen() {
    }

    public interface OnCustomLayersCallback {

        /** The thumbnail layer for a surface of that size; null for none. */
        RenderLayer createThumbLayer(int surfaceWidth, int surfaceHeight);
    }

    public void setOnCustomLayersCallback(OnCustomLayersCallback callback) {
        mOnCustomLayersCallback = callback;
    }

    /** The model the thumbnail layer draws. */
    public void setThumbHolder(RenderModel thumbHolder) {
        mThumbHolder = thumbHolder;
    }

    @Override
    List<RenderLayer> createLayers(int surfaceWidth, int surfaceHeight) {
        List<RenderLayer> layers = new ArrayList<>();
        layers.add(new RenderLayer(0, 0, surfaceWidth, surfaceHeight));
        if (mOnCustomLayersCallback != null) {
            layers.add(mOnCustomLayersCallback.createThumbLayer(surfaceWidth, surfaceHeight));
        }
        return layers;
    }
}
