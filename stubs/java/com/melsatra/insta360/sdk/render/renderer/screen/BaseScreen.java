/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a screen layout: how the render surface is divided into layers (viewports), each
 * drawing a render model. The layout is worked out again whenever the surface changes size. The
 * renderer stand-in draws the same frame into each layer.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseScreen {

    private List<RenderLayer> mLayers = Collections.emptyList();
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /** A viewport of the surface: left, top, width and height in surface pixels. */
    public static class RenderLayer {

        public final int mX;
        public final int mY;
        public final int mWidth;
        public final int mHeight;

        public RenderLayer(int x, int y, int width, int height) {
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
        }
    }

    /** The layers for a surface of that size, in drawing order. */
    abstract List<RenderLayer> createLayers(int surfaceWidth, int surfaceHeight);

    /** Stand-in plumbing, run by the renderer when its surface changes size. */
    public void onSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        List<RenderLayer> layers = new ArrayList<>();
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            for (RenderLayer layer : createLayers(surfaceWidth, surfaceHeight)) {
                if (layer != null) {
                    layers.add(layer);
                }
            }
        }
        mLayers = Collections.unmodifiableList(layers);
    }

    int getSurfaceWidth() {
        return mSurfaceWidth;
    }

    int getSurfaceHeight() {
        return mSurfaceHeight;
    }

    public List<RenderLayer> getLayers() {
        return mLayers;
    }
}
