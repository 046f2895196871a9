/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: one layer over the whole surface.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.Collections;
import java.util.List;

public class SingleScreen extends BaseScreen {

    public SingleScreen() {
    }

    @Override
    List<RenderLayer> createLayers(int surfaceWidth, int surfaceHeight) {
        return Collections.singletonList(new RenderLayer(0, 0, surfaceWidth, surfaceHeight));
    }
}
