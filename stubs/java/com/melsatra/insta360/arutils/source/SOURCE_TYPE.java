/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: what kind of media a source is.
 */
package com.melsatra.insta360.arutils.source;

public enum SOURCE_TYPE {
    /** A still picture (.insp, .jpg, .png, ...). */
    IMAGE,
    /** A video file (.insv, .mp4, ...). */
    VIDEO,
    /** The camera's live preview stream. */
    STREAM
}
