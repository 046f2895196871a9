package com.melsatra.insta360evo.model.work;

import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.utils.FilterUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * One work made of one or more files (one per lens stream, HDR exposure or shot): the part that
 * phone works (LocalWork) and camera works (CameraWork) share. The files' extra data is held in
 * mARObject; the media facts (size, length, bit rate, frame rate) are read with the metadata
 * retriever step of loadExtraData. Edits that the extra data has a field for (style and beauty
 * filter, offsets, euler, creation time, GPS, ...) go into mARObject and are kept by save(); the
 * others (LUT filter, logo, horizon, anti-shake, purple fringe) are kept by this object only.
 */
public abstract class Work implements IWork {

    private static final Logger sLogger = Logger.getLogger(Work.class);
    /** The camera names its files TYPE_yyyyMMdd_HHmmss_xx_nnn.ext. */
    private static final String FILE_NAME_TIME_FORMAT = "yyyyMMdd_HHmmss";
    private static final ExecutorService sFileThread = Executors.newSingleThreadExecutor();
    protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface IWorkSaveListener {
        void onSaveResult(Work work, int errorCode);
    }

    private final int mId = FrameworksApplication.getInstance().getEventId();
    protected String[] mUrls;
    protected ARObject mARObject;
    /** Milliseconds since the epoch; 0 or below until known. */
    protected long mCreationTime;

    protected boolean mIsLoadingExtraData;
    protected boolean mIsLoadingThumbnail;
    protected boolean mIsLoadingExtThumbnail;
    protected boolean mIsLoadingExposureTime;
    protected boolean mIsLoadingGyro;
    protected boolean mIsLoadingGyroSegment;
    protected boolean mIsLoadingTimeLapseTimeStamp;
    protected boolean mIsLoadingGps;
    protected long mLoadExtraMetaDataStartTime;
    /** Set once the metadata retriever step of loadExtraData ran. */
    protected boolean mIsExtraDataLoaded;

    private int mWidth;
    private int mHeight;
    private int mBitrate;
    private int mFps;
    private long mDurationInMs;

    private boolean mIsValid = true;
    private String mSeamlessUrl;
    private String mHDRUrl;

    private LutFilter mLutFilter = LutFilterOriginal.getInstance();
    private boolean mIsLogoEnabled;
    private boolean mIsGyroAutoEnabled;
    private AntiShakeMode mAntiShakeMode = AntiShakeMode.NONE;
    private boolean mIsRemovePurpleBoundary;

    protected Work(String url) {
        this(new String[]{url});
    }

    /** The extra data is that of the first file. */
    protected Work(String[] urls) {
        this(urls, ARObject.create(urls[0]));
    }

    protected Work(String[] urls, ARObject arObject) {
        mUrls = urls;
        mARObject = arObject;
    }

    // region what each kind of work says for itself

    /** The name of the file at eyeIndex of mUrls. */
    protected abstract String getName(int eyeIndex);

    /** Where under the work thumbnail folder this kind keeps its thumbnails ("local/", ...). */
    abstract String getThumbnailSubFolderName();

    /** Keeps the edits in the work's files; the listener gets 0 or an error code. */
    public abstract void save(IWorkSaveListener workSaveListener);

    // endregion

    // region identity and sources

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String[] getUrls() {
        return mUrls;
    }

    /** HDR photos and interval shots play their first file. */
    @Override
    public String[] getUrlsForPlay() {
        String[] urls = getUrls();
        if (isHDRPhoto() || isIntervalShooting()) {
            return new String[]{urls[0]};
        }
        return urls;
    }

