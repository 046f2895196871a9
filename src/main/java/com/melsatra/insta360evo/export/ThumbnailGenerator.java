/*
 * Queues thumbnail render jobs keyed by work and runs them one at a time through
 * `EvoExportManager`. `startExportThumbnail` builds a 256 by 256 `ExportParams` and stores it,
 * with a callback and an event id, in an insertion-ordered map. The export type depends on the
 * first source file's extension, and the view angle and distance on whether the work is VR360 or
 * VR180. `tryExport` starts the oldest entry unless `mIsExporting` is set. When the listener
 * reports complete, cancel or error, it clears the flag, drops the entry, notifies the callback
 * and calls `tryExport` again for the next job. `stopExportThumbnail` removes an entry and asks
 * the manager to stop it by its event id.
 */
package com.melsatra.insta360evo.export;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360evo.app.EvoApplication;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.rajawali3d.math.Matrix4;

/**
 * Held as a single shared instance that `getInstance` creates on first call.
 */
public class ThumbnailGenerator {
    private static final Logger sLogger = Logger.getLogger(ThumbnailGenerator.class);
    private static ThumbnailGenerator sInstance;

    /**
     * Set in `doExport` and cleared only in `onExportResult`; while true, `tryExport` returns at
     * once, which keeps exports one at a time.
     */
    private boolean mIsExporting = false;
    /**
     * Insertion order makes the first iterator entry the oldest request. Entries stay here while
     * running, so a second request for the same work is rejected until the first finishes or is
     * stopped.
     */
    private final LinkedHashMap<IWork, ThumbnailGeneratorParams> mTaskMap = new LinkedHashMap<>();

    private static final double ALBUM_180_THUMBNAIL_SNAPSHOT_FOV = 68;
    private static final double ALBUM_180_THUMBNAIL_SNAPSHOT_DISTANCE = 346;

    private static final double ALBUM_360_THUMBNAIL_CIRCLE_FOV = 100;
    private static final double ALBUM_360_THUMBNAIL_CIRCLE_DISTANCE = 1044;

    private static final String ALBUM_360_THUMBNAIL_TYPE_MAGICBALL = "magicBall";
    private static final String ALBUM_360_THUMBNAIL_TYPE_SNAPSHOT = "Snapshot";

