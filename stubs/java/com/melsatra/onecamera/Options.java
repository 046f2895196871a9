/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * camera's general options. A request carries only the options that were set on it (a field left
 * null is not sent); the camera's answer to a get carries them all, its state included (battery,
 * card, serial, firmware). Called members only.
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.melsatra.onecamera.options.ButtonPressOptions;

public class Options {

    // Settable options.
    Long activeTime;
    Integer adoptionSystem;
    String authorizationID;
    ButtonPressOptions buttonPressOption;
    String calibrateOffset3D;
    String calibrationOffset;
    Long localTime;
    Boolean logMode;
    String mediaOffset;
    String mediaOffset3D;
    Boolean mute;
    String originOffset;
    String originOffset3D;
    Boolean overHeartProtection;
    Integer qualitySetting;
    Integer selfTimer;
    Integer subPhotoMode;
    Integer subVideoMode;
    Boolean takeRawPicture;
    Integer timezoneSecondsFromGMT;
    Integer videoFps;
    Integer videoWidth;
    Integer videoHeight;
    String wifiChannelCountry;
    WifiInfo wifiInfo;

    // The camera's own state, only in answers.
    Integer batteryLevel;
    Integer evoStatusMode;
    String fwVersion;
    Long remainCaptureTime;
    Long remainPictures;
    Integer secondStreamRes;
    String serial;
    Integer storageCardState;
    Long storageFreeSpace;
    Long storageTotalSpace;

    /** Seconds since 1970 when the camera was activated; 0: not activated. */
    public long getActiveTime() {
        return activeTime == null ? 0 : activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    /** Which phone system the camera works with (1: Android). */
    public void setAdoptionSystem(int adoptionSystem) {
        this.adoptionSystem = adoptionSystem;
    }

    /** The id of the phone the camera accepts without asking the user. */
    public void setAuthorizationID(String authorizationID) {
        this.authorizationID = authorizationID;
    }

    /** Percent, 0 to 100. */
    public int getBatteryStatusBatteryLevel() {
        return batteryLevel == null ? 0 : batteryLevel;
    }

    public ButtonPressOptions getButtonPressOption() {
        return buttonPressOption;
    }

    public void setButtonPressOption(ButtonPressOptions buttonPressOption) {
        this.buttonPressOption = buttonPressOption;
    }

    public String getCalibrateOffset3D() {
        return calibrateOffset3D;
    }

    public void setCalibrateOffset3D(String calibrateOffset3D) {
        this.calibrateOffset3D = calibrateOffset3D;
    }

    public String getCalibrationOffset() {
        return calibrationOffset;
    }

    public void setCalibrationOffset(String calibrationOffset) {
        this.calibrationOffset = calibrationOffset;
    }

    /** 0: folded (VR360), 1: unfolded (VR180 3D). */
    public int getEVOStatusMode() {
        return evoStatusMode == null ? 0 : evoStatusMode;
    }

    /** For example "V1.18.1". */
    public String getFWVersion() {
        return fwVersion;
    }

    /** Seconds since 1970, the camera's clock. */
    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public boolean getLogMode() {
        return logMode != null && logMode;
    }

    public void setLogMode(boolean logMode) {
        this.logMode = logMode;
    }

    public String getMediaOffset() {
        return mediaOffset;
    }

    public void setMediaOffset(String mediaOffset) {
        this.mediaOffset = mediaOffset;
    }

    public String getMediaOffset3D() {
        return mediaOffset3D;
    }

    public void setMediaOffset3D(String mediaOffset3D) {
        this.mediaOffset3D = mediaOffset3D;
    }

    public boolean getMute() {
        return mute != null && mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getOriginOffset() {
        return originOffset;
    }

    public void setOriginOffset(String originOffset) {
        this.originOffset = originOffset;
    }

    public String getOriginOffset3D() {
        return originOffset3D;
    }

    public void setOriginOffset3D(String originOffset3D) {
        this.originOffset3D = originOffset3D;
    }

    public boolean getOverHeartProtection() {
        return overHeartProtection != null && overHeartProtection;
    }

    public void setOverHeartProtection(boolean overHeartProtection) {
        this.overHeartProtection = overHeartProtection;
    }

    public int getQualitySetting() {
        return qualitySetting == null ? 0 : qualitySetting;
    }

    public void setQualitySetting(int qualitySetting) {
        this.qualitySetting = qualitySetting;
    }

    /** Seconds of video that still fit on the card at the current resolution. */
    public long getRemainCaptureTime() {
        return remainCaptureTime == null ? 0 : remainCaptureTime;
    }

    /** Pictures that still fit on the card. */
    public long getRemainPictures() {
        return remainPictures == null ? 0 : remainPictures;
    }

    public String getSN() {
        return serial;
    }

    /** The video resolution id of the second (recording preview) stream. */
    public int getSecodStreamRes() {
        return secondStreamRes == null ? 0 : secondStreamRes;
    }

    /** Seconds; 0: off. */
    public int getSelfTimer() {
        return selfTimer == null ? 0 : selfTimer;
    }

    public void setSelfTimer(int selfTimer) {
        this.selfTimer = selfTimer;
    }

    /** 0: card ready, 1: no card, 2: card full, 3: bad format, 4: write protected, 5: other error. */
    public int getStorageCardState() {
        return storageCardState == null ? 1 : storageCardState;
    }

    /** Bytes. */
    public long getStorageFreeSpace() {
        return storageFreeSpace == null ? 0 : storageFreeSpace;
    }

    /** Bytes. */
    public long getStorageTotalSpace() {
        return storageTotalSpace == null ? 0 : storageTotalSpace;
    }

    public int getSubPhotoMode() {
        return subPhotoMode == null ? 0 : subPhotoMode;
    }

    public void setSubPhotoMode(int subPhotoMode) {
        this.subPhotoMode = subPhotoMode;
    }

    public int getSubVideoMode() {
        return subVideoMode == null ? 0 : subVideoMode;
    }

    public void setSubVideoMode(int subVideoMode) {
        this.subVideoMode = subVideoMode;
    }

    public boolean getTakeRawPicture() {
        return takeRawPicture != null && takeRawPicture;
    }

    public void setTakeRawPicture(boolean takeRawPicture) {
        this.takeRawPicture = takeRawPicture;
    }

    /** The camera's time zone, seconds east of GMT. */
    public void setTimezoneSecodeFromGMT(int seconds) {
        this.timezoneSecondsFromGMT = seconds;
    }

    public int getVideoFPS() {
        return videoFps == null ? 0 : videoFps;
    }

    public int getVideoWidth() {
        return videoWidth == null ? 0 : videoWidth;
    }

    public void setVideoResolution(int fps, int width, int height) {
        this.videoFps = fps;
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /** The country whose Wi-Fi channels the camera may use, e.g. "US". */
    public void setWifiChannelCounty(String country) {
        this.wifiChannelCountry = country;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }
}
