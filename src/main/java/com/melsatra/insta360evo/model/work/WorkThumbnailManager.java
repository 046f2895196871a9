package com.melsatra.insta360evo.model.work;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * Makes sure a work's thumbnail file (IWork.getThumbnailUrl) exists: a work that has none gets the
 * thumbnail kept in its extras (loadThumbnail) written there. Callbacks come on the main thread;
 * a stopped load calls back nothing. A second start for the same work replaces the callback.
 */
public class WorkThumbnailManager {

    private static final Logger sLogger = Logger.getLogger(WorkThumbnailManager.class);
    /** The thumbnail was loaded but could not be written. */
    private static final int ERROR_WRITE = -18022;

    public interface ILoadThumbnailCallback {
        void onSuccess(IWork work);

        void onError(IWork work, int errorCode);
    }

    private static WorkThumbnailManager sInstance;

    private final Map<IWork, ILoadThumbnailCallback> mCallbacks = new HashMap<>();
    private final ExecutorService mFileThread = Executors.newSingleThreadExecutor();

    public static synchronized WorkThumbnailManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkThumbnailManager();
        }
        return sInstance;
    }

    private WorkThumbnailManager() {
    }

    public void startLoadWorkThumbnail(final IWork work, ILoadThumbnailCallback callback) {
        boolean loading = mCallbacks.containsKey(work);
        mCallbacks.put(work, callback);
        if (loading) {
            return;
        }
        if (work.isThumbnailExist()) {
            Work.sMainHandler.post(() -> finish(work, 0));
            return;
        }
        work.loadThumbnail((errorCode, thumbnailData) -> {
            if (errorCode != 0 || thumbnailData == null) {
                finish(work, errorCode != 0 ? errorCode : EvoAppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR);
                return;
            }
            final String path = work.getThumbnailUrl();
            mFileThread.execute(() -> {
                boolean written = write(path, thumbnailData);
                Work.sMainHandler.post(() -> finish(work, written ? 0 : ERROR_WRITE));
            });
        });
    }

    public void stopLoadWorkThumbnail(IWork work) {
        mCallbacks.remove(work);
    }

    private void finish(IWork work, int errorCode) {
        ILoadThumbnailCallback callback = mCallbacks.remove(work);
        if (callback == null) {
            return;
        }
        if (errorCode == 0) {
            callback.onSuccess(work);
        } else {
            callback.onError(work, errorCode);
        }
    }

    /** Writes beside the target, then renames, so a half-written thumbnail never counts as existing. */
    private static boolean write(String path, byte[] data) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            sLogger.e("write thumbnail " + path + " failed: " + e);
            temp.delete();
            return false;
        }
        return temp.renameTo(target);
    }
}
