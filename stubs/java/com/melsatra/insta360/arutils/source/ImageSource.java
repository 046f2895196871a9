/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: a still picture to play (see SourceFactory).
 */
package com.melsatra.insta360.arutils.source;

public class ImageSource extends FileSource {

    ImageSource(String path, int width, int height, String comment, String offset) {
        super(path, SOURCE_TYPE.IMAGE, width, height, comment, offset);
    }
}
