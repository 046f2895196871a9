/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the result of Insta360PanoRenderer.renderAndCapture (an off-screen render of a
 * model written to a file). Callbacks arrive on the main thread.
 */
package com.melsatra.insta360.sdk.render.util;

import java.nio.ByteBuffer;

public interface CaptureCallback {

    void onBeforeRender();

    /** buffer holds the captured pixels (RGBA, row by row). */
    void onSuccess(ByteBuffer buffer);

    void onFailed(Throwable throwable);
}
