package com.melsatra.insta360evo.camera;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.TimeLapseParams;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import java.util.HashMap;

/**
 * Settings are read from two layers. mUpdatedCache holds values changed through this class, and
 * mOptionsCache and mPhotoOptionsCacheMap hold values reported by the camera. Every getter checks
 * mUpdatedCache first, so a key written there hides the camera value until it is overwritten.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    private OneCamera mOneCamera = null;

    private Options mOptionsCache = null;
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<Integer, PhotoOptions>();

    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;
    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;

    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private PhotoOptions mTransactionPhotoOptionsExtraLiveStream = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<Integer, PhotoOptions>();

    private HashMap<String, Object> mUpdatedCache = new HashMap<String, Object>();
    /**
     * Every async request returns an id. The completion callback is stored under that id so the
     * result can be matched to the right request.
     */
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<Long, IEvoCameraBaseCallback>();

    public interface IEvoCameraSetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetOptionsComplete(int errorCode);
    }

    private interface IEvoCameraSetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IEvoCameraSetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetPhotoOptionsComplete(int errorCode);
    }

    /**
     * This is gated on isUsbAttached rather than isReady, unlike the other setters.
     */
    public void setWifiChannelCounty(final String wifiChannelCounty) {
        if (!isUsbAttached()) {
            return;
        }
        Options options = new Options();
        options.setWifiChannelCounty(wifiChannelCounty);
        mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                sLogger.d("setWifiChannelCounty, errorCode: " + errorCode);
                // The country code is saved whatever errorCode is returned.
                SharedPreferenceUtils.setString("camera_last_set_country_code", wifiChannelCounty);
            }
        });
    }

    public WifiInfo getWifiInfo() {
        Object value = mUpdatedCache.get("WIFI_INFO");
        if (value != null) {
            return (WifiInfo) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getWifiInfo();
        }
        return null;
    }

    /**
     * Unlike the mode setters, the cache is updated only after the camera reports success. A
     * failed call leaves getWifiInfo unchanged.
     */
    public void setWifiInfo(final WifiInfo wifiInfo) {
        if (!isReady()) {
            return;
        }
        Options options = new Options();
        options.setWifiInfo(wifiInfo);
        mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode == 0) {
                    mUpdatedCache.put("WIFI_INFO", wifiInfo);
                }
            }
        });
    }

    /**
     * Calling this again discards changes collected since the previous begin.
     * mTransactionPhotoOptionsExtraLiveStream is not reset here.
     */
    public void beginOptionsTransaction() {
        if (!isReady()) {
            return;
        }
        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    /**
     * This does nothing unless a transaction was started. mTransactionOptions stays null if only
     * photo options were changed, and then no setOptionsAsync call is made.
     */
    public void commitOptionsTransaction() {
        if (!isReady() || !mIsTransaction) {
            return;
        }
        if (mTransactionOptions != null) {
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(mTransactionOptions), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    sLogger.d("set transaction options result, errorCode: " + errorCode);
                    if (errorCode != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }
        // Each funcMode gets its own request, and their order follows the HashMap key set.
        // Failures are not rolled back per key as in the direct path; any non-zero errorCode calls
        // syncCameraOptions instead.
        for (final Integer funcMode : mTransactionPhotoOptionsMap.keySet()) {
            final PhotoOptions transactionPhotoOptions = mTransactionPhotoOptionsMap.get(funcMode);
            // funcMode 1: the extra live stream options are sent first, the transaction options only after they succeed
            if (funcMode == 1) {
                if (mTransactionPhotoOptionsExtraLiveStream != null) {
                    mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, mTransactionPhotoOptionsExtraLiveStream), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                        @Override
                        public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                            sLogger.d("set transaction photo options extra live stream result, errorCode: " + errorCode);
                            if (errorCode != 0) {
                                syncCameraOptions();
                            } else {
                                mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, transactionPhotoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                                    @Override
                                    public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                                        sLogger.d("set transaction photo options result, errorCode: " + errorCode + ", funcMode: " + String.valueOf(funcMode));
                                        if (errorCode != 0) {
                                            syncCameraOptions();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, transactionPhotoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                    @Override
                    public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                        sLogger.d("set transaction photo options result, errorCode: " + errorCode + ", funcMode: " + String.valueOf(funcMode));
                        if (errorCode != 0) {
                            syncCameraOptions();
                        }
                    }
                });
            }
        }
        // Transaction state is reset as soon as the requests are queued, before any of them
        // completes. The callbacks hold their own final references, so clearing the map here does
        // not change what is sent.
        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    /**
     * The Options object is created lazily, so a transaction with no global change sends no global
     * request.
     */
    private Options getTransactionOptions() {
        if (mTransactionOptions == null) {
            mTransactionOptions = new Options();
        }
        return mTransactionOptions;
    }

    /**
     * One PhotoOptions per funcMode collects every photo setting changed for that mode during the
     * transaction.
     */
    private PhotoOptions getTransactionPhotoOptions(int funcMode) {
        PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mTransactionPhotoOptionsMap.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    private PhotoOptions getTransactionPhotoOptionsExtraLiveStream() {
        if (mTransactionPhotoOptionsExtraLiveStream == null) {
            mTransactionPhotoOptionsExtraLiveStream = new PhotoOptions();
        }
        return mTransactionPhotoOptionsExtraLiveStream;
    }

    //region Global settings

    public int getSubPhotoMode() {
        Object value = mUpdatedCache.get("SUB_PHOTO_MODE");
        if (value != null) {
            return (Integer) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSubPhotoMode();
        }
        return 0;
    }

    public void setSubPhotoMode(final int subPhotoMode) {
        if (!isReady()) {
            return;
        }
        final Integer subPhotoModeOld = getSubPhotoMode();
        // The cache is written before the request is sent, so getters report the new value right
        // away. On failure the callback puts back the value read just above.
        mUpdatedCache.put("SUB_PHOTO_MODE", subPhotoMode);
        // Inside a transaction the change is only collected and the cache keeps the new value.
        // Nothing is sent and no rollback happens until commitOptionsTransaction runs.
        if (mIsTransaction) {
            getTransactionOptions().setSubPhotoMode(subPhotoMode);
        } else {
            Options options = new Options();
            options.setSubPhotoMode(subPhotoMode);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSubPhotoMode fail");
                        mUpdatedCache.put("SUB_PHOTO_MODE", subPhotoModeOld);
                        sendCameraOperationFailEvent(errorCode, "setSubPhotoMode fail");
                    }
                }
            });
        }
    }

    public int getSubVideoMode() {
        Object value = mUpdatedCache.get("SUB_VIDEO_MODE");
        if (value != null) {
            return (Integer) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSubVideoMode();
        }
        return 0;
    }

    public void setSubVideoMode(final int subVideoMode) {
        if (!isReady()) {
            return;
        }
        final Integer subVideoModeOld = getSubVideoMode();
        mUpdatedCache.put("SUB_VIDEO_MODE", subVideoMode);
        if (mIsTransaction) {
            getTransactionOptions().setSubVideoMode(subVideoMode);
        } else {
            Options options = new Options();
            options.setSubVideoMode(subVideoMode);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSubVideoMode fail");
                        mUpdatedCache.put("SUB_VIDEO_MODE", subVideoModeOld);
                        sendCameraOperationFailEvent(errorCode, "setSubVideoMode fail");
                    }
                }
            });
        }
    }

    public CaptureResolution getVideoResolution() {
        Object value = mUpdatedCache.get("CAPTURE_RESOLUTION");
        if (value != null) {
            return (CaptureResolution) value;
        }
        // The match uses width and fps only, and the first enum constant in declaration order
        // wins. It returns null if the camera reports a pair with no matching constant.
        if (mOptionsCache != null) {
            int width = mOptionsCache.getVideoWidth();
            int fps = mOptionsCache.getVideoFPS();
            for (CaptureResolution captureResolution : CaptureResolution.values()) {
                if (captureResolution.mWidth == width && captureResolution.mFps == fps) {
                    return captureResolution;
                }
            }
        }
        return null;
    }

    public void setVideoResolution(final CaptureResolution videoResolution) {
        if (!isReady()) {
            return;
        }
        final CaptureResolution captureResolutionOld = getVideoResolution();
        mUpdatedCache.put("CAPTURE_RESOLUTION", videoResolution);
        if (mIsTransaction) {
            getTransactionOptions().setVideoResolution(videoResolution.mFps, videoResolution.mWidth, videoResolution.mHeight);
        } else {
            Options options = new Options();
            options.setVideoResolution(videoResolution.mFps, videoResolution.mWidth, videoResolution.mHeight);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setOptionsAsync(options), new IEvoCameraSetOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setVideoResolution fail");
                        // If the old value was null, storing null makes get return null, so
                        // getVideoResolution falls through to mOptionsCache again.
                        mUpdatedCache.put("CAPTURE_RESOLUTION", captureResolutionOld);
                        sendCameraOperationFailEvent(errorCode, "setVideoResolution fail");
                    }
                }
            });
        }
    }

    /**
     * This reads only mOptionsCache; there is no mUpdatedCache entry for the second stream.
     */
    public CameraStreamResolution getSecondStreamResolution() {
        if (mOptionsCache != null) {
            int secondStreamRes = mOptionsCache.getSecodStreamRes();
            for (CameraStreamResolution cameraStreamResolution : CameraStreamResolution.values()) {
                if (cameraStreamResolution.mVideoResolutionId == secondStreamRes) {
                    return cameraStreamResolution;
                }
            }
        }
        return null;
    }

    /**
     * Video and photo timelapse are cached separately. A cached value wins over the
     * camera-reported info, and null means neither source has data.
     */
    public TimeLapseParams getTimelapseParams(boolean isVideo) {
        if (isVideo) {
            Object value = mUpdatedCache.get("TIMELAPSE_PARAMS_VIDEO");
            if (value != null) {
                return (TimeLapseParams) value;
            }
            if (mTimelapseOptionsInfoVideo != null) {
                return new TimeLapseParams(mTimelapseOptionsInfoVideo.durationS, mTimelapseOptionsInfoVideo.lapseTimeMs);
            }
            return null;
        } else {
            Object value = mUpdatedCache.get("TIMELAPSE_PARAMS_PHOTO");
            if (value != null) {
                return (TimeLapseParams) value;
            }
            if (mTimelapseOptionsInfoPhoto != null) {
                return new TimeLapseParams(mTimelapseOptionsInfoPhoto.durationS, mTimelapseOptionsInfoPhoto.lapseTimeMs);
            }
            return null;
        }
    }

    /**
     * This call always goes out at once, even inside a transaction, because there is no
     * transaction path for timelapse options.
     */
    public void setTimelapseParams(final TimeLapseParams timelapseParams, final boolean isVideo) {
        if (!isReady()) {
            return;
        }
        // A one-element array holds the old value so the anonymous callback can read it. If
        // nothing was known it holds null, and restoring null makes the getter fall back to
        // mTimelapseOptionsInfoVideo or mTimelapseOptionsInfoPhoto again.
        final TimeLapseParams[] timeLapseParamsOld = new TimeLapseParams[]{getTimelapseParams(isVideo)};
        if (isVideo) {
            mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", timelapseParams);
        } else {
            mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", timelapseParams);
        }

        TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
        timelapseOptionsInfo.durationS = timelapseParams.mDurationInS;
        timelapseOptionsInfo.lapseTimeMs = timelapseParams.mIntervalInMs;
        SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
        // timelapse mode: 1 for video, 2 for photo
        setTimelapseOptions.mode = isVideo ? 1 : 2;
        setTimelapseOptions.timelapse_options = timelapseOptionsInfo;

        mEvoCameraBaseCallbackMap.put(mOneCamera.setTimelapseOptionsAsync(setTimelapseOptions), new IEvoCameraSetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetTimeLapseOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setTimelapseParams fail, isVideo: (" + isVideo + ")");
                    if (isVideo) {
                        mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", timeLapseParamsOld[0]);
                    } else {
                        mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", timeLapseParamsOld[0]);
                    }
                    sendCameraOperationFailEvent(errorCode, "setTimelapseParams fail, isVideo: (" + isVideo + ")");
                }
            }
        });
    }

    //endregion

    //region funcMode setting

    public int getExposureMode(int funcMode, boolean isVideo) {
        Integer value = (Integer) mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE");
        if (value != null) {
            return value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            if (isVideo) {
                return photoOptions.getVideoExposureOptionProgram();
            } else {
                return photoOptions.getStillExposureOptionProgram();
            }
        }
        return 0;
    }

    public int getISO(int funcMode, boolean isVideo) {
        Integer value = (Integer) mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_ISO");
        if (value != null) {
            return value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            if (isVideo) {
                return photoOptions.getVideoExposureOptionISO();
            } else {
                return photoOptions.getStillExposureOptionISO();
            }
        }
        // These defaults apply only when neither the cache nor the camera options have an entry
        // for this funcMode.
        return 800;
    }

    public double getShutter(int funcMode, boolean isVideo) {
        Double value = (Double) mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_SHUTTER");
        if (value != null) {
            return value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            if (isVideo) {
                return photoOptions.getVideoExposureOptionShutter();
            } else {
                return photoOptions.getStillExposureOptionShutter();
            }
        }
        // 0.016666666666666666 equals 1/60.
        return 0.016666666666666666;
    }

    /**
     * For a photo (isVideo false) the same mode, ISO and shutter go into both the video and the
     * still exposure options; for video only the video options are set. The cache keys written
     * here still carry the isVideo flag, so the two getters read separate entries.
     */
    public void setExposureModeAndISOAndShutter(final int funcMode, final int exposureMode, final int iso, final double shutter, final boolean isVideo) {
        if (!isReady()) {
            return;
        }
        final Integer exposureModeOld = getExposureMode(funcMode, isVideo);
        final Integer isoOld = getISO(funcMode, isVideo);
        final Double shutterOld = getShutter(funcMode, isVideo);
        // Keys combine funcMode and isVideo, e.g. funcMode 3 with isVideo true gives
        // "3_isVideo-true_EXPOSURE_MODE". Getters must build exactly the same string or they will
        // miss the cached value.
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE", exposureMode);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_ISO", iso);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_SHUTTER", shutter);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            if (isVideo) {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
            } else {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
                photoOptions.setStillExposureOption(exposureMode, iso, shutter);
            }
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            if (isVideo) {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
            } else {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
                photoOptions.setStillExposureOption(exposureMode, iso, shutter);
            }
            mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureModeAndISOAndShutter fail");
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE", exposureModeOld);
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_ISO", isoOld);
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_SHUTTER", shutterOld);
                        sendCameraOperationFailEvent(errorCode, "setExposureModeAndISOAndShutter fail");
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when this funcMode has neither a cached value nor camera options.
     */
    public int getVideoISOTopLimit(int funcMode) {
        Object value = mUpdatedCache.get(funcMode + "_VIDEO_ISO_TOP_LIMIT");
        if (value != null) {
            return (Integer) value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getVideoISOTopLimit();
        }
        return 0;
    }

    public void setVideoIsoTopLimit(final int funcMode, final int videoIsoTopLimit) {
        if (!isReady()) {
            return;
        }
        // The old value is taken before the cache write; reading it afterwards would return the
        // new value.
        final Integer isoTopLimitOld = getVideoISOTopLimit(funcMode);
        mUpdatedCache.put(funcMode + "_VIDEO_ISO_TOP_LIMIT", videoIsoTopLimit);
        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setVideoISOTopLimit(videoIsoTopLimit);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setVideoISOTopLimit(videoIsoTopLimit);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setVideoIsoTopLimit fail");
                        mUpdatedCache.put(funcMode + "_VIDEO_ISO_TOP_LIMIT", isoTopLimitOld);
                        sendCameraOperationFailEvent(errorCode, "setVideoIsoTopLimit fail");
                    }
                }
            });
        }
    }

    public int getExposureEV(int funcMode) {
        Object value = mUpdatedCache.get(funcMode + "_EXPOSURE_EV");
        if (value != null) {
            return (Integer) value;
        }
        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getExposureBias();
        }
        return 0;
    }

    public void setExposureEV(final int funcMode, final int exposureEV) {
        if (!isReady()) {
            return;
        }
        final Integer evOld = getExposureEV(funcMode);
        mUpdatedCache.put(funcMode + "_EXPOSURE_EV", exposureEV);
        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setExposureBias(exposureEV);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setExposureBias(exposureEV);
            mEvoCameraBaseCallbackMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IEvoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureEV fail");
                        mUpdatedCache.put(funcMode + "_EXPOSURE_EV", evOld);
                        sendCameraOperationFailEvent(errorCode, "setExposureEV fail");
                    }
                }
            });
        }
    }

    //endregion

}
