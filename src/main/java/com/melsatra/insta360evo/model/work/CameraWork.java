package com.melsatra.insta360evo.model.work;

import android.os.SystemClock;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * A work on the camera's card. mUrls holds the card paths ("/DCIM/Camera01/IMG_..._00_001.insp");
 * getUrls() gives them as the camera's HTTP addresses (the connection's host and port), which is
 * what players and downloads use. The extra data is asked from the camera (EvoCamera's file
 * extras) and kept in a detached ARObject; save() writes the metadata back to the camera.
 */
public class CameraWork extends Work {

    private static final Logger sLogger = Logger.getLogger(CameraWork.class);

    /** Card paths of the raw (DNG) pictures taken with the work, or null. */
    private String[] mRawUrls;
    /** Bytes and milliseconds as the camera's file list tells them; 0 until known. */
    private long mSize;
    private long mTotalTimeMs;

    public CameraWork(String url) {
        this(new String[]{url});
    }

    public CameraWork(String[] urls) {
        super(urls, ARObject.create(null));
    }

    /** The card path of the first file. */
    public String getUrlInCameraForParse() {
        return mUrls[0];
    }

    public void setRawUrl(String[] rawUrls) {
        mRawUrls = rawUrls;
    }

    /** The card paths of every file of the work, raw pictures included. */
    String[] getUrlsInCamera() {
        if (mRawUrls == null) {
            return mUrls.clone();
        }
        String[] urls = Arrays.copyOf(mUrls, mUrls.length + mRawUrls.length);
        System.arraycopy(mRawUrls, 0, urls, mUrls.length, mRawUrls.length);
        return urls;
    }

    /** What the camera's file list says of the first file. */
    void setFileInfo(long size, long totalTimeMs) {
        mSize = size;
        mTotalTimeMs = totalTimeMs;
    }

    private static String toHttpUrl(String cardPath) {
        EvoCamera camera = EvoCamera.getInstance();
        String host = camera.getCameraHost();
        return host == null ? cardPath : host + camera.getPort() + cardPath;
    }

    // region IWork

    @Override
    public String getName() {
        return getName(0);
    }

