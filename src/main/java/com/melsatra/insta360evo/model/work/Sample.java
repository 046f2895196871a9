/*
 * Represents a sample work described by a database record or an API response, and can download its
 * media and thumbnail from the URLs in those records. Until a LocalWork is attached, most IWork
 * queries answer from the record's own fields or from fixed defaults, and setters do nothing. A
 * LocalWork is attached when an origin download completes and its extra data loads with error code
 * 0, or through setLocalWork; after that most queries delegate to it. Download state lives in
 * mCurDownloadId and mThumbnailDownloadId, where -1 means idle. Progress, results, validity
 * changes and saves are posted as EventBus events.
 */
package com.melsatra.insta360evo.model.work;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.model.dbstruct.DBSample;
import com.melsatra.insta360evo.request.struct.ApiSample;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;

/**
 * IWork over a remote sample file. Equality, naming and the identical key come from the server id
 * and the origin URL until a local copy exists.
 */
public class Sample implements IWork {

    private static final Logger sLogger = Logger.getLogger(Sample.class);

    /**
     * The four type strings are compared with equalsIgnoreCase in isVideo, isPhoto, isVR360 and
     * isVR180, so "VIDEO_VR180" also counts as a 180 video.
     */
    private static final String TYPE_VIDEO_360 = "video";
    private static final String TYPE_PHOTO_360 = "photo";
    private static final String TYPE_VIDEO_180 = "video_vr180";
    private static final String TYPE_PHOTO_180 = "photo_vr180";

    /**
     * Null until a download finishes with extra data loaded, or until setLocalWork is called. Its
     * presence switches most methods from defaults to delegation.
     */
    private LocalWork mLocalWork;
    /**
     * Used by isSeamlessOn and by the URL getters only when isPhoto() is true; a non-null value is
     * enough to turn the mode on.
     */
    private String mSeamlessUrl;
    /**
     * Only takes effect when isHDRPhoto() is true. Without a local work that returns false, so an
     * HDR URL set on a bare record is never played.
     */
    private String mHDRUrl;
    /**
     * Per-instance id from getEventId, fixed at construction and returned by getId. It is separate
     * from the server id that equals and getIdenticalKey use.
     */
    private final int mWorkId = EvoApplication.getInstance().getEventId();
    private boolean mIsValid = true;
    /**
     * -1 means no thumbnail download is running. isWorkThumbDownloading treats any value of 0 or
     * more as running.
     */
    private int mThumbnailDownloadId = -1;
    //视频下载
    private int mDownloadProgress;
    /**
     * Id of the running origin download, or -1 when idle. Callbacks compare their id against it,
     * so events from a stopped or replaced download are dropped.
     */
    private int mCurDownloadId;

    /**
     * Server-side id. equals and the fallback identical key use it.
     */
    protected int id;
    private String app;
    private String create_time;
    /**
     * Creation time used by getCreationTime and compareTo, whether or not a local work is
     * attached.
     */
    private long create_timestamp;
    private String thumb;
    /**
     * Remote URL of the media file. Its last path segment becomes the file name and the download
     * target name.
     */
    private String origin;
    private String type;
    /**
     * Length in seconds. getDurationInMs multiplies it by 1000.
     */
    private int duration;
    private long size;

    /**
     * Copies each field through the Realm accessors, then resets download state through init.
     */
    public Sample(DBSample dbSample) {
        id = dbSample.realmGet$id();
        app = dbSample.realmGet$app();
        create_time = dbSample.realmGet$create_time();
        create_timestamp = dbSample.realmGet$create_timestamp();
        thumb = dbSample.realmGet$thumb();
        origin = dbSample.realmGet$origin();
        type = dbSample.realmGet$type();
        duration = dbSample.realmGet$duration();
        size = dbSample.realmGet$size();
        init();
    }

    /**
     * Same field copy as the database constructor, taken from the API struct. init runs last here
     * too.
     */
    public Sample(ApiSample sample) {
        id = sample.getId();
        app = sample.getApp();
        create_time = sample.getCreate_time();
        create_timestamp = sample.getCreate_timestamp();
        thumb = sample.getThumb();
        origin = sample.getOrigin();
        type = sample.getType();
        duration = sample.getDuration();
        size = sample.getSize();
        init();
    }

    /**
     * Required because an int field defaults to 0, which isDownloadingCameraWork (>= 0) would read
     * as a running download. Setting -1 marks the sample as idle.
     */
    private void init() {
        // 视频下载初始化
        mDownloadProgress = 0;
        mCurDownloadId = -1;
    }

