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
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import com.melsatra.insta360evo.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.StyleFilterPopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * This is the capture screen. It receives camera status changes and updates to single works, and
 * it hosts the preview, the capture settings popups, filters and live controls.
 */
@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback,
        FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    private static final String KEY_CAPTURE_MODE = "key_capture_mode";

    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    private static final int GSV_GPS_PERMISSIONS_REQUEST_CODE = 1001;
    private static final long STOP_RECORD_FOR_SIZE_FAT32_LOWER_LIMIT = 0;
    private static final String TAG_WB_SHOW_LIVE_DIALOG = "dialog_wb_show_live";
    private static final int GSV_RECORD_STOP_NOTIFY_ID = 1357;
    /**
     * This is the GPS sampling period while recording GSV data, giving up to 10 samples per
     * second.
     */
    private static final int GPS_COLLECT_INTERVAL_MS = 100;

    public static void launch(Context context) {
        // This launches without a capture mode extra.
        launch(context, null);
    }

    public static void launch(Context context, CaptureMode mode) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        if (mode != null) {
            // The extra holds the enum constant's name, since CaptureMode does not override
            // toString. When mode is null no extra is put.
            intent.putExtra(KEY_CAPTURE_MODE, mode.toString());
        }
        context.startActivity(intent);
    }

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
    private LinearLayout mCaptureControlPanel;

    private FrameLayout mCaptureSettingContainer;
    private CheckBox mCaptureFilter;
    private CheckBox mCaptureSetting;
    private ImageView mCaptureSettingRedDot;

    private RadioGroup mCaptureModeRadioGroup;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeRecord;
    private RadioButton mCaptureModeLive;
    private RadioButton mCaptureMode360Live;

    private TextView mCaptureSnackBar;

    private static final long STOP_RECORD_FOR_SIZE_FAT32_UPPER_LIMIT = -10737418;
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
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

    private IWork mThumbnailWork;

    private boolean mIsCameraTriggerButtonItself;

    /**
     * This buffers GPS samples until a batch of 20 is sent to the camera.
     */
    private ArrayList<GpsData> mCollectGpsDataList = new ArrayList<>();

    // HDR Tip
    private TextView mCaptureHDRTip;
    private boolean mIsNeedRestartRecord;

    /**
     * This is posted to hide the HDR tip after it has been shown.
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
            // A missing location skips this tick without adding a placeholder sample.
            if (location != null) {
                GpsData gpsData = new GpsData();
                gpsData.setLatitude(location.getLatitude());
                gpsData.setLongitude(location.getLongitude());
                gpsData.setGroundSpeed(location.getSpeed());
                gpsData.setGroundCrouse(location.getBearing());
                gpsData.setGeoidUndulation(location.getAltitude());
                // The fix time is in milliseconds since the epoch in UTC.
                gpsData.setUTCTimeMs(location.getTime());
                // Only samples built from a non-null location are added, and each one is marked
                // valid.
                gpsData.setVaild(true);
                mCollectGpsDataList.add(gpsData);
                // Samples are sent to the camera in batches of 20 and the buffer is then cleared,
                // so each sample is sent once. At 100 ms per tick a full batch is about 2 s of
                // track, but ticks with no location add nothing, so a batch can span longer. Fewer
                // than 20 pending samples stay buffered and are not sent here.
                if (mCollectGpsDataList.size() >= 20) {
                    EvoCamera.getInstance().setGpsData(GpsData.GpsData2ByteArray(mCollectGpsDataList));
                    mCollectGpsDataList.clear();
                }
            }
            // The runnable always reposts itself, even when no location is available, so sampling
            // continues every 100 ms until its callbacks are removed from mHandler.
            mHandler.postDelayed(this, GPS_COLLECT_INTERVAL_MS);
        }
    };

    // VR Mode Image Button
    private Runnable mHideExitVRModeBtnRunnable = new Runnable() {
        @Override
        public void run() {
            mVRModeExitBtn.setVisibility(View.GONE);
        }
    };
    private InstaToast mVRModeTipToast;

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

    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;

    private boolean mIsInit;
    private CaptureMode mCaptureMode;
    private boolean mIsPressFinish;

    /** Filter */
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;

    /**
     * Checking opens the style and beauty filter popups and closes the settings panel. Unchecking
     * dismisses both popups and restores the mode selector.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureFilterOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // If the activity is not active, the box stays checked but no popups are created.
                if (!isActivityActive()) {
                    return;
                }
                // The filter and settings panels are mutually exclusive. Unchecking the settings
                // box runs its own listener, which dismisses the settings popup and any child
                // popups.
                mCaptureSetting.setChecked(false);
                mStyleFilterPopupWindow = new StyleFilterPopupWindow(
                        CaptureSettingUtils.getSupportedStyleFilterList(mCaptureMode),
                        new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, StyleFilter styleFilter) {
                                // The choice is stored per capture mode, then applied and the UI
                                // refreshed.
                                CaptureSettingUtils.setStyleFilter(mCaptureMode, styleFilter);
                                updateStyleFilter();
                                updateUI();
                            }
                        });
                // The popup stays open until the checkbox is unchecked, so the checkbox state
                // matches the popup's visibility.
                mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
                // The popup starts on the filter the player is currently using.
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());

                // location[1] is the header's top in window coordinates. The popups are shown with
                // TOP | LEFT on the content view, so their y is measured from the top.
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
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

                // The mode selector is hidden while the filter popups cover the header area and is
                // shown again when they close.
                mCaptureModeRadioGroup.setVisibility(View.GONE);

            } else {
                mStyleFilterPopupWindow.dismiss();
                mBeautyFilterPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Checking opens the capture settings popup, whose items open child popups or apply toggles.
     * Unchecking closes the children and then the panel.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureSettingOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // If the activity is not active, the box stays checked but no settings popup is
                // created.
                if (!isActivityActive()) {
                    return;
                }

                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                // Unchecking the filter box here runs the filter listener, which dismisses both
                // filter popups before the settings popup is shown.
                mCaptureFilter.setChecked(false);

                mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean isChecked) {
                        // Only one child popup is open at a time. All children are closed first,
                        // even when an item is being unchecked.
                        dismissAllChildCaptureSettingPopupWindows();//关闭所有子对话框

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

                        // Toggle settings are applied with the new state in both directions. The
                        // switch above only opens a popup when an item becomes checked.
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
                // Items and red dots are filled in before the popup is shown, so it opens with
                // current values.
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                mCaptureSettingPopupWindow.showAtLocation(getWindow().getDecorView()
                                .findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0,
                        location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(56));

                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                // Child popups are dismissed before their parent so none is left open without the
                // settings panel.
                dismissAllChildCaptureSettingPopupWindows();//关闭所有子对话框
                mCaptureSettingPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };


    private boolean mIsViewCreated;
    private Handler mHandler;

    private LiveManager mLiveManager;
    private boolean mIsVRMode;
    private boolean mHasRecordAudioPermission;

    // Firmware update dialog
    boolean mIsShowFirmwareUpdateDialog;

    /**
     * This counts connectivity broadcasts received by wifiStateReceiver.
     */
    private int netWorkChangeCount = 0;

    public boolean isPaused = false;

    // Stops the live stream when the network is lost or switches to mobile data
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The counter starts at 0, so the first broadcast received is ignored and only the
            // second one schedules the check. Later broadcasts only increment the counter and
            // trigger nothing unless it is reset.
            if (netWorkChangeCount == 1) {
                // The 2000 ms delay lets the connection settle before the state is read. The check
                // runs on a new Handler, not mHandler, so removing callbacks from mHandler does
                // not cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no network at all the live stream stops without a notice. On mobile
                        // data the user is notified first, then the stream stops. On Wi-Fi nothing
                        // happens.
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

    private long mLastRecordSize;

    // Tip
    private InstaToast mRecordAutoStopToast;
    private boolean mIsClickRecord;
    private InstaToast mCheckStorageToast;

    private int mTempLiveTimeCount;
    private boolean mIsShowDirection;

    private boolean mIsHideAllUi;
    private CheckBox mCaptureLivePlatForm;
    private CheckBox mCaptureLiveSetting;
}
