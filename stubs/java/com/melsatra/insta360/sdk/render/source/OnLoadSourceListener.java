/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: hears when a source the renderer was told to start has loaded, or failed to. Called
 * on the main thread.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

public interface OnLoadSourceListener {

    void loadSourceFinish(ISource source);

    void loadSourceError(SourceException exception);
}
