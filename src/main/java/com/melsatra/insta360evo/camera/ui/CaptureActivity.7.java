package com.melsatra.insta360evo.camera.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.RadioButton;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.BurstRate;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.settings.Shutter;
import com.melsatra.insta360evo.camera.settings.ShutterMode;
import com.melsatra.insta360evo.camera.settings.TimeLapseParams;
import com.melsatra.insta360evo.camera.settings.WB;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import java.util.List;

@NoOrientationControl
public class CaptureActivity extends FrameworksActivity
        implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);
    private InstaToast mCheckStorageToast;
    private CapturePlayerView mPlayer;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeLive;
    private RadioButton mCaptureModeRecord;
    private RadioButton mCaptureMode360Live;
    private CaptureMode mCaptureMode;

    /**
     * Capture tabs; each maps to a stored Mode via CaptureSettingUtils.getMode, and most update
     * methods below read their setting for the Mode of mCaptureMode.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }

    private void updateCaptureModeIcon() {
        // setCompoundDrawablesRelative draws with the bounds set on the drawable, so each icon
        // gets the same 24dp square before being attached.
        Rect rect = new Rect(0, 0, FrameworksSystemUtils.dp2px(24.0F), FrameworksSystemUtils.dp2px(24.0F));
        // Icons follow the modes stored for the CAPTURE and RECORD tabs, not mCaptureMode, so both
        // buttons are refreshed regardless of which tab is active.
        Mode mode = CaptureSettingUtils.getMode(CaptureMode.CAPTURE);
        // Switches on the declaration order of Mode, so reordering or inserting Mode constants
        // silently changes which icon each case sets. Ordinals without a case keep the icon
        // already on the button.
        switch (mode.ordinal()) {
            case 0:
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_capture_capture);
                drawable1.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable1, null, null, null);
                break;
            case 1:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_capture_hdr);
                drawable2.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable2, null, null, null);
                break;
            case 3:
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_interval_shooting);
                drawable3.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable3, null, null, null);
                break;
            default:
                break;
        }

        mode = CaptureSettingUtils.getMode(CaptureMode.RECORD);
        switch (mode.ordinal()) {
            case 4:
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_capture_record);
                drawable1.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable1, null, null, null);
                break;
            case 5:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_caputre_bullettime);
                drawable2.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable2, null, null, null);
                break;
            case 7:
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_hdr);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
                break;
            case 6:
                Drawable drawable4 = getResources().getDrawable(R.drawable.ic_capture_timelapse);
                drawable4.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable4, null, null, null);
                break;
            default:
                break;
        }

        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_capture_live);
        drawable4.setBounds(rect);
        mCaptureMode360Live.setCompoundDrawablesRelative(drawable4, null, null, null);
        Drawable drawable5 = getResources().getDrawable(R.drawable.ic_capture_live_animation);
        drawable5.setBounds(rect);
        mCaptureModeLive.setCompoundDrawablesRelative(drawable5, null, null, null);
    }

    private void updateMode() {
        Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
        sLogger.d("mode is set to " + mode);
        // Modes without a case leave the camera's sync capture mode unchanged.
        switch (mode) {
            case CAPTURE_NORMAL:
                EvoCamera.getInstance().setSyncCaptureMode(1);
                break;
            case HDR_CAPTURE:
                EvoCamera.getInstance().setSyncCaptureMode(3);
                break;
            case INTERVAL:
                EvoCamera.getInstance().setSyncCaptureMode(5);
                break;
            case RECORD_NORMAL:
                EvoCamera.getInstance().setSyncCaptureMode(2);
                break;
            case TIMELAPSE:
                EvoCamera.getInstance().setSyncCaptureMode(6);
                break;
            case HDR_RECORD:
                EvoCamera.getInstance().setSyncCaptureMode(4);
                break;
            default:
                break;
        }
    }

    private void updateLatency() {
        int latency = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("latency is set to " + latency + "s");
    }

    private void updateBitrate() {
        int bitrate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("bitrate is set to " + bitrate + "M");
    }

    private void updateCaptureResolution() {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("captureResolution is set to " + captureResolution);
        updatePreviewStreamStatus();
        // Only RECORD pushes the resolution to the camera and re-checks shutters against its frame
        // rate; other modes only log it and refresh the preview stream.
        if (mCaptureMode == CaptureMode.RECORD) {
            EvoCamera.getInstance().setVideoResolution(captureResolution);

            Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
            for (Exposure exposure : CaptureSettingUtils.getSupportedExposureList(mode)) {
                Shutter shutter = CaptureSettingUtils.getShutter(mode, exposure);
                // Frame interval in the same unit as shutter.mValue. At 30 fps it is 1/30 ≈ 0.033,
                // so any longer shutter is clamped to SHUTTER_1_60; at 100 fps it is 0.01, which
                // clamps to SHUTTER_1_120. Above 120 fps nothing is clamped, so a too-long shutter
                // is kept.
                double frameInterval = 1.0 / captureResolution.mFps;
                // Shutter time longer than one frame: shorten it to fit the frame rate
                if (frameInterval < shutter.mValue) {
                    if (captureResolution.mFps <= 60) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_60);
                    } else if (captureResolution.mFps <= 120) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_120);
                    }

                    // Every supported exposure's stored shutter is corrected, but the camera is
                    // re-sent values only when the corrected exposure is the one currently
                    // selected.
                    if (exposure == CaptureSettingUtils.getExposure(mode)) {
                        updateExposureAndISOAndShutter();
                    }
                }
            }
        }
    }

    private void updateStyleFilter() {
        StyleFilter styleFilter = CaptureSettingUtils.getStyleFilter(mCaptureMode);
        sLogger.d("styleFilter is set to " + styleFilter.getSaveName());
        mPlayer.setStyleFilter(styleFilter);
    }

    private void updateBeautyFilter() {
        int beautyFilterLevel = CaptureSettingUtils.getBeautyFilterLevel(mCaptureMode);
        sLogger.d("beautyFilter level is set to " + beautyFilterLevel);
        mPlayer.setBeautyFilterLevel(beautyFilterLevel);
    }

    private void updateLogo() {
        boolean needLogo = CaptureSettingUtils.needLogo();
        sLogger.d("logo is " + (needLogo ? "added" : "removed"));
        mPlayer.setApplyLogo(needLogo);
    }

    private void updateRAW() {
        boolean isRawMode = CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("RAW is set to " + isRawMode);
        // Photo modes also apply RAW to the current function mode. The call after the switch
        // always applies it to 1, so photo modes set both and other modes set 1 only.
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case CAPTURE_NORMAL:
            case HDR_CAPTURE:
            case INTERVAL:
                EvoCamera.getInstance().setPluginCaptureRaw(getCurFuncMode(), isRawMode);
                break;
            default:
                break;
        }
        EvoCamera.getInstance().setPluginCaptureRaw(1, isRawMode);
    }

    private void updateLOG() {
        boolean isLogMode = CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("LOG is set to " + isLogMode);
        // Depends on Mode declaration order, like updateCaptureModeIcon. In the listed ordinals
        // LOG goes to the current function mode and to 1; every other mode sets only 1.
        switch (CaptureSettingUtils.getMode(mCaptureMode).ordinal()) {
            case 5:
                EvoCamera.getInstance().setPluginRecordLog(getCurFuncMode(), isLogMode);
                EvoCamera.getInstance().setPluginRecordLog(1, isLogMode);
                break;

            case 4:
            case 6: {
                EvoCamera.getInstance().setPluginRecordLog(getCurFuncMode(), isLogMode);
                EvoCamera.getInstance().setPluginRecordLog(1, isLogMode);
                break;
            }
            default:
                EvoCamera.getInstance().setPluginRecordLog(1, isLogMode);
                break;
        }
    }

    private void updateExposureAndISOAndShutter() {
        Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
        int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        Shutter shutter = CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        sLogger.d("exposure, iso, shutter is set to " + exposure + ", " + iso + ", " + shutter);
        // The final flag is false for CAPTURE and true for live and record. LIVE and
        // LIVE_ANIMATION set only function mode 1, while CAPTURE and RECORD also set the current
        // one.
        switch (mCaptureMode) {
            case CAPTURE:
                // Applied to function mode 1 and to the current function mode so that both are
                // kept in step.
                EvoCamera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, false);
                EvoCamera.getInstance().setExposureModeAndISOAndShutter(getCurFuncMode(), exposure.mValue, iso, shutter.mValue, false);
                break;

            case LIVE:
            case LIVE_ANIMATION:
                EvoCamera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, true);
                break;

            case RECORD:
                EvoCamera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, true);
                EvoCamera.getInstance().setExposureModeAndISOAndShutter(getCurFuncMode(), exposure.mValue, iso, shutter.mValue, true);
                break;
            default:
                break;
        }
    }

    private void updateISOTopLimit() {
        // Photo mode has no video ISO limit, so CAPTURE never changes it here.
        if (mCaptureMode == CaptureMode.CAPTURE) {
            return;
        }
        Integer isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("isoTopLimit is set to " + isoTopLimit);
        EvoCamera.getInstance().setVideoIsoTopLimit(1, isoTopLimit);
        EvoCamera.getInstance().setVideoIsoTopLimit(getCurFuncMode(), isoTopLimit);
    }

    private void updateEV() {
        int evSetting = CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("evSetting is set to " + evSetting);
        // EV goes to function mode 1 and the current one in every mode. For HDR_CAPTURE,
        // updateEVInterval may later overwrite the current one.
        EvoCamera.getInstance().setExposureEV(1, evSetting);
        EvoCamera.getInstance().setExposureEV(getCurFuncMode(), evSetting);
    }

    private void updateEVInterval() {
        Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
        // EV interval applies only to HDR_CAPTURE; other modes leave the camera EV as updateEV set
        // it.
        if (mode != Mode.HDR_CAPTURE) {
            return;
        }
        EVInterval evInterval = CaptureSettingUtils.getEVInterval(mode);
        sLogger.d("evInterval is set to " + evInterval);
        // Sends the third entry of the interval, so mValues must hold at least three values or
        // this throws.
        EvoCamera.getInstance().setExposureEV(getCurFuncMode(), evInterval.mValues[2]);
    }

    private void updateWB() {
        WB wb = CaptureSettingUtils.getWB(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("wb is set to " + wb);
        // White balance is sent to function mode 1 and the current one for every capture mode,
        // with no mode check.
        EvoCamera.getInstance().setWhiteBalance(1, wb.mValue);
        EvoCamera.getInstance().setWhiteBalance(getCurFuncMode(), wb.mValue);
    }

    private void updateInterval() {
        Interval interval = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("interval is set to " + interval.mName);
        // Same interval value for both modes; the flag is false for INTERVAL and true for
        // TIMELAPSE. Other modes leave the camera's timelapse params untouched.
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case INTERVAL:
                EvoCamera.getInstance().setTimelapseParams(new TimeLapseParams(60, interval.mValue), false);
                break;
            case TIMELAPSE:
                EvoCamera.getInstance().setTimelapseParams(new TimeLapseParams(60, interval.mValue), true);
                break;
            default:
                break;
        }
    }

    private void updateCaptureRate() {
        BurstRate burstRate = CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("capture rate is set to " + burstRate.mName);
    }

    private void updateFps() {
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("fps is set to " + fps);
    }

    private void updateShutterMode() {
        // CAPTURE is skipped, so the sport-mode setting on the camera stays as the last non-photo
        // mode left it.
        if (mCaptureMode == CaptureMode.CAPTURE) {
            return;
        }
        ShutterMode shutterMode = CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("shutterMode is set to " + shutterMode);
        switch (shutterMode) {
            case AUTO:
                EvoCamera.getInstance().setSportModeEnable(1, false);
                EvoCamera.getInstance().setSportModeEnable(getCurFuncMode(), false);
                break;

            case SPORT:
                EvoCamera.getInstance().setSportModeEnable(1, true);
                EvoCamera.getInstance().setSportModeEnable(getCurFuncMode(), true);
                break;
            default:
                break;
        }
    }

    /**
     * False once finishing or destroyed, and also while the decor view has no window token, that
     * is, before it is attached or after it is detached. Used to avoid showing UI on a window that
     * is not attached.
     */
    private boolean isActivityActive() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        Window window = getWindow();
        return window != null && window.getDecorView() != null && window.getDecorView().getWindowToken() != null;

    }

    private boolean checkStorage() {
        // State 0 is the only one that allows capture. States 1 to 5 each show their own message;
        // any other value returns false with no message.
        switch (EvoCamera.getInstance().getStorageCardState()) {
            case 0:
                return true;

            case 1:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_sd_card));
                return false;

            case 2:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_space));
                return false;

            case 3:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_invalid_format));
                return false;

            case 4:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_write_protected));
                return false;

            case 5:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_other_error));
                return false;
        }

        return false;
    }

    private void showCheckStorageToast(String text) {
        // Only one storage toast is kept: the previous one is hidden before a new one replaces the
        // field.
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
        }
        mCheckStorageToast = new InstaToast();
        mCheckStorageToast.setType(InstaToast.Type.Snackbar)
                .setInfoText(text)
                .setOperationText(R.string.sure)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        // Reads the field when clicked, so it hides whichever storage toast is
                        // current at that moment, not necessarily the one this listener was built
                        // for.
                        hideToast(mCheckStorageToast);
                    }
                });
        showToast(mCheckStorageToast);
    }

    private void hideCheckStorageToast() {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
            // Cleared here so a later show does not try to hide a toast already gone.
            mCheckStorageToast = null;
        }
    }

    /**
     * Returns false at once while the dialog is still open. A grant arrives later through the
     * request code 1001, so the caller has to check again afterwards. Settings other than
     * DASHBOARD and GSV always pass.
     */
    private boolean checkPermission(CaptureSetting captureSetting) {
        boolean hasPermission = true;
        switch (captureSetting) {
            case DASHBOARD:
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_dashboard_permission_authorize_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_dashboard_permission_authorize)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    ActivityCompat.requestPermissions(CaptureActivity.this
                                            , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                            , 1001);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_gsv_permission_authorize_tag");
                }
                break;
            case GSV:
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_gsv_permission_authorize_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_gsv_permission_authorize)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    ActivityCompat.requestPermissions(CaptureActivity.this
                                            , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                            , 1001);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_gsv_permission_authorize_tag");
                }
                break;
            default:
                break;
        }
        return hasPermission;
    }

    private boolean checkGPSOn() {
        boolean isOpen = false;
        android.location.LocationManager locationManager = (android.location.LocationManager) EvoApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            boolean enabled = locationManager.isProviderEnabled(provider);
            // The passive provider only relays fixes obtained by other providers, so it alone does
            // not count as location being on.
            if (enabled && !provider.equals(android.location.LocationManager.PASSIVE_PROVIDER)) {
                isOpen = true;
                break;
            }
        }
        // When no active provider is enabled, this returns false without waiting. Turning location
        // on in the settings screen does not update this call.
        if (!isOpen) {
            new ConfirmDialog()
                    .setTitleVisible(true)
                    .setTitle(R.string.capture_gsv_open_gps_first_description)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                        }
                    })
                    .show(getSupportFragmentManager(), "dialog_gsv_open_gps_tag");
        }
        return isOpen;
    }

    private boolean isCameraStorageExist() {
        // True for every state except 1, the no-card state, including full, unformatted,
        // write-protected and unknown states. Use checkStorage to decide whether capture can
        // proceed.
        return EvoCamera.getInstance().getStorageCardState() != 1;
    }

}
