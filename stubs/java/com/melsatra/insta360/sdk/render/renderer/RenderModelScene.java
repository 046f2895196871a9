/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the scene the render models are drawn in. It keeps the clear (background) colour,
 * which is also what the stand-in's captures are filled with. Called members only.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.graphics.Color;

public class RenderModelScene {

    private volatile int mBackgroundColor = Color.BLACK;

    RenderModelScene() {
    }

    /** An ARGB colour; 0 is transparent. */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }
}