    /** Same priority as Sample: HDR, seamless, the cached thumbnail, then the files to play. */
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
        return getUrlsForPlay();
    }

    @Override
    public String getThumbnailUrl() {
        return EvoPathUtils.getWorkThumbnailPath(getThumbnailSubFolderName(), getUrlForParse());
    }

    @Override
    public boolean isThumbnailExist() {
        return new File(getThumbnailUrl()).exists();
    }

    /** The same for the same files: name, size and creation time. */
    @Override
    public String getIdenticalKey() {
        return MD5Util.getMD5String(getName() + "_" + getSize() + "_" + getCreationTime());
    }

    @Override
    public boolean containCameraWork() {
        return false;
    }

    @Override
    public boolean containLocalWork() {
        return !containCameraWork();
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /** Posts a change event on every call, as Sample does. */
    @Override
    public void setValid(boolean isValid) {
        mIsValid = isValid;
        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    @Override
    public void save() {
        save(null);
    }

    /** Newest first, as Sample. */
    @Override
    public int compareTo(@Nonnull IWork another) {
        return Long.compare(another.getCreationTime(), getCreationTime());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mUrls);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(mUrls);
    }

    // endregion

    // region camera download (a single work has nothing to download; OneWork does)

    @Override
    public void startDownloadCameraWork() {
    }

    @Override
    public void stopDownloadCameraWork() {
    }

    @Override
    public boolean isDownloadingCameraWork() {
        return false;
    }

    @Override
    public int getDownloadCameraWorkProgress() {
        return 0;
    }

    // endregion

    // region extra data

    @Override
    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }

    @Override
    public boolean hasExtraData() {
        return mIsExtraDataLoaded && isExtraDataParseFinish();
    }

    /** The extra metadata message, once loaded. */
    @Override
    public byte[] getExtraData() {
        return hasExtraData() ? ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)) : null;
    }

    /** Whether the extra data read from the files is still current. */
    protected boolean isExtraDataParseFinish() {
        return !mARObject.isFreshFile();
    }

    /** Reads the media facts of the first file on an IO thread, then emits once. */
    protected Observable<Void> getLoadMetadataRetrieverObservable() {
        return Observable.fromCallable(() -> {
            loadMediaInfo();
            return (Void) null;
        }).subscribeOn(Schedulers.io());
    }

    private void loadMediaInfo() {
        String url = getUrlForParse();
        ISource source = SourceFactory.create(url);
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        if (isVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    retriever.setDataSource(url, new java.util.HashMap<>());
                } else {
                    retriever.setDataSource(url);
                }
                mDurationInMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mBitrate = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String fps = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                    mFps = fps == null ? 0 : Math.round(Float.parseFloat(fps));
                }
            } catch (RuntimeException e) {
                sLogger.e("metadata retriever failed for " + url + ": " + e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    sLogger.e("metadata retriever release failed: " + e);
                }
            }
        }
        mIsExtraDataLoaded = true;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void printLoadExtraMetaDataLog(String result) {
        sLogger.d("load extra data " + result + ", work: " + getName() + ", cost: "
                + (SystemClock.uptimeMillis() - mLoadExtraMetaDataStartTime) + " ms");
    }

    // endregion

    // region other loads

    @Override
    public boolean isLoadingThumbnail() {
        return mIsLoadingThumbnail;
    }

    @Override
    public boolean isLoadingExtThumbnail() {
        return mIsLoadingExtThumbnail;
    }

    @Override
    public boolean isLoadingExposureTime() {
        return mIsLoadingExposureTime;
    }

    @Override
    public boolean isLoadingGyro() {
        return mIsLoadingGyro;
    }

    @Override
    public boolean isLoadingGyroSegment() {
        return mIsLoadingGyroSegment;
    }

    @Override
    public boolean isLoadingTimeLapseTimeStamp() {
        return mIsLoadingTimeLapseTimeStamp;
    }

    @Override
    public boolean isLoadingGps() {
        return mIsLoadingGps;
    }

    /** The gyro data is not read in parts. */
    @Override
    public boolean inputGyroBySegment() {
        return false;
    }

    /**
     * Loads the gyro data (loadGyro) and saves it to the work's gyro cache file. The listener may
     * stop it at the progress report (-18021); a failed load or write gives -18014.
     */
    @Override
    public void loadGyroSegment(final ILoadGyroSegmentListener listener) {
        mIsLoadingGyroSegment = true;
        loadGyro((errorCode, gyroData) -> {
            if (errorCode != 0 || gyroData == null) {
                finishGyroSegment(listener, errorCode != 0 ? errorCode : EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_ERROR, null);
                return;
            }
            if (listener != null && !listener.onGyroSegmentLoadProgress(gyroData.length, gyroData.length)) {
                finishGyroSegment(listener, EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CANCEL, null);
                return;
            }
            final String path = EvoPathUtils.getWorkGyroFileCachePath(getName());
            sFileThread.execute(() -> {
                boolean written = writeFile(path, gyroData);
                sMainHandler.post(() -> finishGyroSegment(listener, written ? 0 : EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_ERROR, written ? path : null));
            });
        });
    }

    private void finishGyroSegment(ILoadGyroSegmentListener listener, int errorCode, String path) {
        mIsLoadingGyroSegment = false;
        if (listener != null) {
            listener.onGyroSegmentLoadFinish(errorCode, path);
        }
    }

    private static boolean writeFile(String path, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            sLogger.e("write " + path + " failed: " + e);
            return false;
        }
    }

    /**
     * The time-lapse timestamps kept with the extra data; like GPS, a work without them reports 0
     * with null data.
     */
    @Override
    public void loadTimeLapseTimeStamp(final ILoadTimeLapseTimeStampListener listener) {
        mIsLoadingTimeLapseTimeStamp = true;
        mARObject.asyncParseTimeLapseTimestampData(byteString -> sMainHandler.post(() -> {
            mIsLoadingTimeLapseTimeStamp = false;
            if (listener != null) {
                listener.onTimeLapseTimeStampLoadFinish(0, byteString != null ? byteString.toByteArray() : null);
            }
        }));
    }

    // endregion

    // region kind of work

    @Override
    public boolean isLog() {
        // The extra data has no mark for a flat ("log") colour profile.
        return false;
    }

    @Override
    public boolean is50Fps() {
        return getFps() == 50;
    }

    @Override
    public boolean is100Fps() {
        return getFps() == 100;
    }

    @Override
    public boolean isBulletTime() {
        return mARObject.getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_BULLETTIME.getValue();
    }

    @Override
    public boolean is5p7K() {
        return isVideo() && getWidth() >= 5760;
    }

    /** A video recorded as two streams is two files ("_00_" and "_10_"). */
    @Override
    public boolean isDualStream() {
        return isVideo() && mUrls.length > 1;
    }

    @Override
    public boolean isVR360() {
        return !isVR180();
    }

    @Override
    public boolean isVR180() {
        return mARObject.getEVOStatusMode() == ExtraMetadata.EvoStatusMode.DEGREE180;
    }

    /** An HDR photo is its three exposures. */
    @Override
    public boolean isHDRPhoto() {
        return isPhoto() && mUrls.length == 3;
    }

    @Override
    public boolean isHDRVideo() {
        // The extra data has no mark for an HDR video.
        return false;
    }

    /** Interval shots are a series of more photos than an HDR's three. */
    @Override
    public boolean isIntervalShooting() {
        return isPhoto() && mUrls.length > 3;
    }

    @Override
    public boolean isTimeLapse() {
        return getTimeLapseInterval() > 0;
    }

    @Override
    public boolean isWaterProofOn() {
        for (ExtraMetadata.ExtraUserOptions.OffsetConvertState state : mARObject.getOffsetConvertStates()) {
            if (state == ExtraMetadata.ExtraUserOptions.OffsetConvertState.WaterProof
                    || state == ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingWater
                    || state == ExtraMetadata.ExtraUserOptions.OffsetConvertState.DivingAir) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region HDR and seamless results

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

    // endregion

    // region media facts

    @Override
    public int getWidth() {
        if (mWidth <= 0) {
            mWidth = SourceFactory.create(getUrlForParse()).getWidth();
        }
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mHeight <= 0) {
            mHeight = SourceFactory.create(getUrlForParse()).getHeight();
        }
        return mHeight;
    }

    /** Bits per second, from the metadata retriever; 0 until the extra data was loaded. */
    @Override
    public int getBitrate() {
        return mBitrate;
    }

    /** From the metadata retriever; 0 when it did not say. */
    @Override
    public int getFps() {
        return mFps;
    }

    /** The file's length, else the total time kept in the extra data. */
    @Override
    public long getDurationInMs() {
        return mDurationInMs > 0 ? mDurationInMs : mARObject.getTotalTime() * 1000L;
    }

    @Override
    public long getDurationInS() {
        return getDurationInMs() / 1000;
    }

    @Override
    public float getSpeedFactor() {
        return 1;
    }

    @Override
    public int getTimeLapseInterval() {
        // The extra data has no time-lapse interval.
        return 0;
    }

    /** From the file name, then the extra data. */
    @Override
    public long getCreationTime() {
        if (mCreationTime <= 0) {
            mCreationTime = parseFileNameForCreationTime(getName());
            if (mCreationTime <= 0) {
                mCreationTime = mARObject.getCreationTime();
            }
        }
        return mCreationTime;
    }

    @Override
    public IWork setCreationTime(long creationTime) {
        mCreationTime = creationTime;
        mARObject.setCreationTime(creationTime);
        return this;
    }

    /**
     * The time in a camera file name (IMG_20240101_120000_00_001.insp, phone time zone), or 0 when
     * the name is not one.
     */
    protected long parseFileNameForCreationTime(String name) {
        if (name == null) {
            return 0;
        }
        String[] parts = name.split("_");
        if (parts.length < 3) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(FILE_NAME_TIME_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(parts[1] + "_" + parts[2]).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public String getSerial() {
        return mARObject.getSerialNumber();
    }

    @Override
    public IWork setSerial(String serial) {
        mARObject.setSerialNumber(serial);
        return this;
    }

    @Override
    public String getCameraType() {
        return mARObject.getCameraType();
    }

    @Override
    public IWork setCameraType(String cameraType) {
        mARObject.setCameraType(cameraType);
        return this;
    }

    @Override
    public IWork setIP(String ip) {
        mARObject.setIp(ip);
        return this;
    }

    @Override
    public String getFwVersion() {
        return mARObject.getFwVersion();
    }

    @Override
    public IWork setFwVersion(String fwVersion) {
        mARObject.setFwVersion(fwVersion);
        return this;
    }

    @Override
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        return mARObject.getWindowCropInfo();
    }

    @Override
    public boolean useCustomizedRollingShutterParams() {
        return false;
    }

    @Override
    public double getRollingShutterTime() {
        return 0;
    }

    /** Milliseconds from the start of the gyro data to the first frame. */
    @Override
    public double getGyroTimestamp() {
        return mARObject.getVideoGyroTimeOffset();
    }

    // endregion

    // region GPS

    @Override
    public Gps getGps() {
        return mARObject.getGps();
    }

    @Override
    public IWork setGps(Location gps) {
        mARObject.setGps(gps == null ? null : new Gps(gps.getLatitude(), gps.getLongitude(), gps.getAltitude()));
        return this;
    }

    /** UTC milliseconds at the work's start, for matching its GPS track; the creation time when not kept. */
    @Override
    public long getFirstGpsTimeStamp() {
        long firstGpsTimestamp = mARObject.getFirstGpsTimestamp();
        return firstGpsTimestamp > 0 ? firstGpsTimestamp : getCreationTime();
    }

    /**
     * The work's start in the time of the given track: the kept first GPS timestamp, else the time
     * of the track's first valid sample, else 0.
     */
    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList) {
        if (mARObject.getFirstGpsTimestamp() > 0) {
            return mARObject.getFirstGpsTimestamp();
        }
        long first = 0;
        if (gpsDataList != null) {
            for (GpsData gpsData : gpsDataList) {
                if (gpsData.isVaild() && (first == 0 || gpsData.getUTCTimeMs() < first)) {
                    first = gpsData.getUTCTimeMs();
                }
            }
        }
        return first;
    }

    // endregion

    // region stitching offsets

    /** The offset to stitch with: the media offset (recalibrated) if any, else the original. */
    @Override
    public String getOffset() {
        String mediaOffset = mARObject.getMediaOffset();
        return !TextUtils.isEmpty(mediaOffset) ? mediaOffset : mARObject.getOriginalOffset();
    }

    @Override
    public boolean hasOffset() {
        return !TextUtils.isEmpty(getOffset());
    }

    /** No offset for play when an HDR or seamless result replaces the files. */
    @Override
    public boolean hasOffsetForPlay() {
        return !isSeamlessOn() && !isHDRPhotoOn() && hasOffset();
    }

    @Override
    public String getOffsetForPlay() {
        return hasOffsetForPlay() ? getOffset() : null;
    }

    /** The original offset through each conversion applied (waterproof shell, diving). */
    @Override
    public String getConvertedOriginalOffset() {
        String offset = mARObject.getOriginalOffset();
        if (TextUtils.isEmpty(offset)) {
            return offset;
        }
        for (ExtraMetadata.ExtraUserOptions.OffsetConvertState state : mARObject.getOffsetConvertStates()) {
            switch (state) {
                case WaterProof:
                    offset = Offset.convertOffset(5, offset);
                    break;
                case DivingWater:
                    offset = Offset.convertOffset(6, offset);
                    break;
                case DivingAir:
                    offset = Offset.convertOffset(7, offset);
                    break;
                default:
                    break;
            }
        }
        return offset;
    }

    @Override
    @Deprecated
    public IWork setOffset(String offset) {
        return setMediaOffset(offset);
    }

    @Override
    public String getMediaOffset() {
        return mARObject.getMediaOffset();
    }

    @Override
    public IWork setMediaOffset(String offset) {
        mARObject.setMediaOffset(offset);
        return this;
    }

    @Override
    public String getOriginalOffset() {
        return mARObject.getOriginalOffset();
    }

    @Override
    public IWork setOriginalOffset(String offset) {
        mARObject.setOriginalOffset(offset);
        return this;
    }

    @Override
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        return mARObject.getOffsetConvertStates();
    }

    @Override
    public IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states) {
        mARObject.setOffsetConvertStates(states);
        return this;
    }

    // endregion

    // region edits

    @Override
    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    @Override
    public IWork setGyroAutoEnabled(boolean enabled) {
        mIsGyroAutoEnabled = enabled;
        return this;
    }

    /** The works carry no horizon orientation of their own, so levelling turns nothing. */
    @Override
    public Matrix4 getGyroAutoMatrix() {
        return new Matrix4();
    }

    @Override
    public IWork setEuler(Euler euler) {
        mARObject.setEuler(euler);
        return this;
    }

    /** The view direction the user gave the work (yaw, pitch, roll in degrees), or identity. */
    @Override
    public Matrix4 getEulerMatrix() {
        Euler euler = mARObject.getEuler();
        if (euler == null) {
            return new Matrix4();
        }
        return new Quaternion().fromEuler(euler.getYaw(), euler.getPitch(), euler.getRoll()).toRotationMatrix();
    }

    @Override
    public boolean isEulerEnabled() {
        return mARObject.getEuler() != null;
    }

    @Override
    public boolean isLogoEnabled() {
        return mIsLogoEnabled;
    }

    @Override
    public IWork setLogoEnabled(boolean enabled) {
        mIsLogoEnabled = enabled;
        return this;
    }

    @Override
    public LutFilter getLutFilter() {
        return mLutFilter;
    }

    @Override
    public IWork setLutFilter(LutFilter lutFilter) {
        mLutFilter = lutFilter != null ? lutFilter : LutFilterOriginal.getInstance();
        return this;
    }

    /** The filter named in the extra data (as the capture screen writes it), else the original. */
    @Override
    public StyleFilter getStyleFilter() {
        String name = mARObject.getFilter();
        for (StyleFilter styleFilter : FilterUtils.getSupportedStyleFilterList()) {
            if (styleFilter.getFilterName().equals(name)) {
                return styleFilter;
            }
        }
        return StyleFilterOriginal.getInstance();
    }

    @Override
    public IWork setStyleFilter(StyleFilter styleFilter) {
        mARObject.setFilter((styleFilter != null ? styleFilter : StyleFilterOriginal.getInstance()).getFilterName());
        return this;
    }

    /** "none" is 0 and "BeautifyN" is N, as the capture screen writes it. */
    @Override
    public int getBeautyFilterLevel() {
        String beFilter = mARObject.getBeFilter();
        if (beFilter != null && beFilter.startsWith("Beautify")) {
            return (int) parseLong(beFilter.substring("Beautify".length()));
        }
        return 0;
    }

    @Override
    public IWork setBeautyFilterLevel(int level) {
        mARObject.setBeFilter(level == 0 ? "none" : "Beautify" + level);
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        return mAntiShakeMode != AntiShakeMode.NONE;
    }

    @Override
    public AntiShakeMode getAntiShakeMode() {
        return mAntiShakeMode;
    }

    @Override
    public IWork setAntiShakeMode(AntiShakeMode mode) {
        mAntiShakeMode = mode != null ? mode : AntiShakeMode.NONE;
        return this;
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        return mIsRemovePurpleBoundary;
    }

    @Override
    public IWork setRemovePurpleBoundary(boolean enabled) {
        mIsRemovePurpleBoundary = enabled;
        return this;
    }

    // endregion
}
