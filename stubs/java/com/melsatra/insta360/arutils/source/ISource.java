/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: a media source to play (a file or the camera's stream), with its size and the lens
 * offset used to stitch it. Called members only, plus getOffset, which pairs with updateOffset.
 */
package com.melsatra.insta360.arutils.source;

public interface ISource {

    /** Pixels; 0 when the size could not be read. */
    int getWidth();

    int getHeight();

    SOURCE_TYPE getType();

    /** Whether the source has a lens offset, i.e. is stitched from fisheye lenses. */
    boolean hasOffset();

    String getOffset();

    void updateOffset(String offset);

    /** The file's comment (a JPEG COM segment), or null. */
    String getComment();
}