    /**
     * Sample download folder plus getName(). With no local work the name is the last segment of
     * origin, so "…/x/clip.insv" gives "<folder>clip.insv", the same path startDownloadCameraWork
     * writes to.
     */
    private String getDownloadPath() {
        return EvoPathUtils.getSampleDownloadFolder() + getName();
    }

    /**
     * Sorts newest first. If this sample's time is 200 and the other's is 100, the result is -1,
     * so this sample comes before the other.
     */
    @Override
    public int compareTo(@Nonnull IWork another) {
        if (getCreationTime() > another.getCreationTime()) {
            return -1;
        } else if (getCreationTime() == another.getCreationTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork + ", origin: " + origin + ", mSeamLessWork: " + mSeamlessUrl;
    }

    /**
     * Only this object's mLocalWork decides whether local works are compared. When it is null,
     * matching server ids are enough even if the other sample has a local copy.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Sample)) {
            return false;
        }
        Sample sample = (Sample) obj;
        if (mLocalWork == null) {
            return id == sample.id;
        }
        return id == sample.id && mLocalWork.equals(sample.mLocalWork);
    }

    /**
     * Returns the per-instance event id, not the server id.
     */
    @Override
    public int getId() {
        return mWorkId;
    }

    @Override
    public boolean inputGyroBySegment() {
        return false;
    }

    /**
     * The checks run in order. An empty origin posts a failure result. An existing local work
     * posts result 0 without downloading. A running download returns silently with no event. Only
     * after all three is a new download started.
     */
    @Override
    public void startDownloadCameraWork() {
        if (TextUtils.isEmpty(origin)) {
            sLogger.d("origin is null!!!");
            sendDownloadResultEvent(EvoAppConstants.ErrorCode.SAMPLE_DOWNLOAD_FAIL_FOR_NULL);
            return;
        }

        if(mLocalWork != null) {
            sLogger.d("LocalWork already downloaded");
            sendDownloadResultEvent(0);
            return;
        }

        if (isDownloadingCameraWork()) {
            sLogger.d("LocalWork already downloading");
            return;
        }

        sLogger.d("download origin start, url: " + origin);
        DownloadParams downloadParams = new DownloadParams();
        // mLocalWork is null at this point, so getName() yields the origin's last path segment as
        // the file name.
        downloadParams.mFilePath = EvoPathUtils.getSampleDownloadFolder() + getName();
        downloadParams.mOnlyDownloadWithWifi = false;
        downloadParams.mUri = Uri.parse(origin);
        // The id is stored before startDownload is called, so callbacks fired from inside
        // startDownload already match it.
        mCurDownloadId = FrameworksApplication.getInstance().getEventId();
        DownloadManager2.getInstance().startDownload(mCurDownloadId, downloadParams, new DownloadManager2.OnDownloadListener() {
            @Override
            public void progress(int downloadId, long progress, long max) {
                // Drops callbacks from a download that was stopped or superseded.
                if (downloadId == mCurDownloadId) {
                    // For example, 512 of 2048 bytes gives 25.
                    mDownloadProgress = calculateProgress(progress, max);
                    sLogger.d("downloadId: " + downloadId + ", progress: " + mDownloadProgress +" ,soFarBytes: " +progress +" ,totalBytes: " +max+" ,curDownloadId: " +mCurDownloadId);
                    sendDownloadProgressEvent(mDownloadProgress);
                }
            }

            @Override
            public void completed(int downloadId) {
                if (downloadId == mCurDownloadId) {
                    sLogger.d("downloadId: " + downloadId + ", completed");
                    // The finished file is wrapped in a LocalWork but is not adopted yet. It
                    // becomes mLocalWork only after its extra data loads without error, and the
                    // result event carries the loader's error code.
                    final LocalWork localWork = new LocalWork(downloadParams.mFilePath);
                    localWork.loadExtraData(new ILoadExtraDataListener() {
                        @Override
                        public void onExtraDataLoadFinish(int errorCode, byte[] data) {
                            // Checked again because stopDownloadCameraWork may have reset the id
                            // while the extra data was loading; in that case the work is discarded
                            // and no event is sent.
                            if (downloadId != mCurDownloadId) {
                                return;
                            }
                            if (errorCode == 0) {
                                mLocalWork = localWork;
                            }
                            sendDownloadResultEvent(errorCode);
                            // Reset only after the result event is posted. A failed extra-data
                            // load also ends here, leaving the file on disk but not attached.
                            mCurDownloadId = -1;
                        }
                    });
                }
            }

            @Override
            public void error(int downloadId, int errorCode) {
                if (downloadId == mCurDownloadId) {
                    sLogger.d("downloadId: " + downloadId + ", errorCode: " + errorCode);
                    // Deletes whatever was written at the target path before posting the error
                    // code and returning to idle.
                    new File(downloadParams.mFilePath).delete();
                    sendDownloadResultEvent(errorCode);
                    mCurDownloadId = -1;
                }
            }
        });
    }

    @Override
    public boolean isDownloadingCameraWork() {
        return mCurDownloadId >= 0;
    }

    @Override
    public void stopDownloadCameraWork() {
        if (isDownloadingCameraWork()) {
            DownloadManager2.getInstance().stopDownload(mCurDownloadId);
            mCurDownloadId = -1;
        }
    }

    @Override
    public int getDownloadCameraWorkProgress() {
        return mDownloadProgress;
    }

    /**
     * Error code is always 0 on progress events; failures travel only in result events.
     */
    private void sendDownloadProgressEvent(int progress) {
        WorkDownloadProgressEvent event = new WorkDownloadProgressEvent(-108);
        event.setWork(this);
        event.setProgress(progress);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Also used by startDownloadThumbnail when thumb is empty, so listeners see thumbnail failures
     * on the same event type as media downloads.
     */
    private void sendDownloadResultEvent(int errorCode) {
        WorkDownloadResultEvent event = new WorkDownloadResultEvent(-109);
        event.setWork(this);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean containCameraWork() {
        return false;
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean isLoadingExtraData() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingExtraData();
        }
        return false;
    }

    @Override
    public boolean hasExtraData() {
        if (containLocalWork()) {
            return mLocalWork.hasExtraData();
        }
        return false;
    }

    @Override
    public byte[] getExtraData() {
        if (containLocalWork()) {
            return mLocalWork.getExtraData();
        }
        return null;
    }

    public void setLocalWork(LocalWork localWork) {
        this.mLocalWork = localWork;
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    /**
     * Without a local work, the listener is called right away on the calling thread with a parse
     * error code and null data. The other load methods below follow the same pattern, each with
     * its own error code.
     */
    @Override
    public void loadExtraData(ILoadExtraDataListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadExtraData(listener);
        } else {
            if (listener != null) {
                listener.onExtraDataLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_EXTRA_DATA_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingThumbnail() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingThumbnail();
        }
        return false;
    }

    /**
     * Thumbnail parsing comes from the downloaded file. The remote thumbnail is handled separately
     * by startDownloadThumbnail.
     */
    @Override
    public void loadThumbnail(ILoadThumbnailListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadThumbnail(listener);
        } else {
            if (listener != null) {
                listener.onThumbnailLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_THUMBNAIL_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingExtThumbnail() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingExtThumbnail();
        }
        return false;
    }

    @Override
    public void loadExtThumbnail(ILoadExtThumbnailListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadExtThumbnail(listener);
        } else {
            if (listener != null) {
                listener.onExtThumbnailLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_EXT_THUMBNAIL_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingExposureTime() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingExposureTime();
        }
        return false;
    }

    @Override
    public void loadExposureTime(ILoadExposureTimeListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadExposureTime(listener);
        } else {
            if (listener != null) {
                listener.onLoadExposureTimeFinish(EvoAppConstants.ErrorCode.WORK_PARSE_EXPOSURE_TIME_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingGyro() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingGyro();
        }
        return false;
    }

    @Override
    public void loadGyro(ILoadGyroListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadGyro(listener);
        } else {
            if (listener != null) {
                listener.onGyroLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingGyroSegment() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingGyroSegment();
        }
        return false;
    }

    @Override
    public void loadGyroSegment(ILoadGyroSegmentListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadGyroSegment(listener);
        } else {
            if (listener != null) {
                listener.onGyroSegmentLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingTimeLapseTimeStamp() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingTimeLapseTimeStamp();
        }
        return false;
    }

    @Override
    public void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadTimeLapseTimeStamp(listener);
        } else {
            if (listener != null) {
                listener.onTimeLapseTimeStampLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_TIME_LAPSE_TIMESTAMP_ERROR, null);
            }
        }
    }

    @Override
    public boolean isLoadingGps() {
        if (containLocalWork()) {
            return mLocalWork.isLoadingGps();
        }
        return false;
    }

    @Override
    public void loadGps(ILoadGpsListener listener) {
        if (containLocalWork()) {
            mLocalWork.loadGps(listener);
        } else {
            if (listener != null) {
                listener.onGpsDataLoadFinish(EvoAppConstants.ErrorCode.WORK_PARSE_GPS_ERROR, null);
            }
        }
    }

    /**
     * 0 means no GPS time is known, because there is no local file to read it from.
     */
    @Override
    public long getFirstGpsTimeStamp() {
        if (containLocalWork()) {
            return mLocalWork.getFirstGpsTimeStamp();
        }
        return 0;
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList) {
        if (containLocalWork()) {
            return mLocalWork.getFirstGpsTimeStampFormatted(gpsDataList);
        }
        return 0;
    }

    /**
     * Falls back to the MD5 of the decimal id string, so id 42 hashes "42". The key therefore
     * changes once a local work is attached.
     */
    @Override
    public String getIdenticalKey() {
        if (containLocalWork()) {
            return mLocalWork.getIdenticalKey();
        }
        return MD5Util.getMD5String(id+"");
    }

    /**
     * Marking the sample invalid stops a running origin download but not a thumbnail download. The
     * change event is posted even when the value did not change.
     */
    @Override
    public void setValid(boolean isValid) {
        mIsValid = isValid;
        if (!mIsValid) {
            stopDownloadCameraWork();
        }
        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Seamless mode needs a photo and a non-null URL. For a bare record, photo-ness comes from the
     * type string.
     */
    @Override
    public boolean isSeamlessOn() {
        return isPhoto() && mSeamlessUrl != null;
    }

    @Override
    public void setSeamlessUrl(String url) {
        mSeamlessUrl = url;
    }

    @Override
    public String getSeamlessUrl() {
        return mSeamlessUrl;
    }

    /**
     * All three conditions must hold. isHDRPhoto alone needs a local work.
     */
    @Override
    public boolean isHDRPhotoOn() {
        return isPhoto() && isHDRPhoto() && mHDRUrl != null;
    }

    @Override
    public void setHDRUrl(String url) {
        mHDRUrl = url;
    }

    @Override
    public String getHDRUrl() {
        return mHDRUrl;
    }

    /**
     * Does nothing without a local work, and no callback or event follows. With one, an update
     * event is posted only when the save returns error code 0.
     */
    @Override
    public void save() {
        if (containLocalWork()) {
            mLocalWork.save(new Work.IWorkSaveListener() {
                @Override
                public void onSaveResult(Work work, int errorCode) {
                    sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);
                    if (errorCode == 0) {
                        WorkUpdateEvent event = new WorkUpdateEvent(-110);
                        event.setWork(Sample.this);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }
    }

    /**
     * Without a local work, the name is the last "/" segment of origin, so "a/b/c.mp4" gives
     * "c.mp4". Trailing empty segments are dropped by split, so "a/b/" gives "b". A string of only
     * slashes yields an empty array, and origin itself is returned.
     */
    @Override
    public String getName() {
        if (containLocalWork()) {
            return mLocalWork.getName();
        }
        String[] splits = origin.split("/");
        if (splits.length == 0) {
            return origin;
        }
        return splits[splits.length - 1];
    }

    @Override
    public String getUrlForParse() {
        if (containLocalWork()) {
            return mLocalWork.getUrlForParse();
        }
        return origin;
    }

    @Override
    public String[] getUrls() {
        if (containLocalWork()) {
            return mLocalWork.getUrls();
        }
        return new String[]{origin};
    }

    /**
     * Priority is HDR URL, then seamless URL, then the local files, then the remote origin.
     */
    @Override
    public String[] getUrlsForPlay() {
        if (isHDRPhotoOn()) {
            return new String[]{mHDRUrl};
        }
        if (isSeamlessOn()) {
            return new String[]{mSeamlessUrl};
        }
        if (containLocalWork()) {
            return mLocalWork.getUrlsForPlay();
        }
        return new String[]{origin};
    }

    /**
     * Priority is HDR URL, then seamless URL, then a thumbnail file already cached on disk, then
     * the local work's play URLs, then the remote thumb URL.
     */
    @Override
    public String[] getUrlsForThumbnail() {
        if (isHDRPhotoOn()) {
            return new String[]{mHDRUrl};
        }
        if (isSeamlessOn()) {
            return new String[]{mSeamlessUrl};
        }
        if (isThumbnailExist()) {
            return new String[]{getThumbnailUrl()};
        }
        if (containLocalWork()) {
            return mLocalWork.getUrlsForPlay();
        }
        return new String[]{thumb};
    }

    /**
     * The local file's own answer wins over the type string once downloaded.
     */
    @Override
    public boolean isVideo() {
        if (containLocalWork()) {
            return mLocalWork.isVideo();
        }
        return type != null && (type.equalsIgnoreCase(TYPE_VIDEO_180) || type.equalsIgnoreCase(TYPE_VIDEO_360));
    }

    @Override
    public boolean isPhoto() {
        if (containLocalWork()) {
            return mLocalWork.isPhoto();
        }
        return type != null && (type.equalsIgnoreCase(TYPE_PHOTO_180) || type.equalsIgnoreCase(TYPE_PHOTO_360));
    }

    @Override
    public boolean isUnPanorama() {
        if (containLocalWork()) {
            return mLocalWork.isUnPanorama();
        }
        return false;
    }

    @Override
    public boolean isRaw() {
        if (containLocalWork()) {
            return mLocalWork.isRaw();
        }
        return false;
    }

    @Override
    public boolean isLog() {
        if (containLocalWork()) {
            return mLocalWork.isLog();
        }
        return false;
    }

    @Override
    public boolean is50Fps() {
        if (containLocalWork()) {
            return mLocalWork.is50Fps();
        }
        return false;
    }

    @Override
    public boolean is100Fps() {
        if (containLocalWork()) {
            return mLocalWork.is100Fps();
        }
        return false;
    }

    @Override
    public boolean isBulletTime() {
        if (containLocalWork()) {
            return mLocalWork.isBulletTime();
        }
        return false;
    }

    @Override
    public boolean is5p7K() {
        if (containLocalWork()) {
            return mLocalWork.is5p7K();
        }
        return false;
    }

    @Override
    public boolean isDualStream() {
        if (containLocalWork()) {
            return mLocalWork.isDualStream();
        }
        return false;
    }

    /**
     * Always answered from the type string, even when a local work exists.
     */
    @Override
    public boolean isVR360() {
        return type != null && (type.equalsIgnoreCase(TYPE_PHOTO_360) || type.equalsIgnoreCase(TYPE_VIDEO_360));
    }

    @Override
    public boolean isVR180() {
        return type != null && (type.equalsIgnoreCase(TYPE_PHOTO_180) || type.equalsIgnoreCase(TYPE_VIDEO_180));
    }

    @Override
    public boolean isHDRPhoto() {
        if (containLocalWork()) {
            return mLocalWork.isHDRPhoto();
        }
        return false;
    }

    @Override
    public boolean isHDRVideo() {
        if (containLocalWork()) {
            return mLocalWork.isHDRVideo();
        }
        return false;
    }

    @Override
    public boolean isIntervalShooting() {
        if (containLocalWork()) {
            return mLocalWork.isIntervalShooting();
        }
        return false;
    }

    @Override
    public boolean isTimeLapse() {
        if (containLocalWork()) {
            return mLocalWork.isTimeLapse();
        }
        return false;
    }

    /**
     * Record size until a local file exists; then the local work's size.
     */
    @Override
    public long getSize() {
        if (containLocalWork()) {
            return mLocalWork.getSize();
        }
        return size;
    }

    /**
     * 1 means normal speed when nothing is known.
     */
    @Override
    public float getSpeedFactor() {
        if (containLocalWork()) {
            return mLocalWork.getSpeedFactor();
        }
        return 1;
    }

    @Override
    public boolean isGyroAutoEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isGyroAutoEnabled();
        }
        return false;
    }

    /**
     * Like the other setters here, this is a no-op without a local work and returns this for
     * chaining, so the value is lost if set before download.
     */
    @Override
    public IWork setGyroAutoEnabled(boolean enabled) {
        if (containLocalWork()) {
            mLocalWork.setGyroAutoEnabled(enabled);
        }
        return this;
    }

    /**
     * Returns a new Matrix4 on each call without a local work, so callers can modify it freely.
     */
    @Override
    public Matrix4 getGyroAutoMatrix() {
        if (containLocalWork()) {
            return mLocalWork.getGyroAutoMatrix();
        }
        return new Matrix4();
    }

    @Override
    public IWork setEuler(Euler euler) {
        if (containLocalWork()) {
            mLocalWork.setEuler(euler);
        }
        return this;
    }

    @Override
    public Matrix4 getEulerMatrix() {
        if (containLocalWork()) {
            return mLocalWork.getEulerMatrix();
        }
        return new Matrix4();
    }

    @Override
    public boolean isEulerEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isEulerEnabled();
        }
        return false;
    }

    @Override
    public boolean isLogoEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isLogoEnabled();
        }
        return false;
    }

    @Override
    public IWork setLogoEnabled(boolean enabled) {
        if (containLocalWork()) {
            mLocalWork.setLogoEnabled(enabled);
        }
        return this;
    }

    /**
     * Falls back to the shared LutFilterOriginal instance.
     */
    @Override
    public LutFilter getLutFilter() {
        if (containLocalWork()) {
            return mLocalWork.getLutFilter();
        }
        return LutFilterOriginal.getInstance();
    }

    @Override
    public IWork setLutFilter(LutFilter lutFilter) {
        if (containLocalWork()) {
            mLocalWork.setLutFilter(lutFilter);
        }
        return this;
    }

    /**
     * Falls back to the shared StyleFilterOriginal instance.
     */
    @Override
    public StyleFilter getStyleFilter() {
        if (containLocalWork()) {
            return mLocalWork.getStyleFilter();
        }
        return StyleFilterOriginal.getInstance();
    }

    @Override
    public IWork setStyleFilter(StyleFilter styleFilter) {
        if (containLocalWork()) {
            mLocalWork.setStyleFilter(styleFilter);
        }
        return this;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (containLocalWork()) {
            return mLocalWork.getBeautyFilterLevel();
        }
        return 0;
    }

    @Override
    public IWork setBeautyFilterLevel(int level) {
        if (containLocalWork()) {
            mLocalWork.setBeautyFilterLevel(level);
        }
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        if (containLocalWork()) {
            return mLocalWork.isAntiShakeEnabled();
        }
        return false;
    }

    /**
     * NONE when there is no local file to read a mode from.
     */
    @Override
    public AntiShakeMode getAntiShakeMode() {
        if (containLocalWork()) {
            return mLocalWork.getAntiShakeMode();
        }
        return AntiShakeMode.NONE;
    }

    @Override
    public IWork setAntiShakeMode(AntiShakeMode mode) {
        if (containLocalWork()) {
            mLocalWork.setAntiShakeMode(mode);
        }
        return this;
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        if (containLocalWork()) {
            return mLocalWork.isRemovePurpleBoundary();
        }
        return false;
    }

    @Override
    public IWork setRemovePurpleBoundary(boolean enabled) {
        if (containLocalWork()) {
            mLocalWork.setRemovePurpleBoundary(enabled);
        }
        return this;
    }

    @Override
    public int getBitrate() {
        if (containLocalWork()) {
            return mLocalWork.getBitrate();
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (containLocalWork()) {
            return mLocalWork.getWidth();
        }
        return 0;
    }

    @Override
    public int getHeight() {
        if (containLocalWork()) {
            return mLocalWork.getHeight();
        }
        return 0;
    }

    @Override
    public String getSerial() {
        if (containLocalWork()) {
            return mLocalWork.getSerial();
        }
        return null;
    }

    @Override
    public IWork setSerial(String serial) {
        if (containLocalWork()) {
            mLocalWork.setSerial(serial);
        }
        return this;
    }

    @Override
    public Gps getGps() {
        if (containLocalWork()) {
            return mLocalWork.getGps();
        }
        return null;
    }

    @Override
    public IWork setGps(Location gps) {
        if (containLocalWork()) {
            mLocalWork.setGps(gps);
        }
        return this;
    }

    @Override
    public boolean hasOffset() {
        if (containLocalWork()) {
            return mLocalWork.hasOffset();
        }
        return false;
    }

    /**
     * Same checks, in the same order, as getUrlsForPlay: when a seamless or HDR URL is played
     * instead of the local files, no offset applies.
     */
    @Override
    public boolean hasOffsetForPlay() {
        if (isSeamlessOn()) {
            return false;
        }
        if (isHDRPhotoOn()) {
            return false;
        }
        if (containLocalWork()) {
            return mLocalWork.hasOffset();
        }
        return false;
    }

    @Override
    public String getOffset() {
        if (containLocalWork()) {
            return mLocalWork.getOffset();
        }
        return null;
    }

    /**
     * Mirrors hasOffsetForPlay: null whenever a seamless or HDR URL is what gets played.
     */
    @Override
    public String getOffsetForPlay() {
        if (isSeamlessOn()) {
            return null;
        }
        if (isHDRPhotoOn()) {
            return null;
        }
        if (containLocalWork()) {
            return mLocalWork.getOffset();
        }
        return null;
    }

    @Override
    public String getConvertedOriginalOffset() {
        if (containLocalWork()) {
            return mLocalWork.getConvertedOriginalOffset();
        }
        return null;
    }

    /**
     * Ignores its argument and changes nothing, with or without a local work.
     */
    @Override
    @Deprecated
    public IWork setOffset(String offset) {
        return this;
    }

    @Override
    public String getMediaOffset() {
        if (containLocalWork()) {
            return mLocalWork.getMediaOffset();
        }
        return null;
    }

    @Override
    public IWork setMediaOffset(String offset) {
        if (containLocalWork()) {
            mLocalWork.setMediaOffset(offset);
        }
        return this;
    }

    @Override
    public String getOriginalOffset() {
        if (containLocalWork()) {
            return mLocalWork.getOriginalOffset();
        }
        return null;
    }

    @Override
    public IWork setOriginalOffset(String offset) {
        if (containLocalWork()) {
            mLocalWork.setOriginalOffset(offset);
        }
        return this;
    }

    /**
     * Null, not an empty list, when there is no local work.
     */
    @Override
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        if (containLocalWork()) {
            return mLocalWork.getOffsetConvertStates();
        }
        return null;
    }

    @Override
    public IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states) {
        if (containLocalWork()) {
            mLocalWork.setOffsetConvertStates(states);
        }
        return this;
    }

    @Override
    public boolean isWaterProofOn() {
        if (containLocalWork()) {
            return mLocalWork.isWaterProofOn();
        }
        return false;
    }

    @Override
    public String getCameraType() {
        if (containLocalWork()) {
            return mLocalWork.getCameraType();
        }
        return null;
    }

    @Override
    public IWork setCameraType(String cameraType) {
        if (containLocalWork()) {
            mLocalWork.setCameraType(cameraType);
        }
        return this;
    }

    @Override
    public IWork setIP(String ip) {
        if (containLocalWork()) {
            mLocalWork.setIP(ip);
        }
        return this;
    }

    @Override
    public String getFwVersion() {
        if (containLocalWork()) {
            return mLocalWork.getFwVersion();
        }
        return null;
    }

    @Override
    public IWork setFwVersion(String fwVersion) {
        if (containLocalWork()) {
            mLocalWork.setFwVersion(fwVersion);
        }
        return this;
    }

    /**
     * Always the record's timestamp. setCreationTime only changes the local work, so ordering by
     * compareTo is not affected.
     */
    @Override
    public long getCreationTime() {
        return create_timestamp;
    }

    @Override
    public IWork setCreationTime(long creationTime) {
        if (containLocalWork()) {
            mLocalWork.setCreationTime(creationTime);
        }
        return this;
    }

    @Override
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        if (containLocalWork()) {
            return mLocalWork.getWindowCropInfo();
        }
        return null;
    }

    @Override
    public boolean useCustomizedRollingShutterParams() {
        if (containLocalWork()) {
            return mLocalWork.useCustomizedRollingShutterParams();
        }
        return false;
    }

    @Override
    public double getRollingShutterTime() {
        if (containLocalWork()) {
            return mLocalWork.getRollingShutterTime();
        }
        return 0;
    }

    @Override
    public double getGyroTimestamp() {
        if (containLocalWork()) {
            return mLocalWork.getGyroTimestamp();
        }
        return 0;
    }

    @Override
    public int getTimeLapseInterval() {
        if (containLocalWork()) {
            return mLocalWork.getTimeLapseInterval();
        }
        return 0;
    }

    /**
     * Without a local work, photos report 0 and anything else reports 30.
     */
    @Override
    public int getFps() {
        if (containLocalWork()) {
            return mLocalWork.getFps();
        }
        if (isPhoto()) {
            return 0;
        }
        return 30;
    }

    @Override
    public long getDurationInS() {
        if (containLocalWork()) {
            return mLocalWork.getDurationInS();
        }
        return duration;
    }

    /**
     * For example, a 90 s record gives 90000 ms.
     */
    @Override
    public long getDurationInMs() {
        if (containLocalWork()) {
            return mLocalWork.getDurationInMs();
        }
        return duration * 1000;
    }

    /**
     * Checks the disk for a file at the path from getThumbnailUrl. That path depends on whether a
     * local work exists.
     */
    @Override
    public boolean isThumbnailExist() {
        return new File(getThumbnailUrl()).exists();
    }

    /**
     * The cache path is keyed by the local work's parse URL under "sample/local/", or by the
     * remote thumb URL under "sample/thumb/". A thumbnail cached before the download is not found
     * after a local work is attached.
     */
    @Override
    public String getThumbnailUrl() {
        if (containLocalWork()) {
            return EvoPathUtils.getWorkThumbnailPath("sample/local/", mLocalWork.getUrlForParse());
        } else {
            return EvoPathUtils.getWorkThumbnailPath("sample/thumb/", thumb);
        }
    }

    /**
     * Callback for startDownloadThumbnail. It is called at most once per started download and not
     * at all after stopDownloadWorkThumbnail.
     */
    public interface IDownloadThumbnailListener {

        void onSuccess(IWork mWork);

        void onError(IWork mWork, int errCode);

    }

    /**
     * Held only while one thumbnail download runs. It is cleared after its callback fires or when
     * the download is stopped.
     */
    private IDownloadThumbnailListener mDownloadThumbnailListener;

    /**
     * An empty thumb posts a download result event and never calls the listener. An existing file
     * calls onSuccess immediately. A running download returns without storing the new listener, so
     * that listener is never called.
     */
    public void startDownloadThumbnail(IDownloadThumbnailListener listener) {
        if (TextUtils.isEmpty(thumb)) {
            sLogger.d("work thumb is null!!!");
            sendDownloadResultEvent(EvoAppConstants.ErrorCode.SAMPLE_THUMB_DOWNLOAD_FAIL_FOR_NULL);
            return;
        }
        if (isThumbnailExist()) {
            sLogger.d("work thumb: " + getThumbnailUrl() + " has existed!");
            if (listener != null) {
                listener.onSuccess(this);
            }
            return;
        }
        if (isWorkThumbDownloading()) {
            sLogger.d("work thumb already downloading");
            return;
        }

        sLogger.d("download work thumb start, url: " + thumb);
        mDownloadThumbnailListener = listener;
        DownloadParams downloadParams = new DownloadParams();
        // The target is the cache path from getThumbnailUrl, so with a local work attached the
        // remote thumb is saved under the local-keyed path.
        downloadParams.mFilePath = getThumbnailUrl();
        downloadParams.mOnlyDownloadWithWifi = false;
        downloadParams.mUri = Uri.parse(thumb);
        mThumbnailDownloadId = FrameworksApplication.getInstance().getEventId();
        DownloadManager2.getInstance().startDownload(mThumbnailDownloadId, downloadParams, new DownloadManager2.OnDownloadListener() {
            @Override
            public void progress(int downloadId, long progress, long max) {

            }

            @Override
            public void completed(int downloadId) {
                // Ignores callbacks for a download that was stopped or replaced.
                if (mThumbnailDownloadId == downloadId) {
                    sLogger.d("work thumb download finish, downloadId: " + downloadId);
                    if (mDownloadThumbnailListener != null) {
                        mDownloadThumbnailListener.onSuccess(Sample.this);
                        mDownloadThumbnailListener = null;
                    }
                    mThumbnailDownloadId = -1;
                }
            }

            @Override
            public void error(int downloadId, int errorCode) {
                // The listener gets the download manager's error code. No EventBus event is posted
                // for thumbnail failures.
                if (mThumbnailDownloadId == downloadId) {
                    sLogger.d("work thumb download error, downloadId: " + downloadId + ", errorCode: " + errorCode);
                    if (mDownloadThumbnailListener != null) {
                        mDownloadThumbnailListener.onError(Sample.this, errorCode);
                        mDownloadThumbnailListener = null;
                    }
                    mThumbnailDownloadId = -1;
                }
            }
        });
    }

    /**
     * Clearing the listener means no callback follows a stop, even if the manager still reports
     * completion, because the id check also fails.
     */
    public void stopDownloadWorkThumbnail() {
        if (isWorkThumbDownloading()) {
            DownloadManager2.getInstance().stopDownload(mThumbnailDownloadId);
            mThumbnailDownloadId = -1;
        }
        if (mDownloadThumbnailListener != null) {
            mDownloadThumbnailListener = null;
        }
    }

    /**
     * Any id of 0 or more counts as running; -1 is idle.
     */
    private boolean isWorkThumbDownloading() {
        return mThumbnailDownloadId >= 0;
    }

    /**
     * Computed in float, then truncated: 512 of 2048 gives 25.0, so 25. If max is 0, 0 progress
     * gives NaN, which casts to 0, and any larger value gives infinity, which casts to
     * Integer.MAX_VALUE.
     */
    private int calculateProgress(long progress, long max) {
        return (int)(progress * 100F / max);
    }

}
