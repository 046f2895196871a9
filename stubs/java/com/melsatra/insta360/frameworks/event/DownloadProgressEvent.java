/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.event), not served
 * by any registry: the progress of a DownloadManager download, posted on EventBus. The event id
 * is the id the download was started with; totalBytes is -1 when the server gave no length.
 */
package com.melsatra.insta360.frameworks.event;

public class DownloadProgressEvent extends BaseEvent {

    private final long mSoFarBytes;
    private final long mTotalBytes;

    public DownloadProgressEvent(int eventId, long soFarBytes, long totalBytes) {
        super(eventId);
        mSoFarBytes = soFarBytes;
        mTotalBytes = totalBytes;
    }

    public long getSoFarBytes() {
        return mSoFarBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }
}
