/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: a video file or the camera's live stream to play (see SourceFactory). Called members
 * only.
 */
package com.melsatra.insta360.arutils.source;

public class VideoSource extends FileSource {

    private final double mFps;

    VideoSource(String path, SOURCE_TYPE type, int width, int height, String comment, String offset, double fps) {
        super(path, type, width, height, comment, offset);
        mFps = fps;
    }

    /** Frames per second from the file's video track (e.g. 29.97); 0 when it cannot be read. */
    public double getFps() {
        return mFps;
    }
}
