/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the side-by-side screen of VR viewing: while split, one layer per eye (left and
 * right halves); otherwise one layer over the whole surface.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DoubleScreen extends BaseScreen {

    private boolean mSplit;

    /** split: whether the surface starts divided into the two eye halves. */
    public DoubleScreen(boolean split) {
        mSplit = split;
    }

    /** Stand-in plumbing: divides the surface into the eyes' halves (VR) or joins it again. */
    public void setSplit(boolean split) {
        if (split != mSplit) {
            mSplit = split;
            onSurfaceSizeChanged(getSurfaceWidth(), getSurfaceHeight());
        }
    }

    @Override
    List<RenderLayer> createLayers(int surfaceWidth, int surfaceHeight) {
        if (!mSplit) {
            return Collections.singletonList(new RenderLayer(0, 0, surfaceWidth, surfaceHeight));
        }
        int half = surfaceWidth / 2;
        return Arrays.asList(new RenderLayer(0, 0, half, surfaceHeight),
                new RenderLayer(half, 0, surfaceWidth - half, surfaceHeight));
    }
}
