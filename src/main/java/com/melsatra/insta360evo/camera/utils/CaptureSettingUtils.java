package com.melsatra.insta360evo.camera.utils;

import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.BurstRate;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.camera.settings.EVSetting;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.settings.Shutter;
import com.melsatra.insta360evo.camera.settings.ShutterMode;
import com.melsatra.insta360evo.camera.settings.WB;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.model.logo.Logo;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.FilterUtils;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The capture screen's settings: which mode each capture mode (photo, video, live, live
 * animation) is in, and for each Mode the values of its capture settings, with the choices each
 * setting offers and its default.
 *
 * Most values are kept per Mode. ISO and shutter are kept per Mode and exposure program, GSV per
 * Mode and EVO mode (360/180). Resolution, bitrate and frame rate of the live modes are kept per
 * live platform (LivePlatform.FACEBOOK ... RTMP); the other modes ignore the platform. Filters and
 * the mode itself are kept per capture mode.
 *
 * Values live in a cache that initCaptureSetting loads from the preferences and saveSettingCache
 * writes back, so a change lasts beyond the capture screen once it has been saved.
 */
public class CaptureSettingUtils {

    private static final Logger sLogger = Logger.getLogger(CaptureSettingUtils.class);

    /** SharedPreferences key of the whole cache, one JSON object of key to value. */
    private static final String KEY_SETTING_CACHE = EvoAppConstants.SharePreferenceKey.CAPTURE_SETTING_CACHE;

    /** The camera's audio codec values (AudioParam.codec). */
    private static final int AUDIO_CODEC_RAW = 0;
    private static final int AUDIO_CODEC_ADTS = 1;

    /** TakePicture.mode: one picture, or an HDR bracket. */
    private static final int IMAGE_MODE_NORMAL = 0;
    private static final int IMAGE_MODE_HDR = 1;

    /** The platform argument of modes that are not live: ignored. */
    private static final int NO_LIVE_PLATFORM = -1;

    private static final List<Mode> CAPTURE_MODE_LIST = Arrays.asList(Mode.CAPTURE_NORMAL, Mode.HDR_CAPTURE, Mode.INTERVAL);
    private static final List<Mode> RECORD_MODE_LIST = Arrays.asList(Mode.RECORD_NORMAL, Mode.TIMELAPSE, Mode.HDR_RECORD);

    /** Live bitrates in Mbps. */
    private static final List<Integer> LIVE_BITRATE_LIST = Arrays.asList(2, 4, 6, 8, 10, 12, 16, 20);
    /** The highest bitrate recommended for Weibo, and for the other platforms, in Mbps. */
    private static final int RECOMMENDED_BITRATE_MAX_WEIBO = 6;
    private static final int RECOMMENDED_BITRATE_MAX = 20;
    private static final List<Integer> LIVE_FPS_LIST = Arrays.asList(24, 25, 30);
    private static final int LIVE_FPS_DEFAULT = 30;

    private static final List<Integer> ISO_LIST = Arrays.asList(100, 200, 400, 800, 1600, 3200);
    private static final int ISO_AUTO = 0;
    private static final int ISO_DEFAULT = 100;
    /** 0 puts no limit on auto ISO. */
    private static final List<Integer> ISO_TOP_LIMIT_LIST = Arrays.asList(0, 400, 800, 1600, 3200);
    private static final int ISO_TOP_LIMIT_DEFAULT = 0;
    private static final Shutter SHUTTER_DEFAULT = Shutter.SHUTTER_1_60;

    /** Self-timer delays in seconds; 0 is no timer. */
    private static final List<Integer> LATENCY_LIST = Arrays.asList(0, 3, 5, 10);
    private static final int LATENCY_DEFAULT = 0;

    private static final List<Interval> INTERVAL_SHOOTING_INTERVAL_LIST = Arrays.asList(Interval.INTERVAL_3, Interval.INTERVAL_5,
            Interval.INTERVAL_10, Interval.INTERVAL_30, Interval.INTERVAL_60, Interval.INTERVAL_120);
    private static final List<Interval> TIMELAPSE_INTERVAL_LIST = Arrays.asList(Interval.INTERVAL_1_2, Interval.INTERVAL_1,
            Interval.INTERVAL_2, Interval.INTERVAL_3, Interval.INTERVAL_5, Interval.INTERVAL_10, Interval.INTERVAL_30,
            Interval.INTERVAL_60);

