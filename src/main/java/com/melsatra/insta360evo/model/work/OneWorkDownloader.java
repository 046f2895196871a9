/*
 * Downloads the camera files of a OneWork one at a time into cache paths and, only after every
 * file has arrived, renames each one to the caller's output path of the same index. startDownload
 * sizes the cache array and starts index 0, and each completion records its cache file and chains
 * the next download until getDownloadMaxIndex files are done. mCurDownloadId ties listener
 * callbacks to the current request, and a mCurDownloadIndex of -1 marks the idle state. The
 * callback is cleared after the first onComplete or onError, and stopDownload also clears it, so
 * each run reports its end at most once.
 */
package com.melsatra.insta360evo.model.work;

import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import com.melsatra.insta360evo.utils.EvoAppConstants;

public class OneWorkDownloader {

    private static Logger sLogger = Logger.getLogger(OneWorkDownloader.class);
    /**
     * Event id of the current DownloadManager2 request; callbacks with any other id are ignored.
     */
    private int mCurDownloadId; // -1 is false
    private int mCurDownloadIndex; // -1 is false
    /**
     * Cache files of finished downloads, by index; entries past the current index stay null.
     */
    private File[] mDownloadCacheFiles;
    /**
     * Read by index up to getDownloadMaxIndex minus one, both for logging and for the renames, so
     * it must hold at least that many paths.
     */
    private ArrayList<String> mOutputPath;
    private OneWork mOneWork;
    private IOneWorkDownloadCallback mOneWorkDownloadCallback;
    private int mDownloadProgress;

    public interface IOneWorkDownloadCallback {

        void onProgress(IWork work, ArrayList<String> outputPaths, int progress);

        void onComplete(IWork work, ArrayList<String> outputPaths);

        void onError(IWork work, ArrayList<String> outputPaths, int errorCode);

    }

    public OneWorkDownloader(OneWork oneWork, ArrayList<String> outputPath, IOneWorkDownloadCallback oneWorkDownloadCallback) {
        mOutputPath = outputPath;
        mOneWork = oneWork;
        mOneWorkDownloadCallback = oneWorkDownloadCallback;

        mDownloadProgress = 0;
        mCurDownloadId = -1;
        mCurDownloadIndex = -1;
    }

    public void startDownload() {

        sLogger.d("download start, urls: " + Arrays.toString(mOneWork.getCameraWork().getUrls()));

        mCurDownloadIndex = 0;

        // 开始下载
        mDownloadCacheFiles = new File[getDownloadMaxIndex()];

        downloadNextFile();
    }

    public void stopDownload() {
        // Has no effect when idle. Cancelling clears the callback, so the stopped request reports
        // nothing, and cache files already downloaded are not deleted here.
        if (isDownloadingCameraWork()) {
            DownloadManager2.getInstance().stopDownload(mCurDownloadId);
            mCurDownloadId = -1;
            mCurDownloadIndex = -1;
            mOneWorkDownloadCallback = null;
        }
    }

    public int getDownloadCameraWorkProgress() {
        return mDownloadProgress;
    }

    private int getDownloadMaxIndex() {
        // Interval shooting downloads only the first URL; any other work downloads every URL, e.g.
        // three URLs give 3.
        return mOneWork.isIntervalShooting() ? 1 : mOneWork.getCameraWork().getUrls().length;
    }

    public boolean isDownloadingCameraWork() {
        return mCurDownloadIndex >= 0;
    }

