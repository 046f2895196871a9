package com.melsatra.insta360evo.export;

import com.melsatra.insta360.export.ExportTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's door to the maker's export engine (stitched photos, thumbnails, the naked-eye 3D
 * video, ...): one instance, exports told apart by the id their caller picks, each reporting
 * through an ExportListener.
 */
public class EvoExportManager {

    /** What an export reports, each call carrying the id it was started with. */
    public interface ExportListener {

        /** Percent done. */
        void onProgress(int exportId, int progress);

        /** The file is written at url. */
        void onComplete(int exportId, String url);

        void onCancel(int exportId);

        void onError(int exportId, int errorCode, String msg);

        /** The output file grew to fileSize bytes. */
        void onFileSizeChanged(int exportId, String exportUrl, long fileSize);
    }

    private static EvoExportManager sInstance;

    public static synchronized EvoExportManager getInstance() {
        if (sInstance == null) {
            sInstance = new EvoExportManager();
        }
        return sInstance;
    }

    private final Map<Integer, ExportTask> mTasks = new ConcurrentHashMap<>();

    private EvoExportManager() {
    }

    /** Starts exporting params' source to its target; the listener hears of it with exportId. */
    public void startExport(int exportId, ExportParams params, ExportListener listener) {
        boolean isPicture = params.mExportType == ExportParams.ExportType.PANO_PHOTO
                || params.mExportType == ExportParams.ExportType.VIDEO_THUMB
                || params.mExportType == ExportParams.ExportType.UNPANO && params.mDuration <= 0;
        String source = params.mSourcePath == null || params.mSourcePath.length == 0 ? null : params.mSourcePath[0];
        ExportTask task = new ExportTask(source, params.mTargetPath, params.mWidth, params.mHeight, isPicture,
                new ExportTask.Callback() {
                    @Override
                    public void onProgress(int progress) {
                        listener.onProgress(exportId, progress);
                    }

                    @Override
                    public void onFileSizeChanged(long fileSize) {
                        listener.onFileSizeChanged(exportId, params.mTargetPath, fileSize);
                    }

                    @Override
                    public void onComplete() {
                        mTasks.remove(exportId);
                        listener.onComplete(exportId, params.mTargetPath);
                    }

                    @Override
                    public void onCancel() {
                        mTasks.remove(exportId);
                        listener.onCancel(exportId);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        mTasks.remove(exportId);
                        listener.onError(exportId, errorCode, msg);
                    }
                });
        mTasks.put(exportId, task);
        task.start();
    }

    /** Stops the export started with exportId; its listener is told onCancel. */
    public void stopExport(int exportId) {
        ExportTask task = mTasks.get(exportId);
        if (task != null) {
            task.cancel();
        }
    }
}
