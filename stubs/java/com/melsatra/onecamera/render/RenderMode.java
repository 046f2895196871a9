/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: how
 * the stream is turned into pictures, either decoded straight to the surface or passed through a
 * GL renderer with a render method. Called members only; equal modes compare equal.
 */
package com.melsatra.onecamera.render;

public final class RenderMode {

    private final RenderMethod mRenderMethod;

    private RenderMode(RenderMethod renderMethod) {
        mRenderMethod = renderMethod;
    }

    /** The decoder draws straight to the surface, no GL renderer. */
    public static RenderMode directDecoding() {
        return new RenderMode(null);
    }

    /** A GL renderer draws the decoded frames with the given method. */
    public static RenderMode withGlRenderer(RenderMethod renderMethod) {
        if (renderMethod == null) {
            throw new IllegalArgumentException("renderMethod is null");
        }
        return new RenderMode(renderMethod);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderMode && ((RenderMode) o).mRenderMethod == mRenderMethod;
    }

    @Override
    public int hashCode() {
        return mRenderMethod == null ? 0 : mRenderMethod.hashCode() + 1;
    }

    @Override
    public String toString() {
        return mRenderMethod == null ? "RenderMode{direct}" : "RenderMode{" + mRenderMethod + "}";
    }
}
