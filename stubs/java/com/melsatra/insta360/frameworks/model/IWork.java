/*
 * Stand-in for the maker's frameworks library, not served by any registry: one work of the album
 * (a photo or a video, on the phone, on the camera or on the server). The interface only; the app
 * implements it (Sample, and its Work/LocalWork). Loading the file's metadata, thumbnails, gyro,
 * GPS ... is asynchronous: each load reports once to its listener with an error code (0 = success)
 * and the bytes read. Setters return the work itself so calls can be chained. Works sort with
 * compareTo as the implementation decides (newest first in the app).
 */
package com.melsatra.insta360.frameworks.model;

import android.location.Location;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public interface IWork extends Comparable<IWork> {

    /** How a video is steadied when played. */
    enum AntiShakeMode {
        /** Not steadied. */
        NONE,
        /** Steadied: the view keeps looking where it was set to look. */
        NORMAL,
        /** Steadied, the view following the direction of travel. */
        DIRECTIONAL,
        /** Steadied for a bullet-time shot (the camera swung round on its cord). */
        BULLET_TIME
    }

    interface ILoadExtraDataListener {
        void onExtraDataLoadFinish(int errorCode, byte[] extraData);
    }

    interface ILoadThumbnailListener {
        void onThumbnailLoadFinish(int errorCode, byte[] thumbnailData);
    }

    interface ILoadExtThumbnailListener {
        void onExtThumbnailLoadFinish(int errorCode, byte[] extThumbnailData);
    }

    interface ILoadExposureTimeListener {
        void onLoadExposureTimeFinish(int errorCode, byte[] exposureTimeData);
    }

    interface ILoadGyroListener {
        void onGyroLoadFinish(int errorCode, byte[] gyroData);
    }

    interface ILoadGyroSegmentListener {
        /** Progress of the segment download; returning false asks to stop. */
        boolean onGyroSegmentLoadProgress(int downloaded, int total);

        /** The gyro data saved to a file, or an error. */
        void onGyroSegmentLoadFinish(int errorCode, String fileSavePath);
    }

    interface ILoadTimeLapseTimeStampListener {
        void onTimeLapseTimeStampLoadFinish(int errorCode, byte[] timeLapseTimeStampData);
    }

    interface ILoadGpsListener {
        void onGpsDataLoadFinish(int errorCode, byte[] gpsData);
    }

    // region identity and sources

    int getId();

    String getName();

    /** The file whose metadata describes the work (the first of its files). */
    String getUrlForParse();

    String[] getUrls();

    String[] getUrlsForPlay();

    String[] getUrlsForThumbnail();

    String getThumbnailUrl();

    boolean isThumbnailExist();

    /** A key that stays the same for the same work across instances. */
    String getIdenticalKey();

    boolean containCameraWork();

    boolean containLocalWork();

    boolean isValid();

    void setValid(boolean isValid);

    /** Persists the work's edits. */
    void save();

    // endregion

    // region camera download

    void startDownloadCameraWork();

    void stopDownloadCameraWork();

    boolean isDownloadingCameraWork();

    int getDownloadCameraWorkProgress();

    // endregion

    // region asynchronous loads

    boolean isLoadingExtraData();

    boolean hasExtraData();

    byte[] getExtraData();

    void loadExtraData(ILoadExtraDataListener listener);

    boolean isLoadingThumbnail();

    void loadThumbnail(ILoadThumbnailListener listener);

    boolean isLoadingExtThumbnail();

    void loadExtThumbnail(ILoadExtThumbnailListener listener);

    boolean isLoadingExposureTime();

    void loadExposureTime(ILoadExposureTimeListener listener);

    boolean isLoadingGyro();

    void loadGyro(ILoadGyroListener listener);

    boolean isLoadingGyroSegment();

    void loadGyroSegment(ILoadGyroSegmentListener listener);

    boolean inputGyroBySegment();

    boolean isLoadingTimeLapseTimeStamp();

    void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener);

    boolean isLoadingGps();

    void loadGps(ILoadGpsListener listener);

    // endregion

    // region kind of work

    boolean isVideo();

    boolean isPhoto();

    boolean isUnPanorama();

    boolean isRaw();

    boolean isLog();

    boolean is50Fps();

    boolean is100Fps();

    boolean isBulletTime();

    boolean is5p7K();

    boolean isDualStream();

    boolean isVR360();

    boolean isVR180();

    boolean isHDRPhoto();

    boolean isHDRVideo();

    boolean isIntervalShooting();

    boolean isTimeLapse();

    boolean isWaterProofOn();

    // endregion

    // region HDR and seamless stitching results

    boolean isSeamlessOn();

    void setSeamlessUrl(String url);

    String getSeamlessUrl();

    boolean isHDRPhotoOn();

    void setHDRUrl(String url);

    String getHDRUrl();

    // endregion

    // region media facts

    long getSize();

    int getWidth();

    int getHeight();

    int getBitrate();

    int getFps();

    long getDurationInS();

    long getDurationInMs();

    float getSpeedFactor();

    int getTimeLapseInterval();

    long getCreationTime();

    IWork setCreationTime(long creationTime);

    String getSerial();

    IWork setSerial(String serial);

    String getCameraType();

    IWork setCameraType(String cameraType);

    IWork setIP(String ip);

    String getFwVersion();

    IWork setFwVersion(String fwVersion);

    ExtraMetadata.WindowCropInfo getWindowCropInfo();

    boolean useCustomizedRollingShutterParams();

    double getRollingShutterTime();

    double getGyroTimestamp();

    // endregion

    // region GPS

    Gps getGps();

    IWork setGps(Location gps);

    long getFirstGpsTimeStamp();

    long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList);

    // endregion

    // region stitching offsets

    boolean hasOffset();

    boolean hasOffsetForPlay();

    String getOffset();

    String getOffsetForPlay();

    String getConvertedOriginalOffset();

    IWork setOffset(String offset);

    String getMediaOffset();

    IWork setMediaOffset(String offset);

    String getOriginalOffset();

    IWork setOriginalOffset(String offset);

    ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates();

    IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states);

    // endregion

    // region edits

    boolean isGyroAutoEnabled();

    IWork setGyroAutoEnabled(boolean enabled);

    Matrix4 getGyroAutoMatrix();

    IWork setEuler(Euler euler);

    Matrix4 getEulerMatrix();

    boolean isEulerEnabled();

    boolean isLogoEnabled();

    IWork setLogoEnabled(boolean enabled);

    LutFilter getLutFilter();

    IWork setLutFilter(LutFilter lutFilter);

    StyleFilter getStyleFilter();

    IWork setStyleFilter(StyleFilter styleFilter);

    int getBeautyFilterLevel();

    IWork setBeautyFilterLevel(int level);

    boolean isAntiShakeEnabled();

    AntiShakeMode getAntiShakeMode();

    IWork setAntiShakeMode(AntiShakeMode mode);

    boolean isRemovePurpleBoundary();

    IWork setRemovePurpleBoundary(boolean enabled);

    // endregion
}
