/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * photography options of one function mode (exposure, white balance, raw, log). As with Options, a
 * request carries only what was set on it; the camera's answer carries everything. Called members
 * only.
 */
package com.melsatra.onecamera;

public class PhotoOptions {

    Integer exposureBias;
    Boolean logModeEnable;
    Boolean previewSportModeEnable;
    Integer rawCaptureType;
    Integer stillProgram;
    Integer stillIso;
    Double stillShutter;
    Integer videoProgram;
    Integer videoIso;
    Double videoShutter;
    Integer videoIsoTopLimit;
    Integer whiteBalance;

    /** Tenths of EV. */
    public int getExposureBias() {
        return exposureBias == null ? 0 : exposureBias;
    }

    public void setExposureBias(int exposureBias) {
        this.exposureBias = exposureBias;
    }

    public boolean getLogModeEnable() {
        return logModeEnable != null && logModeEnable;
    }

    public void setLogModeEnable(boolean logModeEnable) {
        this.logModeEnable = logModeEnable;
    }

    public boolean getPreviewSportModeModeEnable() {
        return previewSportModeEnable != null && previewSportModeEnable;
    }

    public void setPreviewSportModeModeEnable(boolean enable) {
        this.previewSportModeEnable = enable;
    }

    /** 0: no raw file, otherwise a raw (.dng) file with each picture. */
    public int getRawCaptureType() {
        return rawCaptureType == null ? 0 : rawCaptureType;
    }

    public void setRawCaptureType(int rawCaptureType) {
        this.rawCaptureType = rawCaptureType;
    }

    /** Exposure program of pictures (0: auto), ISO and shutter in seconds. */
    public void setStillExposureOption(int program, int iso, double shutter) {
        this.stillProgram = program;
        this.stillIso = iso;
        this.stillShutter = shutter;
    }

    public int getStillExposureOptionProgram() {
        return stillProgram == null ? 0 : stillProgram;
    }

    public int getStillExposureOptionISO() {
        return stillIso == null ? 0 : stillIso;
    }

    public double getStillExposureOptionShutter() {
        return stillShutter == null ? 0 : stillShutter;
    }

    /** Exposure program of videos (0: auto), ISO and shutter in seconds. */
    public void setVideoExposureOption(int program, int iso, double shutter) {
        this.videoProgram = program;
        this.videoIso = iso;
        this.videoShutter = shutter;
    }

    public int getVideoExposureOptionProgram() {
        return videoProgram == null ? 0 : videoProgram;
    }

    public int getVideoExposureOptionISO() {
        return videoIso == null ? 0 : videoIso;
    }

    public double getVideoExposureOptionShutter() {
        return videoShutter == null ? 0 : videoShutter;
    }

    /** The highest ISO the auto exposure of videos may choose. */
    public int getVideoISOTopLimit() {
        return videoIsoTopLimit == null ? 0 : videoIsoTopLimit;
    }

    public void setVideoISOTopLimit(int videoIsoTopLimit) {
        this.videoIsoTopLimit = videoIsoTopLimit;
    }

    /** 0: auto, otherwise a preset. */
    public int getWhiteBalance() {
        return whiteBalance == null ? 0 : whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
