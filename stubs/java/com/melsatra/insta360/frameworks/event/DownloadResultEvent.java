/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.event), not served
 * by any registry: the end of a DownloadManager download, posted on EventBus. The event id is the
 * id the download was started with; error code 0 means the whole file is at its path, any other
 * code is one of DownloadManager2's failure codes. A stopped download posts nothing.
 */
package com.melsatra.insta360.frameworks.event;

public class DownloadResultEvent extends BaseEvent {

    public DownloadResultEvent(int eventId, int errorCode) {
        super(eventId);
        setErrorCode(errorCode);
    }
}