    public static ThumbnailGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new ThumbnailGenerator();
        }
        return sInstance;
    }

    /**
     * Hashes the work's own key together with the view settings used for its thumbnail. For a
     * VR360 work with key "k" the hashed text is "k100.01044.0magicBall"; for a work that is
     * neither it is "k0.00.0". The VR180 check runs second, so a work reporting both gets the
     * VR180 values.
     */
    public String getThumbnailIdenticalKey(IWork work) {
        String type = "";
        double fov = 0;
        double distance = 0;
        if (work.isVR360()) {
            type = ALBUM_360_THUMBNAIL_TYPE_MAGICBALL;
            fov = ALBUM_360_THUMBNAIL_CIRCLE_FOV;
            distance = ALBUM_360_THUMBNAIL_CIRCLE_DISTANCE;
        }
        if (work.isVR180()) {
            type = ALBUM_360_THUMBNAIL_TYPE_SNAPSHOT;
            fov = ALBUM_180_THUMBNAIL_SNAPSHOT_FOV;
            distance = ALBUM_180_THUMBNAIL_SNAPSHOT_DISTANCE;
        }
        return MD5Util.getMD5String(work.getIdenticalKey() + fov + distance + type);
    }

    /**
     * A null work is logged and dropped without a callback. A work already in the map, matched by
     * its `equals` and `hashCode`, is also dropped, and its callback is never invoked.
     */
    public void startExportThumbnail(IWork work, String path, IGenerateThumbnailCallback callback) {
        if (work == null) {
            sLogger.e("startExportThumbnail, but work is null!");
            return;
        }
        if (mTaskMap.containsKey(work)) {
            sLogger.e("startExportThumbnail, but task already exists!");
            return;
        }
        sLogger.d("startExportThumbnail, work: " + work);
        ExportParams exportParams = buildExportParams(work, path);
        mTaskMap.put(work, new ThumbnailGeneratorParams(exportParams, callback));
        tryExport();
    }

    /**
     * Reads `mSourcePath[0]`, so `getUrlsForThumbnail` must return at least one path.
     */
    private ExportParams buildExportParams(IWork work, String path) {
        ExportParams exportParams = new ExportParams();
        exportParams.mSourcePath = work.getUrlsForThumbnail();
        exportParams.mSourceHeight = work.getHeight();
        exportParams.mSourceWidth = work.getWidth();
        exportParams.mTargetPath = path;
        exportParams.mOffset = work.getOffsetForPlay();
        exportParams.mHeight = 256;
        exportParams.mWidth = 256;
        // Case-insensitive suffix test on the first path only; any other suffix takes the photo
        // branch.
        if (StringUtils.endsWithIgnoreCase(exportParams.mSourcePath[0], "insv") || StringUtils.endsWithIgnoreCase(exportParams.mSourcePath[0], "mp4")) {
            exportParams.mExportType = ExportParams.ExportType.VIDEO_THUMB;
            exportParams.mIsPanoOutput = false;
            if (work.isVR360()) {
                exportParams.mImageModeType = 4;
            } else if (work.isVR180()) {
                exportParams.mImageModeType = 0;
            }
            exportParams.mPostMatrix = new Matrix4();
            // Time-lapse video thumbnails are rendered without gyro data.
            exportParams.mIsNeedGyro = !work.isTimeLapse();
            if (work.useCustomizedRollingShutterParams()) {
                // Both casts truncate, so a 12.9 ms gyro timestamp becomes 12.
                exportParams.mBiasTimeMs = (int) work.getGyroTimestamp();
                exportParams.mSweepTimeMs = (float) work.getRollingShutterTime();
            }
        } else {
            exportParams.mExportType = ExportParams.ExportType.PANO_PHOTO;
            if (work.isVR360()) {
                exportParams.mImageModeType = 116;
            } else if (work.isVR180()) {
                exportParams.mImageModeType = 114;
            }
            // Photos use the gyro-auto matrix only when auto gyro is enabled. Other non-video
            // media use it only for VR360 works with anti-shake enabled.
            if (work.isPhoto()) {
                exportParams.mPostMatrix = work.isGyroAutoEnabled() ? work.getGyroAutoMatrix() : new Matrix4();
            } else {
                if (work.isVR360() && work.isAntiShakeEnabled()) {
                    exportParams.mPostMatrix = work.getGyroAutoMatrix();
                } else {
                    exportParams.mPostMatrix = new Matrix4();
                }
            }
        }
        exportParams.mPreMatrix = work.getEulerMatrix();
        // Uses the same constants as `getThumbnailIdenticalKey`, so the key tracks the view
        // actually rendered; changing one side without the other breaks that match.
        if (work.isVR360()) {
            exportParams.mFov = ALBUM_360_THUMBNAIL_CIRCLE_FOV;
            exportParams.mDistance = ALBUM_360_THUMBNAIL_CIRCLE_DISTANCE;
        } else if (work.isVR180()) {
            exportParams.mFov = ALBUM_180_THUMBNAIL_SNAPSHOT_FOV;
            exportParams.mDistance = ALBUM_180_THUMBNAIL_SNAPSHOT_DISTANCE;
        }
        exportParams.mLutFilter = work.getLutFilter();
        exportParams.mStyleFilter = work.getStyleFilter();
        exportParams.mBeautyFilterLevel = work.getBeautyFilterLevel();
        exportParams.mQuality = 100;
        exportParams.mSeekPosition = 0.5f;
        exportParams.mOriginDuration = work.getDurationInMs();
        return exportParams;
    }

    /**
     * Does nothing for a work not in the map. Because the entry is removed here first, the later
     * result handler's identity check finds nothing to remove, but it still invokes the callback
     * if the manager reports a result.
     */
    public void stopExportThumbnail(IWork work) {
        sLogger.d("stopExportThumbnail, work: " + work);
        synchronized (mTaskMap) {
            ThumbnailGeneratorParams params = mTaskMap.get(work);
            if (params != null) {
                mTaskMap.remove(work);
                EvoExportManager.getInstance().stopExport(params.mEventId);
            }
        }
    }

    /**
     * Takes the first entry under the lock without removing it and starts it outside the lock.
     */
    private void tryExport() {
        sLogger.d("tryExport");
        if (mIsExporting) {
            return;
        }
        Map.Entry<IWork, ThumbnailGeneratorParams> prepareParams = null;
        synchronized (mTaskMap) {
            Iterator<Map.Entry<IWork, ThumbnailGeneratorParams>> iterator = mTaskMap.entrySet().iterator();
            if (iterator.hasNext()) {
                prepareParams = iterator.next();
            }
        }
        if (prepareParams == null) {
            sLogger.d("mTaskMap is empty!");
            return;
        }
        doExport(prepareParams);
    }

    /**
     * Sets the busy flag before starting, so any `tryExport` call made before the result arrives
     * cannot start a second export.
     */
    private void doExport(final Map.Entry<IWork, ThumbnailGeneratorParams> entry) {
        sLogger.d("doExport");
        mIsExporting = true;
        final IWork work = entry.getKey();
        final ThumbnailGeneratorParams generatorParams = entry.getValue();
        EvoExportManager.getInstance().startExport(generatorParams.mEventId, generatorParams.mExportParams, new EvoExportManager.ExportListener() {

            // Negative status codes, distinct from the success status 0 passed on completion.
            private final int CANCEL = -1001;
            private final int ERROR = -1002;

            @Override
            public void onProgress(int exportId, int progress) {
            }

            @Override
            public void onComplete(int exportId, String url) {
                sLogger.d("export onComplete: " + url);
                // The event id check ignores results from exports other than this entry's.
                if (entry.getValue().mEventId == exportId) {
                    onExportResult(0, -1);
                }
            }

            @Override
            public void onCancel(int exportId) {
                sLogger.d("export onCancel");
                if (entry.getValue().mEventId == exportId) {
                    onExportResult(CANCEL, -1);
                }
            }

            @Override
            public void onError(int exportId, int errorCode, String msg) {
                sLogger.d("export onError: " + errorCode + ", errorMsg: " + msg);
                if (entry.getValue().mEventId == exportId) {
                    onExportResult(ERROR, errorCode);
                }
            }

            @Override
            public void onFileSizeChanged(int exportId, String exportUrl, long fileSize) {
            }

            // Clears the busy flag first so the closing `tryExport` can start the next job. The
            // entry is removed only if the map still holds this same params object, so a new
            // request for the same work queued after a stop is kept. Statuses other than the three
            // handled cases notify no one.
            private void onExportResult(int status, int errorCode) {
                mIsExporting = false;
                synchronized (mTaskMap) {
                    if (mTaskMap.get(work) == generatorParams) {
                        mTaskMap.remove(work);
                    }
                }
                if (generatorParams.mGenerateThumbnailCallback != null) {
                    switch (status) {
                        case 0:
                            generatorParams.mGenerateThumbnailCallback.generateThumbnailSuccess(generatorParams.mExportParams.mSourcePath, generatorParams.mExportParams.mTargetPath);
                            break;
                        case CANCEL:
                            generatorParams.mGenerateThumbnailCallback.generateThumbnailCancel(generatorParams.mExportParams.mSourcePath, generatorParams.mExportParams.mTargetPath);
                            break;
                        case ERROR:
                            generatorParams.mGenerateThumbnailCallback.generateThumbnailError(generatorParams.mExportParams.mSourcePath, generatorParams.mExportParams.mTargetPath, errorCode);
                            break;
                    }

                }
                tryExport();
            }

        });
    }

    public interface IGenerateThumbnailCallback {
        void generateThumbnailSuccess(String[] urls, String path);

        void generateThumbnailCancel(String[] urls, String path);

        void generateThumbnailError(String[] urls, String path, int code);
    }

    /**
     * Pairs an `ExportParams` with its callback and an event id taken from the application at
     * construction. That id is used to start the export, to stop it and to filter listener
     * callbacks.
     */
    private static class ThumbnailGeneratorParams {

        int mEventId;
        ExportParams mExportParams;
        IGenerateThumbnailCallback mGenerateThumbnailCallback;

        private ThumbnailGeneratorParams(ExportParams exportParams, IGenerateThumbnailCallback callback) {
            mEventId = EvoApplication.getInstance().getEventId();
            mExportParams = exportParams;
            mGenerateThumbnailCallback = callback;
        }

        @Override
        public String toString() {
            // Omits `mEventId`.
            return "ThumbnailGeneratorParams{" +
                    "mExportParams=" + mExportParams +
                    ", mGenerateThumbnailCallback=" + mGenerateThumbnailCallback +
                    '}';
        }
    }
}
