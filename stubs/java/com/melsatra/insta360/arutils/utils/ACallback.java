/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: a callback with no result (the renderer calls it when a model swap is done).
 */
package com.melsatra.insta360.arutils.utils;

public interface ACallback {
    void callback();
}
