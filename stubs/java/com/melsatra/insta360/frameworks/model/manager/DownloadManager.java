/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.manager),
 * not served by any registry: the download manager that answers on EventBus instead of a listener.
 *
 * startDownload(eventId, params) downloads like DownloadManager2 (same background HTTP download,
 * same rules and failure codes) and posts, from the download thread, with the given event id:
 *  - DownloadProgressEvent(soFarBytes, totalBytes) as bytes arrive;
 *  - DownloadResultEvent with error code 0 when the file is complete at params.mFilePath, or with
 *    DownloadManager2's failure code.
 * Subscribers choose their thread (the firmware dialog takes them on the main thread).
 * stopDownload(eventId) cancels it; no event follows.
 */
package com.melsatra.insta360.frameworks.model.manager;

import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public void startDownload(int eventId, DownloadParams params) {
        DownloadManager2.getInstance().start(eventId, params, new DownloadManager2.OnDownloadListener() {
            @Override
            public void progress(int downloadId, long soFarBytes, long totalBytes) {
                EventBus.getDefault().post(new DownloadProgressEvent(downloadId, soFarBytes, totalBytes));
            }

            @Override
            public void completed(int downloadId) {
                EventBus.getDefault().post(new DownloadResultEvent(downloadId, 0));
            }

            @Override
            public void error(int downloadId, int errorCode) {
                EventBus.getDefault().post(new DownloadResultEvent(downloadId, errorCode));
            }
        }, false);
    }

    public void stopDownload(int eventId) {
        DownloadManager2.getInstance().stopDownload(eventId);
    }
}
