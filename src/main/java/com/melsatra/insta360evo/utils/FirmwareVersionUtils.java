/*
 * Decides firmware feature support and upgrade prompts by comparing version strings.
 * Camera-reported versions carry a one-character prefix, which getStandardFirmwareVersion drops;
 * compare then screens out null or empty input before handing off to VersionComparator. The
 * isSupport checks need a ready camera at a minimum version, while the VersionRelease checks
 * accept that version on the camera or in the available upgrade. The prompt checks combine
 * hasLaterFirmwareVersion with flags on EvoApplication's upgrade result.
 */
package com.melsatra.insta360evo.utils;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraUtils;
import com.melsatra.insta360evo.camera.request.data.FirmwareUpgradeResultData;

public class FirmwareVersionUtils {

    private static final Logger sLogger = Logger.getLogger(FirmwareVersionUtils.class);

    public static boolean hasLaterFirmwareVersion() {
        FirmwareUpgradeResultData firmwareUpgradeResultData = EvoApplication.getInstance().mFirmwareUpgradeResultData;
        String lastConnectedFirmwareVersion = getStandardFirmwareVersion(EvoCameraUtils.getCameraLastConnectedFirmwareVersion());
        // True only when a last connected version is known, upgrade data exists, and the upgrade
        // version sorts after the connected one.
        return !TextUtils.isEmpty(lastConnectedFirmwareVersion) && firmwareUpgradeResultData != null
                && compare(firmwareUpgradeResultData.version, lastConnectedFirmwareVersion) > 0;
    }

    public static boolean isSupportShutterSportMode() {
        return isCameraSupportVersion("1.15.17");
    }

    public static boolean isTimelapseInterval_500MillisecondsVersionRelease() {
        return isCameraVersionRelease("1.15.21");
    }

    public static boolean isSupportTimelapseInterval_500Milliseconds() {
        return isCameraSupportVersion("1.15.21");
    }

    public static boolean isGoogleStreetViewVersionRelease() {
        return isCameraVersionRelease("1.17.12");
    }

    public static boolean isSupportGoogleStreetView() {
        return isCameraSupportVersion("1.17.12");
    }

    public static boolean isHDRRecordingVersionRelease() {
        return isCameraVersionRelease("1.17.12");
    }

    public static boolean isSupportHDRRecording() {
        return isCameraSupportVersion("1.17.12");
    }

    public static boolean isSupportRemoteBle() {
        return isCameraSupportVersion("1.18.1");
    }

    public static boolean isDashboardVersionRelease() {
        return isCameraVersionRelease("1.17.12");
    }

    public static boolean isSupportDashboard() {
        return isCameraSupportVersion("1.17.12");
    }

    private static boolean isCameraVersionRelease(String compareVersion) {
        // The connected version counts only while the camera is ready; the upgrade version is used
        // as reported, with no prefix stripped.
        String connectedVersion = EvoCamera.getInstance().isReady() ? getStandardFirmwareVersion(EvoCamera.getInstance().getFWVersion()) : null;
        String upgradeVersion = EvoApplication.getInstance().mFirmwareUpgradeResultData != null ?
                EvoApplication.getInstance().mFirmwareUpgradeResultData.version : null;
        // Either source reaching compareVersion is enough; if both are null, compare returns -1
        // twice and the result is false.
        return (compare(connectedVersion, compareVersion) >= 0 || compare(upgradeVersion, compareVersion) >= 0);
    }

    private static boolean isCameraSupportVersion(String compareVersion) {
        if (!EvoCamera.getInstance().isReady()) {
            return false;
        }
        String cameraVersion = EvoCamera.getInstance().getFWVersion();
        // For example, camera "V1.17.12" becomes "1.17.12" and passes the "1.17.12" check.
        return !TextUtils.isEmpty(cameraVersion) && compare(getStandardFirmwareVersion(cameraVersion), compareVersion) >= 0;
    }

    private static int compare(String newVersion, String oldVersion) {
        // An invalid left side sorts lowest and an invalid right side sorts highest; when both are
        // null the left check wins and the result is -1.
        if (!isVersionValid(newVersion)) {
            sLogger.d("newVersion invalid");
            return -1;
        }
        if (!isVersionValid(oldVersion)) {
            sLogger.d("oldVersion invalid");
            return 1;
        }

        return new VersionComparator().compare(newVersion, oldVersion);
    }

    private static boolean isVersionValid(String version) {
        if (version == null || version.length() <= 0) {
            return false;
        }
        return true;
    }

    private static String getStandardFirmwareVersion(String originalVersion) {
        // Null or "" gives null; otherwise the first character is dropped, as in "V1.7.4" to
        // "1.7.4".
        if (originalVersion == null || originalVersion.equals("")) {
            return null;
        }
        // originalVersion: V1.7.4 --> 1.7.4
        return originalVersion.substring(1);
    }

    public static boolean isNeedFirmwareNormalUpgradeNotify() {
        // hasLaterFirmwareVersion runs first and ensures mFirmwareUpgradeResultData is non-null
        // before its flags are read; moving it later would risk a NullPointerException.
        return hasLaterFirmwareVersion()
                && !(EvoApplication.getInstance().mFirmwareUpgradeResultData.forced)
                && !(EvoApplication.getInstance().mFirmwareUpgradeResultData.important_tag)
                && EvoApplication.getInstance().mIsFirmwareNormalUpgradeNeedNotify;
    }

    /**
     * 是否为普通升级: 有新版本, 且升级类型不为强制升级/重要升级
     *
     * @return
     */
    public static boolean isNormalUpgrade() {
        return hasLaterFirmwareVersion()
                && !(EvoApplication.getInstance().mFirmwareUpgradeResultData.forced)
                && !(EvoApplication.getInstance().mFirmwareUpgradeResultData.important_tag);
    }

    /**
     * 版本有更新时弹框
     *
     * @return
     */
    public static boolean isNeedShowFirmwareDialog() {
        // When notification is enabled, the dialog shows for a forced upgrade, for an important
        // one unless its versionName matches the stored do-not-prompt name (ignoring case), or for
        // a normal upgrade when mIsNeedNormalUpgradeNeedShowDialog is set.
        return hasLaterFirmwareVersion()
                && EvoApplication.getInstance().mIsFirmwareUpgradeNeedNotify
                && (
                (EvoApplication.getInstance().mFirmwareUpgradeResultData.forced)
                        || ((EvoApplication.getInstance().mFirmwareUpgradeResultData.important_tag) && !(SharedPreferenceUtils.getString("firmware_upgrade_not_prompt_version_name", "").equalsIgnoreCase(EvoApplication.getInstance().mFirmwareUpgradeResultData.versionName))) //重要升级且不是已选择不再提示的固件版本
                        || (isNormalUpgrade() && EvoApplication.getInstance().mIsNeedNormalUpgradeNeedShowDialog)
        );
    }

}
