package com.melsatra.insta360evo.camera.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.camera.ui.view.CaptureTipView;
import com.melsatra.insta360evo.camera.ui.view.CountDownView;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.live.ui.LiveInfoDialog;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360evo.view.player.CapturePlayerView;
import com.makeramen.roundedimageview.RoundedImageView;

@NoOrientationControl
public class CaptureActivity extends FrameworksActivity
        implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);
    private FrameLayout mPlayerContainer;
    private FrameLayout mCaptureRoot;
    private FrameLayout mCaptureControlHeader;
    private LinearLayout mCaptureControlPanel;
    private ImageView mCaptureBack;
    private RoundedImageView mCaptureThumb;
    private RadioGroup mCaptureModeRadioGroup;
    private RadioButton mCaptureMode360Live;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeRecord;
    private RadioButton mCaptureModeLive;
    private ImageView mCaptureLiveInfo;
    private CheckBox mCaptureLivePlatForm;
    private ImageButton mLiveStopYt;
    private CheckBox mCaptureSetting;
    private CheckBox mCaptureLiveSetting;
    private CheckBox mCaptureFilter;
    private Button mCaptureShutter;
    private ImageView mCaptureLastFrame;
    private TextView mCaptureTimeText;
    private TextView mCaptureHDRTip;
    private TextView mCaptureTvLiveMsg;
    private TextView mCaptureYtChannelTitle;
    private TextView mCaptureTvResolutionBitrate;

    private ImageView mCaptureIvBattery;
    private ImageView mCaptureSettingRedDot;

    private FrameLayout mVRModeLayout;
    private ImageView mVRModeExitBtn;

    private LinearLayout mCaptureWorkingTipLayout;
    private ImageView mCaptureWorkingTipImg;
    private TextView mCaptureWorkingTipText;

    private FrameLayout mCaptureSettingContainer;

    private CountDownView mCaptureCountDownView;
    private CaptureTipView mCaptureTipView;
    private TextView mCaptureSnackBar;
    private CapturePlayerView mPlayer;

    private FrameLayout mFLLiveDynamicContainer;

    private LiveManager mLiveManager;

    private IWork mThumbnailWork;
    private Handler mHandler;
    private boolean mIsPressFinish;
    private boolean mIsInit;
    private boolean mHasRecordAudioPermission;
    private ImageView mEvoMode;
    private ImageView mSwitchVRBtn;

    private boolean mIsVRMode;
    private boolean mIsViewCreated;
    private CaptureMode mCaptureMode;


    /**
     * LIVE and LIVE_ANIMATION are both treated as live modes by onResume. In onPause, only LIVE
     * keeps the preview stream open.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION
    }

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
        mCaptureLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog dialog = new LiveInfoDialog();
                // mLiveManager is assigned later, in initData. A click can only arrive after
                // onCreateByFrameworks returns, so it is set by then.
                dialog.setUrl(mLiveManager.getPlayUrl());
                dialog.show(getSupportFragmentManager(), "LiveInfoDialog");
            }
        });
        mCaptureLivePlatForm.setOnClickListener(v -> {
            // Open panels are unchecked before leaving for the platform choice screen.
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
        mLiveStopYt.setOnClickListener(v -> {
            showExitLiveDialog();
        });
        mCaptureBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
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
        mSwitchVRBtn.setOnClickListener((View v) -> {
            // VR mode can only be opened while the camera reports ready.
            if (EvoCamera.getInstance().isReady()) {
                openVRMode();
            }
        });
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
        // The status callback is registered before initViews and initData, so camera changes
        // raised during setup reach this activity.
        EvoCamera.getInstance().setEvoCameraCallback(this);
        initViews();
        initData();
        FileManager.getInstance().register(this);
        // Set last, so the first-focus init in onWindowFocusChanged never runs before views and
        // data exist.
        mIsViewCreated = true;
    }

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
            // All three permissions are requested together whenever any one is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO}, 1000);
        }

        ///< 拍照模式
        mCaptureMode = CaptureMode.CAPTURE;
        CaptureSettingUtils.initCaptureSetting();

        ///< 同步相机信息
        syncCameraSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocationManager.getInstance().registerLocation();

        dismissNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
        setScreenAlwaysWaked(true);

        // 获取声音权限
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        switch (EvoCamera.getInstance().getCameraStatus()){
            case READY:{
                // Before the first focus init, settings sync is left to onWindowFocusChanged, so
                // it is not done twice on a cold start.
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
            mLiveManager.switchPlatform(mCaptureMode);
        }

        // 更新 UI
        updateUI();
    }

    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        // In LIVE mode the preview stream is left open across pause. The other modes close it here
        // and reopen it through updatePreviewStreamStatus on resume.
        if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            EvoCamera.getInstance().closePreviewStream();
        }
        mPlayer.onPause();
        super.onPause();
    }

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

            // From Android O, a notification without a channel is not shown. Creating a channel
            // whose id already exists does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("instaEVO_channel", "insta360EVO", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channel.getId());
            }
            // The fixed id means a later stop replaces the earlier notification instead of
            // stacking up.
            notificationManager.notify(1357, notificationBuilder.build());
        }

        LocationManager.getInstance().unregisterLocation();

        // Paired with dismissNotification in onStart, so this notification only shows while the
        // activity is stopped.
        if (mLiveManager != null) {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The camera callback is cleared so EvoCamera no longer calls into this destroyed
        // activity.
        EvoCamera.getInstance().closePreviewStream();
        EvoCamera.getInstance().setEvoCameraCallback(null);
        FileManager.getInstance().unregister(this);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        CaptureSettingUtils.saveSettingCache();
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Player resources are released as soon as finish is called, before onDestroy runs.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to LiveManager. This activity handles no request codes of its
        // own here.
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain after onCreateByFrameworks has finished. Views are
        // measured by then, so the sizes read below are real. mIsInit also stops later focus
        // changes from repeating this block.
        if (mIsViewCreated && !mIsInit && hasFocus) {
            mIsInit = true;
            syncCameraSettings();

            // The mode from the intent is applied only while the camera is idle, so a capture
            // already in progress keeps its mode. valueOf throws IllegalArgumentException for a
            // string that is not a CaptureMode name. A null extra skips the switch.
            String captureMode = getIntent().getStringExtra("key_capture_mode");
            if (EvoCamera.getInstance().getCameraWorkingType() == EvoCamera.CameraWorkingType.IDLE && captureMode != null) {
                CaptureMode modeFromIntent = CaptureMode.valueOf(captureMode);
                if (modeFromIntent == CaptureMode.CAPTURE) {
                    mCaptureModeCapture.toggle();
                } else if (modeFromIntent == CaptureMode.RECORD) {
                    mCaptureModeRecord.toggle();
                } else if (modeFromIntent == CaptureMode.LIVE) {
                    // LIVE maps to the button bound to capture_mode_live. LIVE_ANIMATION maps to
                    // the one bound to capture_mode_live_animation.
                    mCaptureMode360Live.toggle();
                } else if (modeFromIntent == CaptureMode.LIVE_ANIMATION) {
                    mCaptureModeLive.toggle();
                } else {
                    mCaptureModeCapture.toggle();
                }
            }

            ///< 获取预览画面位置以及宽高
            int width = mCaptureRoot.getMeasuredWidth();
            int height = mCaptureRoot.getMeasuredHeight();
            int[] location = new int[2];
            mCaptureRoot.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int right = location[0] + mCaptureRoot.getMeasuredWidth();
            int bottom = location[1] + mCaptureRoot.getMeasuredHeight();

            CaptureSettingUtils.setSourceViewSize(new int[]{width, height});
            // The rectangle is moved into coordinates below the status bar. For example, a root at
            // screen y=72 with a 72 px status bar gives a top of 0.
            int statusBarHeight = FrameworksSystemUtils.getStatusBarHeight();
            CaptureSettingUtils.setLiveAnimationRectangle(new Rect(x, y - statusBarHeight, right, bottom - statusBarHeight));

            // Storage and the preview stream are handled here only when the camera is already
            // READY. Otherwise onResume picks them up once mIsInit is set and the camera is ready.
            if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
                ///< 检查存储并更新预览流
                checkStorage();
                updatePreviewStreamStatus();
            }

            ///< 更新 UI
            updateUI();
        }
    }

    @Override
    public void onBackPressed() {
        sLogger.d("back pressed");
        // VR mode is exited first. A back press never leaves the activity straight from VR.
        if (mIsVRMode){
            exitVRMode();
            return;
        }
        // While the camera is shooting or recording (live excluded), leaving needs confirmation.
        // The secondary button stops the current work.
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
                            // Set for every working type, including ones the switch does not stop.
                            mIsPressFinish = true;
                        }

                        @Override
                        public void onBtnPrimaryClicked() {
                        }
                    }).show(getSupportFragmentManager(), "dialog_leave_confirm_tag");

        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            // 关闭预览流
            EvoCamera.getInstance().closePreviewStream();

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // These keys are always consumed, so volume never changes on this screen. They only
            // trigger the shutter in CAPTURE and RECORD modes.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ENTER: {
                // Tracking is started so a long press is delivered later as a tracked event, not
                // as key repeats.
                event.startTracking();
                // Only the first down event fires, so holding the key does not fire the shutter
                // over and over.
                if (event.getRepeatCount() == 0) {
                    if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD) {
                        // callOnClick runs the listener even on a disabled view, so the enabled
                        // state is checked here.
                        if (mCaptureShutter.isEnabled()) {
                            mCaptureShutter.callOnClick();
                        }
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed here and sent through the same path as the on-screen back
                // arrow.
                onBackPressed();
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

}
