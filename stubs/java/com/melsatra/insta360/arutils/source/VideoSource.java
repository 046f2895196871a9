/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: a video file or the camera's live stream to play (see SourceFactory). Called members
 * only.
 */
package com.melsatra.insta360.arutils.source;

public class VideoSource extends FileSource {

    private final double mFps;
    private volatile long mDurationMs;
    private volatile boolean mRemoteHeadersRead;

    VideoSource(String path, SOURCE_TYPE type, int width, int height, String comment, String offset, double fps,
            long durationMs) {
        super(path, type, width, height, comment, offset);
        mFps = fps;
        mDurationMs = durationMs;
    }

    /** Frames per second from the file's video track (e.g. 29.97); 0 when it cannot be read. */
    public double getFps() {
        return mFps;
    }

    /**
     * Stand-in plumbing: the length from the file's header (mvhd), for a camera URL read over HTTP
     * once (so not on the main thread); 0 for a stream or when unread.
     */
    public long getDurationMs() {
        String path = getPath();
        if (mDurationMs == 0 && !mRemoteHeadersRead && getType() == SOURCE_TYPE.VIDEO
                && (path.startsWith("http://") || path.startsWith("https://"))) {
            mDurationMs = MediaHeaders.readMp4(path).durationMs;
            mRemoteHeadersRead = true;
        }
        return mDurationMs;
    }
}
