/*
 * Builds a string-to-string attribute map for each tracked user action and passes it, with the
 * matching EvoAnalyticsEvent, to UmengAnalytics.count. Attributes come from the caller's
 * arguments, the connect method of the camera singleton, the account login state, app and system
 * data, and locale entries merged in by FrameworksUmengUtils.addEntryToMap. The trim-page download
 * and close counters share one static start time. setTrimStayStartTime should run when that page
 * opens, or their stay time is measured from zero. The map keys, and the enums whose constant
 * names are sent as values, are private members at the end of the class.
 */
package com.melsatra.insta360evo.analytics;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.app.ApiFactory;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.utils.EvoUmengUtils;

import java.util.HashMap;
import java.util.Map;

public class EvoUmengAnalytics {

    /**
     * Id：Activate_NotYet
     *
     * 事件：相机尚未激活
     */
    public static void countActivateNotYet(String connectMethod) {
        // Records the connection string the caller supplies, unchanged, under connect_method.
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod);
        UmengAnalytics.count(EvoAnalyticsEvent.Activate_NotYet, map);
    }

    /**
     * Id：Activate_Success
     *
     * 事件：相机激活成功
     */
    public static void countActivateSuccess(String connectMethod) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod);
        UmengAnalytics.count(EvoAnalyticsEvent.Activate_Success, map);
    }

    /**
     * Id：Activate_Failed
     *
     * 事件：相机激活失败
     */
    public static void countActivateFailed(String connectMethod, int errorCode) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod);
        // The error code is sent as its decimal text because every attribute value is a string;
        // for example, -3 becomes "-3".
        map.put("error_code", errorCode + "");
        // 系统语言，区域
        FrameworksUmengUtils.addEntryToMap(map, EvoUmengUtils.getLocal());

        UmengAnalytics.count(EvoAnalyticsEvent.Activate_Failed, map);
    }

    /**
     * Id：RemoteTrimPage_Enter
     *
     * 事件：进入裁剪界面
     */
    public static void countRemoteTrimPageEnter(IWork work) {
        HashMap<String, String> map = new HashMap<>();
        // Records the constant name of the camera's current connect method, not a display label.
        map.put(KEY_CONNECT_STATE, EvoCamera.getInstance().getConnectMethod().name());
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());

        UmengAnalytics.count(EvoAnalyticsEvent.RemoteTrimPage_Enter, map);
    }

    /**
     * Picks the video type in order of precedence. Bullet time is checked first, then time lapse,
     * and any other work counts as a normal panoramic video, so a work flagged as both reports
     * bullet time.
     */
    @NonNull
    private static VideoType getVideoType(IWork work) {
        VideoType videoType;
        if (work.isBulletTime()) {
            videoType = VideoType.pano_video_bullet_time;
        } else if (work.isTimeLapse()) {
            videoType = VideoType.pano_video_time_lapse;
        } else {
            videoType = VideoType.pano_video_normal;
        }
        return videoType;
    }

    /**
     * Wall-clock milliseconds at which the trim page was entered. The download and close counters
     * read it to compute the stay time, and it stays zero until setTrimStayStartTime runs.
     */
    private static long sTrimStayStartTime;

    public static void setTrimStayStartTime() {
        sTrimStayStartTime = System.currentTimeMillis();
    }

    /**
     * Id：RemoteTrimPage_Download
     *
     * 事件：裁剪后，点击下载按钮
     */
    public static void countRemoteTrimPageDownload(IWork work, long durationInMs) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_CONNECT_STATE, EvoCamera.getInstance().getConnectMethod().name());
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());
        // The trim length is sent in whole seconds, truncated; for example, 4500 ms becomes "4".
        map.put(KEY_TRIM_DURATION, durationInMs / 1000 + "");
        map.put(KEY_ORIGINAL_DURATION, work.getDurationInS() + "");
        // The stay time is the wall-clock time elapsed since setTrimStayStartTime, divided down to
        // seconds and cast to int; for example, 12800 ms elapsed gives "12".
        map.put(KEY_STAY_DURATION, (int)((System.currentTimeMillis() - sTrimStayStartTime) / 1000) + "");
        // This is "true" only when the kept length equals the full work length to the exact
        // millisecond; trimming even one millisecond gives "false".
        map.put(KEY_IS_TRIM_ALL, (durationInMs == work.getDurationInMs()) + "");

        UmengAnalytics.count(EvoAnalyticsEvent.RemoteTrimPage_Download, map);
    }

    /**
     * Id：RemoteTrimPage_Delete
     *
     * 事件：点击“删除视频”按钮
     */
    public static void countRemoteTrimPageDelete(IWork work) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_CONNECT_STATE, EvoCamera.getInstance().getConnectMethod().name());
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());

        UmengAnalytics.count(EvoAnalyticsEvent.RemoteTrimPage_Delete, map);
    }

    /**
     * Id：RemoteTrimPage_Close
     *
     * 事件：视频关闭退出裁剪界面
     */
    public static void countRemoteTrimPageClose(IWork work, long durationInMs, boolean isPlaying) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(work).name());
        map.put(KEY_IS_TRIM_IS_PLAY, isPlaying + "");
        // This is the inverse of the download event's trimAll flag: "true" when the selected
        // length differs from the full length in milliseconds.
        map.put(KEY_IS_TRIM, (durationInMs != work.getDurationInMs()) + "");
        map.put(KEY_STAY_DURATION, (int)((System.currentTimeMillis() - sTrimStayStartTime) / 1000) + "");

        UmengAnalytics.count(EvoAnalyticsEvent.RemoteTrimPage_Close, map);
    }

    /**
     * Id：Click_Launch
     *
     * 点击启动页
     */
    public static void countClickLaunch(String link, String handleType) {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, EvoUmengUtils.getLocal());
        map.put(KEY_SPLASH_LINK, link);
        map.put(KEY_SPLASH_HANDLE_TYPE, handleType);
        // 广告的类型，区分中文版英文版
        if (!TextUtils.isEmpty(FrameworksApplication.getInstance().mCountry)) {
            SplashType splashType = SplashType.en;
            if (FrameworksApplication.getInstance().mCountry.toLowerCase().equals(SplashType.cn.name())) {
                splashType = SplashType.cn;
            }
            map.put(KEY_SPLASH_TYPE, splashType.name());
        }

        UmengAnalytics.count(EvoAnalyticsEvent.Click_Launch, map);
    }

    /**
     * Id：SettingPage_Enter
     *
     * 进入设置页面
     */
    public static void countSettingPageEnter() {
        HashMap<String, String> map = new HashMap<>();
        // The login state is read from the account API through ApiFactory, which creates that API
        // if it is missing, and is sent as "true" or "false".
        map.put(KEY_IS_LOGIN, ApiFactory.getInstance().getAccountApi().isLogined() + "");

        UmengAnalytics.count(EvoAnalyticsEvent.SettingPage_Enter, map);
    }

    /**
     * Id：ClickAboutPage
     *
     * 点击关于页面
     */
    public static void countClickAboutPage() {
        UmengAnalytics.count(EvoAnalyticsEvent.ClickAboutPage);
    }

    /**
     * Id：AboutPage_AppUpdate
     *
     * 点击关于界面App的升级
     */
    public static void countAboutPageAppUpdate() {
        UmengAnalytics.count(EvoAnalyticsEvent.AboutPage_AppUpdate);
    }

    /**
     * Id：AboutPage_FirmwareUpdate
     *
     * 点击关于界面固件的升级
     */
    public static void countAboutPageFirmwareUpdate() {
        UmengAnalytics.count(EvoAnalyticsEvent.AboutPage_FirmwareUpdate);
    }

    /**
     * Id：FirmwareUpdateSuccess
     *
     * 固件升级成功
     */
    public static void countFirmwareUpdateSuccess(int fromType) {
        HashMap<String, String> map = new HashMap<>();
        // The upgrade type is reported only when an upgrade result is stored on the application.
        // important_tag takes precedence over forced, and when neither flag is set the type is
        // normal.
        if (EvoApplication.getInstance().mFirmwareUpgradeResultData != null) {
            FirmwareUpgradeType firmwareUpgradeType = FirmwareUpgradeType.normal;
            if (EvoApplication.getInstance().mFirmwareUpgradeResultData.important_tag) {
                firmwareUpgradeType = FirmwareUpgradeType.important;
            } else if (EvoApplication.getInstance().mFirmwareUpgradeResultData.forced) {
                firmwareUpgradeType = FirmwareUpgradeType.force;
            }
            map.put(KEY_FIRMWARE_UPGRADE_TYPE, firmwareUpgradeType.name());
        }
        FirmwareUpgradeEntry firmwareUpgradeEntry = FirmwareUpgradeEntry.about;
        // Only fromType 2 counts as an upgrade started from the about page; every other value,
        // including 0, is reported as background.
        if (fromType != 2) {
            firmwareUpgradeEntry = FirmwareUpgradeEntry.background;
        }
        map.put(KEY_FIRMWARE_ENTRY, firmwareUpgradeEntry.name());

        UmengAnalytics.count(EvoAnalyticsEvent.FirmwareUpdateSuccess, map);
    }

    /**
     * Id：Sever_Echat
     *
     * 点击echat
     */
    public static void countSeverEchat() {
        HashMap<String, String> map = new HashMap<>();
        // 系统语言，区域
        FrameworksUmengUtils.addEntryToMap(map, EvoUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, FrameworksUmengUtils.getLanguage());
        map.put(KEY_IS_LOGIN, ApiFactory.getInstance().getAccountApi().isLogined() + "");
        map.put(KEY_APP_VERSION, FrameworksSystemUtils.getAppVersionName());
        map.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);

        UmengAnalytics.count(EvoAnalyticsEvent.Sever_Echat, map);
    }

    /**
     * Attribute keys used in the maps above. The trim events reuse the connect state, video type
     * and stay duration keys.
     */
    private static final String KEY_CONNECT_STATE = "connectState";
    private static final String KEY_TRIM_VIDEO_TYPE = "trimVideoType";
    private static final String KEY_TRIM_DURATION = "trimDuration";
    private static final String KEY_ORIGINAL_DURATION = "originalDuration";
    private static final String KEY_STAY_DURATION = "trimStayDuration";
    private static final String KEY_IS_TRIM_ALL = "trimAll";
    private static final String KEY_SPLASH_TYPE = "type";
    private static final String KEY_IS_TRIM_IS_PLAY = "trimIsPlay";
    private static final String KEY_IS_TRIM = "isTrim";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_FIRMWARE_UPGRADE_TYPE = "firmwareUpgradeType";
    private static final String KEY_FIRMWARE_ENTRY = "firmwareEntry";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_SPLASH_LINK = "link";
    private static final String KEY_SPLASH_HANDLE_TYPE = "handleType";

    /**
     * The constant names themselves are the attribute values sent, so renaming a constant changes
     * the reported data.
     */
    private enum SplashType {
        en, cn
    }

    private enum VideoType {
        pano_video_normal, pano_video_bullet_time, pano_video_time_lapse
    }

    private enum FirmwareUpgradeType {
        important, force, normal
    }

    private enum FirmwareUpgradeEntry {
        background, about
    }
}