    private void downloadNextFile() {

        sLogger.d("download next file");

        if (mCurDownloadIndex >= getDownloadMaxIndex()) {
            return;
        }

        /**
         * 先下载到缓存，全部下载完成后移动到目标文件
         */
        final DownloadParams downloadParams = new DownloadParams();
        // Each file goes to the default mCachePath of DownloadParams under work/, named after the
        // camera file at this index.
        downloadParams.mFilePath = downloadParams.mCachePath + "work" + File.separator + mOneWork.getCameraWork().getName(mCurDownloadIndex);
        downloadParams.mUri = Uri.parse(mOneWork.getCameraWork().getUrls()[mCurDownloadIndex]);
        downloadParams.mOnlyDownloadWithWifi = false;

        sLogger.d("try download file: " + mOneWork.getCameraWork().getUrls()[mCurDownloadIndex] + ", output file: " + mOutputPath.get(mCurDownloadIndex));
        // A fresh event id for each file, so late callbacks of an earlier file fail the downloadId
        // check below.
        mCurDownloadId = FrameworksApplication.getInstance().getEventId();
        DownloadManager2.getInstance().startDownload(mCurDownloadId, downloadParams, new DownloadManager2.OnDownloadListener() {

            @Override
            public void progress(int downloadId, long soFarBytes, long totalBytes) {

                // Callbacks for a work that is no longer valid are dropped without changing any
                // state.
                if (!mOneWork.isValid()) {
                    sLogger.d("progress, but work isn't valid");
                    return;
                }

                if (downloadId == mCurDownloadId) {
                    // Every file counts as an equal share. E.g. 2 files, index 1, 50 of 100 bytes:
                    // 100 / 2 * (1 + 0.5) = 75. If totalBytes is 0 the division gives NaN, cast to
                    // 0, or infinity, cast to Integer.MAX_VALUE.
                    mDownloadProgress = (int) (100.0F / OneWorkDownloader.this.getDownloadMaxIndex() * (mCurDownloadIndex + (double) soFarBytes / totalBytes));
                    sLogger.d("downloadId: " + downloadId + ", curIndex: " + mCurDownloadIndex + ", progress: " + mDownloadProgress + ", soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
                    if (mOneWorkDownloadCallback != null) {
                        mOneWorkDownloadCallback.onProgress(mOneWork, mOutputPath, mDownloadProgress);
                    }
                }
            }

            @Override
            public void completed(int downloadId) {

                if (!mOneWork.isValid()) {
                    sLogger.d("completed, but work isn't valid");
                    return;
                }

                if (downloadId == mCurDownloadId) {
                    sLogger.d("downloadId: " + downloadId + ", curIndex: " + mCurDownloadIndex + ", completed");
                    updateDownloadComplete(downloadParams);
                }
            }

            @Override
            public void error(int downloadId, int errorCode) {

                if (!mOneWork.isValid()) {
                    sLogger.d("error, but work isn't valid");
                    return;
                }

                if (downloadId == mCurDownloadId) {
                    sLogger.d("downloadId: " + downloadId + ", errorCode: " + errorCode);
                    // 此错误码按下载完成处理
                    if (errorCode == -13002) {
                        // Runs the same path as a normal completion, recording the cache file and
                        // moving to the next index.
                        updateDownloadComplete(downloadParams);
                    } else {
                        updateDownloadError(errorCode);
                    }
                }
            }

        });
    }

    private void updateDownloadError(int errorCode) {

        // Deletes every cache file recorded so far; null entries are those not yet downloaded.
        for (File file : mDownloadCacheFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        if (mOneWorkDownloadCallback != null) {
            mOneWorkDownloadCallback.onError(mOneWork, mOutputPath, errorCode);
            mOneWorkDownloadCallback = null;
        }
        // Resetting both fields returns to idle, so isDownloadingCameraWork turns false and
        // stopDownload does nothing.
        mCurDownloadId = -1;
        mCurDownloadIndex = -1;
    }

    private void updateDownloadComplete(DownloadParams downloadParams) {
        // Records the finished cache file and advances the index. The next file is then chained,
        // or after the last file every cache file is moved.
        mDownloadCacheFiles[mCurDownloadIndex] = new File(downloadParams.mFilePath);
        sLogger.d("download file success, path: " + mOneWork.getCameraWork().getUrls()[mCurDownloadIndex]);
        mCurDownloadIndex++;
        if (mCurDownloadIndex < getDownloadMaxIndex()) {
            downloadNextFile();
        } else {

            sLogger.d("file all download");

            // 移动到目标文件
            String[] outputFilePaths = new String[getDownloadMaxIndex()];
            for (int i = 0; i < getDownloadMaxIndex(); i++) {
                outputFilePaths[i] = mOutputPath.get(i);
                // renameTo can fail, e.g. across filesystems. On failure the run aborts with
                // WORK_DOWNLOAD_RENAME_FAIL, and updateDownloadError deletes the cache files still
                // in place; files already renamed no longer exist at their cache paths, so they
                // stay at their output paths.
                if (!mDownloadCacheFiles[i].renameTo(new File(outputFilePaths[i]))) {

                    sLogger.e("file rename failed");

                    updateDownloadError(EvoAppConstants.ErrorCode.WORK_DOWNLOAD_RENAME_FAIL);
                    return;
                }
            }

            if (mOneWorkDownloadCallback != null) {
                // Reports the same output path list that was passed in, then clears the callback
                // so nothing more is sent.
                mOneWorkDownloadCallback.onComplete(mOneWork, mOutputPath);
                mOneWorkDownloadCallback = null;
            }
            mCurDownloadId = -1;
            mCurDownloadIndex = -1;
        }
    }

}
