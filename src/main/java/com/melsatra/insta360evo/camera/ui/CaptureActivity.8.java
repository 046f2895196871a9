package com.melsatra.insta360evo.camera.ui;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.EVSetting;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.camera.utils.CaptureUtils;
import com.melsatra.insta360evo.export.ThumbnailGenerator;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.WorkThumbnailManager;
import com.melsatra.insta360evo.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.view.player.BasePlayerView;
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture screen: hosts the preview player, switches the capture mode, builds the settings popup
 * items and shows a thumbnail of the newest work.
 */
@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    /**
     * LIVE and LIVE_ANIMATION both count as live modes when switching the platform.
     */
    public enum CaptureMode {
        CAPTURE, RECORD, LIVE, LIVE_ANIMATION
    }

    private interface ICaptureScreenCallback {
        void onFinish();
    }

    /**
     * Receives the state from the camera's last metadata call.
     */
    private interface ISaveFileExtraInfoCallback {
        void onResult(int state);
    }

    private FrameLayout mPlayerContainer;
    private CapturePlayerView mPlayer;
    private ImageView mCaptureLastFrame;
    private boolean mIsInit;
    private boolean mIsShowDirection;
    private boolean mIsVRMode;

    private RadioGroup mCaptureModeRadioGroup;
    private CaptureMode mCaptureMode;
    private CountDownView mCaptureCountDownView;

    private RoundedImageView mCaptureThumb;
    private IWork mThumbnailWork;

    private CheckBox mCaptureFilter;
    private CheckBox mCaptureSetting;
    private CheckBox mCaptureLiveSetting;

    private LiveManager mLiveManager;

    /**
     * Grabs the player's current frame at full display size and shows it in the last-frame view.
     */
    private void captureScreen(ICaptureScreenCallback callback) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int destWidth = metrics.widthPixels;
        int destHeight = metrics.heightPixels;
        CaptureConfig config = new CaptureConfig(
                0, 0, destWidth, destHeight,
                Bitmap.Config.ARGB_8888,
                10,
                true,
                10,
                new CaptureScreenCallback() {
                    @Override
                    public void onCapture(final Bitmap bitmap) {
                        // The capture callback is not assumed to arrive on the main thread, and
                        // the view may only be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    mCaptureLastFrame.setImageBitmap(bitmap);
                                }
                                // onFinish runs even when no bitmap came back, so a caller waiting
                                // on it never stalls.
                                if (callback != null) {
                                    callback.onFinish();
                                }
                            }
                        });
                    }
                });
        mPlayer.captureScreen(config);
    }

    /**
     * Reads the file's extra metadata from the camera, merges in the phone-side fields and writes
     * it back. Every path calls hideLoading to match showLoading, and calls the callback once. A
     * failed read passes its own state on; a write passes the write state.
     */
    private void saveFileExtraInfoWhenRecordError(final String parsePath, final ISaveFileExtraInfoCallback callback) {
        showLoading();
        EvoCamera.getInstance().getFileExtraMetaData(parsePath, new EvoCamera.IEvoCameraFileOperationResultCallback() {
            @Override
            public void onEvoCameraGetFileExtra(int state, byte[] data) {
                if (state == 0 && data != null) {
                    try {
                        // The object starts from the metadata already in the file. The call below
                        // then overwrites GPS, creation time, filter and beauty level. It also
                        // overwrites IP and GPS source, but only when those have values, so
                        // otherwise the camera's values survive the rewrite.
                        ARObject arObject = ARObject.create(null);
                        ExtraMetadata bundle = ExtraMetadata.ADAPTER.decode(data);
                        ARObject.readFromExtraMetadata(bundle, arObject);

                        EvoCamera.getInstance().setFileExtraMetaData(parsePath, getExtraMetaData(arObject), new EvoCamera.IEvoCameraFileOperationResultCallback() {
                            @Override
                            public void onEvoCameraSetFileExtra(int state) {
                                hideLoading();
                                if (callback != null) {
                                    callback.onResult(state);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                        if (callback != null) {
                            callback.onResult(state);
                        }
                    }
                } else {
                    hideLoading();
                    if (callback != null) {
                        callback.onResult(state);
                    }
                }
            }
        });
    }

    /**
     * Builds metadata from an empty object, so only the phone-side fields are present.
     */
    private byte[] getExtraMetaData() {
        ARObject arObject = ARObject.create(null);
        return getExtraMetaData(arObject);
    }

    private byte[] getExtraMetaData(ARObject arObject) {
        sLogger.d("get extra meta data");
        Gps gps = new Gps();
        Location location = LocationManager.getInstance().getCurrentLocation();
        // Without a fix, a Gps object is still attached, holding only its default values.
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        arObject.setGps(gps);
        // Creation time is the phone's clock at the moment metadata is built, not when the camera
        // captured.
        arObject.setCreationTime(System.currentTimeMillis());

        // The IP is written only once it has been fetched. Otherwise the field keeps whatever the
        // object held.
        if (EvoApplication.getInstance().mFetchIPResultData != null) {
            arObject.setIp(EvoApplication.getInstance().mFetchIPResultData.ip);
        }

        StyleFilter styleFilter = mPlayer.getStyleFilter();
        if (styleFilter != null) {
            arObject.setFilter(styleFilter.getFilterName());
        } else {
            // No active filter is recorded under the original filter's name, so the field is never
            // empty.
            arObject.setFilter(StyleFilterOriginal.getInstance().getFilterName());
        }
        int lut = mPlayer.getBeautyFilterLevel();
        // A level of 0 is stored as "none"; any other level is appended, so 3 becomes "Beautify3".
        String lutStr = lut == 0 ? "none" : "Beautify" + lut;
        arObject.setBeFilter(lutStr);

        ArrayList<ExtraMetadata.GpsSource> gpsSources = new ArrayList<>();
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode())) {
            gpsSources.add(ExtraMetadata.GpsSource.GSV);
        }
        if (CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            gpsSources.add(ExtraMetadata.GpsSource.DASHBOARD);
        }
        // An empty list is not written. When merging, the file's earlier GPS source then stays.
        if (!gpsSources.isEmpty()) {
            arObject.setGpsSource(gpsSources);
        }

        ExtraMetadata bundle = ARObject.bundleToExtraMetadata(arObject);
        byte[] bytes = ExtraMetadata.ADAPTER.encode(bundle);
        return bytes;
    }

    private void tryLoadThumbnail() {
        ArrayList<OneWork> allWorks = FileManager.getInstance().getAllOneWorkList();
        FileManager.sort(allWorks);
        // Drops a work that has been deleted since its thumbnail was shown. This keeps the click
        // handler from opening it. The stale image stays until a new thumbnail succeeds.
        if (!allWorks.contains(mThumbnailWork)) {
            mThumbnailWork = null;
        }
        if (!allWorks.isEmpty()) {
            // Only the first work after sorting gets a thumbnail. An empty list loads nothing and
            // leaves the current image as it is.
            WorkThumbnailManager.getInstance().startLoadWorkThumbnail(allWorks.get(0), new WorkThumbnailManager.ILoadThumbnailCallback() {

                @Override
                public void onSuccess(IWork work) {
                    generateThumbnail(work);
                }

                @Override
                public void onError(IWork work, int errorCode) {
                    // A failed thumbnail load still exports a thumbnail when the work itself is
                    // usable.
                    if (work.isValid()) {
                        generateThumbnail(work);
                    }
                }
            });
        }
        if (mIsInit) {
            updateUI();
        }
    }

    private void generateThumbnail(final IWork work) {
        String thumbnailPath = EvoPathUtils.getCaptureThumbnailPath(work);
        ThumbnailGenerator.getInstance().startExportThumbnail(work, thumbnailPath, new ThumbnailGenerator.IGenerateThumbnailCallback() {
            @Override
            public void generateThumbnailSuccess(String[] sourcePaths, final String thumbnailPath) {
                // The generator reports back after an unknown delay, possibly after the activity
                // has finished. Glide refuses to start a load for a destroyed activity, so the
                // result is dropped.
                if (CaptureActivity.this.isFinishing() || isDestroyed()) {
                    return;
                }
                // This is the only place mThumbnailWork is set. A click therefore always opens the
                // work whose thumbnail is shown, never one still generating.
                mThumbnailWork = work;
                Glide.with(CaptureActivity.this).load(thumbnailPath).into(mCaptureThumb);
                if (mIsInit) {
                    updateUI();
                }
            }

            @Override
            public void generateThumbnailCancel(String[] sourcePaths, String thumbnailPath) {

            }

            @Override
            public void generateThumbnailError(String[] sourcePaths, String thumbnailPath, int errorCode) {

            }
        });
    }

    private void initViews() {
        mPlayer = new CapturePlayerView(this);
        mPlayer.setDualStreamCallback(new CapturePlayerView.ICapturePlayerViewCallback() {
            @Override
            public boolean isDualStream() {
                // Dual stream is used only at 2880P, and the GL target is used in exactly the
                // other cases. The two answers are always opposite.
                return getFirstCameraStreamResolution() == CameraStreamResolution.CAMERA_STREAM_2880P;
            }

            @Override
            public boolean isUseGLTarget() {
                return getFirstCameraStreamResolution() != CameraStreamResolution.CAMERA_STREAM_2880P;
            }

            @Override
            public String getOffsetForPlay() {
                return CaptureActivity.this.getOffsetForPlay();
            }
        });
        mPlayer.setOnNotifyOrientationNeedChangedListener(orientation -> {
            // The player's orientation requests are applied only in VR mode; otherwise the screen
            // orientation is left alone.
            if (mIsVRMode) {
                setRequestedOrientation(orientation);
            }
        });
        mPlayer.setOnDirectionVisibilityChangedListener(new BasePlayerView.IOnDirectionVisibilityChangedListener() {
            @Override
            public void onDirectionViewShow() {
                mIsShowDirection = true;
                updateUI();
            }

            @Override
            public void onDirectionViewHide() {
                mIsShowDirection = false;
                updateUI();
            }
        });
        // Index 0 puts the player under the other children of the container, so the controls stay
        // on top.
        mPlayerContainer.addView(mPlayer, 0);

        mCaptureFilter.setOnCheckedChangeListener(mCaptureFilterOnCheckChangeListener);
        mCaptureSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        // Both setting check boxes share one listener.
        mCaptureLiveSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);

        mCaptureModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = mCaptureModeRadioGroup.getCheckedRadioButtonId();
                if (id == R.id.capture_mode_capture) {
                    CaptureUmengAnalytics.captureModeSwitchToCapture();
                    mCaptureMode = CaptureMode.CAPTURE;
                } else if (id == R.id.capture_mode_record) {
                    CaptureUmengAnalytics.captureModeSwitchToRecord();
                    mCaptureMode = CaptureMode.RECORD;
                } else if (id == R.id.capture_mode_live) {
                    CaptureUmengAnalytics.captureModeSwitchToLive();
                    mCaptureMode = CaptureMode.LIVE;
                    // The live platform is switched only while the live status is STATUS_INIT.
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
                        mLiveManager.switchPlatform(mCaptureMode);
                    }
                    hideCheckStorageToast();
                } else if (id == R.id.capture_mode_live_animation) {
                    CaptureUmengAnalytics.captureModeSwitchToLiveAnimation();
                    mCaptureMode = CaptureMode.LIVE_ANIMATION;
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
                        mLiveManager.switchPlatform(mCaptureMode);
                    }
                    hideCheckStorageToast();
                }
                // The preview stream is updated only while the activity is in the foreground.
                if (isActivityForeground()) {
                    updatePreviewStreamStatus();
                }

                // Settings are refreshed only when the camera is idle. All settings are refreshed
                // with the preview open, otherwise only the app-side ones.
                if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE) {
                    if (EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED) {
                        updateAllSetting();
                    } else {
                        updateAppSetting();
                    }
                    // The HDR tip is shown or hidden only once the camera is ready.
                    if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                        if (CaptureSettingUtils.getMode(mCaptureMode) == Mode.HDR_CAPTURE) {
                            showHDRTip();
                        } else {
                            hideHDRTip();
                        }
                    }
                }
                // Changing mode cancels any running countdown and closes the settings popup. A
                // timer or popup from the old mode therefore cannot act under the new one.
                mCaptureCountDownView.stopCount();
                if (mCaptureSetting.isChecked()) {
                    mCaptureSetting.setChecked(false);
                }
                updateUI();
            }
        });

        mCaptureThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album opens on the camera or phone location by where the work lives. Bullet
                // time is tested before video. A work matching none of the three types launches
                // nothing.
                if (mThumbnailWork != null) {
                    IAlbumDependency.AlbumLocation albumLocation = mThumbnailWork.containCameraWork() ? IAlbumDependency.AlbumLocation.CAMERA : IAlbumDependency.AlbumLocation.PHONE;
                    if (mThumbnailWork.isPhoto()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, albumLocation, IAlbumDependency.AlbumType.PHOTO);
                    } else if (mThumbnailWork.isBulletTime()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, albumLocation, IAlbumDependency.AlbumType.BULLET_TIME);
                    } else if (mThumbnailWork.isVideo()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, albumLocation, IAlbumDependency.AlbumType.VIDEO);
                    }
                }
                // The activity finishes on every click, even when no work is known.
                CaptureActivity.this.finish();
            }
        });

        // This can run before initialisation; tryLoadThumbnail calls updateUI only once mIsInit is
        // set.
        tryLoadThumbnail();
    }

    /**
     * Builds one popup item per setting that the current mode, live platform and camera mode
     * support, in that order.
     */
    private List<CaptureSettingPopupWindow.CaptureSettingItem> getCaptureSettingItemList() {
        List<CaptureSetting> settingList = CaptureSettingUtils.getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), EvoCamera.getInstance().getEVOMode());
        List<CaptureSettingPopupWindow.CaptureSettingItem> captureSettingItemList = new ArrayList<>();
        for (CaptureSetting captureSetting : settingList) {
            // [0] = selected icon, [1] = unselected icon
            int[] imageSelectedRes = new int[2];
            updateCaptureSettingItemIcon(captureSetting, imageSelectedRes);
            CaptureSettingPopupWindow.CaptureSettingItem item = new CaptureSettingPopupWindow.CaptureSettingItem(
                    imageSelectedRes[0],
                    imageSelectedRes[1],
                    captureSetting,
                    isCaptureSettingItemSelected(captureSetting),
                    getCaptureSettingItemText(captureSetting)
            );
            captureSettingItemList.add(item);
        }
        return captureSettingItemList;
    }

    private boolean isCaptureSettingItemSelected(CaptureSetting captureSetting) {
        // Only the special on/off settings LOG, RAW, DASHBOARD and GSV can show as selected. Every
        // other setting is always unselected.
        if (captureSetting.isSpecial()) {
            switch (captureSetting) {
                case LOG:
                    return CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
                case RAW:
                    return CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
                case DASHBOARD:
                    return CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode));
                case GSV:
                    return CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode());
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private void updateCaptureSettingItemIcon(CaptureSetting captureSetting, int[] imageRes) {
        switch (captureSetting) {
            case MODE:
                Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
                // With no mode for the current capture mode, the generic MODE icons are used.
                if (mode == null) {
                    imageRes[0] = captureSetting.getImageSelectedResId();
                    imageRes[1] = captureSetting.getImageUnSelectedResId();
                } else {
                    imageRes[0] = mode.mIconCheckedResId;
                    imageRes[1] = mode.mIconUncheckedResId;
                }
                break;
            default:
                imageRes[0] = captureSetting.getImageSelectedResId();
                imageRes[1] = captureSetting.getImageUnSelectedResId();
                break;
        }
    }

    private String getCaptureSettingItemText(CaptureSetting captureSetting) {
        // Returned for any setting without a case below.
        String text = "Unknown";
        switch (captureSetting) {
            case RESOLUTION:
                text = CaptureUtils.getCustomizedCaptureResolutionName(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), mCaptureMode, getLivePlatform());
                break;
            case EXPOSURE:
                text = FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)).mNameResId);
                break;
            case ISO:
                Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
                // A non-positive ISO reads as the localized "auto"; 400 reads as "400".
                text = iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso);
                break;
            case ISO_TOP_LIMIT:
                int isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
                // A non-positive limit reads as "Auto"; 1600 reads as "<1600".
                text = isoTopLimit <= 0 ? "Auto" : "<" + isoTopLimit;
                break;
            case SHUTTER:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                text = CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure).mName;
                break;
            case EV:
                text = EVSetting.calculate(CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode)), CaptureSettingUtils.getSupportedEvSettingList());
                break;
            case EV_INTERVAL:
                text = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)).mName;
                break;
            case WB:
                text = FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getWB(CaptureSettingUtils.getMode(mCaptureMode)).mNameResId);
                break;
            case LOG:
                return "LOG";
            case RAW:
                return "RAW";
            case BITRATE:
                // The value gets an "M" suffix, so 40 reads as "40M".
                text = String.valueOf(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform())) + "M";
                break;
            case INTERVAL:
                text = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)).mName;
                break;
            case BURST_RATE:
                text = FrameworksStringUtils.getInstance().getString(R.string.capture_setting_burst_rate);
                break;
            case DASHBOARD:
                return "Stats";
            case GSV:
                return "GSV";
            case MODE:
                text = FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getMode(mCaptureMode).mNameResId);
                break;
            case LATENCY:
                // A latency of 0 reads as the localized "close"; 3 reads as "3s".
                if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) == 0) {
                    text = FrameworksStringUtils.getInstance().getString(R.string.close);
                } else {
                    text = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) + "s";
                }
                break;
            case FPS:
                text = "" + CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
                break;
            case SHUTTER_MODE:
                text = CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)).mName;
                break;
        }
        return text;
    }

}