    @Override
    protected String getName(int eyeIndex) {
        String url = mUrls[eyeIndex];
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Override
    public String getUrlForParse() {
        return toHttpUrl(mUrls[0]);
    }

    @Override
    public String[] getUrls() {
        String[] urls = new String[mUrls.length];
        for (int i = 0; i < mUrls.length; i++) {
            urls[i] = toHttpUrl(mUrls[i]);
        }
        return urls;
    }

    /** Keyed by card path and size, so a new connection's port does not change it. */
    @Override
    public String getThumbnailUrl() {
        return EvoPathUtils.getWorkThumbnailPath(getThumbnailSubFolderName(), getUrlInCameraForParse() + "_" + mSize);
    }

    @Override
    String getThumbnailSubFolderName() {
        return "camera/";
    }

    @Override
    public boolean containCameraWork() {
        return true;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public long getDurationInMs() {
        return mTotalTimeMs > 0 ? mTotalTimeMs : super.getDurationInMs();
    }

    @Override
    public boolean isPhoto() {
        return FrameworksSystemUtils.isJpegOrInspOrPng(mUrls[0]);
    }

    @Override
    public boolean isVideo() {
        return FrameworksSystemUtils.isMp4OrInsv(mUrls[0]);
    }

    @Override
    public boolean isRaw() {
        return mRawUrls != null && mRawUrls.length > 0;
    }

    /** The camera's own files are always panoramas. */
    @Override
    public boolean isUnPanorama() {
        return false;
    }

    /** The card holds no separate extra data to compare against; it is current once loaded. */
    @Override
    protected boolean isExtraDataParseFinish() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CameraWork && Arrays.equals(mUrls, ((CameraWork) o).mUrls);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    // endregion

    // region loads from the camera

    private interface ExtraRequest {
        void request(String cardPath, EvoCamera.IEvoCameraFileOperationResultCallback callback);
    }

    private interface ExtraResult {
        void onResult(int errorCode, byte[] data);
    }

    /**
     * Asks the camera for one extra of the first file; the result comes on the main thread. Empty
     * data counts as emptyErrorCode (0: empty data is no error and gives null).
     */
    private void loadExtra(ExtraRequest request, final int emptyErrorCode, final ExtraResult result) {
        request.request(getUrlInCameraForParse(), new EvoCamera.IEvoCameraFileOperationResultCallback() {
            @Override
            public void onEvoCameraGetFileExtra(int errorCode, byte[] fileExtra) {
                sMainHandler.post(() -> {
                    boolean empty = fileExtra == null || fileExtra.length == 0;
                    int code = errorCode != 0 ? errorCode : empty ? emptyErrorCode : 0;
                    result.onResult(code, code == 0 && !empty ? fileExtra : null);
                });
            }
        });
    }

    @Override
    public void loadExtraData(final ILoadExtraDataListener listener) {
        if (hasExtraData()) {
            if (listener != null) {
                listener.onExtraDataLoadFinish(0, getExtraData());
            }
            return;
        }
        mIsLoadingExtraData = true;
        mLoadExtraMetaDataStartTime = SystemClock.uptimeMillis();
        loadExtra(EvoCamera.getInstance()::getFileExtraMetaData, 0, (errorCode, data) -> {
            if (errorCode != 0) {
                finishLoadExtraData(listener, errorCode);
                return;
            }
            try {
                ARObject.readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(data != null ? data : new byte[0]), mARObject);
            } catch (IOException e) {
                sLogger.e("camera extra data unreadable: " + e);
                finishLoadExtraData(listener, EvoAppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR);
                return;
            }
            getLoadMetadataRetrieverObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(aVoid -> finishLoadExtraData(listener, 0),
                            throwable -> finishLoadExtraData(listener, EvoAppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR));
        });
    }

    private void finishLoadExtraData(ILoadExtraDataListener listener, int errorCode) {
        mIsLoadingExtraData = false;
        printLoadExtraMetaDataLog(errorCode == 0 ? "success" : "error " + errorCode);
        if (listener != null) {
            listener.onExtraDataLoadFinish(errorCode, errorCode == 0 ? getExtraData() : null);
        }
    }

    @Override
    public void loadThumbnail(final ILoadThumbnailListener listener) {
        mIsLoadingThumbnail = true;
        loadExtra(EvoCamera.getInstance()::getFileExtraThumb, EvoAppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR, (errorCode, data) -> {
            mIsLoadingThumbnail = false;
            if (listener != null) {
                listener.onThumbnailLoadFinish(errorCode, data);
            }
        });
    }

    @Override
    public void loadExtThumbnail(final ILoadExtThumbnailListener listener) {
        mIsLoadingExtThumbnail = true;
        loadExtra(EvoCamera.getInstance()::getFileExtraExtThumb, EvoAppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR, (errorCode, data) -> {
            mIsLoadingExtThumbnail = false;
            if (listener != null) {
                listener.onExtThumbnailLoadFinish(errorCode, data);
            }
        });
    }

    @Override
    public void loadExposureTime(final ILoadExposureTimeListener listener) {
        mIsLoadingExposureTime = true;
        loadExtra(EvoCamera.getInstance()::getFileExposureTimeData, EvoAppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR, (errorCode, data) -> {
            mIsLoadingExposureTime = false;
            if (listener != null) {
                listener.onLoadExposureTimeFinish(errorCode, data);
            }
        });
    }

    /** The whole recording's gyro data (start 0, no duration limit). */
    @Override
    public void loadGyro(final ILoadGyroListener listener) {
        mIsLoadingGyro = true;
        loadExtra((cardPath, callback) -> EvoCamera.getInstance().getFileGyroData(0, 0, cardPath, callback), EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR,
                (errorCode, data) -> {
                    mIsLoadingGyro = false;
                    if (listener != null) {
                        listener.onGyroLoadFinish(errorCode, data);
                    }
                });
    }

    /** A work without a GPS track gives 0 with null data, as LocalWork. */
    @Override
    public void loadGps(final ILoadGpsListener listener) {
        mIsLoadingGps = true;
        loadExtra(EvoCamera.getInstance()::getFileGps, 0, (errorCode, data) -> {
            mIsLoadingGps = false;
            if (listener != null) {
                listener.onGpsDataLoadFinish(errorCode, data);
            }
        });
    }

    /** Writes the metadata to the camera's file; -14009 when the camera is not ready. */
    @Override
    public void save(final IWorkSaveListener workSaveListener) {
        if (!EvoCamera.getInstance().isReady()) {
            if (workSaveListener != null) {
                workSaveListener.onSaveResult(this, EvoAppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
            }
            return;
        }
        byte[] data = ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject));
        EvoCamera.getInstance().setFileExtraMetaData(getUrlInCameraForParse(), data,
                new EvoCamera.IEvoCameraFileOperationResultCallback() {
                    @Override
                    public void onEvoCameraSetFileExtra(int errorCode) {
                        sMainHandler.post(() -> {
                            if (workSaveListener != null) {
                                workSaveListener.onSaveResult(CameraWork.this, errorCode);
                            }
                        });
                    }
                });
    }

    // endregion
}
