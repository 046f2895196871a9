/*
 * Represents a media work stored as one or more local files and answers metadata queries (name,
 * creation time, size, type, frame rate) from the file system, caching most answers in fields on
 * first use. The first URL is parsed for nearly every query, but size sums all URLs. The load
 * methods wrap the asynchronous parse callbacks of the shared mARObject in RxJava observables,
 * each with its own timeout. Each delivers its result on the Android main thread, clears its
 * loading flag, and calls the listener with 0 and bytes or with an error code and null. save
 * commits mARObject and, when a thumbnail exists, copies its metadata into an ARObject for the
 * thumbnail file.
 */
package com.melsatra.insta360evo.model.work;

import android.os.SystemClock;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.utils.ErrorCodeException;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.PanoramaFileFilter;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LocalWork extends Work {

    private static final Logger sLogger = Logger.getLogger(LocalWork.class);
    /**
     * Version written into mARObject by save just before each commit.
     */
    private static final int EXTRA_DATA_VERSION = 1;

    /**
     * Cached result of getName; null means it has not been computed yet.
     */
    private String mFileName;
    /**
     * Boxed so that null means not computed yet, as distinct from a cached false; mIsVideo and
     * mIsPhoto follow the same rule.
     */
    private Boolean mIsUnPanorama = null;
    /**
     * Total length of all URLs; 0 doubles as not computed, so a work whose files are empty or
     * missing is summed again on every getSize call.
     */
    private long mSize;
    private Boolean mIsVideo = null;
    private Boolean mIsPhoto = null;

    public LocalWork(String url) {
        super(url);
    }

    public LocalWork(String[] urls) {
        super(urls);
    }

    // region IWork

    @Override
    public String getName() {
        // The name is the last path segment of the first URL, e.g. a first URL of
        // /sdcard/DCIM/IMG_1.insp gives IMG_1.insp.
        if (mFileName == null) {
            mFileName = new File(getUrlForParse()).getName();
        }
        return mFileName;
    }

    @Override
    protected String getName(int eyeIndex) {
        // Not cached, and an eyeIndex outside mUrls throws ArrayIndexOutOfBoundsException.
        return new File(mUrls[eyeIndex]).getName();
    }

    @Override
    public long getCreationTime() {

        // 非全景文件使用文件最后修改时间
        if (mCreationTime <= 0) {
            // Each fallback runs only while the value is still 0 or less. A positive result is
            // cached, but File.lastModified returns 0 for a missing file, so in that case the
            // whole chain runs again on the next call.
            if (isUnPanorama()) {
                mCreationTime = new File(getUrlForParse()).lastModified();
            } else {
                // For panorama files, the time parsed from the file name takes priority; a result
                // of 0 or less falls back to the time stored in mARObject, then to the file's
                // modification time.
                mCreationTime = parseFileNameForCreationTime(getName());
                if (mCreationTime <= 0) {
                    mCreationTime = mARObject.getCreationTime();
                    if (mCreationTime <= 0) {
                        mCreationTime = new File(getUrlForParse()).lastModified();
                    }
                }
            }
        }
        return mCreationTime;
    }

    @Override
    public long getSize() {
        if (mSize == 0) {
            // Uses getUrls rather than the first URL, so a work of two files of 4 and 6 bytes
            // reports 10.
            for (String url : getUrls()) {
                mSize += new File(url).length();
            }
        }
        return mSize;
    }

    @Override
    public boolean isPhoto() {
        if (mIsPhoto == null) {
            // Decided only from the first URL and cached, so the other URLs of a multi-file work
            // never affect the answer.
            mIsPhoto = FrameworksSystemUtils.isJpegOrInspOrPng(getUrlForParse());
        }
        return mIsPhoto;
    }

    @Override
    public boolean isVideo() {
        if (mIsVideo == null) {
            mIsVideo = FrameworksSystemUtils.isMp4OrInsv(getUrlForParse());
        }
        return mIsVideo;
    }

    @Override
    public boolean isRaw() {
        return false;
    }

    @Override
    public boolean isUnPanorama() {
        if (mIsUnPanorama == null) {
            // Any first file that PanoramaFileFilter does not accept counts as un-panorama.
            // getCreationTime uses this to choose between the file time and the name and metadata
            // chain.
            mIsUnPanorama = !PanoramaFileFilter.isPanorama(new File(getUrlForParse()));
        }
        return mIsUnPanorama;
    }

    @Override
    public int getFps() {
        // The base class value wins when it is positive; the source is opened only when it is 0 or
        // less.
        int frameRate = super.getFps();
        if (frameRate > 0) {
            return frameRate;
        }

        // 从视频源里面获取帧率
        ISource source = SourceFactory.create(getUrlForParse());
        if (source instanceof VideoSource) {
            // The fractional rate is rounded to the nearest integer, e.g. 29.97 becomes 30 and
            // 23.4 becomes 23; sources that are not videos give 0.
            return (int) Math.round(((VideoSource) source).getFps());
        }
        return 0;
    }

    @Override
    public void loadExtraData(final IWork.ILoadExtraDataListener loadExtraDataListener) {

        // 已经加载过，直接调用回调
        if (hasExtraData()) {
            if (loadExtraDataListener != null) {
                // Already loaded, so the listener is answered synchronously on the calling thread,
                // not posted to the main thread.
                loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
            }
            return;
        }

        // The loading flag is set before the stream is built so that it is visible at once. The
        // uptimeMillis start time is monotonic and is used by printLoadExtraMetaDataLog.
        mIsLoadingExtraData = true;
        mLoadExtraMetaDataStartTime = SystemClock.uptimeMillis();

        // just(null) starts a chain that skips asyncParse when parsing has already finished. Both
        // branches end in getLoadMetadataRetrieverObservable, and the whole chain, parsing
        // included, must finish within 3000 ms or it fails with WORK_PARSE_EXTRA_DATA_TIME_OUT.
        rx.Observable.just((Void) null)
                .flatMap(aVoid -> {
                    if (isExtraDataParseFinish()) {
                        return getLoadMetadataRetrieverObservable();
                    }
                    // The asyncParse callback becomes one null emission followed by completion, so
                    // the retriever observable is subscribed once, after parsing ends.
                    return Observable.create(subscriber -> mARObject.asyncParse(aVoid1 -> {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    })).flatMap(aVoid2 -> getLoadMetadataRetrieverObservable());
                }).timeout(3000, TimeUnit.MILLISECONDS, rx.Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both error branches clear the flag before notifying. An
                        // ErrorCodeException such as the timeout passes its own code, and any
                        // other throwable has its stack logged frame by frame and is reported as
                        // WORK_PARSE_EXTRA_DATA_ERROR.
                        mIsLoadingExtraData = false;
                        printLoadExtraMetaDataLog("error parse arobject");

                        if (e instanceof ErrorCodeException) {
                            if (loadExtraDataListener != null) {
                                loadExtraDataListener.onExtraDataLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadExtraDataListener != null) {
                                loadExtraDataListener.onExtraDataLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Success is handled in onNext rather than onCompleted. The listener gets
                        // 0 and the current mARObject encoded as ExtraMetadata protobuf bytes.
                        mIsLoadingExtraData = false;
                        printLoadExtraMetaDataLog("success");

                        if (loadExtraDataListener != null) {
                            loadExtraDataListener.onExtraDataLoadFinish(0, ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)));
                        }
                    }
                });
    }

    @Override
    public void loadThumbnail(IWork.ILoadThumbnailListener loadThumbnailListener) {
        // The parser's callback is bridged into one emission. A null ByteString becomes
        // WORK_PARSE_THUMBNAIL_ERROR, and no answer within 5000 ms becomes
        // WORK_PARSE_THUMBNAIL_TIME_OUT; both reach the listener as the code with null bytes.
        mIsLoadingThumbnail = true;
        Observable.<byte[]>create(subscriber -> mARObject.asyncParseThumbnailData(byteString -> {
            if (byteString == null) {
                subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR));
            } else {
                subscriber.onNext(byteString.toByteArray());
                subscriber.onCompleted();
            }
        })).timeout(5000, TimeUnit.MILLISECONDS, rx.Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared on failure too, so a later call is not blocked by a
                        // stale loading state.
                        mIsLoadingThumbnail = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadThumbnailListener != null) {
                                loadThumbnailListener.onThumbnailLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadThumbnailListener != null) {
                                loadThumbnailListener.onThumbnailLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        mIsLoadingThumbnail = false;

                        if (loadThumbnailListener != null) {
                            loadThumbnailListener.onThumbnailLoadFinish(0, bytes);
                        }
                    }
                });
    }

    /**
     * Same bridge as loadThumbnail, for the extended thumbnail, with its own error code and a 5000
     * ms timeout.
     */
    @Override
    public void loadExtThumbnail(IWork.ILoadExtThumbnailListener loadExtThumbnailListener) {
        mIsLoadingExtThumbnail = true;
        Observable.<byte[]>create(subscriber -> mARObject.asyncParseExtThumbnailData(byteString -> {
            if (byteString == null) {
                subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR));
            } else {
                subscriber.onNext(byteString.toByteArray());
                subscriber.onCompleted();
            }
        })).timeout(5000, TimeUnit.MILLISECONDS, rx.Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingExtThumbnail = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadExtThumbnailListener != null) {
                                loadExtThumbnailListener.onExtThumbnailLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadExtThumbnailListener != null) {
                                loadExtThumbnailListener.onExtThumbnailLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        mIsLoadingExtThumbnail = false;

                        if (loadExtThumbnailListener != null) {
                            loadExtThumbnailListener.onExtThumbnailLoadFinish(0, bytes);
                        }
                    }
                });
    }

    /**
     * Same bridge for exposure-time data, with a 5000 ms timeout and its own error and timeout
     * codes.
     */
    @Override
    public void loadExposureTime(IWork.ILoadExposureTimeListener loadExposureTimeListener) {
        mIsLoadingExposureTime = true;
        Observable.<byte[]>create(subscriber -> mARObject.asyncParseExposureTimeData(byteString -> {
            if (byteString == null) {
                subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR));
            } else {
                subscriber.onNext(byteString.toByteArray());
                subscriber.onCompleted();
            }
        })).timeout(5000, TimeUnit.MILLISECONDS, rx.Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingExposureTime = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadExposureTimeListener != null) {
                                loadExposureTimeListener.onLoadExposureTimeFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadExposureTimeListener != null) {
                                loadExposureTimeListener.onLoadExposureTimeFinish(EvoAppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        mIsLoadingExposureTime = false;

                        if (loadExposureTimeListener != null) {
                            loadExposureTimeListener.onLoadExposureTimeFinish(0, bytes);
                        }
                    }
                });
    }

    @Override
    public void loadGyro(IWork.ILoadGyroListener loadGyroListener) {
        // Same bridge for video gyro data, but the timeout is 60 * 1000 = 60000 ms, twelve times
        // the thumbnail timeout.
        mIsLoadingGyro = true;
        Observable.<byte[]>create(subscriber -> mARObject.asyncParseVideoGyroData(byteString -> {
            if (byteString == null) {
                subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR));
            } else {
                subscriber.onNext(byteString.toByteArray());
                subscriber.onCompleted();
            }
        })).timeout(60 * 1000, TimeUnit.MILLISECONDS, rx.Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingGyro = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadGyroListener != null) {
                                loadGyroListener.onGyroLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadGyroListener != null) {
                                loadGyroListener.onGyroLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        mIsLoadingGyro = false;

                        if (loadGyroListener != null) {
                            loadGyroListener.onGyroLoadFinish(0, bytes);
                        }
                    }
                });
    }

    @Override
    public void loadGps(IWork.ILoadGpsListener loadGpsDataListener) {
        mIsLoadingGps = true;
        Observable.<byte[]>create(subscriber -> mARObject.asyncParseGpsData(byteString -> {
            // Unlike the other loaders, a null GPS result is not an error: it is emitted as null
            // bytes, so the listener gets code 0 with null. Only the 5000 ms timeout or another
            // throwable leads to onError.
            subscriber.onNext(byteString != null ? byteString.toByteArray() : null);
            subscriber.onCompleted();
        })).timeout(5 * 1000, TimeUnit.MILLISECONDS, rx.Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.WORK_PARSE_GPS_TIME_OUT)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {
                        // ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoadingGps = false;
                        if (e instanceof ErrorCodeException) {
                            if (loadGpsDataListener != null) {
                                loadGpsDataListener.onGpsDataLoadFinish(((ErrorCodeException) e).getErrorCode(), null);
                            }
                        } else {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (loadGpsDataListener != null) {
                                loadGpsDataListener.onGpsDataLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_GPS_ERROR, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        mIsLoadingGps = false;

                        if (loadGpsDataListener != null) {
                            loadGpsDataListener.onGpsDataLoadFinish(0, bytes);
                        }
                    }
                });
    }

    @Override
    public boolean isThumbnailExist() {
        // Only files that isInspOrInsv accepts defer to the base class; any other local file
        // counts as having a thumbnail because it serves as its own thumbnail.
        return FrameworksSystemUtils.isInspOrInsv(getUrlForParse()) ? super.isThumbnailExist() : true;
    }

    @Override
    public String getThumbnailUrl() {
        // For other files the media path itself is returned, so save's metadata copy targets an
        // ARObject created on that same path.
        return FrameworksSystemUtils.isInspOrInsv(getUrlForParse()) ? super.getThumbnailUrl() : getUrlForParse();
    }

    @Override
    String getThumbnailSubFolderName() {
        // Passed to the base class as this type's thumbnail subfolder name; the trailing slash is
        // part of the value.
        return "local/";
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test already rejects null. Equality compares the whole URL array in
        // order, so the same files listed in another order are not equal.
        if (o == null || !(o instanceof LocalWork)) {
            return false;
        }
        LocalWork work = (LocalWork) o;
        return Arrays.equals(getUrls(), work.getUrls());
    }

    @Override
    public String getUrlForParse() {
        // The first URL is the parse source for name, type, thumbnail and metadata queries; an
        // empty mUrls throws here.
        return mUrls[0];
    }

    @Override
    public String[] getUrlsForPlay() {
        // HDR is checked first, so a work that is both HDR and interval shooting still yields one
        // element. In the default case the field array itself is returned, not a copy.
        if (isHDRPhoto()) {
            // HDR 照片只取第一张
            return new String[]{mUrls[0]};
        } else if (isIntervalShooting()) {
            // 间隔拍摄只取1个
            return new String[]{mUrls[0]};
        }
        return mUrls;
    }

    @Override
    public void save(Work.IWorkSaveListener workSaveListener) {
        // The version is set before commit so that it is included in what commit writes.
        mARObject.setVersion(EXTRA_DATA_VERSION);
        mARObject.commit(3);

        // 原片的 extra data 也放一份到封面中
        if (isThumbnailExist()) {
            // The original's metadata is converted to ExtraMetadata and read into a new ARObject
            // created on the thumbnail path, which is then committed with the same argument as the
            // original.
            ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(mARObject);
            ARObject thumbnailExtraData = ARObject.create(getThumbnailUrl());
            ARObject.readFromExtraMetadata(extraMetadata, thumbnailExtraData);
            thumbnailExtraData.commit(3);
        }

        if (workSaveListener != null) {
            // Result 0 is reported synchronously, straight after both commit calls.
            workSaveListener.onSaveResult(this, 0);
        }
    }

    // endregion

}