    private static final List<CaptureResolution> RECORD_RESOLUTION_LIST = Arrays.asList(CaptureResolution.CAPTURE_2880P,
            CaptureResolution.CAPTURE_1920P_60FPS, CaptureResolution.CAPTURE_1920P_50FPS, CaptureResolution.CAPTURE_1920P,
            CaptureResolution.CAPTURE_1504P_100FPS);
    private static final List<CaptureResolution> TIMELAPSE_RESOLUTION_LIST = Arrays.asList(CaptureResolution.CAPTURE_2880P,
            CaptureResolution.CAPTURE_1920P);
    /**
     * Live resolutions, named by CaptureUtils: 1920P "1920p", 1520P "1280p", 1280P "1080p", 1088P
     * "960p", 960P "720p". Weibo names 960P "960p", so it gets 960P and 720P.
     */
    private static final List<CaptureResolution> LIVE_RESOLUTION_LIST = Arrays.asList(CaptureResolution.CAPTURE_1920P,
            CaptureResolution.CAPTURE_1520P, CaptureResolution.CAPTURE_1280P, CaptureResolution.CAPTURE_1088P,
            CaptureResolution.CAPTURE_960P);
    private static final List<CaptureResolution> LIVE_RESOLUTION_LIST_WEIBO = Arrays.asList(CaptureResolution.CAPTURE_960P,
            CaptureResolution.CAPTURE_720P);
    private static final CaptureResolution RECORD_RESOLUTION_DEFAULT = CaptureResolution.CAPTURE_1920P;
    private static final CaptureResolution LIVE_RESOLUTION_DEFAULT = CaptureResolution.CAPTURE_1280P;
    private static final CaptureResolution LIVE_RESOLUTION_DEFAULT_WEIBO = CaptureResolution.CAPTURE_960P;

    private static final EVInterval EV_INTERVAL_DEFAULT = EVInterval.EV_INTERVAL_1;

    private static final Map<String, String> sSettingCache = new HashMap<>();
    private static boolean sIsSettingCacheLoaded;

    /** Size of the capture screen's preview, {width, height} in px. */
    private static int[] sSourceViewSize;
    /** Where the preview lies on the screen, below the status bar; what live animation captures. */
    private static Rect sLiveAnimationRectangle;

    //region cache

    /**
     * Loads the settings last saved, dropping changes not saved since.
     */
    public static void initCaptureSetting() {
        sSettingCache.clear();
        String json = SharedPreferenceUtils.getString(KEY_SETTING_CACHE, null);
        if (json != null) {
            try {
                Map<String, String> saved = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
                if (saved != null) {
                    sSettingCache.putAll(saved);
                }
            } catch (RuntimeException e) {
                sLogger.e("unreadable capture setting cache: " + e);
            }
        }
        sIsSettingCacheLoaded = true;
        sLogger.d("capture setting loaded, " + sSettingCache.size() + " values");
    }

    /**
     * Writes every setting to the preferences.
     */
    public static void saveSettingCache() {
        SharedPreferenceUtils.setString(KEY_SETTING_CACHE, new Gson().toJson(getSettingCache()));
        sLogger.d("capture setting saved, " + sSettingCache.size() + " values");
    }

    private static Map<String, String> getSettingCache() {
        if (!sIsSettingCacheLoaded) {
            initCaptureSetting();
        }
        return sSettingCache;
    }

    private static String getValue(String key) {
        return getSettingCache().get(key);
    }

    private static void putValue(String key, Object value) {
        getSettingCache().put(key, String.valueOf(value));
    }

