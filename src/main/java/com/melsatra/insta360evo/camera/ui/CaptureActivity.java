/*
 * Runs the camera capture screen. It shows the camera preview in a CapturePlayerView, lets the
 * user choose one of four capture tabs and that tab's settings through a stack of popup windows,
 * and turns shutter presses into start or stop calls on the EvoCamera singleton. Camera changes
 * arrive through onEvoCameraStatusChange and the EventBus subscribers; they show loading, toasts
 * and finished files, then call updateUI, which recomputes every control from mIsVRMode,
 * mCaptureMode, the camera status and the live status. Settings are kept per Mode in
 * CaptureSettingUtils: syncCameraSettings copies camera values in, and updateCameraSetting pushes
 * them back inside an options transaction. updatePreviewStreamStatus opens, reopens or closes the
 * preview stream whenever the tab, resolution, firmware dialog or live availability changes, and
 * LiveManager drives streaming, with the push done by the camera or by the player.
 */
package com.melsatra.insta360evo.camera.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.WB;
import com.melsatra.insta360evo.camera.ui.view.CaptureTipView;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.BurstRatePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureModePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.EVIntervalPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.FpsPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ISOTopLimitPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.IntervalPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ShutterModePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import com.melsatra.insta360evo.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.StyleFilterPopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import com.bumptech.glide.Glide;
import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCameraDetector;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.camera.settings.BurstRate;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.camera.settings.EVSetting;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.settings.Shutter;
import com.melsatra.insta360evo.camera.settings.ShutterMode;
import com.melsatra.insta360evo.camera.settings.TimeLapseParams;
import com.melsatra.insta360evo.camera.utils.CaptureUtils;
import com.melsatra.insta360evo.event.CameraCaptureButtonTriggerEvent;
import com.melsatra.insta360evo.event.CameraCaptureModeChangeEvent;
import com.melsatra.insta360evo.event.CameraEVOModeChangeEvent;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360evo.export.ThumbnailGenerator;
import com.melsatra.insta360evo.live.LiveListener;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.live.ui.LiveChoiceActivity;
import com.melsatra.insta360evo.live.ui.LiveInfoDialog;
import com.melsatra.insta360evo.model.work.CameraWork;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.WorkThumbnailManager;
import com.melsatra.insta360evo.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.utils.EvoSystemUtils;
import com.melsatra.insta360evo.utils.FirmwareVersionUtils;
import com.melsatra.insta360evo.view.player.BasePlayerView;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback,
        FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    /**
     * Intent extra key that holds CaptureMode.toString(). onWindowFocusChanged reads the same
     * literal string and parses it with valueOf, so the key and the enum names must stay in step.
     */
    private static final String KEY_CAPTURE_MODE = "key_capture_mode";

    /**
     * Request code for the startup permission request. initData and onRequestPermissionsResult use
     * the literal 1000, which equals this value.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    /**
     * Request code for the fine-location request made from checkPermission. That method passes the
     * literal 1001. onRequestPermissionsResult only reacts to 1000, so results for this code go no
     * further than super.
     */
    private static final int GSV_GPS_PERMISSIONS_REQUEST_CODE = 1001;
    /**
     * Size threshold for the record-size toast. onEvoCameraStatusChange compares the estimated
     * size against the literal 0, which equals this value.
     */
    private static final long STOP_RECORD_FOR_SIZE_FAT32_LOWER_LIMIT = 0;
    private static final String TAG_WB_SHOW_LIVE_DIALOG = "dialog_wb_show_live";
    /**
     * Notification id for the "recording stopped in background" notice. onStop passes the literal
     * 1357, which equals this value.
     */
    private static final int GSV_RECORD_STOP_NOTIFY_ID = 1357;
    /**
     * Delay between GPS samples in mCollectGpsDataRunnable. With a batch size of 20, a batch goes
     * to the camera about every 20 × 100 ms = 2 s.
     */
    private static final int GPS_COLLECT_INTERVAL_MS = 100;

    /**
     * Opens the screen without a preset tab, so the tab comes from the camera sync alone.
     */
    public static void launch(Context context) {
        launch(context, null);
    }

    /**
     * Stores the tab as its enum name. onWindowFocusChanged applies it only on first focus, and
     * only while the camera's working type is IDLE.
     */
    public static void launch(Context context, CaptureMode mode) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        if (mode != null) {
            intent.putExtra(KEY_CAPTURE_MODE, mode.toString());
        }
        context.startActivity(intent);
    }

    /**
     * The four top-level tabs. CaptureSettingUtils keeps a separate sub-Mode and setting set for
     * each tab, and getMode(CaptureMode) resolves the sub-Mode.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION
    }

    private FrameLayout mCaptureRoot;
    private CapturePlayerView mPlayer;
    private FrameLayout mPlayerContainer;
    private ImageButton mLiveStopYt;
    private FrameLayout mFLLiveDynamicContainer;

    private TextView mCaptureYtChannelTitle;
    private ImageView mCaptureLiveInfo;
    private TextView mCaptureTvLiveMsg;

    // View that contains capture mode and capture settings (resolution, etc.)
    private FrameLayout mCaptureControlHeader;
    /**
     * Anchor view passed to showAtLocation by every child setting popup.
     */
    private LinearLayout mCaptureControlPanel;

    private FrameLayout mCaptureSettingContainer;
    /**
     * Checking the filter box opens the style and beauty popups. Checking the settings box opens
     * the setting list. Each listener unchecks the other box, so at most one panel is open at a
     * time.
     */
    private CheckBox mCaptureFilter;
    private CheckBox mCaptureSetting;
    private ImageView mCaptureSettingRedDot;

    /**
     * The tab selector. Its change listener in initViews is the single place where a user tab
     * change sets mCaptureMode and pushes the settings.
     */
    private RadioGroup mCaptureModeRadioGroup;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeRecord;
    /**
     * mCaptureModeLive is bound to the live-animation button and mCaptureMode360Live to the plain
     * live button. Every toggle() call in this file follows that binding.
     */
    private RadioButton mCaptureModeLive;
    private RadioButton mCaptureMode360Live;

    private TextView mCaptureSnackBar;

    /**
     * Second size threshold for the record-size toast. onEvoCameraStatusChange uses the literal
     * -10737418L, which equals this value, to hide the toast again.
     */
    private static final long STOP_RECORD_FOR_SIZE_FAT32_UPPER_LIMIT = -10737418;
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Fragment tags for ConfirmDialog instances. The show calls below pass the same strings as
     * literals, so renaming a constant does not change any tag.
     */
    private static final String DIALOG_LEAVE_CONFIRM_TAG = "dialog_leave_confirm_tag";
    private static final String DIALOG_DASHBOARD_CONFIRM_TAG = "dialog_dashboard_confirm_tag";
    private static final String DIALOG_GSV_CONFIRM_TAG = "dialog_gsv_confirm_tag";
    private static final String DIALOG_GSV_OPEN_GPS_TAG = "dialog_gsv_open_gps_tag";
    private static final String DIALOG_DASHBOARD_PERMISSION_AUTHORIZE_TAG = "dialog_dashboard_permission_authorize_tag";
    private static final String DIALOG_GSV_PERMISSION_AUTHORIZE_TAG = "dialog_gsv_permission_authorize_tag";
    private static final String DIALOG_SET_SHUTTER_SPORT_MODE_CONFIRM_TAG = "dialog_set_shutter_sport_mode_confirm_tag";
    private static final String DIALOG_HDR_RECORD_CONFIRM_TAG = "dialog_hdr_record_confirm_tag";
    private static final String DIALOG_FIRMWARE_UPDATE_TAG = "dialog_firmware_update_tag";
    private ImageView mCaptureBack;
    private Button mCaptureShutter;
    private TextView mCaptureTimeText;
    private ImageView mCaptureIvBattery;
    /**
     * Holds the last frame grabbed by captureScreen. updateUI shows it in place of the player
     * whenever the running job has no preview.
     */
    private ImageView mCaptureLastFrame;
    private RoundedImageView mCaptureThumb;
    private ImageView mEvoMode;
    private TextView mCaptureTvResolutionBitrate;
    private ImageView mCaptureWorkingTipImg;
    private TextView mCaptureWorkingTipText;
    private LinearLayout mCaptureWorkingTipLayout;
    private CountDownView mCaptureCountDownView;
    private CaptureTipView mCaptureTipView;
    private ImageView mSwitchVRBtn;
    private FrameLayout mVRModeLayout;
    private ImageView mVRModeExitBtn;

    /**
     * The work whose thumbnail is on mCaptureThumb. It is set only after generateThumbnail
     * succeeds and cleared after each finished capture or record, so updateUI hides the thumbnail
     * until a fresh one is generated. The thumbnail click and the back path read it to pick the
     * album tab.
     */
    private IWork mThumbnailWork;

    /**
     * True only while onCameraCaptureButtonTriggerEvent runs onCaptureShutterClicked on behalf of
     * the camera's own button. triggerCounter reads it to force a 5 s countdown in VR360 mode when
     * the latency setting is 0.
     */
    private boolean mIsCameraTriggerButtonItself;

    /**
     * Buffer of GPS samples for a GSV or dashboard recording. mCollectGpsDataRunnable fills it and
     * sends it every 20 samples; stopRecord sends whatever is left when recording stops.
     */
    private ArrayList<GpsData> mCollectGpsDataList = new ArrayList<>();

    // HDR Tip
    private TextView mCaptureHDRTip;
    /**
     * Set when the camera stopped a recording on its own with stop code 0 and a record path
     * exists. onRecordFinish then clears it and starts the same kind of recording again.
     * getFirstCameraStreamResolution and getPreviewNum treat it like an active recording, so the
     * stream keeps its recording parameters in between.
     */
    private boolean mIsNeedRestartRecord;

    /**
     * Posted by showHDRTip to hide the tip 3 s later. hideHDRTip removes it so a pending run
     * cannot hide a tip shown again later.
     */
    private Runnable mHideHDRRunnable = new Runnable() {
        @Override
        public void run() {
            mCaptureHDRTip.setVisibility(View.GONE);
        }
    };


    //Gsv record gps data
    private Runnable mCollectGpsDataRunnable = new Runnable() {
        @Override
        public void run() {
            //record gps raw data
            Location location = LocationManager.getInstance().getCurrentLocation();
            // When LocationManager has no fix, the sample for this tick is skipped, but the
            // runnable still reschedules itself below.
            if (location != null) {
                GpsData gpsData = new GpsData();
                gpsData.setLatitude(location.getLatitude());
                gpsData.setLongitude(location.getLongitude());
                gpsData.setGroundSpeed(location.getSpeed());
                gpsData.setGroundCrouse(location.getBearing());
                gpsData.setGeoidUndulation(location.getAltitude());
                gpsData.setUTCTimeMs(location.getTime());
                gpsData.setVaild(true);
                mCollectGpsDataList.add(gpsData);
                // Sends the batch once 20 samples have built up and then clears the list, so each
                // batch starts empty. Example: after 20 ticks of 100 ms the camera receives 20
                // points, roughly 2 s of track.
                if (mCollectGpsDataList.size() >= 20) {
                    EvoCamera.getInstance().setGpsData(GpsData.GpsData2ByteArray(mCollectGpsDataList));
                    mCollectGpsDataList.clear();
                }
            }
            // The runnable reschedules itself without end. It stops only through
            // mHandler.removeCallbacks, which stopRecord, the back-press stop dialog and the
            // camera's own stop path call.
            mHandler.postDelayed(this, GPS_COLLECT_INTERVAL_MS);
        }
    };

    // VR Mode Image Button
    private Runnable mHideExitVRModeBtnRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by showExitVRModeBtn 3 s after the last tap on the VR overlay. exitVRMode
            // removes it.
            mVRModeExitBtn.setVisibility(View.GONE);
        }
    };
    /**
     * Created once in showVRModeTip and reused. hideVRModeTip hides the same instance.
     */
    private InstaToast mVRModeTipToast;

    /**
     * Child setting popups. Each show*PopupWindow method replaces its field with a new instance.
     * dismissAllChildCaptureSettingPopupWindows and setAllSettingPopupWindowsContentViewVisibility
     * walk all of them, null-checking each one.
     */
    private CaptureModePopupWindow mModePopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ISOTopLimitPopupWindow mISOTopLimitPopupWindow; // Top limit for ISO
    private EVPopupWindow mEvPopupWindow;
    private EVIntervalPopupWindow mEVIntervalPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private BitratePopupWindow mBitratePopupWindow;
    private IntervalPopupWindow mIntervalPopupWindow;
    private BurstRatePopupWindow mBurstRatePopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private FpsPopupWindow mFpsPopupWindow;
    private ShutterModePopupWindow mShutterModePopupWindow;

    /**
     * The top-level setting list. It is created each time the settings box is checked. Child
     * popups and the toggle handlers call update on it to refresh item text and selection after a
     * change.
     */
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;

    /**
     * Set once, on the first window focus after creation. Until then onResume does not resync, and
     * thumbnail callbacks do not call updateUI.
     */
    private boolean mIsInit;
    /**
     * The active tab. initData starts it at CAPTURE; syncCameraSettings and the tab listener
     * change it.
     */
    private CaptureMode mCaptureMode;
    /**
     * Set when the user confirms leaving during a shoot. onEvoCameraStatusChange finishes the
     * activity at the first callback that sees working status IDLE.
     */
    private boolean mIsPressFinish;

    /** Filter */
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;

    /**
     * On check, opens the style filter popup (116 dp above the header's bottom) and the beauty
     * filter popup (164 dp above it), and hides the tab selector. On uncheck, dismisses both
     * popups and shows the tab selector again.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureFilterOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // showAtLocation needs a window that is attached and not finishing;
                // isActivityActive checks this.
                if (!isActivityActive()) {
                    return;
                }
                // Unchecking the settings box runs its own listener first, which dismisses the
                // setting popups, so the two panels never overlap.
                mCaptureSetting.setChecked(false);
                mStyleFilterPopupWindow = new StyleFilterPopupWindow(
                        CaptureSettingUtils.getSupportedStyleFilterList(mCaptureMode),
                        new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, StyleFilter styleFilter) {
                                CaptureSettingUtils.setStyleFilter(mCaptureMode, styleFilter);
                                updateStyleFilter();
                                updateUI();
                            }
                        });
                mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
                // The popup opens on the player's current filter, which updateStyleFilter keeps
                // equal to the stored setting.
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());

                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                // y is the header's bottom in window coordinates minus 116 dp. Example: header top
                // 0, height 300 px, density 2 gives 300 − 232 = 68 px.
                mStyleFilterPopupWindow.showAtLocation(getWindow().getDecorView()
                                .findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0,
                        location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(116));
                mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(
                        CaptureSettingUtils.getSupportedBeautyFilterLevelList(mCaptureMode),
                        new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, int beautyFilterLevel) {
                                CaptureSettingUtils.setBeautyFilterLevel(mCaptureMode, beautyFilterLevel);
                                updateBeautyFilter();
                                updateUI();
                            }
                        });
                mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation(getWindow().getDecorView()
                                .findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0,
                        location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(164));

                // updateUI also hides the tab selector while either box is checked, so a refresh
                // does not bring it back over the panel.
                mCaptureModeRadioGroup.setVisibility(View.GONE);

            } else {
                mStyleFilterPopupWindow.dismiss();
                mBeautyFilterPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Shared by mCaptureSetting and mCaptureLiveSetting. On check it builds the setting list for
     * the current tab and shows it 56 dp above the header's bottom. On uncheck it closes the list
     * and every child popup.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureSettingOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!isActivityActive()) {
                    return;
                }

                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                mCaptureFilter.setChecked(false);

                mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean isChecked) {
                        dismissAllChildCaptureSettingPopupWindows();//关闭所有子对话框

                        // Only a checked item opens a child popup, so tapping the selected item
                        // again just leaves everything closed.
                        if (isChecked) {
                            switch (captureSettingItem.mCaptureSetting) {//显示需要的对话框
                                case RESOLUTION:
                                    showResolutionPopupWindow();
                                    break;
                                case EXPOSURE:
                                    showExposurePopupWindow();
                                    break;
                                case ISO:
                                    showISOPopupWindow();
                                    break;
                                case ISO_TOP_LIMIT:
                                    showISOTopLimitPopupWindow();
                                    break;
                                case SHUTTER:
                                    showShutterPopupWindow();
                                    break;
                                case EV:
                                    showEvPopupWindow();
                                    break;
                                case EV_INTERVAL:
                                    showEVIntervalPopupWindow();
                                    break;
                                case WB:
                                    showWBPopupWindow();
                                    break;
                                case BITRATE:
                                    showBitratePopupWindow();
                                    break;
                                case INTERVAL:
                                    showIntervalPopupWindow();
                                    break;
                                case BURST_RATE:
                                    showBurstRatePopupWindow();
                                    break;
                                case MODE:
                                    showCaptureModePopupWindow();
                                    break;
                                case LATENCY:
                                    showLatencyPopupWindow();
                                    break;
                                case FPS:
                                    showFpsPopupWindow();
                                    break;
                                case SHUTTER_MODE:
                                    showShutterModePopupWindow();
                                    break;
                            }
                        }

                        // On/off items are applied with the new state for both checked and
                        // unchecked taps, unlike the popup items above.
                        switch (captureSettingItem.mCaptureSetting) {//对于开关类配置
                            case LOG:
                                setLOG(isChecked);
                                break;
                            case RAW:
                                setRAW(isChecked);
                                break;
                            case DASHBOARD:
                                setDashboard(isChecked);
                                break;
                            case GSV:
                                setGSV(isChecked);
                                break;
                        }
                    }
                });
                mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
                // The items and red dots are computed for the current tab when the list opens.
                // Later changes refresh them with update and updateRedDot.
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                mCaptureSettingPopupWindow.showAtLocation(getWindow().getDecorView()
                                .findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0,
                        location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(56));

                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                dismissAllChildCaptureSettingPopupWindows();//关闭所有子对话框
                // Dismisses the instance created when the box was checked.
                mCaptureSettingPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Set last in onCreateByFrameworks, so onWindowFocusChanged never runs its one-time init
     * before the views, player and LiveManager exist.
     */
    private boolean mIsViewCreated;
    /**
     * Main-thread handler created in onCreateByFrameworks. It runs the GPS sampler and the HDR-tip
     * and VR-button timers.
     */
    private Handler mHandler;

    /**
     * Created in initData for the LIVE tab. switchPlatform retargets it when the user moves
     * between the two live tabs.
     */
    private LiveManager mLiveManager;
    private boolean mIsVRMode;
    /**
     * Refreshed in initData, onResume and onRequestPermissionsResult, so it follows grants made in
     * system settings.
     */
    private boolean mHasRecordAudioPermission;

    // Firmware update dialog
    boolean mIsShowFirmwareUpdateDialog;

    /**
     * Counts connectivity broadcasts since startLive reset it to 0. The receiver acts only when
     * the count is 1, the second broadcast after registration; every other broadcast is just
     * counted.
     */
    private int netWorkChangeCount = 0;

    public boolean isPaused = false;

    // Stops the live stream when the network is lost or switches to mobile data
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits 2 s so the network state can settle. Then a lost network stops the live
            // stream, and a mobile-data network shows the network-change dialog and stops the
            // stream.
            if (netWorkChangeCount == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!FrameworksSystemUtils.isNetWorkAvailable(CaptureActivity.this)) {
                            stopLive(false);
                        } else if (FrameworksSystemUtils.isMobileNetWorkAvailable(CaptureActivity.this)) {
                            showNetworkChange();
                            stopLive(false);
                        }
                    }
                }, 2000L);
            }
            netWorkChangeCount++;
        }
    };

    /**
     * Estimated size from getRecordSize at the previous status callback. Each callback compares it
     * with the new estimate to detect crossing a threshold. doCapture and doHDRCapture reset it to
     * 0.
     */
    private long mLastRecordSize;

    // Tip
    private InstaToast mRecordAutoStopToast;
    /**
     * Set when a normal recording was requested and the preview must be reopened with recording
     * parameters first. The OPENED branch of onEvoCameraStatusChange then calls doNormalRecord,
     * which clears it. It also makes getFirstCameraStreamResolution and getPreviewNum choose the
     * recording stream.
     */
    private boolean mIsClickRecord;
    private InstaToast mCheckStorageToast;

    /**
     * Live duration in seconds, saved when streaming stops. stopLive reports it when it cancels a
     * stream that is preparing or stopping.
     */
    private int mTempLiveTimeCount;
    /**
     * Set by the player's direction listener. While true, updateUI hides all controls except the
     * player and its overlays.
     */
    private boolean mIsShowDirection;

    /**
     * When true, updateUI hides the controls. Camera status events and the working-camera branch
     * of syncCameraSettings reset it to false.
     */
    private boolean mIsHideAllUi;
    private CheckBox mCaptureLivePlatForm;
    private CheckBox mCaptureLiveSetting;

    /**
     * The order matters. Views are bound and listeners set first; the camera callback is
     * registered; initViews creates the player and the tab listener; initData creates LiveManager
     * and runs the first sync, which can toggle a tab and so run that listener. FileManager
     * registration and mIsViewCreated come last.
     */
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_capture);

        mCaptureLiveInfo = (ImageView) findViewById(R.id.capture_live_info);
        mCaptureModeRecord = (RadioButton) findViewById(R.id.capture_mode_record);
        mCaptureMode360Live = (RadioButton) findViewById(R.id.capture_mode_live);
        mCaptureShutter = (Button) findViewById(R.id.capture_shutter);
        mCaptureLiveSetting = (CheckBox) findViewById(R.id.capture_live_setting);
        mPlayerContainer = (FrameLayout) findViewById(R.id.capture_player_container);
        mCaptureIvBattery = (ImageView) findViewById(R.id.capture_header_bar_battery);
        mCaptureSetting = (CheckBox) findViewById(R.id.capture_setting);
        mCaptureControlHeader = (FrameLayout) findViewById(R.id.capture_control_header);
        mCaptureControlPanel = (LinearLayout) findViewById(R.id.capture_control_panel);
        mCaptureThumb = (RoundedImageView) findViewById(R.id.capture_thumb);
        mCaptureBack = (ImageView) findViewById(R.id.capture_back);
        mCaptureModeRadioGroup = (RadioGroup) findViewById(R.id.capture_mode_panel);
        mCaptureModeLive = (RadioButton) findViewById(R.id.capture_mode_live_animation);
        mCaptureModeCapture = (RadioButton) findViewById(R.id.capture_mode_capture);
        mCaptureCountDownView = (CountDownView) findViewById(R.id.capture_count_down_view);
        mCaptureTimeText = (TextView) findViewById(R.id.capture_time_counter);
        mCaptureFilter = (CheckBox) findViewById(R.id.capture_filter);
        mCaptureTvResolutionBitrate = (TextView)findViewById(R.id.capture_tv_resolution_bitrate);
        mCaptureLivePlatForm = (CheckBox) findViewById(R.id.capture_live_platform);
        mLiveStopYt = (ImageButton) findViewById(R.id.stop_yt_live);
        mCaptureTvLiveMsg = (TextView) findViewById(R.id.capture_tv_live_msg);
        mCaptureYtChannelTitle = (TextView) findViewById(R.id.capture_yt_channel_title);
        mCaptureRoot = (FrameLayout) findViewById(R.id.capture_root);
        mFLLiveDynamicContainer = (FrameLayout) findViewById(R.id.fl_live_dynamic_container);
        mCaptureTipView = (CaptureTipView) findViewById(R.id.capture_tip_info);
        mCaptureSnackBar = (TextView) findViewById(R.id.capture_tip_tv);
        mCaptureLastFrame = (ImageView) findViewById(R.id.capture_last_frame);
        mCaptureHDRTip = (TextView) findViewById(R.id.capture_hdr_tip);
        mCaptureWorkingTipLayout = (LinearLayout) findViewById(R.id.capture_center_working_tip_layout);
        mCaptureWorkingTipImg = (ImageView) findViewById(R.id.capture_center_working_tip_img);
        mCaptureWorkingTipText = (TextView) findViewById(R.id.capture_center_working_tip_text);
        mCaptureSettingContainer = (FrameLayout) findViewById(R.id.capture_setting_container);
        mCaptureSettingRedDot = (ImageView) findViewById(R.id.capture_setting_red_dot);
        mEvoMode = (ImageView) this.findViewById(R.id.capture_evo_mode);
        mSwitchVRBtn = (ImageView) this.findViewById(R.id.capture_switch_vr_btn);
        mVRModeLayout = (FrameLayout) this.findViewById(R.id.capture_vr_layout);
        mVRModeExitBtn = (ImageView)this.findViewById(R.id.capture_vr_back);
        mCaptureHDRTip.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_mode_hdr));
        // The dialog shows the play URL LiveManager reports for the current stream.
        mCaptureLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog dialog = new LiveInfoDialog();
                dialog.setUrl(mLiveManager.getPlayUrl());
                dialog.show(getSupportFragmentManager(), "LiveInfoDialog");
            }
        });
        // Closes the filter, setting and live-setting panels before opening the platform chooser.
        mCaptureLivePlatForm.setOnClickListener(v -> {
            mCaptureFilter.setChecked(false);
            mCaptureSetting.setChecked(false);
            mCaptureLiveSetting.setChecked(false);
            startLiveChoiceActivity();
        });
        mCaptureShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureShutterClicked();
            }
        });
        // The stop button asks for confirmation through the same dialog the shutter uses.
        mLiveStopYt.setOnClickListener(v -> {
            showExitLiveDialog();
        });
        mCaptureBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The tip view's two buttons start a connection attempt or open the connection tutorial
        // through ConnectManager.
        mCaptureTipView.setOnConnectWifiBtnClickListener(new CaptureTipView.IOnConnectWifiBtnClickListener() {
            @Override
            public void onConnectWifiBtnClick() {
                ConnectManager.getInstance().tryConnect(CaptureActivity.this, ConnectManager.EnterPage.CaptureActivity);
            }

            @Override
            public void onCanNotConnectClick() {
                ConnectManager.getInstance().openConnectTutorial(CaptureActivity.this);
            }
        });
        // VR mode opens only when the camera is ready, because openVRMode reloads the preview
        // source.
        mSwitchVRBtn.setOnClickListener((View v) -> {
            if (EvoCamera.getInstance().isReady()) {
                openVRMode();
            }
        });
        // Tapping the VR overlay shows the exit button again and restarts its 3 s hide timer.
        mVRModeLayout.setOnClickListener((View v) -> {
            if (mIsVRMode){
                showExitVRModeBtn();
            }

        });
        mVRModeExitBtn.setOnClickListener((View v) -> {
            exitVRMode();
        });
        CaptureUmengAnalytics.captureActivityEntered();
        mHandler = new Handler();
        // Registers this screen for onEvoCameraStatusChange. onDestroyByFrameworks sets it back to
        // null.
        EvoCamera.getInstance().setEvoCameraCallback(this);
        // initViews runs first because initData's sync can toggle a tab, and the tab listener set
        // in initViews uses mPlayer and mLiveManager. tryLoadThumbnail here skips updateUI because
        // mIsInit is still false.
        initViews();
        initData();
        // FileManager calls onOneWorkUpdate when its work list changes, which reloads the
        // thumbnail.
        FileManager.getInstance().register(this);
        mIsViewCreated = true;
    }

    /**
     * LiveManager is created first because syncCameraSettings below can toggle a tab, and the tab
     * listener reads mLiveManager.
     */
    private void initData() {
        ///< 初始化 LiveManager
        mLiveManager = new LiveManager(this, CaptureMode.LIVE);

        // 获取声音权限
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        ///< 获取定位和录音权限
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !mHasRecordAudioPermission) {
            // Asks for location and audio together whenever any one is missing. The request code
            // 1000 equals PERMISSIONS_REQUEST_CODE, which is what onRequestPermissionsResult
            // checks.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO}, 1000);
        }

        ///< 拍照模式
        mCaptureMode = CaptureMode.CAPTURE;
        // The store is initialised before syncCameraSettings writes camera values into it.
        CaptureSettingUtils.initCaptureSetting();

        ///< 同步相机信息
        syncCameraSettings();
    }

    /**
     * Location updates run while the screen is visible; they feed GPS sampling and the GPS in the
     * metadata. The live notification is cleared when the user returns.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LocationManager.getInstance().registerLocation();

        dismissNotification();
    }

    /**
     * Resumes the player and keeps the screen awake. Before the first focus init, the resync is
     * skipped here because onWindowFocusChanged does it once the layout is measured.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
        setScreenAlwaysWaked(true);

        // 获取声音权限
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        // Only a ready camera is resynced. In other statuses the camera status event does the sync
        // when the camera becomes ready.
        switch (EvoCamera.getInstance().getCameraStatus()){
            case READY:{
                if (mIsInit) {
                    ///< 同步相机信息
                    syncCameraSettings();
                    updatePreviewStreamStatus();
                }
                break;
            }
            default:{
                break;
            }
        }

        ///< 直播模式下直播尚未开始时，切换直播平台
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode
                == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
            // With the stream not started, this picks up a platform chosen in the live chooser
            // activity before updateUI draws its icon.
            mLiveManager.switchPlatform(mCaptureMode);
        }

        // 更新 UI
        updateUI();
    }

    /**
     * Closes the preview for every tab except LIVE, so a stream pushed by the camera keeps running
     * while the screen is in the background.
     */
    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            EvoCamera.getInstance().closePreviewStream();
        }
        mPlayer.onPause();
        super.onPause();
    }

    /**
     * A GSV or dashboard recording is stopped when the screen goes to the background, since GPS
     * sampling cannot continue, and a notification tells the user why. Location updates stop after
     * that, and a running live stream gets its own notification.
     */
    @Override
    protected void onStop() {
        //  GSV 或仪表盘录制中进入后台时，停止录制并显示通知
        if ((CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode()) || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode)))
                && EvoCamera.getInstance().isCameraWorking()) {
            stopRecord();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.capture_gsv_notification_stop_record_when_background_title));
            notificationBuilder.setContentText(FrameworksStringUtils.getInstance().getString(R.string.capture_gsv_notification_stop_record_when_background_text));

            // From Android O a notification needs a channel. The same channel id is created again
            // on each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("instaEVO_channel", "insta360EVO", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channel.getId());
            }
            // Uses the literal 1357, equal to GSV_RECORD_STOP_NOTIFY_ID.
            notificationManager.notify(1357, notificationBuilder.build());
        }

        LocationManager.getInstance().unregisterLocation();

        // showNotification returns early unless a stream is active, so this only posts during a
        // live session.
        if (mLiveManager != null) {
            showNotification();
        }
        super.onStop();
    }

    /**
     * Closes the preview and detaches the camera and file callbacks. The receiver is registered
     * only in startLive, which is why its unregister is guarded. The setting cache is saved before
     * super.
     */
    @Override
    protected void onDestroyByFrameworks() {
        EvoCamera.getInstance().closePreviewStream();
        EvoCamera.getInstance().setEvoCameraCallback(null);
        FileManager.getInstance().unregister(this);
        // The receiver may not be registered, in which case unregisterReceiver throws.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        CaptureSettingUtils.saveSettingCache();
        super.onDestroyByFrameworks();
    }

    /**
     * Releases the player's render resources while finishing. onDestroyByFrameworks later calls
     * onDestroy on the player.
     */
    @Override
    public void finish() {
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    /**
     * Every activity result is forwarded to LiveManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLiveManager.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //  请求录音权限后处理结果
        if (requestCode == 1000) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    mHasRecordAudioPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
    }

    /**
     * One-time init on the first focus after creation. By then the layout is measured, so the root
     * size and position read below are real values.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsViewCreated && !mIsInit && hasFocus) {
            mIsInit = true;
            syncCameraSettings();

            // The preset tab is applied only when the camera is idle, so it cannot override the
            // tab that syncCameraSettings chose for a running job. valueOf parses the enum name
            // that launch stored.
            String captureMode = getIntent().getStringExtra("key_capture_mode");
            if (EvoCamera.getInstance().getCameraWorkingType() == EvoCamera.CameraWorkingType.IDLE && captureMode != null) {
                CaptureMode modeFromIntent = CaptureMode.valueOf(captureMode);
                if (modeFromIntent == CaptureMode.CAPTURE) {
                    mCaptureModeCapture.toggle();
                } else if (modeFromIntent == CaptureMode.RECORD) {
                    mCaptureModeRecord.toggle();
                } else if (modeFromIntent == CaptureMode.LIVE) {
                    mCaptureMode360Live.toggle();
                } else if (modeFromIntent == CaptureMode.LIVE_ANIMATION) {
                    mCaptureModeLive.toggle();
                } else {
                    mCaptureModeCapture.toggle();
                }
            }

            ///< 获取预览画面位置以及宽高
            int width = mCaptureRoot.getMeasuredWidth();
            // Records the root view's size and its screen rectangle, shifted up by the status bar.
            // Example: root at (0, 72), size 1080×2000, status bar 72 gives the rect (0, 0, 1080,
            // 2000). startLiveWithPlayer later reads the size.
            int height = mCaptureRoot.getMeasuredHeight();
            int[] location = new int[2];
            mCaptureRoot.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int right = location[0] + mCaptureRoot.getMeasuredWidth();
            int bottom = location[1] + mCaptureRoot.getMeasuredHeight();

            CaptureSettingUtils.setSourceViewSize(new int[]{width, height});
            int statusBarHeight = FrameworksSystemUtils.getStatusBarHeight();
            CaptureSettingUtils.setLiveAnimationRectangle(new Rect(x, y - statusBarHeight, right, bottom - statusBarHeight));

            // The storage check and preview start need a ready camera. If it is not ready, the
            // camera status event does this later.
            if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                ///< 检查存储并更新预览流
                checkStorage();
                updatePreviewStreamStatus();
            }

            ///< 更新 UI
            updateUI();
        }
    }

    /**
     * The first press leaves VR mode. After that there are three cases: a non-live shoot in
     * progress asks before stopping; an idle or stopping live state leaves the screen; a live
     * stream in progress asks before ending it.
     */
    @Override
    public void onBackPressed() {
        sLogger.d("back pressed");
        if (mIsVRMode){
            exitVRMode();
            return;
        }
        // Live streaming is excluded here because its exit goes through showExitLiveDialog in the
        // final branch.
        if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.WORKING &&
                EvoCamera.getInstance().getCameraWorkingType() != EvoCamera.CameraWorkingType.LIVE) {
            // 相机正在拍摄/录制状态
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(R.string.capture_exit_stop_record_or_not)
                    .setTitleVisible(true)
                    .setDescriptionVisible(false)
                    .setBtnPrimaryText(R.string.cancel)
                    .setPrimaryBtnVisible(true)
                    .setButtonSecondary(R.string.capture_exit_and_stop_record)
                    .setSecondaryBtnVisible(true)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnSecondaryClicked() {
                            // Stops whichever job the camera reports. GPS sampling stops, and
                            // mIsPressFinish makes onEvoCameraStatusChange finish the screen once
                            // the camera is IDLE.
                            switch (EvoCamera.getInstance().getCameraWorkingType()) {
                                case INTERVAL_SHOOTING: {
                                    EvoCamera.getInstance().stopIntervalShooting();
                                    break;
                                }
                                case NORMAL_RECORD: {
                                    EvoCamera.getInstance().stopRecord(getExtraMetaData());
                                    break;
                                }
                                case TIMELAPSE_RECORD: {
                                    EvoCamera.getInstance().stopTimelapseRecord(getExtraMetaData());
                                    break;
                                }
                                case BULLET_TIME: {
                                    EvoCamera.getInstance().stopBulletTime(getExtraMetaData());
                                    break;
                                }
                                case HDR_RECORD:{
                                    EvoCamera.getInstance().stopHDRRecord(getExtraMetaData());
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            mHandler.removeCallbacks(mCollectGpsDataRunnable);
                            mIsPressFinish = true;
                        }

                        @Override
                        public void onBtnPrimaryClicked() {
                        }
                    }).show(getSupportFragmentManager(), "dialog_leave_confirm_tag");

        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            // 关闭预览流
            EvoCamera.getInstance().closePreviewStream();

            // Opens the album on the tab matching the last thumbnail: the camera album if the work
            // has a camera part, otherwise the phone album. Then the screen finishes in every
            // case.
            if (mThumbnailWork != null) {
                IAlbumDependency.AlbumLocation fromLocation =
                        mThumbnailWork.containCameraWork() ? IAlbumDependency.AlbumLocation.CAMERA : IAlbumDependency.AlbumLocation.PHONE;
                if (mThumbnailWork.isPhoto()) {
                    MainActivity.launch(this, MainActivity.TabType.ALBUM, null, null, fromLocation, IAlbumDependency.AlbumType.PHOTO);
                } else if (mThumbnailWork.isBulletTime()) {
                    MainActivity.launch(this, MainActivity.TabType.ALBUM, null, null, fromLocation, IAlbumDependency.AlbumType.BULLET_TIME);
                } else if (mThumbnailWork.isVideo()) {
                    MainActivity.launch(this, MainActivity.TabType.ALBUM, null, null, fromLocation, IAlbumDependency.AlbumType.VIDEO);
                }
            }
            finish();
        } else {
            //直播弹出弹窗
            showExitLiveDialog();
        }
    }

    /**
     * Volume up, volume down and enter press the shutter once per physical press (repeat count 0),
     * and only on the capture and record tabs with the shutter enabled. The keys are consumed on
     * every tab, so the volume never changes on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ENTER: {
                event.startTracking();
                if (event.getRepeatCount() == 0) {
                    if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD) {
                        if (mCaptureShutter.isEnabled()) {
                            mCaptureShutter.callOnClick();
                        }
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    private interface IAfterCountCallback {
        void onAfterCount();
    }

    /**
     * Every press closes the open panels. Nothing happens unless the camera is ready. GSV and
     * dashboard modes also need fine location and an enabled location provider; if one is missing,
     * a dialog appears and the press is dropped.
     */
    private void onCaptureShutterClicked() {
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);
        if (!EvoCamera.getInstance().isReady()) {
            return;
        }
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode())
                || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            // If both GSV and dashboard are on, the dashboard permission dialog is the one shown.
            // Both ask for the same permission.
            CaptureSetting setting = CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode)) ? CaptureSetting.DASHBOARD : CaptureSetting.GSV;
            if (!checkPermission(setting)) {
                return;
            }
            if (!checkGPSOn()) {
                return;
            }
        }
        // The same button starts or stops, depending on whether the camera already runs the job
        // for the current sub-Mode.
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            // 照片
            case CAPTURE_NORMAL:
                CaptureUmengAnalytics.captureDoCapture(CaptureSettingUtils.getMode(mCaptureMode));
                tryCapture();
                break;
            case HDR_CAPTURE:
                tryHDRCapture();
                break;
            case INTERVAL:
                if (EvoCamera.getInstance().isIntervalShooting()) {
                    EvoCamera.getInstance().stopIntervalShooting();
                } else {
                    tryIntervalShooting();
                }
                break;
            // 视频
            case RECORD_NORMAL:
                if (EvoCamera.getInstance().isNormalRecording()) {
                    stopRecord();
                } else {
                    CaptureUmengAnalytics.captureDoRecord(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode());
                    tryNormalRecord();
                }
                break;

            case TIMELAPSE:
                if (EvoCamera.getInstance().isTimelapseRecording()) {
                    stopRecord();
                } else {
                    tryTimelapse();
                }
                break;
            case HDR_RECORD:
                if (EvoCamera.getInstance().isHDRRecording())
                    stopRecord();
                else
                    tryHDRRecord();
                break;
            // 直播模式
            case LIVE:
            case LIVE_ANIMATION:
                // On platform id 1 the shutter pauses and resumes a running stream. On other
                // platforms, or in other states, it reports the elapsed seconds (camera time for
                // LIVE, player time for LIVE_ANIMATION, divided by 1000) and asks whether to stop.
                if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                    tryGeneryLive();
                    CaptureUmengAnalytics.CameraPage_ClickShutter(mCaptureMode);
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING
                        && getLivePlatform() == 1) {
                    mLiveManager.pause();
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE
                        && getLivePlatform() == 1) {
                    mLiveManager.resume();
                } else {
                    CaptureUmengAnalytics.CameraPage_LiveStop(mCaptureMode, (int) ((mCaptureMode == CaptureMode.LIVE ? EvoCamera.getInstance().getLiveTimeMillis() : mPlayer.getLiveTimeMillis()) / 1000));
                    showExitLiveDialog();
                }
                break;
                default:
                    break;
        }
    }

    /**
     * FileManager calls this when its work list changes.
     */
    @Override
    public void onOneWorkUpdate() {
        tryLoadThumbnail();
    }

    /**
     * Pressing again during a countdown cancels it and shoots at once. Otherwise the delay comes
     * from the latency setting; a hardware-button press in VR360 with latency 0 gets 5 s. Example:
     * latency 3 starts a 3 s countdown, and the callback runs when it ends.
     */
    private void triggerCounter(IAfterCountCallback cb) {
        // 正在计时的情况下，重置计时 onAfterCount manual
        if (mCaptureCountDownView.isCounting()) {
            mCaptureCountDownView.stopCount();
            cb.onAfterCount();
        } else {
            int latency = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode));
            if (latency == 0) {
                if (mIsCameraTriggerButtonItself && EvoCamera.getInstance().getEVOMode() == EvoCamera.EvoStatusMode.VR360) {
                    latency = 5;
                }
            }
            if (latency > 0) {
                mCaptureCountDownView.setOnCaptureCountDownListener(() -> {
                    cb.onAfterCount();
                });
                mCaptureCountDownView.startCount(latency);
                // updateUI disables the filter, setting and VR buttons while the countdown runs.
                updateUI();
            } else {
                cb.onAfterCount();
            }
        }
    }

    /***********************************CAPTURE***********************************/

    private void tryCapture() {
        // A photo is taken only when checkStorage returns true (state 0); other states show a
        // storage toast instead.
        sLogger.d("tryCapture");
        if (!checkStorage()) {
            return;
        }
        triggerCounter(this::doCapture);
    }

    /**
     * The image mode comes from the current sub-Mode. The metadata (GPS, time, filters) is
     * captured when the shot starts.
     */
    private void doCapture() {
        sLogger.d("doCapture");
        mLastRecordSize = 0;
        EvoCamera.getInstance().startCapture(CaptureSettingUtils.getImageMode(CaptureSettingUtils.getMode(mCaptureMode)), getExtraMetaData());
    }

    /**
     * Vibrates for 500 ms and clears mThumbnailWork, so the old thumbnail hides until one for the
     * new file is generated. The new photo is then registered with FileManager as a camera work.
     */
    private void onCaptureFinish(String url) {
        sLogger.d("onCaptureFinish " + url);
        CaptureUmengAnalytics.captureCaptureSuccess();
        // vibrate
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
        // update thumbnail data
        mThumbnailWork = null;
        FileManager fileManager = FileManager.getInstance();
        sLogger.d("use camera storage detected");
        String dngUrl;
        CameraWork work = new CameraWork(url);

        // In RAW mode the companion DNG path is made by replacing "insp" with "dng" in the camera
        // path. For example "/DCIM/IMG_1.insp" becomes "/DCIM/IMG_1.dng". String.replace swaps
        // every occurrence, not just the extension.
        if (CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode))) {
            dngUrl = work.getUrlInCameraForParse().replace("insp", "dng");
            String[] list = new String[1];
            list[0] = dngUrl;
            work.setRawUrl(list);
        }
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        fileManager.addOrRefreshOneWork(oneWork);

    }

    /***********************************HDR CAPTURE***********************************/

    private void tryHDRCapture() {
        sLogger.d("tryHDRCapture");
        if (!checkStorage()) {
            return;
        }
        triggerCounter(this::doHDRCapture);
    }

    /**
     * Sends the stored EV bracket values for the sub-Mode together with the metadata.
     */
    private void doHDRCapture() {
        sLogger.d("doHDRCapture");
        mLastRecordSize = 0;
        EVInterval EVInterval = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode));
        EvoCamera.getInstance().startHDRCapture(EVInterval.mValues, getExtraMetaData());
    }

    /**
     * Builds a three-file camera work from the first three returned paths, in a new array as long
     * as the input.
     */
    private void onHDRCaptureFinish(String[] urlsFromRepresentativeFileUrl) {
        sLogger.d("onCaptureFinish " + Arrays.toString(urlsFromRepresentativeFileUrl));
        CaptureUmengAnalytics.captureCaptureSuccess();
        // vibrate
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
        // update thumbnail data
        mThumbnailWork = null;
        FileManager fileManager = FileManager.getInstance();
            sLogger.d("use camera storage detected");
        String [] urls = new String[urlsFromRepresentativeFileUrl.length];
        urls[0]=urlsFromRepresentativeFileUrl[0];
        urls[1]=urlsFromRepresentativeFileUrl[1];
        urls[2]=urlsFromRepresentativeFileUrl[2];
        CameraWork work = new CameraWork(urls);
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        fileManager.addOrRefreshOneWork(oneWork);
    }

    /***********************************INTERVAL SHOOTING***********************************/

    private void tryIntervalShooting() {
        // A screen grab comes first. The preview is hidden during interval shooting, so
        // mCaptureLastFrame needs a frame before the job starts.
        sLogger.d("tryIntervalShooting");
        if (!checkStorage()) {
            return;
        }
        captureScreen(this::doIntervalShooting);
    }

    private void doIntervalShooting() {
        sLogger.d("doIntervalShooting");
        EvoCamera.getInstance().startIntervalShooting(getExtraMetaData());
        updateUI();
    }

    /**
     * Interval shooting produces many files, so the whole work list is refreshed rather than one
     * work added. The preview is then reopened.
     */
    private void onIntervalShootingFinish() {
        mThumbnailWork = null;
        FileManager.getInstance().refreshOneWorkList(null);
        resetPreviewStream();
    }

    private void showHDRTip() {
        mCaptureHDRTip.setVisibility(View.VISIBLE);
        // Each call posts another hide 3 s later. hideHDRTip removes all pending ones.
        mHandler.postDelayed(mHideHDRRunnable, 3000);
    }

    private void hideHDRTip() {
        mCaptureHDRTip.setVisibility(View.GONE);
        mHandler.removeCallbacks(mHideHDRRunnable);
    }


    /***********************************NORMAL RECORD***********************************/

    private void tryNormalRecord() {
        // At 1504P 100 fps the preview is unsupported, so a frame is grabbed first. mIsClickRecord
        // is set before updatePreviewStreamStatus so that the stream is chosen with recording
        // parameters. If the stream is reopened (true), recording starts when it reaches OPENED;
        // if it is unchanged (false), recording starts at once.
        sLogger.d("tryNormalRecord");
        if (!checkStorage()) {
            return;
        }
        if (CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS) {
            if (mPlayer != null) {
                captureScreen(() -> {
                    mIsClickRecord = true;
                    if (!updatePreviewStreamStatus()) {
                        doNormalRecord();
                    }
                });
            }
        } else {
            mIsClickRecord = true;
            if (!updatePreviewStreamStatus()) {
                doNormalRecord();
            }
        }
    }

    /**
     * Clearing the flag after starting stops the next OPENED callback from starting another
     * recording.
     */
    private void doNormalRecord() {
        sLogger.d("doNormalRecord");
        EvoCamera.getInstance().startRecord(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mIsClickRecord = false;
    }

    /**
     * The camera returns one path per recording; EvoSystemUtils expands it into the set of files
     * that make up the work.
     */
    private void onNormalRecordFinish(String url) {
        sLogger.d("onNormalRecordFinish " + url);
        CaptureUmengAnalytics.captureRecordSuccess(EvoCamera.getInstance().getRecordTimeMillis());
        // update thumbnail data
        mThumbnailWork = null;
        CameraWork work = new CameraWork(EvoSystemUtils.getUrlsFromRepresentativeFileUrl(url));
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }


    /***********************************TIMELAPSE***********************************/

    private void tryTimelapse() {

        sLogger.d("tryTimelapse");
        if (!checkStorage()) {
            return;
        }
        // The screen grab runs only when the player exists, and the recording starts from its
        // callback.
        if (mPlayer != null) {
            captureScreen(this::doTimelapse);
        }
    }

    private void doTimelapse() {
        sLogger.d("doTimelapse");
        EvoCamera.getInstance().startTimelapseRecord();
        updateUI();
    }

    private void onTimelapseFinish(String url) {
        sLogger.d("onTimelapseFinish " + url);
        CaptureUmengAnalytics.captureRecordSuccess(EvoCamera.getInstance().getRecordTimeMillis());
        // update thumbnail data
        mThumbnailWork = null;
        CameraWork work = new CameraWork(EvoSystemUtils.getUrlsFromRepresentativeFileUrl(url));
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(work);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
        // When a restart is pending, the preview is not reset, because onRecordFinish starts the
        // next recording right after this.
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }


    /***********************************HDR RECORD***********************************/

    private void tryHDRRecord() {
        sLogger.d("tryHDRRecord");
        if (!checkStorage()) {
            return;
        }
        captureScreen(this::doHDRRecord);
    }

    private void doHDRRecord() {
        sLogger.d("doHDRRecord");
        EvoCamera.getInstance().startHDRRecord();
        updateUI();
    }

    private void onHDRRecordFinish(String url) {
        sLogger.d("onHDRRecordFinish " + url);
        CaptureUmengAnalytics.captureRecordSuccess(EvoCamera.getInstance().getRecordTimeMillis());
        // update thumbnail data
        mThumbnailWork = null;
        CameraWork work = new CameraWork(EvoSystemUtils.getUrlsFromRepresentativeFileUrl(url));
        // The work is added only when its extra data loads with code 0; any other code leaves it
        // out of FileManager.
        work.loadExtraData((code, extraData) -> {
            // 0: extra data loaded successfully
            if (code == 0) {
                OneWork oneWork = new OneWork();
                oneWork.setCameraWork(work);
                FileManager.getInstance().addOrRefreshOneWork(oneWork);
            }
        });
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }


    /***********************************STOP RECORD***********************************/

    private void stopRecord() {
        // The partial GPS batch is sent before stopping, so the last seconds of the track are
        // kept.
        if (mCollectGpsDataList.size() > 0) {
            EvoCamera.getInstance().setGpsData(GpsData.GpsData2ByteArray(mCollectGpsDataList));
        }
        mHandler.removeCallbacks(mCollectGpsDataRunnable);
        // switch on the ordinal of the current capture setting mode
        switch (CaptureSettingUtils.getMode(mCaptureMode).ordinal()) {
            case 4:
                EvoCamera.getInstance().stopRecord(getExtraMetaData());
                break;
            case 5:
                EvoCamera.getInstance().stopBulletTime(getExtraMetaData());
                break;
            case 6:
                EvoCamera.getInstance().stopTimelapseRecord(getExtraMetaData());
                break;
            case 7:
                EvoCamera.getInstance().stopHDRRecord(getExtraMetaData());
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the finished job's ordinal (4, 5 or 7). The restart flag is cleared before
     * calling try* again, so an automatic restart happens only once for each camera stop.
     */
    private void onRecordFinish(EvoCamera.CameraWorkingType type, String url) {
        // switch on the ordinal of the finished working type
        switch (type.ordinal()) {
            case 4:
                onNormalRecordFinish(url);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryNormalRecord();
                }
                break;
            case 5:
                onTimelapseFinish(url);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryTimelapse();
                }
                break;
            case 7:
                onHDRRecordFinish(url);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryHDRRecord();
                }
                break;
            default:
                break;
        }
    }

    /***********************************VR MODE***********************************/

    private void openVRMode() {
        // Switching source needs a reload, so the player's resources are destroyed and the source
        // played again with VR on. updateUI then hides everything except the player and the VR
        // layout.
        if (mIsVRMode) {
            return;
        }
        mIsVRMode = true;
        if (mPlayer != null) {
            mPlayer.setVREnabled(true);
            mPlayer.destroyResources();
            mPlayer.playSource();
        }
        setFullScreen(true);
        showVRModeTip();
        showExitVRModeBtn();
        updateUI();
    }

    /**
     * Reverses openVRMode. Orientation goes back to sensor portrait because in VR mode the
     * player's listener changes it.
     */
    private void exitVRMode() {
        if (!mIsVRMode) {
            return;
        }
        mIsVRMode = false;
        if (mPlayer != null) {
            mPlayer.setVREnabled(false);
            mPlayer.destroyResources();
            mPlayer.playSource();
        }
        setFullScreen(false);
        hideVRModeTip();
        mHandler.removeCallbacks(mHideExitVRModeBtnRunnable);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        updateUI();
    }

    private void showVRModeTip() {
        // Built once and reused on later VR entries.
        if (mVRModeTipToast == null) {
            mVRModeTipToast = new InstaToast()
                    .setType(InstaToast.Type.Info)
                    .setDuration(3000)
                    .setInfoText(R.string.capture_vr_mode_tip);
        }
        showToast(mVRModeTipToast);
    }

    private void hideVRModeTip() {
        if (mVRModeTipToast != null) {
            hideToast(mVRModeTipToast);
        }
    }

    private void showExitVRModeBtn() {
        // Shows the exit button only in VR mode and restarts the 3 s hide timer, so repeated taps
        // keep it visible.
        if (mIsVRMode) {
            mVRModeExitBtn.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mHideExitVRModeBtnRunnable);
            mHandler.postDelayed(mHideExitVRModeBtnRunnable, 3000);
        }
    }

    /***********************************EVENT***********************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // -100: camera status changed
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            // On READY, a screen in the foreground resyncs, updates the preview and checks storage
            // (the live tabs skip the storage check). On ABSENT, PLUGIN or ERROR, loading, the
            // storage toast, the HDR tip and VR mode are cleared. In every status the hide flags
            // are reset before updateUI.
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case READY:
                    if (this.isActivityForeground()) {
                        syncCameraSettings();
                        updatePreviewStreamStatus();
                        if (mCaptureMode != CaptureMode.LIVE && mCaptureMode != CaptureMode.LIVE_ANIMATION) {
                            checkStorage();
                        }
                    }
                    break;
                case ABSENT:
                case PLUGIN:
                case ERROR:
                    hideLoading();
                    hideCheckStorageToast();
                    hideHDRTip();
                    exitVRMode();
                    break;
                default:
                    break;
            }
            // reset
            mIsHideAllUi = false;
            mIsShowDirection = false;
            mIsCameraTriggerButtonItself = false;
            updateUI();
        }
    }

    /**
     * Handled in order: preview stream changes, photo results, interval-shooting state, the
     * record-size toast, recording state, the pending finish. Each part reads state from the
     * EvoCamera singleton. The interval and recording IDLE branches return early when they do not
     * apply, which skips the last two steps.
     */
    @Override
    public void onEvoCameraStatusChange() {
        EvoCamera cameraInstance = EvoCamera.getInstance();
        // 预览流开启/结束
        if (cameraInstance.onPreviewStatusChanged()) {
            // When the stream opens, the source starts playing. With a job already running, only
            // app-side settings are applied, so the running session is not reconfigured; otherwise
            // camera settings are pushed too, and a pending normal recording starts. When it
            // closes, the countdown and any live stream stop and the player releases its
            // resources.
            switch (cameraInstance.getPreviewStatus()) {
                case OPENING: {
                    showLoading();
                    break;
                }
                case OPENED: {
                    hideLoading();
                    if (mPlayer != null) {
                        mPlayer.playSource();
                    }
                    // there is already a working session / reconnect a switched on session
                    if (EvoCamera.getInstance().isCameraWorking()) {
                        updateAppSetting();
                    } else {
                        updateAllSetting();
                    }
                    if (mIsClickRecord) {
                        doNormalRecord();
                    }
                    break;
                }
                case CLOSED: {
                    mCaptureCountDownView.stopCount();
                    stopLive(false);
                    if (mPlayer != null) {
                        mPlayer.destroyResources();
                    }
                    break;
                }
            }
        }

        // 拍摄状态改变
        EvoCamera.CameraWorkingType type = cameraInstance.getChangedCameraWorkingType();
        // When a photo finishes: error code 0 with a path registers the new file; a non-zero code
        // shows a failure toast with that code.
        if (type == EvoCamera.CameraWorkingType.CAPTURE) {
            if (cameraInstance.isCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = cameraInstance.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String capturePath = cameraInstance.getCapturePath();
                    if (capturePath != null) {
                        onCaptureFinish(capturePath);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }
        // Same as the photo branch, but the camera returns the set of paths for the bracketed
        // shot.
        if (type == EvoCamera.CameraWorkingType.HDR_CAPTURE) {
            if (cameraInstance.isHDRCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = cameraInstance.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String[] capturePaths = cameraInstance.getHDRCapturePaths();
                    if (capturePaths != null) {
                        onHDRCaptureFinish(capturePaths);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }
        if (type == EvoCamera.CameraWorkingType.INTERVAL_SHOOTING) {
            switch (EvoCamera.getInstance().getCameraWorkingStatus()) {
                case STARTING: {
                    showLoading();
                    break;
                }
                case WORKING: {
                    // A running interval job forces the capture tab, so a job started from the
                    // camera shows the right controls.
                    if (mCaptureMode != CaptureMode.CAPTURE) {
                        mCaptureModeCapture.toggle();
                    }
                    hideLoading();
                    break;
                }
                case STOPPING: {
                    showLoading();
                    break;
                }
                case IDLE: {
                    // The finish is handled only on the capture tab with the preview open.
                    // Otherwise the method returns here, skipping the pending-finish check and
                    // updateUI.
                    if (mCaptureMode == CaptureMode.CAPTURE
                            && EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED) {
                        hideLoading();

                        onIntervalShootingFinish();
                        break;
                    }
                    return;
                }
            }
        }

        // will record stop
        if (cameraInstance.isNormalRecording()
                || cameraInstance.isTimelapseRecording()
                || cameraInstance.isBulletTimeRecording()
                || cameraInstance.isHDRRecording()) {
            // The toast appears when the estimate goes from below 0 to 0 or more, and hides when
            // it goes from below -10737418 to at or above it. Example: previous −5, now 0 shows
            // the toast. The new estimate is then stored for the next callback.
            long recordSize = getRecordSize();
            if (mLastRecordSize < 0 && recordSize >= 0) {
                showToast(new InstaToast().setInfoText(R.string.capture_record_stop_toast).setType(InstaToast.Type.Error));
            }
            if (mLastRecordSize < -10737418L && recordSize >= -10737418L) {
                hideToast();
            }
            mLastRecordSize = recordSize;
        }

        // 录制状态改变
        if (type == EvoCamera.CameraWorkingType.NORMAL_RECORD
                || type == EvoCamera.CameraWorkingType.BULLET_TIME
                || type == EvoCamera.CameraWorkingType.TIMELAPSE_RECORD
                || type == EvoCamera.CameraWorkingType.HDR_RECORD) {
            switch (EvoCamera.getInstance().getCameraWorkingStatus()) {
                case STARTING: {
                    showLoading();
                    break;
                }
                case WORKING: {
                    // A running recording forces the record tab. In GSV or dashboard mode, GPS
                    // sampling starts on the main handler.
                    if (mCaptureMode != CaptureMode.RECORD) {
                        mCaptureModeRecord.toggle();
                    }
                    if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode())
                            || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
                        mHandler.post(mCollectGpsDataRunnable);
                    }
                    hideLoading();
                    break;
                }
                case STOPPING: {
                    showLoading();
                    break;
                }
                case IDLE: {
                    // The finish is handled only on the record tab with the preview open;
                    // otherwise the method returns early, as in the interval branch.
                    if (mCaptureMode == CaptureMode.RECORD
                            && EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED) {
                        hideLoading();

                        if (mRecordAutoStopToast != null) {
                            hideToast(mRecordAutoStopToast);
                            mRecordAutoStopToast = null;
                        }
                        // The camera stopped the recording itself. GPS sampling stops and the stop
                        // code (0 to 6) picks a toast. Only code 0 with a path schedules an
                        // automatic restart.
                        if (cameraInstance.onInnerRecordStopped()) {
                            mHandler.removeCallbacks(mCollectGpsDataRunnable);
                            String recordPath = cameraInstance.getRecordPath();
                            switch (cameraInstance.getInnerRecordStopErrorCode()) {
                                case 0:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_time_limit).setType(InstaToast.Type.Warn));
                                    if (recordPath != null && !recordPath.trim().equals("")) {
                                        mIsNeedRestartRecord = true;
                                    }
                                    break;
                                case 1:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_storage_full).setType(InstaToast.Type.Warn));
                                    break;
                                case 2:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_other_situation).setType(InstaToast.Type.Warn));
                                    break;
                                case 3:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_file_number_limit).setType(InstaToast.Type.Warn));
                                    break;
                                case 4:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_low_card_speed).setType(InstaToast.Type.Warn));
                                    break;
                                case 5:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_muxer_system_error).setType(InstaToast.Type.Warn));
                                    break;
                                case 6:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_drop_frame).setType(InstaToast.Type.Warn));
                                    break;
                            }
                            // Before the finished work is handled, fresh metadata is written into
                            // the file's extra data. The callback ignores the write result, so
                            // onRecordFinish runs whether or not the write succeeded.
                            if (recordPath != null && !recordPath.trim().equals("")) {
                                // 保存信息并等待signal
                                String filePath = EvoSystemUtils.getUrlsFromRepresentativeFileUrl(recordPath)[0];
                                saveFileExtraInfoWhenRecordError(filePath, i -> onRecordFinish(type, recordPath));
                            }
                        } else {
                            // The user stopped the recording. Error code 0 with a path hands the
                            // file to onRecordFinish; a non-zero code shows a failure toast.
                            int errorCode = EvoCamera.getInstance().getCameraWorkingErrorCode();
                            String recordPath = cameraInstance.getRecordPath();
                            if (errorCode == 0) {
                                if (recordPath != null && !recordPath.trim().equals("")) {
                                    hideLoading();
                                    onRecordFinish(type, recordPath);
                                }
                            } else {
                                CaptureUmengAnalytics.captureRecordFail(errorCode);
                                showToast(new InstaToast().setInfoText(R.string.record_fail).setErrorCode(errorCode));
                            }
                        }
                        // Reopens the preview with idle parameters, or with recording parameters
                        // when a restart is pending.
                        updatePreviewStreamStatus();
                        break;
                    }
                    return;
                }
            }
        }

        // Completes the exit the user confirmed while a job was running.
        if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE) {
            if (mIsPressFinish) {
                finish();
            }
        }

        // runOnUiThread runs updateUI at once on the main thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /********************************************** SD卡检测 **********************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvoCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // Runs only for storage-change events with error code 0. The old storage toast is replaced
        // by a fresh check, which the live tabs skip. An interval job stops when the card state is
        // not 0, and then the preview and UI are refreshed.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED && event.getErrorCode() == 0) {
            if (mCheckStorageToast != null) {
                hideToast(mCheckStorageToast);
                mCheckStorageToast = null;
            }
            if (mCaptureMode != CaptureMode.LIVE_ANIMATION && mCaptureMode != CaptureMode.LIVE) {
                checkStorage();
            }
            if (EvoCamera.getInstance().isIntervalShooting()) {
                if (EvoCamera.getInstance().getStorageCardState() != 0) {
                    EvoCamera.getInstance().stopIntervalShooting();
                }
            }
            updatePreviewStreamStatus();
            updateUI();
        }
    }

    /**
     * Redraws the whole screen from current state, in layers. VR mode shows only the player and
     * the VR layout. The hide flags leave only the player and its overlays. Otherwise the camera
     * status sets the base enabled state, and the tab and live status adjust it. The battery icon
     * level is (level − 1) / 10, so 100 gives 9, 55 gives 5 and 1 gives 0.
     */
    private void updateUI() {
        // VR 模式
        if (mIsVRMode) {
            View childView;
            for (int i = 0; i < mCaptureRoot.getChildCount(); i++) {
                childView = mCaptureRoot.getChildAt(i);
                if (childView == mPlayerContainer || childView == mVRModeLayout) {
                    continue;
                }
                childView.setVisibility(View.GONE);
            }
            mVRModeLayout.setVisibility(View.VISIBLE);
            setAllSettingPopupWindowsContentViewVisibility(View.GONE);

            // Fits a 16:9 box in the screen; the integer division happens before the multiply. For
            // 1080×2340: 1080/16×9 = 603 < 2340, so the box is 1080×603. For 2340×1080: 2340/16×9
            // = 1314 ≥ 1080, so the box is 1080/9×16 = 1920 by 1080.
            int[] screenSize = FrameworksSystemUtils.getScreenSize(2);
            ViewGroup.LayoutParams params = mPlayerContainer.getLayoutParams();
            ViewGroup.LayoutParams paramsVR = mVRModeLayout.getLayoutParams();
            if (screenSize[0] / 16 * 9 < screenSize[1]) {
                params.width = paramsVR.width = screenSize[0];
                params.height = paramsVR.height = screenSize[0] / 16 * 9;
            } else {
                params.width = paramsVR.width = screenSize[1] / 9 * 16;
                params.height = paramsVR.height = screenSize[1];
            }
            mPlayerContainer.setLayoutParams(params);
            mVRModeLayout.setLayoutParams(paramsVR);
            return;
        }
        // Outside VR mode the player fills its parent again and the VR layout is hidden.
        ViewGroup.LayoutParams params = mPlayerContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerContainer.setLayoutParams(params);
        mVRModeLayout.setVisibility(View.GONE);

        // 隐藏所有 UI
        if (mIsHideAllUi || mIsShowDirection) {
            View childView;
            for (int i = 0; i < mCaptureRoot.getChildCount(); i++) {
                childView = mCaptureRoot.getChildAt(i);
                // The player, countdown, HDR tip and VR layout are skipped, so their own logic
                // keeps control of them while the other controls hide.
                if (childView == mPlayerContainer
                || childView == mCaptureCountDownView
                || childView == mCaptureHDRTip
                        || childView == mVRModeLayout
                ) {
                    continue;
                }
                childView.setVisibility(View.GONE);
            }
            setAllSettingPopupWindowsContentViewVisibility(View.GONE);
            return;
        }

        // 显示所有 UI
        View childView;
        for (int i = 0; i < mCaptureRoot.getChildCount(); i++) {
            childView = mCaptureRoot.getChildAt(i);
            // The same four views are skipped here, so this pass never shows the countdown or HDR
            // tip on its own.
            if (childView == mPlayerContainer
                    || childView == mCaptureCountDownView
                    || childView == mCaptureHDRTip
                    || childView == mVRModeLayout) {
                continue;
            }
            childView.setVisibility(View.VISIBLE);
        }
        setAllSettingPopupWindowsContentViewVisibility(View.VISIBLE);

        // 根据相机状态显示 UI
        switch (EvoCamera.getInstance().getCameraStatus()) {
            // While the camera is not ready, the shutter, filter, settings, live and VR controls
            // are disabled and unchecked, the player is hidden and the connection tip view is
            // shown.
            case ABSENT:
            case PLUGIN:
            case CHECKING:
            case ERROR:
            case CLOSING:
            case OPENING:
            case AUTHORIZATION:
            case SYNCING:
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mPlayer.setVisibility(View.GONE);
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLiveSetting.setChecked(false);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);

                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureTipView.setVisibility(View.VISIBLE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : View.VISIBLE);
                mEvoMode.setVisibility(View.GONE);

                mSwitchVRBtn.setVisibility(View.GONE);
                mVRModeLayout.setVisibility(View.GONE);
                mSwitchVRBtn.setEnabled(false);
                mEvoMode.setVisibility(View.GONE);
                break;
            // On READY the filter, settings and VR buttons stay disabled while the countdown runs.
            // This case has no break and continues into default, which only breaks.
            case READY:
                mCaptureShutter.setEnabled(true);
                mCaptureFilter.setEnabled(!mCaptureCountDownView.isCounting());
                mCaptureSetting.setEnabled(!mCaptureCountDownView.isCounting());
                mPlayer.setVisibility(View.VISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.VISIBLE);

                mCaptureYtChannelTitle.setVisibility(View.VISIBLE);

                mCaptureIvBattery.setVisibility(View.VISIBLE);
                mCaptureTipView.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : View.VISIBLE);
                switch (EvoCamera.getInstance().getEVOMode()) {
                    case VR180:
                        mEvoMode.setImageResource(R.drawable.ic_capture_evo_mode_180);
                        break;
                    case VR360:
                        mEvoMode.setImageResource(R.drawable.ic_capture_evo_mode_360);
                        break;
                }
                mEvoMode.setVisibility(View.VISIBLE);

                mSwitchVRBtn.setEnabled(!mCaptureCountDownView.isCounting());
            default:
                break;
        }

        // 根据拍摄模式显示 UI
        switch (mCaptureMode) {
            case CAPTURE: {
                mCaptureShutter.setBackgroundResource(R.drawable.ic_capture_shutter);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : View.VISIBLE);
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureModeRadioGroup.setVisibility(mCaptureSetting.isChecked() || mCaptureFilter.isChecked() ? View.GONE : View.VISIBLE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                // If the camera is not ready, or storage state is 0, the tip view is set to the
                // normal connect tip. If the camera is ready and storage is not 0, the shutter is
                // disabled.
                if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY || EvoCamera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                // While a job is starting or stopping, or a photo is in progress, the shutter is
                // disabled so the same press cannot repeat.
                if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STARTING
                        || EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STOPPING
                        || EvoCamera.getInstance().isCapturing()
                        || EvoCamera.getInstance().isHDRCapturing()) {
                    mCaptureShutter.setEnabled(false);
                }

                if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }

                // During interval shooting the player is replaced by the last frame, settings and
                // the tab selector are hidden, and the shutter becomes a stop button. The centre
                // text shows the count of shots taken.
                if (EvoCamera.getInstance().isIntervalShooting()) {
                    mCaptureLastFrame.setVisibility(View.VISIBLE);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));
                    mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                    mCaptureShutter.setSelected(true);
                    mCaptureSettingContainer.setVisibility(View.GONE);
                    mCaptureFilter.setVisibility(View.GONE);
                    mCaptureThumb.setVisibility(View.GONE);
                    mCaptureModeRadioGroup.setVisibility(View.GONE);
                    mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                    mCaptureWorkingTipImg.setVisibility(View.GONE);
                    mCaptureWorkingTipText.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_has_captured, EvoCamera.getInstance().getIntervalShootingCount()));
                    mSwitchVRBtn.setVisibility(View.GONE);
                } else {
                    mCaptureLastFrame.setVisibility(View.GONE);
                    mSwitchVRBtn.setVisibility(View.VISIBLE);
                }

                mEvoMode.setVisibility(View.VISIBLE);

            }
            break;
            case RECORD: {
                // A recording of any kind hides the settings, tabs, thumbnail and VR button, shows
                // the elapsed time and switches the shutter to its selected (stop) state.
                boolean isRecording = EvoCamera.getInstance().isNormalRecording()
                        || EvoCamera.getInstance().isTimelapseRecording()
                        || EvoCamera.getInstance().isBulletTimeRecording()
                        || EvoCamera.getInstance().isHDRRecording();
                mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                mCaptureShutter.setSelected(isRecording);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.INVISIBLE : (isRecording ? View.GONE : View.VISIBLE));
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureModeRadioGroup.setVisibility(isRecording || mCaptureSetting.isChecked() || mCaptureFilter.isChecked() ? View.GONE : View.VISIBLE);
                mCaptureTimeText.setVisibility(isRecording ? View.VISIBLE : View.GONE);
                mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(EvoCamera.getInstance().getRecordTimeMillis() / 1000L));
                mEvoMode.setVisibility(View.VISIBLE);
                mSwitchVRBtn.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                // The same connect-tip and storage rule as the capture tab.
                if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY || EvoCamera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STARTING
                        || EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.STOPPING) {
                    mCaptureShutter.setEnabled(false);
                }

                if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }

                // 这些录制方式下不支持预览
                boolean isPreviewUnsupported = EvoCamera.getInstance().isTimelapseRecording()
                        || EvoCamera.getInstance().isBulletTimeRecording()
                        || EvoCamera.getInstance().isHDRRecording()
                        || (EvoCamera.getInstance().isNormalRecording()
                        && CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS);
                // Normal recording keeps the live preview, except at 1504P 100 fps, which is
                // grouped with the recording types that never preview.
                if (!isPreviewUnsupported) {
                    mCaptureLastFrame.setVisibility(View.GONE);
                    break;
                }
                mCaptureLastFrame.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.VISIBLE);
                mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));
                if (EvoCamera.getInstance().isTimelapseRecording()) {
                    mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                    mCaptureWorkingTipImg.setVisibility(View.GONE);
                    Interval interval = CaptureSettingUtils.getInterval(Mode.TIMELAPSE);
                    CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(Mode.TIMELAPSE, getLivePlatform());
                    // 延时摄影最终成片时长
                    long finalVideoTime = EvoCamera.getInstance().getRecordTimeMillis() / interval.mValue / captureResolution.mFps;
                    mCaptureWorkingTipText.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_final_video_time, FrameworksSystemUtils.getFormattedTime(finalVideoTime)));
                }
            }
            break;
            case LIVE_ANIMATION:
            case LIVE: {
                mLiveStopYt.setVisibility(View.GONE);
                // LIVE plays the fisheye little-star effect from the camera stream, and
                // LIVE_ANIMATION uses the little-star strategy.
                mPlayer.setEffectStrategy(mCaptureMode == CaptureMode.LIVE ? new IPlayerView.FishEye2LittleStartStrategy() : new LittleStarStrategy());
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.VISIBLE);
                mCaptureThumb.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.VISIBLE);
                mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_LIVE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureTvLiveMsg.setText(mLiveManager.getMsg());

                // Each live status sets the shutter icon and locks the tabs and live settings once
                // a stream is starting. Only STATUS_INIT leaves the tabs and live settings usable.
                switch (mLiveManager.getLiveStatus()) {
                    case STATUS_INIT: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(mCaptureLiveSetting.isChecked() ? View.GONE : View.VISIBLE);
                        mCaptureLivePlatForm.setEnabled(EvoCamera.getInstance().isReady());
                        mCaptureLiveSetting.setEnabled(EvoCamera.getInstance().isReady());

                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    case STATE_LIVING: {
                        // Platform id 1 shows the separate stop button with a pause icon on the
                        // shutter. Other platforms show a play icon and no stop button.
                        if (getLivePlatform() == 1) {
                            mLiveStopYt.setVisibility(View.VISIBLE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_select_btn_pause);
                        } else {
                            mLiveStopYt.setVisibility(View.GONE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        }
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);

                        mCaptureTimeText.setVisibility(View.VISIBLE);
                    } break;
                    case STATUS_PAUSE: {
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mLiveStopYt.setVisibility(View.VISIBLE);
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_resume);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);

                        mCaptureTimeText.setVisibility(View.VISIBLE);
                    } break;
                    case STATE_PUSHING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);

                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    case STATE_STOPPING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mCaptureShutter.setEnabled(false);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    case STATE_PREPARING: {
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                    } break;
                    default:
                        break;
                }
                // Live streaming needs the ADAPTER connection. With any other connection, the live
                // controls and shutter are disabled and the tip view replaces the player, whatever
                // the live status.
                if (EvoCamera.getInstance().getConnectMethod() != EvoCamera.ConnectMethod.ADAPTER) {
                    mCaptureLivePlatForm.setEnabled(false);
                    mCaptureLiveSetting.setEnabled(false);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureTipView.setVisibility(View.VISIBLE);
                    mCaptureShutter.setEnabled(false);
                }
            } break;
            default:
                break;
        }

        // update battery
        mCaptureIvBattery.setImageLevel((EvoCamera.getInstance().getBatteryLevel() - 1) / 10);
        // The platform icon and live info are drawn last, so they win over the live branch above.
        updateLivePlatform();
    }


    /**
     * Platform id 0, 1, 2 or 3 picks the platform button icon. Only id 1 shows the live info
     * button and channel title, and only when its stored info has a broadcast id; the others clear
     * the title.
     */
    private void updateLivePlatform() {
        if(mCaptureMode == CaptureMode.LIVE||mCaptureMode == CaptureMode.LIVE_ANIMATION){

            int livePlatform=LiveManager.getPlatform(mCaptureMode);
            CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),livePlatform);
            CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode),livePlatform);
            CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode),livePlatform);


            // 0: Facebook, 1: YouTube, 2: Weibo, 3: RTMP
            if(livePlatform== 0){
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_fb_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if(livePlatform== 1) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_yt_selector);
                YtLiveInfo youtubeLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, 1);
                if (youtubeLiveInfo != null && !TextUtils.isEmpty(youtubeLiveInfo.broadcastId)) {
                    mCaptureLiveInfo.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(youtubeLiveInfo.title)){
                        mCaptureYtChannelTitle.setText(youtubeLiveInfo.title);
                    }
                } else {
                    mCaptureLiveInfo.setVisibility(View.GONE);
                    mCaptureYtChannelTitle.setText("");
                }
            } else if(livePlatform== 3) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_rtmp_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }else if(livePlatform== 2) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_weibo_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }
            // Hides the resolution/bitrate text that the live branch of updateUI had just shown.
            mCaptureTvResolutionBitrate.setVisibility(View.GONE);
        }
    }

    /**
     * Estimates bytes written so far as (video bitrate in Mb × 1024 × 1024 + 64 × 1024 audio)
     * bit/s × whole seconds ÷ 8. Example: bitrate 60 for 10 s gives (62914560 + 65536) × 10 / 8 =
     * 78725120 bytes. The video term is int arithmetic.
     */
    private long getRecordSize() {
        int   videoSize = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),getLivePlatform()).mBitrate * 1024 * 1024;
        long  audioSize = 64 * 1024;
        long  size = videoSize + audioSize;//bit/s
        long  recordTimeSecond = EvoCamera.getInstance().getRecordTimeMillis() / 1000;
        return size * recordTimeSecond / 8;//byte
    }

    /**
     * Live needs a ready camera, a live tab and the ADAPTER connection.
     */
    private boolean isCanLive() {
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it started a close or open of the stream, so a later status callback will
     * follow. It returns false when nothing changed. tryNormalRecord uses false to start recording
     * at once.
     */
    final boolean updatePreviewStreamStatus() {
        sLogger.d("updatePreviewStreamStatus");
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }
        // 若固件升级的弹窗展示，需要关闭预览流
        if (mIsShowFirmwareUpdateDialog) {
            // While the firmware update dialog is up the stream is kept closed, and true is
            // returned only when a close was issued.
            if (EvoCamera.getInstance().getPreviewStatus() != EvoCamera.PreviewStatus.CLOSED) {
                EvoCamera.getInstance().closePreviewStream();
                return true;
            }
            return false;
        }
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            if (!isCanLive() ) {
                // A live tab that cannot stream closes the preview instead of opening it.
                if (EvoCamera.getInstance().getPreviewStatus() != EvoCamera.PreviewStatus.CLOSED) {
                    EvoCamera.getInstance().closePreviewStream();
                    return true;
                }
                return false;
            }
        }

        EvoCamera.PreviewStatus previewStatus = EvoCamera.getInstance().getPreviewStatus();
        // The preview is opened with the first and second stream resolutions, audio codec, render
        // mode, a flag set only for the LIVE tab, the preview count, a dual-stream flag set only
        // for 2880P, and the play offset.
        if (previewStatus == EvoCamera.PreviewStatus.CLOSED) {
            EvoCamera.getInstance().openPreviewStream(getFirstCameraStreamResolution(), getSecondCameraStreamResolution(), CaptureSettingUtils.getAudioCodec(mCaptureMode, EvoCamera.getInstance().getStorageCardState()),
                    CaptureSettingUtils.getRenderMode(mCaptureMode), mCaptureMode == CaptureMode.LIVE, getPreviewNum(), getFirstCameraStreamResolution() == CameraStreamResolution.CAMERA_STREAM_2880P, getOffsetForPlay());
            return true;
        } else {
            //如果需要改变流的参数，先关闭流再打开
            CameraStreamResolution firstCameraStreamResolution = getFirstCameraStreamResolution();
            RenderMode renderMode = CaptureSettingUtils.getRenderMode(mCaptureMode);
            int previewNum = getPreviewNum();
            int audioCodec = CaptureSettingUtils.getAudioCodec(mCaptureMode, EvoCamera.getInstance().getStorageCardState());
            // The stream is reopened only when the first resolution, audio codec, preview count or
            // render mode differs from what the camera reports. A change to the second resolution
            // or offset alone does not reopen it.
            if (firstCameraStreamResolution != EvoCamera.getInstance().getCameraStreamResolution()
                    || audioCodec != EvoCamera.getInstance().getAudioCodec()
                    || previewNum != EvoCamera.getInstance().getPreviewNum()
                    || !renderMode.equals(EvoCamera.getInstance().getRenderMode())) {
                EvoCamera.getInstance().closePreviewStream();
                EvoCamera.getInstance().openPreviewStream(firstCameraStreamResolution, getSecondCameraStreamResolution(), audioCodec,
                        renderMode, mCaptureMode == CaptureMode.LIVE, previewNum, firstCameraStreamResolution == CameraStreamResolution.CAMERA_STREAM_2880P, getOffsetForPlay());
                return true;
            }
            return false;
        }
    }

    /**
     * Forces a reopen. The stream is closed when it is not already CLOSED, and then
     * updatePreviewStreamStatus decides from the status EvoCamera reports right after the close
     * call.
     */
    private void resetPreviewStream(){
        sLogger.d("resetPreviewStream");
        if(EvoCamera.getInstance().getPreviewStatus() != EvoCamera.PreviewStatus.CLOSED){
            EvoCamera.getInstance().closePreviewStream();
        }
        updatePreviewStreamStatus();
    }

    /**
     * Needs a ready camera. The tab and sub-Mode come from the running job, or, when idle, from
     * the camera's sync capture mode. Then every supported setting of the six modes is read from
     * the camera into the store. Last, the matching tab is toggled and app-side settings are
     * applied.
     */
    private void syncCameraSettings() {
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return;
        }
        if (EvoCamera.getInstance().getCameraWorkingStatus() != EvoCamera.CameraWorkingStatus.IDLE) {
            switch (EvoCamera.getInstance().getCameraWorkingType()) {
                case INTERVAL_SHOOTING:
                    // 定时拍
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL);
                    break;

                case NORMAL_RECORD:
                    // 录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;

                case TIMELAPSE_RECORD:
                    // 定时录
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;

                case BULLET_TIME:
                    // 子弹
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.BULLETTIME);
                    break;

                case HDR_RECORD:
                    // hdr 录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_RECORD);
                    break;
                default:
                    break;
            }
            mIsHideAllUi = false;
        } else {
            // Codes 1 to 6 are the reverse of the mapping in updateMode, so a value written there
            // comes back here as the same sub-Mode. Unknown codes keep the current tab.
            switch (EvoCamera.getInstance().getSyncCaptureMode()) {
                case 1:
                    // 普通拍照
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.CAPTURE_NORMAL);
                    break;

                case 2:
                    // 普通录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;

                case 3:
                    // HDR 拍照
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_CAPTURE);
                    break;

                case 4:
                    // HDR 录像
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_RECORD);
                    break;

                case 5:
                    // 定时拍
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL);
                    break;

                case 6:
                    // 定时录
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;

                default:
                    break;
            }
        }

        // Reads the camera's values for all six modes, not just the active one, so switching
        // sub-Mode later shows what the camera holds.
        for (Mode mode : new Mode[] {Mode.CAPTURE_NORMAL,
                Mode.HDR_CAPTURE,
                Mode.INTERVAL,
                Mode.RECORD_NORMAL,
                Mode.TIMELAPSE,
                Mode.HDR_RECORD}) {
            for (CaptureSetting setting : CaptureSettingUtils.getSupportedCaptureSettingList(mode,getLivePlatform(), EvoCamera.getInstance().getEVOMode())) {
                switch (setting) {
                    case RESOLUTION:
                        CaptureSettingUtils.setCaptureResolution(mode,getLivePlatform(), EvoCamera.getInstance().getVideoResolution());
                        break;
                    case EXPOSURE:
                        // Ordinals 0, 1 and 3 read with false and ordinals 4 to 7 read with true.
                        // Any other ordinal keeps the default (0 here, ISO 800, shutter 1/60
                        // below).
                        int expoMode = 0;
                        switch (mode.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                                expoMode = EvoCamera.getInstance().getExposureMode(getFuncMode(mode), false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                expoMode = EvoCamera.getInstance().getExposureMode(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setExposure(mode, Exposure.getExposureForValue(expoMode));
                        break;

                    case ISO:
                        int iso = 800;
                        switch (mode.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                                iso = EvoCamera.getInstance().getISO(getFuncMode(mode), false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                iso = EvoCamera.getInstance().getISO(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setISO(mode, CaptureSettingUtils.getExposure(mode), iso);
                        break;

                    case ISO_TOP_LIMIT:
                        CaptureSettingUtils.setISOTopLimit(mode, EvoCamera.getInstance().getVideoISOTopLimit(getFuncMode(mode)));
                        sLogger.d(EvoCamera.getInstance().getVideoISOTopLimit(getFuncMode(mode)) + "");
                        break;
                    case SHUTTER:
                        double shutter = 1.0 / 60.0;
                        switch (mode.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                                shutter = EvoCamera.getInstance().getShutter(getFuncMode(mode), false);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                shutter = EvoCamera.getInstance().getShutter(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setShutter(mode, CaptureSettingUtils.getExposure(mode), Shutter.getShutterForValue(shutter));
                        break;

                    case EV:
                        CaptureSettingUtils.setEVSetting(mode, EvoCamera.getInstance().getExposureEV(getFuncMode(mode)));
                        break;

                    case EV_INTERVAL:
                        CaptureSettingUtils.setEVInterval(mode, EVInterval.getEvIntervalForValue(EvoCamera.getInstance().getExposureEV(getFuncMode(mode))));
                        break;

                    case WB:
                        CaptureSettingUtils.setWB(mode, WB.getWBForValue(EvoCamera.getInstance().getWhiteBalance(getFuncMode(mode))));
                        break;

                    case LOG:
                        CaptureSettingUtils.setLogMode(mode, EvoCamera.getInstance().isPluginRecordLog(getFuncMode(mode)));
                        break;

                    case RAW:
                        CaptureSettingUtils.setRawMode(mode, EvoCamera.getInstance().isPluginCaptureRaw(getFuncMode(mode)));
                        break;

                    case INTERVAL:
                        TimeLapseParams timeLapseParams = null;
                        // Only INTERVAL and TIMELAPSE read parameters; the boolean chooses the
                        // timelapse set.
                        switch (mode) {
                            case INTERVAL:
                                timeLapseParams = EvoCamera.getInstance().getTimelapseParams(false);
                                break;
                            case TIMELAPSE:
                                timeLapseParams = EvoCamera.getInstance().getTimelapseParams(true);
                                break;
                        }
                        CaptureSettingUtils.setInterval(mode, Interval.getIntervalForValue(timeLapseParams.mIntervalInMs));
                        break;
                }
            }
        }

        // 根据 mode 修改 UI
        switch (mCaptureMode) {
            // RadioButton.toggle only checks an unchecked button, so the tab listener runs only
            // when the tab actually changes.
            case CAPTURE:
                mCaptureModeCapture.toggle();
                break;
            case RECORD:
                mCaptureModeRecord.toggle();
                break;
            case LIVE:
                mCaptureMode360Live.toggle();
                break;
            case LIVE_ANIMATION:
                mCaptureModeLive.toggle();
                break;
        }

        // 根据 app 维护的参数更新 UI
        updateAppSetting();
    }

    /**
     * Applies the app-side settings first and then pushes every camera setting.
     */
    private void updateAllSetting() {
        updateAppSetting();
        updateCameraSetting();
    }

    /**
     * Updates only this app's side: tab icons, the bitrate log, the player's filters and logo.
     * Nothing is sent to the camera, so this is safe while a job runs.
     */
    private void updateAppSetting() {
        updateCaptureModeIcon();
        updateBitrate();
        updateStyleFilter();
        updateBeautyFilter();
        updateLogo();
    }

    /**
     * All camera setters run between beginOptionsTransaction and commitOptionsTransaction. The
     * order matters: updateEV sets the current function mode's EV, and updateEVInterval, which
     * comes later, overwrites it in HDR capture.
     */
    private void updateCameraSetting() {
        EvoCamera.getInstance().beginOptionsTransaction();

        updateMode();
        updateCaptureResolution();
        updateExposureAndISOAndShutter();
        updateISOTopLimit();
        updateShutterMode();
        updateEV();
        updateEVInterval();
        updateWB();
        updateLOG();
        updateRAW();
        updateInterval();

        EvoCamera.getInstance().commitOptionsTransaction();
    }


    /**
     * The live tabs map their chosen resolution. The capture tab always previews at 1088P. The
     * record tab uses its recording resolution only while a normal recording runs, has been
     * requested or will restart. Every other case, including unmapped resolutions, ends at 1088P.
     */
    private CameraStreamResolution getFirstCameraStreamResolution() {
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),getLivePlatform());

            switch (resolution) {
                case CAPTURE_1920P:
                    return CameraStreamResolution.CAMERA_STREAM_1920P;
                case CAPTURE_1280P:
                    return CameraStreamResolution.CAMERA_STREAM_1280P;
                case CAPTURE_1520P:
                    return CameraStreamResolution.CAMERA_STREAM_1520P;
                case CAPTURE_1088P:
                    return CameraStreamResolution.CAMERA_STREAM_1088P;
                case CAPTURE_960P:
                    return CameraStreamResolution.CAMERA_STREAM_960P;
                case CAPTURE_720P:
                    return CameraStreamResolution.CAMERA_STREAM_720P;
            }
        }

        if (mCaptureMode == CaptureMode.CAPTURE) {
            return CameraStreamResolution.CAMERA_STREAM_1088P;
        }

        if (mCaptureMode == CaptureMode.RECORD) {
            if ((mIsNeedRestartRecord && CaptureSettingUtils.getMode(mCaptureMode) == Mode.RECORD_NORMAL) || mIsClickRecord || EvoCamera.getInstance().isNormalRecording()) {
                CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode),getLivePlatform());
                switch (resolution) {
                    case CAPTURE_2880P:
                        return CameraStreamResolution.CAMERA_STREAM_2880P;
                    case CAPTURE_1920P:
                        return CameraStreamResolution.CAMERA_STREAM_1920P;
                    case CAPTURE_1920P_50FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_50FPS;
                    case CAPTURE_1920P_60FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_60FPS;
                    case CAPTURE_1504P_100FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1504P_100FPS;
                }
            }
        }

        return CameraStreamResolution.CAMERA_STREAM_1088P;
    }

    private CameraStreamResolution getSecondCameraStreamResolution() {
        // A null second stream from the camera falls back to 240P.
        CameraStreamResolution cameraStreamResolution = EvoCamera.getInstance().getSecondStreamResolution();
        if (cameraStreamResolution == null) {
            return CameraStreamResolution.CAMERA_STREAM_240P;
        }
        return cameraStreamResolution;
    }

    /**
     * Returns 1 only for RECORD_NORMAL while the camera works, a recording has been requested or a
     * restart is pending; every other case returns 0.
     */
    private int getPreviewNum() {
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                if(EvoCamera.getInstance().isCameraWorking() || mIsClickRecord || mIsNeedRestartRecord) {
                    return 1;
                }
        }
        return 0;
    }

    /**
     * VR180 uses the camera's 3D offset and every other mode the plain offset. Both are converted
     * with the same first argument, 10.
     */
    private String getOffsetForPlay() {
        String offset;
        switch (EvoCamera.getInstance().getEVOMode()) {
            case VR180:
                offset = EvoCamera.getInstance().getMediaOffset3D();
                return Offset.convertOffset(10, offset);
            case VR360:
                offset = EvoCamera.getInstance().getMediaOffset();
                return Offset.convertOffset(10, offset);
            default:
                offset = EvoCamera.getInstance().getMediaOffset();
                return Offset.convertOffset(10, offset);
        }
    }

    private int getCurFuncMode() {
        return getFuncMode(CaptureSettingUtils.getMode(mCaptureMode));
    }

    // Maps a Mode (by ordinal) to the camera's function mode id
    private int getFuncMode(Mode mode) {
        // Maps a Mode ordinal to the id the EvoCamera setters take: 0→6, 1→8, 3→3, 4→7, 5→4, 6→2,
        // 7→9, anything else→1. Many setters also write id 1 next to the current id.
        switch (mode.ordinal()) {
            case 0:
                return 6;
            case 1:
                return 8;
            case 3:
                return 3;
            case 4:
                return 7;
            case 5:
                return 4;
            case 6:
                return 2;
            case 7:
                return 9;
            default:
                return 1;
        }
    }

    /**
     * Icons are sized to 24×24 dp. The capture button follows the capture tab's sub-Mode (ordinals
     * 0, 1, 3) and the record button the record tab's (4 to 7); any other ordinal keeps the
     * current icon. The two live icons are fixed.
     */
    private void updateCaptureModeIcon() {
        Rect rect = new Rect(0, 0, FrameworksSystemUtils.dp2px(24.0F), FrameworksSystemUtils.dp2px(24.0F));
        Mode mode = CaptureSettingUtils.getMode(CaptureMode.CAPTURE);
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

    /**
     * Tells the camera which sub-Mode is active, using the codes syncCameraSettings reads back.
     */
    private void updateMode() {
        Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
        sLogger.d("mode is set to " + mode);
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

    /**
     * Only logs the value; triggerCounter applies the delay in the app.
     */
    private void updateLatency() {
        int latency = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("latency is set to " + latency + "s");
    }

    /**
     * Only logs the value; the bitrate is read from the store wherever it is used.
     */
    private void updateBitrate() {
        int bitrate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("bitrate is set to " + bitrate + "M");
    }

    /**
     * The preview stream is updated for the new resolution first. On the record tab the resolution
     * goes to the camera, and any stored shutter longer than one frame is shortened. Example: 100
     * fps gives 0.01 s per frame, so a 1/30 s shutter becomes 1/120. At 30 fps a 1/15 s shutter
     * becomes 1/60. Above 120 fps nothing is changed.
     */
    private void updateCaptureResolution() {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("captureResolution is set to " + captureResolution);
        updatePreviewStreamStatus();
        if (mCaptureMode == CaptureMode.RECORD) {
            EvoCamera.getInstance().setVideoResolution(captureResolution);

            Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
            for (Exposure exposure : CaptureSettingUtils.getSupportedExposureList(mode)) {
                Shutter shutter = CaptureSettingUtils.getShutter(mode, exposure);
                double frameInterval = 1.0 / captureResolution.mFps;
                // Shutter time longer than one frame: shorten it to fit the frame rate
                if (frameInterval < shutter.mValue) {
                    if (captureResolution.mFps <= 60) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_60);
                    } else if (captureResolution.mFps <= 120) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_120);
                    }

                    // The camera only receives the active exposure's values, so the clamp is
                    // resent only when the clamped exposure is the active one.
                    if (exposure == CaptureSettingUtils.getExposure(mode)) {
                        updateExposureAndISOAndShutter();
                    }
                }
            }
        }
    }

    /**
     * The filter is applied to the player, and getExtraMetaData later reads it back from there.
     */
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

    /**
     * Photo sub-Modes set RAW for their own function mode. Every sub-Mode also sets it for id 1.
     */
    private void updateRAW() {
        boolean isRawMode = CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("RAW is set to " + isRawMode);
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

    /**
     * Ordinals 4, 5 and 6 set LOG for their own function mode and for id 1. Every other ordinal
     * sets only id 1.
     */
    private void updateLOG() {
        boolean isLogMode = CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("LOG is set to " + isLogMode);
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

    /**
     * The capture tab sends with false, and the record tab with true, to both id 1 and its current
     * function mode. The live tabs send with true to id 1 only.
     */
    private void updateExposureAndISOAndShutter() {
        Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
        int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        Shutter shutter = CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        sLogger.d("exposure, iso, shutter is set to " + exposure + ", " + iso + ", " + shutter);
        switch (mCaptureMode) {
            case CAPTURE:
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
        // The capture tab has no ISO top limit, so nothing is sent there.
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
        EvoCamera.getInstance().setExposureEV(1, evSetting);
        EvoCamera.getInstance().setExposureEV(getCurFuncMode(), evSetting);
    }

    /**
     * Applies only to HDR_CAPTURE. Element 2 of the bracket is sent as the function mode's EV; it
     * runs after updateEV, so it wins.
     */
    private void updateEVInterval() {
        Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
        if (mode != Mode.HDR_CAPTURE) {
            return;
        }
        EVInterval evInterval = CaptureSettingUtils.getEVInterval(mode);
        sLogger.d("evInterval is set to " + evInterval);
        EvoCamera.getInstance().setExposureEV(getCurFuncMode(), evInterval.mValues[2]);
    }

    private void updateWB() {
        WB wb = CaptureSettingUtils.getWB(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("wb is set to " + wb);
        EvoCamera.getInstance().setWhiteBalance(1, wb.mValue);
        EvoCamera.getInstance().setWhiteBalance(getCurFuncMode(), wb.mValue);
    }

    /**
     * INTERVAL sends with false and TIMELAPSE with true. Both use 60 as the first constructor
     * argument and the interval value as the second.
     */
    private void updateInterval() {
        Interval interval = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("interval is set to " + interval.mName);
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

    /**
     * Only logs the value.
     */
    private void updateCaptureRate() {
        BurstRate burstRate = CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("capture rate is set to " + burstRate.mName);
    }

    /**
     * Only logs the value.
     */
    private void updateFps() {
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("fps is set to " + fps);
    }

    /**
     * The capture tab is skipped. AUTO clears and SPORT sets sport mode for id 1 and the current
     * function mode.
     */
    private void updateShutterMode() {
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
     * A decor view with a window token means the window is attached. Popups shown without one
     * fail.
     */
    private boolean isActivityActive() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        Window window = getWindow();
        return window != null && window.getDecorView() != null && window.getDecorView().getWindowToken() != null;

    }

    /**
     * State 0 allows shooting. States 1 to 5 show the matching storage toast and block the shot.
     * Any other state blocks it without a toast.
     */
    private boolean checkStorage() {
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
        // Replaces any visible storage toast, so at most one is shown. The OK action hides
        // whatever toast the field refers to when tapped.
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
                        hideToast(mCheckStorageToast);
                    }
                });
        showToast(mCheckStorageToast);
    }

    private void hideCheckStorageToast() {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
            mCheckStorageToast = null;
        }
    }

    /**
     * Both GSV and dashboard need fine location. When it is missing, a dialog offers the request
     * (code 1001) and false comes back at once, so the user has to press again after granting.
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

    /**
     * Location counts as on when any provider other than passive is enabled. If none is, a dialog
     * offers the system location settings and false is returned.
     */
    private boolean checkGPSOn() {
        boolean isOpen = false;
        android.location.LocationManager locationManager = (android.location.LocationManager) EvoApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            boolean enabled = locationManager.isProviderEnabled(provider);
            if (enabled && !provider.equals(android.location.LocationManager.PASSIVE_PROVIDER)) {
                isOpen = true;
                break;
            }
        }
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
        return EvoCamera.getInstance().getStorageCardState() != 1;
    }

    private interface ICaptureScreenCallback {
        void onFinish();
    }

    private interface ISaveFileExtraInfoCallback {
        void onResult(int state);
    }

    /**
     * Grabs the full display size as ARGB_8888 and runs the callback on the UI thread. A null
     * bitmap still runs the callback, so the shot or recording goes ahead without a new last
     * frame.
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    mCaptureLastFrame.setImageBitmap(bitmap);
                                }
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
     * Reads the file's extra metadata, decodes it into an ARObject, overlays the current GPS,
     * time, IP, filters and GPS sources, and writes it back. The callback runs exactly once, with
     * the write state, or with the read state when the read fails or decoding throws.
     */
    private void saveFileExtraInfoWhenRecordError(final String parsePath, final ISaveFileExtraInfoCallback callback) {
        showLoading();
        EvoCamera.getInstance().getFileExtraMetaData(parsePath, new EvoCamera.IEvoCameraFileOperationResultCallback() {
            @Override
            public void onEvoCameraGetFileExtra(int state, byte[] data) {
                if (state == 0 && data != null) {
                    try {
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
     * Builds metadata from a fresh ARObject.
     */
    private byte[] getExtraMetaData() {
        ARObject arObject = ARObject.create(null);
        return getExtraMetaData(arObject);
    }

    /**
     * GPS is copied only when a fix exists; otherwise the Gps is left as constructed. The filter
     * name falls back to the original filter. The beauty level becomes "none" for 0 or "Beautify"
     * plus the level, e.g. 3 gives "Beautify3". GSV and dashboard are added as GPS sources when
     * each is on.
     */
    private byte[] getExtraMetaData(ARObject arObject) {
        sLogger.d("get extra meta data");
        Gps gps = new Gps();
        Location location = LocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        arObject.setGps(gps);
        arObject.setCreationTime(System.currentTimeMillis());

        if (EvoApplication.getInstance().mFetchIPResultData != null) {
            arObject.setIp(EvoApplication.getInstance().mFetchIPResultData.ip);
        }

        StyleFilter styleFilter = mPlayer.getStyleFilter();
        if (styleFilter != null) {
            arObject.setFilter(styleFilter.getFilterName());
        } else {
            arObject.setFilter(StyleFilterOriginal.getInstance().getFilterName());
        }
        int lut = mPlayer.getBeautyFilterLevel();
        String lutStr = lut == 0 ? "none" : "Beautify" + lut;
        arObject.setBeFilter(lutStr);

        ArrayList<ExtraMetadata.GpsSource> gpsSources = new ArrayList<>();
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode())) {
            gpsSources.add(ExtraMetadata.GpsSource.GSV);
        }
        if (CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            gpsSources.add(ExtraMetadata.GpsSource.DASHBOARD);
        }
        if (!gpsSources.isEmpty()) {
            arObject.setGpsSource(gpsSources);
        }

        ExtraMetadata bundle = ARObject.bundleToExtraMetadata(arObject);
        return ExtraMetadata.ADAPTER.encode(bundle);
    }

    /**
     * Clears mThumbnailWork when that work is no longer in the list. It then loads the thumbnail
     * of the first work after FileManager.sort. An error still generates a thumbnail when the work
     * is valid.
     */
    private void tryLoadThumbnail() {
        ArrayList<OneWork> allWorks = FileManager.getInstance().getAllOneWorkList();
        FileManager.sort(allWorks);
        if (!allWorks.contains(mThumbnailWork)) {
            mThumbnailWork = null;
        }
        if (!allWorks.isEmpty()) {
            WorkThumbnailManager.getInstance().startLoadWorkThumbnail(allWorks.get(0), new WorkThumbnailManager.ILoadThumbnailCallback() {

                @Override
                public void onSuccess(IWork work) {
                    generateThumbnail(work);
                }

                @Override
                public void onError(IWork work, int errorCode) {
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

    /**
     * mThumbnailWork is set only after a thumbnail file exists, and nothing is done once the
     * screen is finishing or destroyed. Cancel and error leave the current thumbnail as it is.
     */
    private void generateThumbnail(final IWork work) {
        String thumbnailPath = EvoPathUtils.getCaptureThumbnailPath(work);
        ThumbnailGenerator.getInstance().startExportThumbnail(work, thumbnailPath, new ThumbnailGenerator.IGenerateThumbnailCallback() {
            @Override
            public void generateThumbnailSuccess(String[] sourcePaths, final String thumbnailPath) {
                if (CaptureActivity.this.isFinishing() || isDestroyed()) {
                    return;
                }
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

    /**
     * The player uses dual stream only at 2880P and a GL target otherwise, matching the flag
     * passed to openPreviewStream. Orientation requests are followed only in VR mode, and the
     * direction view toggles mIsShowDirection. It is added at index 0 so the container's other
     * children draw above it.
     */
    private void initViews() {
        mPlayer = new CapturePlayerView(this);
        mPlayer.setDualStreamCallback(new CapturePlayerView.ICapturePlayerViewCallback() {
            @Override
            public boolean isDualStream() {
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
        mPlayerContainer.addView(mPlayer, 0);

        mCaptureFilter.setOnCheckedChangeListener(mCaptureFilterOnCheckChangeListener);
        mCaptureSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        // The live settings box reuses the settings listener, so it opens the same list, built for
        // the live tab.
        mCaptureLiveSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);

        mCaptureModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sets mCaptureMode from the checked button. The live tabs retarget LiveManager
                // while no stream is running and hide the storage toast, since storage does not
                // matter for live.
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
                // The preview is changed only in the foreground; onResume catches up otherwise.
                if (isActivityForeground()) {
                    updatePreviewStreamStatus();
                }

                // Settings are pushed only while idle: all of them with the preview open, app-side
                // only otherwise. The HDR tip follows HDR_CAPTURE on a ready camera. The countdown
                // and settings panel then close.
                if (EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE) {
                    if (EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED) {
                        updateAllSetting();
                    } else {
                        updateAppSetting();
                    }
                    if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                        if (CaptureSettingUtils.getMode(mCaptureMode) == Mode.HDR_CAPTURE) {
                            showHDRTip();
                        } else {
                            hideHDRTip();
                        }
                    }
                }
                mCaptureCountDownView.stopCount();
                if (mCaptureSetting.isChecked()) {
                    mCaptureSetting.setChecked(false);
                }
                updateUI();
            }
        });

        // Opens the album on the tab for the thumbnail's type, then closes this screen even when
        // no thumbnail is known.
        mCaptureThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                CaptureActivity.this.finish();
            }
        });

        tryLoadThumbnail();
    }

    /**
     * Builds one list item per setting the current tab supports, with the icon pair, selection
     * state and value text.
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

    /**
     * Only special on/off settings can show as selected; every other item reports false.
     */
    private boolean isCaptureSettingItemSelected(CaptureSetting captureSetting) {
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

    /**
     * The MODE item shows the active sub-Mode's icons, falling back to the setting's own icons
     * when no sub-Mode is set.
     */
    private void updateCaptureSettingItemIcon(CaptureSetting captureSetting, int[] imageRes) {
        switch (captureSetting) {
            case MODE:
                Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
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

    /**
     * Falls back to "Unknown". ISO 0 or less shows the auto string. An ISO top limit of 0 or less
     * shows "Auto", otherwise "<" plus the value, e.g. "<3200". Bitrate 60 shows "60M". Latency 0
     * shows the close string, otherwise e.g. "3s".
     */
    private String getCaptureSettingItemText(CaptureSetting captureSetting) {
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
                text = iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso);
                break;
            case ISO_TOP_LIMIT:
                int isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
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

    private void showCaptureModePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Mode> modeList = CaptureSettingUtils.getSupportedModeList(mCaptureMode);
        mModePopupWindow = new CaptureModePopupWindow(modeList, new CaptureModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Mode value) {
                // HDR_RECORD needs a confirm dialog unless "do not show again" was saved. Cancel
                // puts the popup back on the previous sub-Mode. Every other choice is applied at
                // once.
                Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
                if (value == Mode.HDR_RECORD) {
                    mModePopupWindow.updateRedDot(getModeRedDotMap());
                    mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                    // show confirm dialog
                    boolean notShowAgain = SharedPreferenceUtils.getBoolean("capture_setting_hdr_recording_confirm_not_show_again", false);
                    if (!notShowAgain) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitleVisible(false)
                                .setDescriptionVisible(true).setDescription(R.string.capture_hdr_record_tip_description)
                                .setPrimaryBtnVisible(true).setBtnPrimaryText(R.string.sure)
                                .setSecondaryBtnVisible(true).setButtonSecondary(R.string.cancel)
                                .setCheckBoxVisible(true).setCheckBoxChecked(false).setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        SharedPreferenceUtils.setBoolean("capture_setting_hdr_recording_confirm_not_show_again", confirmDialog.isCheckBoxChecked());
                                        setMode(value);
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {
                                        mModePopupWindow.setValue(mode);
                                    }
                                });
                        confirmDialog.show(getSupportFragmentManager(), "dialog_hdr_record_confirm_tag");
                    } else {
                        setMode(value);
                    }
                } else {
                    setMode(value);
                }
                // Runs right after the tap, even while the HDR_RECORD dialog is still open.
                updateUI();
            }
        });
        mModePopupWindow.doNotDisappearWhenTouchOutside();
        mModePopupWindow.setValue(CaptureSettingUtils.getMode(mCaptureMode));
        mModePopupWindow.updateRedDot(getModeRedDotMap());
        mModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    /**
     * The HDR tip appears only when moving into HDR_CAPTURE from another sub-Mode. The new
     * sub-Mode is then stored, the list and icons refreshed and the camera settings pushed.
     */
    private void setMode(Mode mode) {
        if (mode == Mode.HDR_CAPTURE) {
            if (CaptureSettingUtils.getMode(mCaptureMode) != Mode.HDR_CAPTURE) {
                showHDRTip();
            }
        } else {
            hideHDRTip();
        }
        mModePopupWindow.setValue(mode);
        CaptureSettingUtils.setMode(mCaptureMode, mode);
        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        updateCaptureModeIcon();
        updateCameraSetting();
        updateUI();
    }

    private void showBitratePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> bitrateList = CaptureSettingUtils.getSupportedBitrateList(CaptureSettingUtils.getMode(mCaptureMode));
        // The recommended bitrate for the current resolution and platform is passed so the popup
        // can mark it.
        mBitratePopupWindow = new BitratePopupWindow(bitrateList,
                CaptureSettingUtils.getRecommendedBitrate(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), getLivePlatform()),
                new BitratePopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int bitrate) {
                        CaptureSettingUtils.setBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), bitrate);
                        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                        updateBitrate();
                        updateUI();
                    }
                });
        mBitratePopupWindow.doNotDisappearWhenTouchOutside();
        mBitratePopupWindow.setValue(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mBitratePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showExposurePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Exposure> exposureList = CaptureSettingUtils.getSupportedExposureList(CaptureSettingUtils.getMode(mCaptureMode));
        mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Exposure exposure) {
                // ISO and shutter are stored per exposure, so a new exposure brings its own
                // values, which are sent together.
                CaptureSettingUtils.setExposure(CaptureSettingUtils.getMode(mCaptureMode), exposure);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        mExposurePopupWindow.setValue(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mExposurePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showLatencyPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> latencyList = CaptureSettingUtils.getSupportedLatencyList();
        mLatencyPopupWindow = new LatencyPopupWindow(latencyList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                // Only stored; triggerCounter reads it at the next press.
                CaptureSettingUtils.setLatency(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateLatency();
                updateUI();
            }
        });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        mLatencyPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showResolutionPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<CaptureResolution> resolutionList = CaptureSettingUtils.getSupportedCaptureResolutionList(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        mResolutionPopupWindow = new ResolutionPopupWindow(resolutionList, new ResolutionPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, CaptureResolution value) {
                // updateCaptureResolution runs before the list refresh because it may clamp the
                // shutter, and the list should show the clamped value.
                CaptureSettingUtils.setCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), value);
                updateCaptureResolution();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        }, mCaptureMode, getLivePlatform());
        mResolutionPopupWindow.doNotDisappearWhenTouchOutside();
        mResolutionPopupWindow.setValue(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mResolutionPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showEvPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        EVSetting evSetting = CaptureSettingUtils.getSupportedEvSettingList();
        mEvPopupWindow = new EVPopupWindow(evSetting, new EVPopupWindow.IOnValueChangeListener() {
            @Override
            public void onValueChange(int position, int value) {
                // The popup gets its range object and starting value in its constructor instead of
                // through setValue.
                CaptureSettingUtils.setEVSetting(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEV();
                updateUI();
            }
        }, CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode)));
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showEVIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<EVInterval> evIntervalList = CaptureSettingUtils.getSupportedEVIntervalList(CaptureSettingUtils.getMode(mCaptureMode));
        mEVIntervalPopupWindow = new EVIntervalPopupWindow(evIntervalList, new EVIntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, EVInterval value) {
                // The bracket goes to the camera only in HDR_CAPTURE; see updateEVInterval.
                CaptureSettingUtils.setEVInterval(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEVInterval();
                updateUI();
            }
        });
        mEVIntervalPopupWindow.setValue(CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mEVIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mEVIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showWBPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<WB> wbList = CaptureSettingUtils.getSupportedWBList(CaptureSettingUtils.getMode(mCaptureMode));
        mWBPopupWindow = new WBPopupWindow(wbList, new WBPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, WB wb) {
                CaptureSettingUtils.setWB(CaptureSettingUtils.getMode(mCaptureMode), wb);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateWB();
                updateUI();
            }
        });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(CaptureSettingUtils.getWB(CaptureSettingUtils.getMode(mCaptureMode)));
        mWBPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showISOPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Both the choices and the stored value depend on the current exposure.
        List<Integer> list = CaptureSettingUtils.getSupportedISOList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mISOPopupWindow = new ISOPopupWindow(list, new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer iso) {
                CaptureSettingUtils.setISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), iso);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mISOPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showISOTopLimitPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> list = CaptureSettingUtils.getSupportISOTopLimitList(CaptureSettingUtils.getMode(mCaptureMode));
        mISOTopLimitPopupWindow = new ISOTopLimitPopupWindow(list, new ISOTopLimitPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer isoTopLimit) {
                // Choosing an ISO top limit forces shutter mode back to AUTO. The sport-mode
                // confirm does the reverse and sets the limit to 0, so the two never apply
                // together.
                CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), isoTopLimit);
                CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), ShutterMode.AUTO);
                updateShutterMode();
                updateISOTopLimit();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        });
        mISOTopLimitPopupWindow.doNotDisappearWhenTouchOutside();
        mISOTopLimitPopupWindow.setValue(CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode)));
        mISOTopLimitPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showShutterPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Both the choices and the stored value depend on the current exposure.
        List<Shutter> list = CaptureSettingUtils.getSupportedShutterList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mShutterPopupWindow = new ShutterPopupWindow(list, new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Shutter shutter) {
                CaptureSettingUtils.setShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), shutter);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mShutterPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Interval> supportedIntervalList = CaptureSettingUtils.getSupportedIntervalList(CaptureSettingUtils.getMode(mCaptureMode));
        mIntervalPopupWindow = new IntervalPopupWindow(supportedIntervalList, new IntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, Interval item) {
                // Only INTERVAL and TIMELAPSE send the value to the camera.
                CaptureSettingUtils.setInterval(CaptureSettingUtils.getMode(mCaptureMode), item);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateInterval();
                updateUI();
            }
        });

        mIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mIntervalPopupWindow.setValue(CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showBurstRatePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<BurstRate> supportedBurstRateList = CaptureSettingUtils.getSupportedBurstRateList();
        mBurstRatePopupWindow = new BurstRatePopupWindow(supportedBurstRateList, new BurstRatePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, BurstRate item) {
                // Only stored and logged.
                CaptureSettingUtils.setBurstRate(CaptureSettingUtils.getMode(mCaptureMode), item);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateCaptureRate();
                updateUI();
            }
        });

        mBurstRatePopupWindow.doNotDisappearWhenTouchOutside();
        mBurstRatePopupWindow.setValue(CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode)));
        mBurstRatePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showFpsPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        ArrayList<Integer> supportFpsList = CaptureSettingUtils.getSupportFpsList(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        mFpsPopupWindow = new FpsPopupWindow(supportFpsList, new FpsPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, int item) {
                // Only stored and logged; live streaming reads it when it starts.
                CaptureSettingUtils.setFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), item);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateFps();
                updateUI();
            }
        });

        mFpsPopupWindow.doNotDisappearWhenTouchOutside();
        mFpsPopupWindow.setValue(CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mFpsPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showShutterModePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        ArrayList<ShutterMode> supportedShutterModeList = CaptureSettingUtils.getSupportedShutterModeList(CaptureSettingUtils.getMode(mCaptureMode));
        mShutterModePopupWindow = new ShutterModePopupWindow(supportedShutterModeList, new ShutterModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, ShutterMode shutterMode) {
                // SPORT needs confirmation. Confirming also sets the ISO top limit to 0, and
                // cancel puts the popup back on the old mode. Other modes apply at once.
                ShutterMode oldShutterMode = CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode));
                if (shutterMode == ShutterMode.SPORT) {
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescription(R.string.capture_open_shutter_sport_mode_tip)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.sure)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    mShutterModePopupWindow.setValue(shutterMode);
                                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), shutterMode);
                                    CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), 0);
                                    updateISOTopLimit();
                                    updateShutterMode();
                                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                    updateUI();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    mShutterModePopupWindow.setValue(oldShutterMode);
                                }
                            }).show(getSupportFragmentManager(), "dialog_set_shutter_sport_mode_confirm_tag");
                } else {
                    mShutterModePopupWindow.setValue(shutterMode);
                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), shutterMode);
                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                    updateShutterMode();
                    updateUI();
                }
            }
        });

        mShutterModePopupWindow.doNotDisappearWhenTouchOutside();
        mShutterModePopupWindow.setValue(CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)));
        mShutterModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    /**
     * The popup may be null when this runs outside the list.
     */
    private void setRAW(boolean isRawOn) {
        // update setting data
        CaptureSettingUtils.setRawMode(CaptureSettingUtils.getMode(mCaptureMode), isRawOn);

        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateRAW();
        updateUI();
    }

    private void setLOG(boolean isLOGOn) {
        // update setting data
        CaptureSettingUtils.setLogMode(CaptureSettingUtils.getMode(mCaptureMode), isLOGOn);

        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateLOG();

        // When LOG is turned off, exposure, ISO, shutter, WB and EV are sent again.
        if (!isLOGOn) {
            // leaving LOG: refresh exposure, ISO, shutter, WB and EV
            updateExposureAndISOAndShutter();
            updateWB();
            updateEV();
        }
        updateUI();
    }

    private void setGSV(final boolean isGsvOn) {
        // Turning GSV on needs fine location and an enabled provider. Unless suppressed, a dialog
        // asks first, and the setting is saved only on confirm. The second button opens a help
        // page chosen by app language. Turning it off saves at once.
        if (isGsvOn) {
            if (checkPermission(CaptureSetting.GSV)
                    && checkGPSOn()) { // check GPS permission and GPS status
                boolean noMoreHint = SharedPreferenceUtils.getBoolean("capture_setting_gsv_confirm_not_show_again", false);
                if (!noMoreHint) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog
                            .setTitleVisible(true)
                            .setTitle(R.string.capture_gsv_comfirm_title)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_gsv_comfirm_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.capture_gsv_comfirm_tip)
                            .setCheckBoxVisible(true)
                            .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                            .setCheckBoxChecked(false)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    SharedPreferenceUtils.setBoolean("capture_setting_gsv_confirm_not_show_again", confirmDialog.isCheckBoxChecked());
                                    // save GSV setting
                                    CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode(), isGsvOn);

                                    // update setting pop window
                                    if (mCaptureSettingPopupWindow != null) {
                                        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                    }
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    final String url;
                                    switch (LanguageManager.getInstance().getCurrentLanguage()) {
                                        case TRADITIONAL_CHINESE:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10248";
                                            break;
                                        case SIMPLIFIED_CHINESE:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10236";
                                            break;
                                        case JAPANESE:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10246";
                                            break;
                                        case ENGLISH:
                                        default:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10244";
                                            break;
                                    }
                                    WebviewActivity.launch(CaptureActivity.this, url);
                                }
                            }).show(getSupportFragmentManager(), "dialog_gsv_confirm_tag");
                } else {
                    // save GSV setting
                    CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode(), isGsvOn);
                }
            }
        } else {
            // save GSV setting
            CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode(), isGsvOn);
        }

        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            // Runs before the dialog is answered. The list reads the stored value, so the item
            // stays off until a confirm saves it.
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    private void setDashboard(final boolean isDashboardOn) {
        // Dashboard needs firmware support. Without it, the firmware dialog appears and nothing is
        // saved.
        if (FirmwareVersionUtils.isSupportDashboard()) {
            if (isDashboardOn) {
                // remember that dashboard was chosen, so its red dot goes away
                SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_dashboard_before", true);
                // Marking dashboard as chosen before lets the red-dot map drop its marker.
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());

                // Turning dashboard on needs fine location and an enabled provider. Unless
                // suppressed, a one-button dialog asks, and the setting is saved on confirm.
                if (checkPermission(CaptureSetting.DASHBOARD)
                        && checkGPSOn()) { // check GPS permission and GPS status
                    boolean noMoreHint = SharedPreferenceUtils.getBoolean("capture_setting_dashboard_confirm_not_show_again", false);
                    if (!noMoreHint) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog
                                .setTitleVisible(true)
                                .setTitle(R.string.capture_dashboard_comfirm_title)
                                .setDescriptionVisible(true)
                                .setDescription(R.string.capture_dashboard_comfirm_description)
                                .setPrimaryBtnVisible(true)
                                .setBtnPrimaryText(R.string.sure)
                                .setSecondaryBtnVisible(false)
                                .setCheckBoxVisible(true)
                                .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                .setCheckBoxChecked(false)
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        SharedPreferenceUtils.setBoolean("capture_setting_dashboard_confirm_not_show_again", confirmDialog.isCheckBoxChecked());
                                        // save Dashboard setting
                                        CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isDashboardOn);

                                        // update setting pop window
                                        if (mCaptureSettingPopupWindow != null) {
                                            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                        }
                                        updateUI();
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {

                                    }
                                }).show(getSupportFragmentManager(), "dialog_dashboard_confirm_tag");
                    } else {
                        // save Dashboard setting
                        CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isDashboardOn);
                    }
                }
            } else {
                // save Dashboard setting
                CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isDashboardOn);
            }
        } else {
            // show firmware update dialog if firmware version is not support dashboard
            showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isDashboardVersionRelease());
        }
        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    /**
     * Dismisses every child popup that has been created; the main list stays open.
     */
    private void dismissAllChildCaptureSettingPopupWindows() {
        if (mModePopupWindow != null) {
            mModePopupWindow.dismiss();
        }
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.dismiss();
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.dismiss();
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.dismiss();
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.dismiss();
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.dismiss();
        }
        if (mEVIntervalPopupWindow != null) {
            mEVIntervalPopupWindow.dismiss();
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.dismiss();
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.dismiss();
        }
        if (mISOTopLimitPopupWindow != null) {
            mISOTopLimitPopupWindow.dismiss();
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.dismiss();
        }
        if (mIntervalPopupWindow != null) {
            mIntervalPopupWindow.dismiss();
        }
        if (mBurstRatePopupWindow != null) {
            mBurstRatePopupWindow.dismiss();
        }
        if (mFpsPopupWindow != null) {
            mFpsPopupWindow.dismiss();
        }
        if (mShutterModePopupWindow != null) {
            mShutterModePopupWindow.dismiss();
        }
    }

    /**
     * Changes visibility instead of dismissing, so the popups come back unchanged when updateUI
     * shows the controls again.
     */
    private void setAllSettingPopupWindowsContentViewVisibility(int visibility) {
        // main capture setting popup window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.getContentView().setVisibility(visibility);
        }

        if (mModePopupWindow != null) {
            mModePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mEVIntervalPopupWindow != null) {
            mEVIntervalPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mISOTopLimitPopupWindow != null) {
            mISOTopLimitPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mIntervalPopupWindow != null) {
            mIntervalPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mBurstRatePopupWindow != null) {
            mBurstRatePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mFpsPopupWindow != null) {
            mFpsPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mShutterModePopupWindow != null) {
            mShutterModePopupWindow.getContentView().setVisibility(visibility);
        }
    }

    /**
     * Within the service period the dialog offers an update through FirmwareUpdateConfirmListener.
     * Otherwise it shows a one-button notice.
     */
    private void showFirmwareUpdateConfirmDialog(boolean isInServicePeriod) {
        if (isInServicePeriod) {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_firmware_version_update)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new FirmwareUpdateConfirmListener(this))
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        } else {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate_no_service_version)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.sure)
                    .setSecondaryBtnVisible(false)
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        }
    }

    /**
     * Not ready means no dot. Otherwise a dot shows when any setting the tab supports is marked in
     * getCaptureSettingRedDotMap.
     */
    private boolean isCaptureSettingBtnRedDotVisible() {
        // 相机状态不是 Ready 一律不显示
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }
        Map<CaptureSetting, Boolean> captureSettingRedDotMap = getCaptureSettingRedDotMap();
        List<CaptureSetting> captureSettingList = CaptureSettingUtils.getSupportedCaptureSettingList(mCaptureMode, getLivePlatform(), EvoCamera.getInstance().getEVOMode());
        for (CaptureSetting setting : captureSettingList) {
            if (Boolean.TRUE.equals(captureSettingRedDotMap.get(setting))) {
                return true;
            }
        }
        return false;
    }

    /**
     * MODE is marked when any supported sub-Mode has a dot. getModeRedDotMap returns an empty map,
     * so this map comes back empty.
     */
    private Map<CaptureSetting, Boolean> getCaptureSettingRedDotMap() {
        Map<CaptureSetting, Boolean> map = new HashMap<>();
        Map<Mode, Boolean> modeRedDotMap = getModeRedDotMap();
        List<Mode> modeList = CaptureSettingUtils.getSupportedModeList(mCaptureMode);
        for (Mode mode : modeList) {
            if (Boolean.TRUE.equals(modeRedDotMap.get(mode))) {
                map.put(CaptureSetting.MODE, true);
                break;
            }
        }
        return map;
    }

    private Map<Mode, Boolean> getModeRedDotMap() {
        // 现在暂时无需显示 Mode 的红点
        return new HashMap<>();
    }

    /**
     * The platform id chosen for the current tab, as stored by LiveManager.
     */
    private int getLivePlatform() {
        return LiveManager.getPlatform(mCaptureMode);
    }

    /**
     * 尝试开启直播
     */
    private void tryGeneryLive() {

        // LIVE_ANIMATION needs the microphone. When the platform is AVAILABLE, the network must be
        // up, on WiFi (mobile data asks first) and not the camera's own access point under the
        // ADAPTER connection. ERROR opens the platform chooser, and any other result does nothing.
        if (mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            //特效直播
            if (!detectionPermission()) {
                return;
            }
        }

        if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.AVAILABLE) {
            // 判断是否可以直播
            // 判断网络对不对
            if (!FrameworksSystemUtils.isNetWorkAvailable(this)) {
                showToast(new InstaToast().setInfoText(R.string.network_error));
                return;
            }
            if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
                showMobileNetwork();
                return;
            }

            // 检测网络是否连接到相机的 AP，若是也无法直播
            if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER
                    && EvoCameraDetector.isConnectCameraWithWifiAP()) {
                showToast(new InstaToast().setInfoText(R.string.ap_network_error_toast_when_create_live)
                        .setType(InstaToast.Type.Warn));
                return;
            }

            startLive();
        } else if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.ERROR) {
            startLiveChoiceActivity();
        }
    }

    private boolean detectionPermission() {
        // Without the microphone, a persistent snackbar links to the app's settings.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            setNoMicPermission();
            return false;
        }
        return true;
    }

    private void setNoMicPermission() {
        // The snackbar never disappears on its own; its action opens the app details settings.
        showToast(new InstaToast()
                .setInfoText(R.string.no_mic_permission)
                .setDisappearType(InstaToast.DisappearType.Never)
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(R.string.set_permission)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        openAppDetailSettings();
                    }
                }));
    }

    /**
     * 启动应用的设置
     */
    public void openAppDetailSettings() {
        // The new-task flag is added before either branch. From Gingerbread the app details
        // settings action is used with a package URI; before that the legacy settings activity is
        // opened by class name.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }


    public void startLive() {
        dismissAllChildCaptureSettingPopupWindows();

        // The listener maps LiveManager results to actions. OK with an RTMP URL starts the push by
        // the camera (LIVE) or the player. The success, pause and resume results start, pause and
        // resume the time count. Any other result stops the stream.
        mLiveManager.startLive(new LiveListener() {
            @Override
            public void onStatusChanged() {

                LivePlatform.LiveError error = mLiveManager.getError();
                if (error == LivePlatform.OK) {
                    String rtmpUrl = mLiveManager.getRtmpUrl();
                    if (rtmpUrl != null) {
                        if (mCaptureMode == CaptureMode.LIVE) {
                            startLiveWithCamera(rtmpUrl);
                        } else {
                            startLiveWithPlayer(rtmpUrl);
                        }
                    }
                } else if (error == LivePlatform.LIVE_SUCCESS_FOR_YOUTUBE) {
                    if (mCaptureMode == CaptureMode.LIVE) {
                        EvoCamera.getInstance().startLiveRecord();
                    } else {
                        mPlayer.startLiveRecord();
                    }
                } else if (error == LivePlatform.PAUSE_SUCCESS) {
                    if (mCaptureMode == CaptureMode.LIVE) {
                        EvoCamera.getInstance().pauseTimeCount();
                    } else {
                        mPlayer.pauseTimeCount();
                    }
                } else if (error == LivePlatform.RESUME_SUCCESS) {
                    if (mCaptureMode == CaptureMode.LIVE) {
                        EvoCamera.getInstance().resumeTimeCount();
                    } else {
                        mPlayer.resumeTimeCount();
                    }
                } else {
                    stopLive(false);

                }
                updateUI();
            }
        });
        // Registered for each start and unregistered in stopLive. The counter is reset after
        // registering so the receiver's rule counts from this start.
        registerReceiver(wifiStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        netWorkChangeCount = 0;
        updateUI();
    }


    /**
     * Does nothing before a stream starts. LiveManager is told to stop with the elapsed time, and
     * then the status it reports decides: pushing, living or paused stops the push; preparing or
     * stopping resets to INIT and reports the last saved duration.
     */
    private void stopLive(boolean force) {
        // 关闭直播
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            return;
        }

        // LIVE takes the camera's record time, LIVE_ANIMATION the player's live time, and 0 when
        // there is no player.
        mLiveManager.stopLive(force, mCaptureMode == CaptureMode.LIVE ? EvoCamera.getInstance().getRecordTimeMillis() : mPlayer != null ? mPlayer.getLiveTimeMillis() : 0);

        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PUSHING
                || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING
                || mLiveManager.getLiveStatus() ==LivePlatform.LivePlatformStatus.STATUS_PAUSE) {
            // 停止推流
            if (mCaptureMode == CaptureMode.LIVE) {
                stopLiveWithCamera();
            } else {
                stopLiveWithPlayer();
            }
        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PREPARING
                || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            //取消
            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
            CaptureUmengAnalytics.CameraPage_StopLiveSuccess(mCaptureMode, mTempLiveTimeCount);
        }
        updateUI();
        // Guarded because stopLive can run when the receiver was never registered.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The bitrate setting is in Mb and is sent in bit/s as bitrate × 1000 × 1000, e.g. 8 becomes
     * 8000000. Error code 0 on finish returns to INIT; any other code shows a toast and stops the
     * stream. A push on a platform other than id 1 goes straight to LIVING.
     */
    private void startLiveWithCamera(String rtmpUrl) {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        String offsetForPlay = getOffsetForPlay();
        EvoCamera.getInstance().startLive(captureResolution.mWidth, captureResolution.mHeight, fps,
                CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) * 1000 * 1000,
                rtmpUrl, offsetForPlay, new EvoCamera.IEvoCameraLiveCallback() {
                    @Override
                    public void onLiveFinished(int errorCode) {
                        if (errorCode == 0) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                        } else {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                            showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(errorCode));
                            stopLive(false);
                        }
                        updateUI();
                    }

                    @Override
                    public void onLiveTimeChanged(long time) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(time / 1000));
                            }
                        });
                    }

                    @Override
                    public void onLivePushed() {
                        CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);

                        if (getLivePlatform() != 1) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                            EvoCamera.getInstance().startLiveRecord();
                        }
                        updateUI();
                    }
                });
    }

    /**
     * Saves the elapsed seconds for the analytics report and the later cancel report, stops the
     * camera push, and reopens the preview.
     */
    private void stopLiveWithCamera() {
        mTempLiveTimeCount = (int) (EvoCamera.getInstance().getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        EvoCamera.getInstance().stopLive();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);

        resetPreviewStream();
    }

    /**
     * Same as the camera version, but for the player's push. The preview is left as it is.
     */
    private void stopLiveWithPlayer() {
        mTempLiveTimeCount = (int) (mPlayer.getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        mPlayer.stopLiveAnimation();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
    }

    /**
     * The output width keeps the preview view's aspect at the chosen height. Example: a 1080×1920
     * view with a 720-pixel height gives 1080 × 720 / 1920 = 405. The bitrate setting is passed as
     * stored.
     */
    private void startLiveWithPlayer(String rtmpUrl) {
        if (mPlayer != null) {
            int[] sourceViewSize = CaptureSettingUtils.getSourceViewSize();
            int scaledWidth = sourceViewSize[0], scaledHeight = sourceViewSize[1];
            int height = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()).mHeight;
            int width = scaledWidth * height / scaledHeight;
            int bps = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            mPlayer.startLiveAnimation(width, height, fps, bps, rtmpUrl, new CapturePlayerView.ILiveAnimationCallback() {
                @Override
                public void onInfo(int what, int extra, Object object) {
                    // 推流连接完成
                    if (what == 2) {
                        CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);

                        if (getLivePlatform() != 1) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                            mPlayer.startLiveRecord();
                        }
                        updateUI();
                    }
                }

                @Override
                public void refreshTime() {
                    mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(mPlayer.getLiveTimeMillis() / 1000));
                }

                @Override
                public void onComplete() {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                    updateUI();
                }

                @Override
                public void onError(int errorCode) {
                    showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(errorCode));
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    stopLive(false);
                }
            });
        }
    }


    /**
     * The tab is passed as a Serializable enum extra.
     */
    private void startLiveChoiceActivity() {
        Intent intent = new Intent(this, LiveChoiceActivity.class);
        intent.putExtra("capture_mode", mCaptureMode);
        startActivity(intent);
    }

    private void showMobileNetwork() {
        // Confirming starts the stream anyway on mobile data.
        new ConfirmDialog()
                .setTitle(R.string.live_start_title)
                .setDescription(R.string.live_mobile_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        startLive();
                    }
                }).show(getSupportFragmentManager(), "showMobileNetwork");
    }

    private void showExitLiveDialog() {
        // Platform id 1 gets the longer description. On platform id 2 a stop before 10 s of stream
        // is refused with a toast; otherwise the stream is force-stopped.
        new ConfirmDialog()
                .setTitle(R.string.live_exit_title)
                .setDescription(getLivePlatform() == 1 ? R.string.live_stop_content_long : R.string.live_stop_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {

                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        if (getLivePlatform() == 2 && ((mCaptureMode == CaptureMode.LIVE && EvoCamera.getInstance().getLiveTimeMillis() < 10000)
                                || (mCaptureMode == CaptureMode.LIVE_ANIMATION && mPlayer != null && mPlayer.getLiveTimeMillis() < 10000))) {
                            showToast(new InstaToast().setInfoText(R.string.wb_live_time_limit_desc));
                            return;
                        }
                        stopLive(true);
                    }
                }).show(getSupportFragmentManager(), "showExitLiveDialog");
    }

    private void showNetworkChange() {
        // The secondary button tries to start the stream again.
        new ConfirmDialog()
                .setTitle(R.string.live_wifi_title)
                .setDescription(R.string.live_change_net)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {

                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        tryGeneryLive();
                    }
                }).show(getSupportFragmentManager(), "showNetworkChange");
    }

    private void showNotification() {
        // Posts only while a stream is active. It uses id 1226, the same id dismissNotification
        // cancels in onStart.
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT ||
                mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
        builder.setAutoCancel(true);
        builder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.living_pormpt));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("instaEVO_channel", "insta360EVO", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        notificationManager.notify(1226, builder.build());
    }

    /**
     * 消除通知
     */
    private void dismissNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.cancel(1226);
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraEVOModeChangeEvent(CameraEVOModeChangeEvent event) {
        // Shows the new mode, replays the source, closes the settings list and reopens the stream,
        // since the offset and stream parameters depend on the mode.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_EVO_MODE_CHANGE) {
            switch (EvoCamera.getInstance().getEVOMode()) {
                case VR360:
                    showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.capture_evo_mode_change_360));
                    mPlayer.playSource();
                    break;
                case VR180:
                    showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.capture_evo_mode_change_180));
                    mPlayer.playSource();
                    break;
            }

            if (mCaptureSetting.isChecked()) {
                mCaptureSetting.setChecked(false);
            }

            resetPreviewStream();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCaptureButtonTriggerEvent(CameraCaptureButtonTriggerEvent event) {
        // The camera's own button is ignored during a countdown, in VR mode or while the shutter
        // is disabled. The flag is true only during this synchronous call, so triggerCounter sees
        // it.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_CAPTURE_BUTTON_TRIGGER) {
            if (mCaptureCountDownView.isCounting()) {
                return;
            }
            if (mIsVRMode) {
                return;
            }
            if (!mCaptureShutter.isEnabled()) {
                return;
            }
            mIsCameraTriggerButtonItself = true;
            onCaptureShutterClicked();
            mIsCameraTriggerButtonItself = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCaptureModeChangeEvent(CameraCaptureModeChangeEvent event) {
        // Ignored during a countdown or while the camera works. Codes 1, 3, 5 and 7 select the
        // capture tab, codes 2, 4, 6 and 8 the record tab, and any other code is ignored.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_CAPTURE_MODE_CHANGE) {
            if (mCaptureCountDownView.isCounting()) {
                return;
            }
            if (EvoCamera.getInstance().isCameraWorking()) {
                return;
            }

            switch (event.mCurMode) {
                case 1:
                case 3:
                case 5:
                case 7:
                    mCaptureModeCapture.toggle();
                    break;
                case 2:
                case 4:
                case 6:
                case 8:
                    mCaptureModeRecord.toggle();
                    break;
                default:
            }
        }
    }
}
