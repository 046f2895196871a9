/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.manager.params),
 * not served by any registry: what DownloadManager / DownloadManager2 download and where.
 *  - mUri: the http(s) address of the file;
 *  - mFilePath: the file it is written to (folders are made; an existing file is replaced once the
 *    new one is complete);
 *  - mCachePath: a folder, ending with a separator, that callers may build mFilePath under: the
 *    application's cache folder + "download/" (without a running application, the JVM's temp
 *    folder + "insta-download-cache/");
 *  - mOnlyDownloadWithWifi (default true): refuse the download while the phone's active network
 *    is not Wi-Fi. Addresses on this device (loopback, e.g. the camera behind the USB adapter or
 *    the local API stand-in) never count as a mobile-data download.
 */
package com.melsatra.insta360.frameworks.model.manager.params;

import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.io.File;

public class DownloadParams {

    public Uri mUri;
    public String mFilePath;
    public String mCachePath = defaultCachePath();
    public boolean mOnlyDownloadWithWifi = true;

    private static String defaultCachePath() {
        File base = null;
        FrameworksApplication app = FrameworksApplication.getInstance();
        if (app != null) {
            base = app.getCacheDir();
        }
        if (base == null) {
            base = new File(System.getProperty("java.io.tmpdir"), "insta-download-cache");
            return base.getAbsolutePath() + File.separator;
        }
        return new File(base, "download").getAbsolutePath() + File.separator;
    }
}