    private static <E extends Enum<E>> E getEnum(String key, Class<E> enumClass, E defaultValue) {
        String value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(enumClass, value);
        } catch (IllegalArgumentException e) {
            // A name saved by a version that had other constants.
            return defaultValue;
        }
    }

    /**
     * Keeps an enum value. The camera's values are looked up in the enums (Exposure, Shutter, WB,
     * EVInterval, Interval), and a value none of them has comes as null: the setting then keeps
     * what it had.
     */
    private static void putEnum(String key, Enum<?> value) {
        if (value == null) {
            sLogger.d("no value to keep for " + key);
            return;
        }
        putValue(key, value.name());
    }

    private static int getInt(String key, int defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private static boolean isLiveMode(Mode mode) {
        return mode == Mode.LIVE || mode == Mode.LIVE_ANIMATION;
    }

    private static boolean isRecordMode(Mode mode) {
        return mode == Mode.RECORD_NORMAL || mode == Mode.BULLETTIME || mode == Mode.TIMELAPSE || mode == Mode.HDR_RECORD;
    }

    /**
     * The key part of a value kept per live platform in the live modes and per Mode otherwise.
     */
    private static String platformKey(Mode mode, int livePlatform) {
        return isLiveMode(mode) ? mode.name() + "_" + livePlatform : mode.name();
    }
    //endregion

    //region mode

    public static List<Mode> getSupportedModeList(CaptureActivity.CaptureMode captureMode) {
        switch (captureMode) {
            case CAPTURE:
                return new ArrayList<>(CAPTURE_MODE_LIST);
            case RECORD:
                return new ArrayList<>(RECORD_MODE_LIST);
            case LIVE:
                return new ArrayList<>(Collections.singletonList(Mode.LIVE));
            case LIVE_ANIMATION:
            default:
                return new ArrayList<>(Collections.singletonList(Mode.LIVE_ANIMATION));
        }
    }

    /**
     * The mode the capture mode is in: photo by default for CAPTURE, video for RECORD; each live
     * capture mode has its one mode.
     */
    public static Mode getMode(CaptureActivity.CaptureMode captureMode) {
        return getEnum("mode_" + captureMode.name(), Mode.class, getSupportedModeList(captureMode).get(0));
    }

    public static void setMode(CaptureActivity.CaptureMode captureMode, Mode mode) {
        putEnum("mode_" + captureMode.name(), mode);
    }
    //endregion

    //region which settings

    public static List<CaptureSetting> getSupportedCaptureSettingList(CaptureActivity.CaptureMode captureMode, int livePlatform,
                                                                      EvoCamera.EvoStatusMode evoMode) {
        return getSupportedCaptureSettingList(getMode(captureMode), livePlatform, evoMode);
    }

    /**
     * The settings the mode offers, in the order the settings panel shows them. ISO is offered
     * when the exposure program lets the user choose it (ISO priority, manual) and shutter
     * likewise (shutter priority, manual); a recording under auto exposure offers the ISO limit
     * and the shutter mode instead. GSV needs the 360 mode. The live platforms all offer the same
     * settings.
     */
    public static List<CaptureSetting> getSupportedCaptureSettingList(Mode mode, int livePlatform, EvoCamera.EvoStatusMode evoMode) {
        List<CaptureSetting> list = new ArrayList<>();
        switch (mode) {
            case CAPTURE_NORMAL:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.LATENCY);
                addExposureSettings(list, mode, false);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.RAW);
                break;
            case HDR_CAPTURE:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.LATENCY);
                list.add(CaptureSetting.EV_INTERVAL);
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.RAW);
                break;
            case INTERVAL:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.INTERVAL);
                addExposureSettings(list, mode, false);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.RAW);
                break;
            case BURST:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.BURST_RATE);
                addExposureSettings(list, mode, false);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                break;
            case RECORD_NORMAL:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.RESOLUTION);
                addExposureSettings(list, mode, true);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.LOG);
                if (evoMode == EvoCamera.EvoStatusMode.VR360) {
                    list.add(CaptureSetting.GSV);
                }
                list.add(CaptureSetting.DASHBOARD);
                break;
            case TIMELAPSE:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.RESOLUTION);
                list.add(CaptureSetting.INTERVAL);
                addExposureSettings(list, mode, true);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                list.add(CaptureSetting.LOG);
                break;
            case BULLETTIME:
                list.add(CaptureSetting.MODE);
                addExposureSettings(list, mode, true);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                break;
            case HDR_RECORD:
                list.add(CaptureSetting.MODE);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                break;
            case LIVE:
            case LIVE_ANIMATION:
                list.add(CaptureSetting.RESOLUTION);
                list.add(CaptureSetting.BITRATE);
                list.add(CaptureSetting.FPS);
                addExposureSettings(list, mode, false);
                list.add(CaptureSetting.EV);
                list.add(CaptureSetting.WB);
                break;
            default:
                break;
        }
        return list;
    }

    private static void addExposureSettings(List<CaptureSetting> list, Mode mode, boolean isRecord) {
        list.add(CaptureSetting.EXPOSURE);
        Exposure exposure = getExposure(mode);
        if (exposure == Exposure.ISO_FIRST || exposure == Exposure.MANUAL) {
            list.add(CaptureSetting.ISO);
        }
        if (exposure == Exposure.SHUTTER_FIRST || exposure == Exposure.MANUAL) {
            list.add(CaptureSetting.SHUTTER);
        }
        if (isRecord && exposure == Exposure.AUTO) {
            list.add(CaptureSetting.ISO_TOP_LIMIT);
            list.add(CaptureSetting.SHUTTER_MODE);
        }
    }
    //endregion

    //region resolution, bitrate, frame rate

    public static List<CaptureResolution> getSupportedCaptureResolutionList(Mode mode, int livePlatform) {
        switch (mode) {
            case RECORD_NORMAL:
                return new ArrayList<>(RECORD_RESOLUTION_LIST);
            case TIMELAPSE:
                return new ArrayList<>(TIMELAPSE_RESOLUTION_LIST);
            case LIVE:
            case LIVE_ANIMATION:
                return new ArrayList<>(livePlatform == LivePlatform.WEIBO ? LIVE_RESOLUTION_LIST_WEIBO : LIVE_RESOLUTION_LIST);
            default:
                return new ArrayList<>(Collections.singletonList(RECORD_RESOLUTION_DEFAULT));
        }
    }

    /**
     * 4K 30fps for the record modes, "1080p" for live ("960p" on Weibo).
     */
    public static CaptureResolution getCaptureResolution(Mode mode, int livePlatform) {
        CaptureResolution defaultValue;
        if (isLiveMode(mode)) {
            defaultValue = livePlatform == LivePlatform.WEIBO ? LIVE_RESOLUTION_DEFAULT_WEIBO : LIVE_RESOLUTION_DEFAULT;
        } else {
            defaultValue = RECORD_RESOLUTION_DEFAULT;
        }
        return getEnum("resolution_" + platformKey(mode, livePlatform), CaptureResolution.class, defaultValue);
    }

    public static void setCaptureResolution(Mode mode, int livePlatform, CaptureResolution captureResolution) {
        putEnum("resolution_" + platformKey(mode, livePlatform), captureResolution);
    }

    /**
     * Live bitrates in Mbps; the other modes record at the bitrate of their resolution and offer
     * none.
     */
    public static List<Integer> getSupportedBitrateList(Mode mode) {
        if (isLiveMode(mode)) {
            return new ArrayList<>(LIVE_BITRATE_LIST);
        }
        return new ArrayList<>();
    }

    /**
     * The highest live bitrate that does not exceed what a recording at the resolution takes
     * (CaptureResolution.mBitrate) nor the platform's ceiling (6 Mbps on Weibo, 20 elsewhere). For
     * example 1280P gives 12 and 1920P gives 20.
     */
    public static int getRecommendedBitrate(CaptureResolution captureResolution, int livePlatform) {
        int max = Math.min(captureResolution.mBitrate,
                livePlatform == LivePlatform.WEIBO ? RECOMMENDED_BITRATE_MAX_WEIBO : RECOMMENDED_BITRATE_MAX);
        int recommended = LIVE_BITRATE_LIST.get(0);
        for (int bitrate : LIVE_BITRATE_LIST) {
            if (bitrate <= max) {
                recommended = bitrate;
            }
        }
        return recommended;
    }

    /**
     * In Mbps; by default the one recommended for the current resolution.
     */
    public static int getBitrate(Mode mode, int livePlatform) {
        return getInt("bitrate_" + platformKey(mode, livePlatform),
                getRecommendedBitrate(getCaptureResolution(mode, livePlatform), livePlatform));
    }

    public static void setBitrate(Mode mode, int livePlatform, int bitrate) {
        putValue("bitrate_" + platformKey(mode, livePlatform), bitrate);
    }

    /**
     * The frame rates of a live stream; the other modes have the one of their resolution.
     */
    public static ArrayList<Integer> getSupportFpsList(Mode mode, int livePlatform) {
        if (isLiveMode(mode)) {
            return new ArrayList<>(LIVE_FPS_LIST);
        }
        return new ArrayList<>(Collections.singletonList(getCaptureResolution(mode, livePlatform).mFps));
    }

    public static int getFps(Mode mode, int livePlatform) {
        int defaultValue = isLiveMode(mode) ? LIVE_FPS_DEFAULT : getCaptureResolution(mode, livePlatform).mFps;
        return getInt("fps_" + platformKey(mode, livePlatform), defaultValue);
    }

    public static void setFps(Mode mode, int livePlatform, int fps) {
        putValue("fps_" + platformKey(mode, livePlatform), fps);
    }
    //endregion

    //region exposure, ISO, shutter

    /**
     * HDR takes its brackets under auto exposure, so the HDR modes offer only AUTO.
     */
    public static List<Exposure> getSupportedExposureList(Mode mode) {
        if (mode == Mode.HDR_CAPTURE || mode == Mode.HDR_RECORD) {
            return new ArrayList<>(Collections.singletonList(Exposure.AUTO));
        }
        return new ArrayList<>(Arrays.asList(Exposure.values()));
    }

    public static Exposure getExposure(Mode mode) {
        return getEnum("exposure_" + mode.name(), Exposure.class, Exposure.AUTO);
    }

    public static void setExposure(Mode mode, Exposure exposure) {
        putEnum("exposure_" + mode.name(), exposure);
    }

    public static List<Integer> getSupportedISOList(Mode mode, Exposure exposure) {
        return new ArrayList<>(ISO_LIST);
    }

    /**
     * The ISO kept for the mode under that exposure program. By default 100 where the user
     * chooses the ISO (ISO priority, manual) and 0, the camera's choice, otherwise.
     */
    public static int getISO(Mode mode, Exposure exposure) {
        int defaultValue = (exposure == Exposure.ISO_FIRST || exposure == Exposure.MANUAL) ? ISO_DEFAULT : ISO_AUTO;
        return getInt("iso_" + mode.name() + "_" + exposure.name(), defaultValue);
    }

    public static void setISO(Mode mode, Exposure exposure, int iso) {
        putValue("iso_" + mode.name() + "_" + exposure.name(), iso);
    }

    public static List<Integer> getSupportISOTopLimitList(Mode mode) {
        return new ArrayList<>(ISO_TOP_LIMIT_LIST);
    }

    /**
     * The highest ISO auto exposure may use while recording; 0, the default, sets no limit.
     */
    public static int getISOTopLimit(Mode mode) {
        return getInt("iso_top_limit_" + mode.name(), ISO_TOP_LIMIT_DEFAULT);
    }

    public static void setISOTopLimit(Mode mode, int isoTopLimit) {
        putValue("iso_top_limit_" + mode.name(), isoTopLimit);
    }

    /**
     * Pictures may take any shutter time. A video frame cannot be exposed longer than it lasts, so
     * the video modes offer the times up to one frame at their frame rate: up to 1/30s at 30fps,
     * 1/100s at 100fps; the live modes up to one frame at their highest frame rate.
     */
    public static List<Shutter> getSupportedShutterList(Mode mode, Exposure exposure) {
        List<Shutter> list = new ArrayList<>();
        if (!isRecordMode(mode) && !isLiveMode(mode)) {
            list.addAll(Arrays.asList(Shutter.values()));
            return list;
        }
        int fps = isLiveMode(mode) ? Collections.max(LIVE_FPS_LIST) : getCaptureResolution(mode, NO_LIVE_PLATFORM).mFps;
        double frameInterval = 1.0 / fps;
        for (Shutter shutter : Shutter.values()) {
            if (shutter.mValue <= frameInterval) {
                list.add(shutter);
            }
        }
        return list;
    }

    /**
     * The shutter kept for the mode under that exposure program; 1/60s by default.
     */
    public static Shutter getShutter(Mode mode, Exposure exposure) {
        return getEnum("shutter_" + mode.name() + "_" + exposure.name(), Shutter.class, SHUTTER_DEFAULT);
    }

    public static void setShutter(Mode mode, Exposure exposure, Shutter shutter) {
        putEnum("shutter_" + mode.name() + "_" + exposure.name(), shutter);
    }

    public static ArrayList<ShutterMode> getSupportedShutterModeList(Mode mode) {
        return new ArrayList<>(Arrays.asList(ShutterMode.AUTO, ShutterMode.SPORT));
    }

    public static ShutterMode getShutterMode(Mode mode) {
        return getEnum("shutter_mode_" + mode.name(), ShutterMode.class, ShutterMode.AUTO);
    }

    public static void setShutterMode(Mode mode, ShutterMode shutterMode) {
        putEnum("shutter_mode_" + mode.name(), shutterMode);
    }
    //endregion

    //region EV, white balance

    /**
     * Every mode uses the EV range -40 to 40 (EVSetting.EV_RANGE_1).
     */
    public static EVSetting getSupportedEvSettingList() {
        return EVSetting.EV_RANGE_1;
    }

    /**
     * The exposure compensation in the camera's EV units; the range's default (0) by default.
     */
    public static int getEVSetting(Mode mode) {
        return getInt("ev_" + mode.name(), getSupportedEvSettingList().mEvRange.mDefaultNum);
    }

    public static void setEVSetting(Mode mode, int evSetting) {
        putValue("ev_" + mode.name(), evSetting);
    }

    public static List<EVInterval> getSupportedEVIntervalList(Mode mode) {
        return new ArrayList<>(Arrays.asList(EVInterval.values()));
    }

    /**
     * The EV step of an HDR bracket; ±1 by default.
     */
    public static EVInterval getEVInterval(Mode mode) {
        return getEnum("ev_interval_" + mode.name(), EVInterval.class, EV_INTERVAL_DEFAULT);
    }

    public static void setEVInterval(Mode mode, EVInterval evInterval) {
        putEnum("ev_interval_" + mode.name(), evInterval);
    }

    public static List<WB> getSupportedWBList(Mode mode) {
        return new ArrayList<>(Arrays.asList(WB.values()));
    }

    public static WB getWB(Mode mode) {
        return getEnum("wb_" + mode.name(), WB.class, WB.AUTO);
    }

    public static void setWB(Mode mode, WB wb) {
        putEnum("wb_" + mode.name(), wb);
    }
    //endregion

    //region interval, burst rate, self-timer

    /**
     * Interval shooting waits 3s to 120s between pictures, timelapse 0.5s to 60s between frames;
     * the other modes have no interval.
     */
    public static List<Interval> getSupportedIntervalList(Mode mode) {
        switch (mode) {
            case INTERVAL:
                return new ArrayList<>(INTERVAL_SHOOTING_INTERVAL_LIST);
            case TIMELAPSE:
                return new ArrayList<>(TIMELAPSE_INTERVAL_LIST);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * The shortest interval the mode offers by default (1s for a mode without one).
     */
    public static Interval getInterval(Mode mode) {
        List<Interval> supportedList = getSupportedIntervalList(mode);
        Interval defaultValue = supportedList.isEmpty() ? Interval.INTERVAL_1 : supportedList.get(0);
        return getEnum("interval_" + mode.name(), Interval.class, defaultValue);
    }

    public static void setInterval(Mode mode, Interval interval) {
        putEnum("interval_" + mode.name(), interval);
    }

    public static List<BurstRate> getSupportedBurstRateList() {
        return new ArrayList<>(Arrays.asList(BurstRate.values()));
    }

    public static BurstRate getBurstRate(Mode mode) {
        return getEnum("burst_rate_" + mode.name(), BurstRate.class, getSupportedBurstRateList().get(0));
    }

    public static void setBurstRate(Mode mode, BurstRate burstRate) {
        putEnum("burst_rate_" + mode.name(), burstRate);
    }

    /**
     * Self-timer delays in seconds, 0 for none.
     */
    public static List<Integer> getSupportedLatencyList() {
        return new ArrayList<>(LATENCY_LIST);
    }

    public static int getLatency(Mode mode) {
        return getInt("latency_" + mode.name(), LATENCY_DEFAULT);
    }

    public static void setLatency(Mode mode, int latency) {
        putValue("latency_" + mode.name(), latency);
    }
    //endregion

    //region on/off settings: LOG, RAW, GSV, dashboard

    public static boolean getIsLogMode(Mode mode) {
        return getBoolean("log_" + mode.name(), false);
    }

    public static void setLogMode(Mode mode, boolean isLogMode) {
        putValue("log_" + mode.name(), isLogMode);
    }

    public static boolean getIsRawMode(Mode mode) {
        return getBoolean("raw_" + mode.name(), false);
    }

    public static void setRawMode(Mode mode, boolean isRawMode) {
        putValue("raw_" + mode.name(), isRawMode);
    }

    /**
     * GSV is kept apart for the 360 and the 180 mode of the camera.
     */
    public static boolean getIsGSVOpened(Mode mode, EvoCamera.EvoStatusMode evoMode) {
        return getBoolean("gsv_" + mode.name() + "_" + evoMode.name(), false);
    }

    public static void setGSVOpened(Mode mode, EvoCamera.EvoStatusMode evoMode, boolean isGSVOpened) {
        putValue("gsv_" + mode.name() + "_" + evoMode.name(), isGSVOpened);
    }

    public static boolean getIsDashboardOpened(Mode mode) {
        return getBoolean("dashboard_" + mode.name(), false);
    }

    public static void setDashboardOpened(Mode mode, boolean isDashboardOpened) {
        putValue("dashboard_" + mode.name(), isDashboardOpened);
    }
    //endregion

    //region filters and logo of the preview

    public static List<StyleFilter> getSupportedStyleFilterList(CaptureActivity.CaptureMode captureMode) {
        return FilterUtils.getSupportedStyleFilterList();
    }

    /**
     * The style filter kept for the capture mode, found by its save name; none (the original) by
     * default.
     */
    public static StyleFilter getStyleFilter(CaptureActivity.CaptureMode captureMode) {
        String saveName = getValue("style_filter_" + captureMode.name());
        if (saveName != null) {
            for (StyleFilter styleFilter : getSupportedStyleFilterList(captureMode)) {
                if (saveName.equals(styleFilter.getSaveName())) {
                    return styleFilter;
                }
            }
        }
        return StyleFilterOriginal.getInstance();
    }

    public static void setStyleFilter(CaptureActivity.CaptureMode captureMode, StyleFilter styleFilter) {
        putValue("style_filter_" + captureMode.name(), styleFilter.getSaveName());
    }

    public static List<Integer> getSupportedBeautyFilterLevelList(CaptureActivity.CaptureMode captureMode) {
        return FilterUtils.getSupportedBeautyFilterLevelList();
    }

    /**
     * 0, no beauty filter, by default.
     */
    public static int getBeautyFilterLevel(CaptureActivity.CaptureMode captureMode) {
        return getInt("beauty_filter_level_" + captureMode.name(), 0);
    }

    public static void setBeautyFilterLevel(CaptureActivity.CaptureMode captureMode, int beautyFilterLevel) {
        putValue("beauty_filter_level_" + captureMode.name(), beautyFilterLevel);
    }

    /**
     * Whether the preview shows the bottom logo: when the user has chosen a logo type other than
     * none in the settings.
     */
    public static boolean needLogo() {
        String logoType = SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.LOGO_TYPE, null);
        return logoType != null && Logo.LogoType.valueOf(logoType) != Logo.LogoType.NONE;
    }
    //endregion

    //region camera stream

    /**
     * The audio codec of the preview stream. In LIVE the camera's stream is re-encoded and pushed
     * with its sound, which goes as AAC (ADTS); otherwise the sound comes raw. The codec does not
     * depend on the SD card state.
     */
    public static int getAudioCodec(CaptureActivity.CaptureMode captureMode, int storageCardState) {
        return captureMode == CaptureActivity.CaptureMode.LIVE ? AUDIO_CODEC_ADTS : AUDIO_CODEC_RAW;
    }

    /**
     * In LIVE the camera SDK's GL renderer stitches the two fisheye pictures into the plane that is
     * pushed (as EvoCamera.startLive asks); the other modes decode straight to the preview.
     */
    public static RenderMode getRenderMode(CaptureActivity.CaptureMode captureMode) {
        if (captureMode == CaptureActivity.CaptureMode.LIVE) {
            return RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar);
        }
        return RenderMode.directDecoding();
    }

    /**
     * The picture mode of EvoCamera.startCapture: an HDR bracket for HDR_CAPTURE, one picture
     * otherwise.
     */
    public static int getImageMode(Mode mode) {
        return mode == Mode.HDR_CAPTURE ? IMAGE_MODE_HDR : IMAGE_MODE_NORMAL;
    }

    public static int[] getSourceViewSize() {
        return sSourceViewSize;
    }

    public static void setSourceViewSize(int[] sourceViewSize) {
        sSourceViewSize = sourceViewSize;
    }

    public static void setLiveAnimationRectangle(Rect liveAnimationRectangle) {
        sLiveAnimationRectangle = liveAnimationRectangle;
    }
    //endregion
}
