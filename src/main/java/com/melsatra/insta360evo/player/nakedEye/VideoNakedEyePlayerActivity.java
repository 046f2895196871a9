/*
 * Plays a work as side-by-side 3D video rendered for glasses-free viewing, first exporting it to a
 * cached MP4 when no matching file exists. On the first window focus the work is looked up from
 * the intent's id, and a file name is built by hashing its edit record and filter settings. An
 * existing file plays at once; otherwise the export manager converts the source and reports
 * progress until completion hands the output path to playback. Playback routes a MediaPlayer into
 * a GLVideoView surface set up with 3D parameters loaded from a database. While playing, two 100
 * ms polling streams refresh the timeline and watch head-tracker eye detection, pausing or
 * resuming when the eyes stay lost or found for over a second, and every state change ends in
 * updateUI.
 */
package com.melsatra.insta360evo.player.nakedEye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.export.EvoExportManager;
import com.melsatra.insta360evo.export.ExportParams;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.newPlayer.RecordUtils;
import com.melsatra.insta360evo.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360evo.player.popupwindow.SeekBarPopupWindow;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.elvodor.mplayer3d.ShareParam;
import com.elvodor.mplayer3d.contentprovider.DatabaseManager;
import com.elvodor.mplayer3d.glrender.GLVideoView;
import com.elvodor.mplayer3d.ht.HeadTracker;
import com.elvodor.mplayer3d.ht.StartAndStopHt;
import com.elvodor.mplayer3d.tune.TuningActivity;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

@NoOrientationControl
public class VideoNakedEyePlayerActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(VideoNakedEyePlayerActivity.class);

    /**
     * Extras written by launch: the work id is read in onWindowFocusChanged, and the duration
     * (milliseconds, as the divisions by 1000 show) is read by both export methods.
     */
    private static final String INTENT_KEY_WORK_ID = "intent_key_work_id";
    private static final String INTENT_KEY_MEDIA_DURATION = "intent_key_media_duration";

    /**
     * Only an OK result carrying this code reloads the 3D parameters in onActivityResult.
     */
    private static final int REQUEST_CODE_CORRECT_EFFECT = 1000;


    /**
     * A missing work id later defaults to -1, and if WorkFactory returns null for it the activity
     * finishes itself.
     */
    public static void launch(Context context, int workId, long duration) {
        Intent intent = new Intent(context, VideoNakedEyePlayerActivity.class);
        intent.putExtra(INTENT_KEY_WORK_ID, workId);
        intent.putExtra(INTENT_KEY_MEDIA_DURATION, duration);
        context.startActivity(intent);
    }

    /**
     * Resolved on the first window focus; the export and retry paths read it without a null check.
     */
    private IWork mWork;

    /**
     * Either an existing cached file or the export's output path; playNakedEyeFile does nothing
     * while it is null.
     */
    private String mNakedEyeFilePath;
    /**
     * Id of the running export, or -1 when there is none. Any value above -1 makes updateUI show
     * the progress overlay, and export callbacks for other ids are ignored.
     */
    private int mExportEventId = -1;
    /**
     * Last percentage reported by the export, shown as text in the progress overlay.
     */
    private int mExportProgress;

    private boolean mIsShowOperationUi = false;

    /**
     * Set only in the prepared listener; onResume, onPause and seek release check it before
     * calling start or pause.
     */
    private boolean mIsVideoPrepared;
    /**
     * True after a manual pause; stops the resume, seek-release and eye-found paths from
     * restarting playback.
     */
    private boolean mIsUserPause;
    /**
     * Set when space is short or the export reports an error, and cleared when an export starts;
     * it selects the failure overlay with its retry button.
     */
    private boolean mIsExportFailed = false;
    /**
     * Raw eye-lost state, refreshed on every 100 ms tracker sample; it drives the eyeball icon and
     * blocks restarts.
     */
    private boolean mIsLostEyeball;
    /**
     * Debounced eye-lost state, changed only after a lost or found state has lasted over a second;
     * it shows the lost tip.
     */
    private boolean mIsShowLostTip;

    private FrameLayout mPlayerContainer;
    private ImageView mIvBack;
    private LinearLayout mLayoutBottomBar;
    private ImageView mIvPlayPause;
    private TextView mTvCur;
    private TextView mTvDuration;
    private DiscreteSeekBar mPlayerSeekBar;
    private ImageView mIvBrightness;
    private ImageView mIvVolume;
    private ImageView mEyeballIv;
    private FrameLayout mEyeballLostTip;
    private ImageView mEffectCorrectBtn;
    private TextView mEffectNotGoodBtn;

    private FrameLayout mTransformTipFL;
    private TextView mTransformTipTextTV;
    private TextView mTransformTipProgressTV;
    private TextView mTransformTipBackBtn;
    private TextView mTransformTipRetryTV;

    private SeekBarPopupWindow mBrightnessSeekBarPopupWindow;
    private SeekBarPopupWindow mVolumeSeekBarPopupWindow;

    private GLVideoView mGLVideoView;
    private MediaPlayer mMediaPlayer;
    private HeadTracker mHeadTracker;
    /**
     * Filled from ShareParam after DatabaseManager loads it, and passed to the GL view on prepare
     * and after tuning.
     */
    private double[] mNakedEyeParams;

    private Subscription mHeadTrackerCheckSubscription;
    private Subscription mUpdateVideoPositionSubscription;

    /**
     * Window brightness in the 0..1 range used by WindowManager.LayoutParams.screenBrightness.
     */
    private float mCurBrightness;
    /**
     * Makes the focus-driven setup in onWindowFocusChanged run only once.
     */
    private boolean mIsInit = false;

    /**
     * Main-thread handler; the hide runnable is posted 3000 ms after playback starts and is
     * removed by hideOperationLayout and on destroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mHideOperationUIRunnable = new Runnable() {
        @Override
        public void run() {
            hideOperationLayout();
        }
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setScreenAlwaysWaked(true);
        setFullScreen(true);
        setContentView(R.layout.activity_video_naked_eye_player);

        mPlayerContainer = findViewById(R.id.naked_eye_player_container);
        mIvBack = findViewById(R.id.naked_eye_back);
        mLayoutBottomBar = findViewById(R.id.naked_eye_bar);
        mIvPlayPause = findViewById(R.id.naked_eye_play);
        mTvCur = findViewById(R.id.naked_eye_current);
        mTvDuration = findViewById(R.id.naked_eye_duration);
        mPlayerSeekBar = findViewById(R.id.naked_eye_seek_bar);
        mIvBrightness = findViewById(R.id.naked_eye_brightness);
        mIvVolume = findViewById(R.id.naked_eye_volume);
        mEffectCorrectBtn = findViewById(R.id.naked_eye_effect_correct);
        mEffectNotGoodBtn = findViewById(R.id.naked_eye_effect_not_good);

        mEyeballIv = findViewById(R.id.naked_eye_eyeball);
        mEyeballLostTip = findViewById(R.id.naked_eye_eyeball_lost_tip);

        mTransformTipFL = findViewById(R.id.naked_eye_transform_tip_layout);
        mTransformTipTextTV = findViewById(R.id.naked_eye_transform_tip_text);
        mTransformTipProgressTV = findViewById(R.id.naked_eye_transform_tip_progress);
        mTransformTipBackBtn = findViewById(R.id.naked_eye_transform_tip_back);
        mTransformTipRetryTV = findViewById(R.id.naked_eye_transform_tip_retry);

        ((TextView) findViewById(R.id.naked_eye_eyeball_lost_tip_title)).setText(R.string.player_naked_eye_eyeball_lost_tip_title);
        ((TextView) findViewById(R.id.naked_eye_eyeball_lost_tip1)).setText(R.string.player_naked_eye_eyeball_lost_tip1);
        ((TextView) findViewById(R.id.naked_eye_eyeball_lost_tip2)).setText(R.string.player_naked_eye_eyeball_lost_tip2);
        ((TextView) findViewById(R.id.naked_eye_eyeball_lost_tip3)).setText(R.string.player_naked_eye_eyeball_lost_tip3);
        ((TextView) findViewById(R.id.naked_eye_transform_tip_back)).setText(R.string.player_naked_eye_back);
        ((TextView) findViewById(R.id.naked_eye_transform_tip_retry)).setText(R.string.retry);

        // The plain back arrow only finishes; the back button on the transform tip also stops a
        // running export.
        mIvBack.setOnClickListener(view -> finish());
        mTransformTipBackBtn.setOnClickListener(v -> {
            if (mExportEventId > -1) {
                EvoExportManager.getInstance().stopExport(mExportEventId);
            }
            finish();
        });
        mEffectNotGoodBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.player_naked_eye_effect_not_good));
        // Retry re-runs the free-space check before exporting again.
        mTransformTipRetryTV.setOnClickListener(v -> {
            tryExportNakedEyeFile();
        });

        // A tap while the popup is showing, or reports it was dismissed just now, does nothing.
        mIvVolume.setOnClickListener(v -> {
            if (mVolumeSeekBarPopupWindow != null && (mVolumeSeekBarPopupWindow.isShowing() || mVolumeSeekBarPopupWindow.isDismissJustNow())) {
                return;
            }
            showVolumeSeekBar();
        });

        mIvBrightness.setOnClickListener(v -> {
            if (mBrightnessSeekBarPopupWindow != null && (mBrightnessSeekBarPopupWindow.isShowing() || mBrightnessSeekBarPopupWindow.isDismissJustNow())) {
                return;
            }
            showBrightnessSeekBar();
        });

        // Seek bar values are milliseconds, since updateUI sets its max to the player duration.
        // Dragging pauses the player, each user move seeks, and release restarts playback.
        mPlayerSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && mMediaPlayer != null) {
                    mMediaPlayer.seekTo(mPlayerSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Restarts on release only under the same conditions as onResume: prepared, not
                // manually paused, eyes not lost.
                if (mMediaPlayer != null && mIsVideoPrepared && !mMediaPlayer.isPlaying() && !mIsUserPause && !mIsLostEyeball) {
                    mMediaPlayer.start();
                    updateUI();
                }
            }
        });
        // Showing the controls here posts no hide timer, so they stay until the next tap.
        mPlayerContainer.setOnClickListener(v -> {
            if (mIsShowOperationUi) {
                hideOperationLayout();
            } else {
                showOperationLayout();
            }
        });
        // Records whether the pause was manual so the automatic resume paths leave it paused;
        // pausing also brings the controls up.
        mIvPlayPause.setOnClickListener(view -> {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mIsUserPause = true;
                    mMediaPlayer.pause();
                    showOperationLayout();
                } else {
                    mIsUserPause = false;
                    mMediaPlayer.start();
                }
                updateUI();
            }
        });
        // Opens the tuning screen for a result and disables the button for 3 s so repeated taps
        // cannot open it again; the button is not re-enabled if the activity is finishing.
        mEffectCorrectBtn.setOnClickListener(view -> {
            Intent intent = new Intent(VideoNakedEyePlayerActivity.this, TuningActivity.class);
            intent.putExtra("fromPlayer", "fromFirst");
            startActivityForResult(intent, REQUEST_CODE_CORRECT_EFFECT);
            mEffectCorrectBtn.setEnabled(false);
            mHandler.postDelayed(() -> {
                if (!isFinishing()) {
                    mEffectCorrectBtn.setEnabled(true);
                }
            }, 3000L);
        });
        // Opens one of two support pages, picked by whether the current language is simplified
        // Chinese.
        mEffectNotGoodBtn.setOnClickListener(view -> {
            WebviewActivity.launch(this, Language.SIMPLIFIED_CHINESE == LanguageManager.getInstance().getCurrentLanguage() ?
                    "https://www.vendor.example/support/supportcourse?post_id=11500" : "https://www.vendor.example/support/supportcourse?post_id=11502");
        });
        // Setting a listener, even an empty one, makes the tip clickable, so it takes taps instead
        // of letting them reach views behind it.
        mEyeballLostTip.setOnClickListener(view -> {

        });
        //初始化参数
        DatabaseManager databaseManager = new DatabaseManager(getApplicationContext());
        // Loads the stored parameters into the ShareParam singleton, which the next line reads, so
        // this call must come first.
        databaseManager.getParametersFromDatabase();
        //获取参数
        mNakedEyeParams = ShareParam.getinstance().getParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only once prepared; before that the prepared listener starts playback, polling and
        // tracking itself. Restarts the polling and tracker that onPause tore down.
        if (mMediaPlayer != null && mIsVideoPrepared) {
            if (!mMediaPlayer.isPlaying() && !mIsUserPause && !mIsLostEyeball) {
                mMediaPlayer.start();
            }
            startUpdateVideoPosition();
            startHeadTracker();
        }
    }

    @Override
    protected void onPause() {
        // Pauses without touching mIsUserPause, so onResume restarts playback unless the user had
        // paused it; stopHeadTracker releases the tracker's camera.
        if (mMediaPlayer != null && mIsVideoPrepared) {
            mMediaPlayer.pause();
            stopUpdateVideoPosition();
            stopHeadTracker();
        }
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Cancels the pending auto-hide, stops an unfinished export, and releases the player.
        super.onDestroyByFrameworks();
        mHandler.removeCallbacks(mHideOperationUIRunnable);
        if (mExportEventId > -1) {
            EvoExportManager.getInstance().stopExport(mExportEventId);
            mExportEventId = -1;
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mIsInit) {
            mIsInit = true;
            try {
                // Converts the system brightness (0..255) to the window's 0..1 scale, e.g. 51 /
                // 255 = 0.2. If the setting is missing, mCurBrightness stays 0 and the window is
                // left unchanged.
                mCurBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = mCurBrightness;
                window.setAttributes(layoutParams);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            mWork = WorkFactory.get(getIntent().getIntExtra(INTENT_KEY_WORK_ID, -1));
            if (mWork == null) {
                finish();
                return;
            }
            // Any change to the edit record, beauty level or filters gives a new name, so an
            // export of an older version is not reused.
            String musicMd5 = getNakedEyeFileNameMd5(mWork);
            File folder = new File(EvoPathUtils.getNakedEyeVedioFolder(mWork.getName()));
            File file = new File(folder, musicMd5 + ".mp4");
            // When no file matches, every file already in the work's folder is deleted before
            // exporting, leaving only the current version.
            if (!file.exists()) {
                // 删除旧文件
                File[] files = folder.listFiles();
                for (File f : files) {
                    f.delete();
                }
                tryExportNakedEyeFile();
            } else {
                mNakedEyeFilePath = file.getAbsolutePath();
                playNakedEyeFile();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a confirmed tuning, parameters are reloaded the same way as in
        // onCreateByFrameworks and pushed to the live GL view.
        if (requestCode == REQUEST_CODE_CORRECT_EFFECT && resultCode == Activity.RESULT_OK) {
            //初始化参数
            DatabaseManager databaseManager = new DatabaseManager(getApplicationContext());
            databaseManager.getParametersFromDatabase();
            //获取参数
            mNakedEyeParams = ShareParam.getinstance().getParams();
            mGLVideoView.setRender3DParams(mNakedEyeParams);
        }
    }

    /**
     * Each call creates a new player and GL view and adds the view to the container. Preparation
     * is asynchronous, and the prepared listener finishes the setup.
     */
    private void playNakedEyeFile() {
        if (mNakedEyeFilePath == null) {
            return;
        }
        showLoading();
        mMediaPlayer = new MediaPlayer();
        mGLVideoView = new GLVideoView(this);
        mGLVideoView.availablePlay();
        mGLVideoView.setZOrderMediaOverlay(true);
        mGLVideoView.setKeepScreenOn(true);
        mGLVideoView.setDControl(25);
        mGLVideoView.stopOrientationSensor();
        mPlayerContainer.addView(mGLVideoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        try {
            mMediaPlayer.setDataSource(mNakedEyeFilePath);
            mMediaPlayer.setOnPreparedListener(mp -> {
                hideLoading();
                mIsVideoPrepared = true;
                mMediaPlayer.setLooping(true);
                // Fits the video into the container's current size with VR mode off.
                mGLVideoView.setAspectRatio(mPlayerContainer.getWidth(), mPlayerContainer.getHeight(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), true, GLVideoView.VR_OFF);
                //设置渲染参数
                mGLVideoView.setRender3DParams(mNakedEyeParams);
                mGLVideoView.setRender3DMode(true);
                mGLVideoView.setRender3DSwapMode(false);
                mGLVideoView.setKeepScreenOn(true);
                // The GL view's surface is attached before start so decoded frames go to the 3D
                // renderer.
                mMediaPlayer.setSurface(mGLVideoView.getVideoSurface());
                mMediaPlayer.start();
                startUpdateVideoPosition();
                startHeadTracker();
                showOperationLayout();
                // Controls appear when playback starts and are hidden automatically after 3 s.
                mHandler.postDelayed(mHideOperationUIRunnable, 3000);
            });
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            hideLoading();
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.player_naked_eye_transform_fail));
        }
    }

    /**
     * The tracker is created once and reused until stopHeadTracker clears it. Any earlier check
     * subscription is cancelled first so only one poll runs.
     */
    private void startHeadTracker() {
        if (mHeadTracker == null) {
            mHeadTracker = new HeadTracker(this);
            mHeadTracker.startSurfaceViewThread();
        }
        mHeadTracker.isHeadTrackingOff = false;
        StartAndStopHt.startHT();
        if (mHeadTrackerCheckSubscription != null && !mHeadTrackerCheckSubscription.isUnsubscribed()) {
            mHeadTrackerCheckSubscription.unsubscribe();
            mHeadTrackerCheckSubscription = null;
        }
        // Every 100 ms a zero at index 9 of the tracker position is taken as eyes lost. Each
        // sample is stamped with the wall-clock time so the filter below can measure how long a
        // change has lasted.
        mHeadTrackerCheckSubscription = Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .map(aLong -> Pair.create(HeadTracker.getHTPosition()[9] == 0, System.currentTimeMillis()))
                .doOnNext(changePair -> {
                    mIsLostEyeball = changePair.first;
                    updateUI();
                })
                // only pass a lost/captured change once it has lasted longer than one second
                .filter(new Func1<Pair<Boolean, Long>, Boolean>() {
                    private Pair<Boolean, Long> mLastChangePair;
                    // Starts from the raw state at subscription time, so the first pass is the
                    // first lasting change from it.
                    private boolean mLastStableLostEye = mIsLostEyeball;

                    @Override
                    public Boolean call(Pair<Boolean, Long> changePair) {
                        if (changePair.first == mLastStableLostEye) {
                            mLastChangePair = null;
                            return false;
                        }
                        if (mLastChangePair == null) {
                            mLastChangePair = changePair;
                        }
                        if (changePair.second - mLastChangePair.second > 1000) {
                            mLastStableLostEye = changePair.first;
                            mLastChangePair = null;
                            return true;
                        }
                        return false;
                    }
                })
                .map(booleanLongPair -> booleanLongPair.first)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLogger.e(e.toString());
                    }

                    @Override
                    public void onNext(Boolean lostEye) {
                        // Only runs while the player exists, since the tracker is started only
                        // after preparation. Lost pauses and shows the tip; found hides the tip
                        // and restarts unless the user paused.
                        if (lostEye) {
                            mIsShowLostTip = true;
                            mMediaPlayer.pause();
                        } else {
                            mIsShowLostTip = false;
                            if (!mMediaPlayer.isPlaying() && !mIsUserPause) {
                                mMediaPlayer.start();
                            }
                        }
                        updateUI();
                    }
                });
    }

    /**
     * Clears the tracker so the next start builds a new one and starts its thread again.
     */
    private void stopHeadTracker() {
        if (mHeadTracker != null) {
            mHeadTracker.isHeadTrackingOff = true;
            mHeadTracker.destroyCamera();
            mHeadTracker.destroyDrawingCache();
            mHeadTracker = null;
        }
        StartAndStopHt.stopHT();
        if (mHeadTrackerCheckSubscription != null && !mHeadTrackerCheckSubscription.isUnsubscribed()) {
            mHeadTrackerCheckSubscription.unsubscribe();
            mHeadTrackerCheckSubscription = null;
        }
    }

    /**
     * Replaces any running ticker; ticks refresh the UI only while the player is playing, so a
     * paused timeline stays still.
     */
    private void startUpdateVideoPosition() {
        if (mUpdateVideoPositionSubscription != null && !mUpdateVideoPositionSubscription.isUnsubscribed()) {
            mUpdateVideoPositionSubscription.unsubscribe();
            mUpdateVideoPositionSubscription = null;
        }
        mUpdateVideoPositionSubscription = Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                sLogger.e(e.toString());
            }

            @Override
            public void onNext(Long time) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    updateUI();
                }
            }
        });
    }

    private void stopUpdateVideoPosition() {
        if (mUpdateVideoPositionSubscription != null && !mUpdateVideoPositionSubscription.isUnsubscribed()) {
            mUpdateVideoPositionSubscription.unsubscribe();
            mUpdateVideoPositionSubscription = null;
        }
    }

    /**
     * Concatenates the recording's hash, the beauty level and both filter names, then hashes the
     * result, e.g. hash "ab" + level 3 + "X" + "Y" becomes MD5 of "ab3XY".
     */
    private String getNakedEyeFileNameMd5(IWork work) {
        String md5 = RecordUtils.getRecordMd5(work);
        String end = work.getBeautyFilterLevel() + "";
        String md5Str = md5 + end;
        md5Str += work.getStyleFilter().getFilterName();
        md5Str += work.getLutFilter().getFilterName();
        md5 = MD5Util.getMD5String(md5Str);
        return md5;
    }

    private void tryExportNakedEyeFile() {
        long availableSize = FrameworksSystemUtils.getCurrentStorageAvailableSize();
        // Needed bytes are seconds × (bitrate / 8 + 64 × 1024). For 60 s at 80,000,000 that is 60
        // × 10,065,536 = 603,932,160, and the export runs only if 500 MiB would still be free
        // after it.
        float durationInSecond = getIntent().getLongExtra(INTENT_KEY_MEDIA_DURATION, 0L) / 1000.0f;
        long needSize = (long) (durationInSecond * ((mWork.getBitrate() / 8.0f + 64 * 1024)));
        if (availableSize - needSize < 500 * 1024 * 1024) {
            mIsExportFailed = true;
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.player_nanke_eye_not_enough_space));
            updateUI();
        } else {
            String musicMd5 = getNakedEyeFileNameMd5(mWork);
            File folder = new File(EvoPathUtils.getNakedEyeVedioFolder(mWork.getName()));
            File file = new File(folder, musicMd5 + ".mp4");
            startExportNakedEyeFile(file.getAbsolutePath());
        }
    }

    private void startExportNakedEyeFile(String targetPath) {
        // Fixed output settings (3840×1080, left-right 3D, stitched, gyro and rolling-shutter
        // stabilised) are combined with trim, music, speed and blur values from the saved edit
        // record.
        PlayerSaveData editedData = RecordUtils.resumeRecord(mWork);
        ExportParams params = new ExportParams();
        params.mSourcePath = mWork.getUrls();
        params.mTargetPath = targetPath;
        params.mSourceWidth = mWork.getWidth();
        params.mSourceHeight = mWork.getHeight();
        params.mFps = getExportFps(mWork.getFps());
        params.mCreationTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date());
        params.mWidth = 3840;
        params.mHeight = 1080;
        params.mOffset = mWork.getOffset();
        params.mModel = "OneAndroid.Vr180.Video";
        params.mExportType = ExportParams.ExportType.FIX_FRAME;
        params.mHasOffset = true;
        params.mIsLeftRight3D = true;
        params.mIsOutput3D = true;
        params.mIsNeedGyro = true;
        params.mIsNeedStitch = true;
        params.mIsVR = true;
        params.mBiasTimeMs = (int) mWork.getGyroTimestamp();
        params.mSweepTimeMs = (float) mWork.getRollingShutterTime();
        params.mRollingShutterAntiShake = true;
        params.mIsDirectionalAntiShake = true;
        params.mOriginDuration = mWork.getDurationInMs();
        params.mDuration = getIntent().getLongExtra(INTENT_KEY_MEDIA_DURATION, 0L);
        // 200 × 1024 × 1024 / 8 = 26,214,400.
        params.mBitrate = 200 * 1024 * 1024 / 8;
        params.mBeautyFilterLevel = mWork.getBeautyFilterLevel();
        params.mStyleFilter = mWork.getStyleFilter();
        params.mLutFilter = mWork.getLutFilter();

        params.mDefaultSpeed = 1;
        params.mFov = 54;
        params.mDistance = 300;

        // 自定义
        params.mTrimEnd = editedData.getTrimEnd();
        params.mTrimStart = editedData.getTrimStart();
        params.mBgmUrl = editedData.getBgmUrl();
        params.mBgmDuration = editedData.getBgmDuration();
        params.mBgmOffset = editedData.getBgmOffset();
        params.mBgmWeight = editedData.getBgmWeight();
        params.mSpeedSectionList = editedData.getSpeedSectionList();
        params.mMotionBlur = editedData.isMotionBlur();

        params.mNeedPanoInfo = true;

        // The id is stored before startExport so callbacks can be matched against it.
        mExportEventId = FrameworksApplication.getInstance().getEventId();
        EvoExportManager.getInstance().startExport(mExportEventId, params, new EvoExportManager.ExportListener() {
            @Override
            public void onProgress(int eventId, int progress) {
                if (eventId == mExportEventId) {
                    mExportProgress = progress;
                    updateUI();
                }
            }

            @Override
            public void onComplete(int eventId, final String outputPath) {
                if (eventId == mExportEventId) {
                    // The id is cleared before playback so updateUI drops the progress overlay.
                    mExportEventId = -1;
                    mNakedEyeFilePath = outputPath;
                    playNakedEyeFile();
                    updateUI();
                }
            }

            @Override
            public void onError(int eventId, int errorCode, String msg) {
                if (eventId == mExportEventId) {
                    mExportEventId = -1;
                    // Clears the id and sets the failure flag so updateUI shows the retry overlay.
                    mIsExportFailed = true;
                    updateUI();
                }
            }

            @Override
            public void onCancel(int eventId) {

            }

            @Override
            public void onFileSizeChanged(int eventId, String filePath, long size) {

            }
        });
        // The id is already set, so this refresh shows the progress overlay in place of any
        // failure message.
        mIsExportFailed = false;
        updateUI();
    }

    /**
     * Checks run in order, so 100 → 25, 200 → 25, 50 → 50, 25 → 25, 48 → 24, 60 → 30 and 0 → 25,
     * because 0 % 100 is 0.
     */
    private int getExportFps(int fps) {
        if (fps % 100 == 0) {
            return 25;
        }
        if (fps % 50 == 0) {
            return 50;
        }
        if (fps % 25 == 0) {
            return 25;
        }
        if (fps % 24 == 0) {
            return 24;
        }
        return 30;
    }

    /**
     * Posts no hide timer; only the prepared listener schedules the automatic hide.
     */
    private void showOperationLayout() {
        mIsShowOperationUi = true;
        updateUI();
    }

    /**
     * Hiding also dismisses both popups and cancels any pending auto-hide, so a later timer cannot
     * fire for controls already hidden.
     */
    private void hideOperationLayout() {
        mIsShowOperationUi = false;
        if (mVolumeSeekBarPopupWindow != null && mVolumeSeekBarPopupWindow.isShowing()) {
            mVolumeSeekBarPopupWindow.dismiss();
        }
        if (mBrightnessSeekBarPopupWindow != null && mBrightnessSeekBarPopupWindow.isShowing()) {
            mBrightnessSeekBarPopupWindow.dismiss();
        }
        mHandler.removeCallbacks(mHideOperationUIRunnable);
        updateUI();
    }

    /**
     * Created once; max and progress are re-read from the music stream each time it opens. The
     * content is measured so it can be centred over the icon and lifted above it: a 48 px icon
     * with a 40×200 popup gives x = 4 and y = -248.
     */
    private void showVolumeSeekBar() {
        if (mVolumeSeekBarPopupWindow == null) {
            mVolumeSeekBarPopupWindow = new SeekBarPopupWindow();
            mVolumeSeekBarPopupWindow.setOnProgressChangeListener(progress -> {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                updateUI();
            });
            mVolumeSeekBarPopupWindow.setOnDismissListener(() -> {
                updateUI();
            });
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolumeSeekBarPopupWindow.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeSeekBarPopupWindow.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mVolumeSeekBarPopupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mVolumeSeekBarPopupWindow.getWidth()), View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mVolumeSeekBarPopupWindow.getHeight()), View.MeasureSpec.UNSPECIFIED));
        int xOffset = (mIvVolume.getWidth() - mVolumeSeekBarPopupWindow.getContentView().getMeasuredWidth()) / 2;
        int yOffset = -(mVolumeSeekBarPopupWindow.getContentView().getMeasuredHeight() + mIvVolume.getHeight());
        mVolumeSeekBarPopupWindow.showAsDropDown(mIvVolume, xOffset, yOffset, Gravity.START | Gravity.LEFT);
        updateUI();
    }


    /**
     * The slider runs 0..100 and maps to brightness by dividing by 100, so a brightness of 0.5
     * opens it at 50.
     */
    private void showBrightnessSeekBar() {
        if (mBrightnessSeekBarPopupWindow == null) {
            mBrightnessSeekBarPopupWindow = new SeekBarPopupWindow();
            mBrightnessSeekBarPopupWindow.setOnProgressChangeListener(progress -> {
                mCurBrightness = progress / 100.0f;
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = mCurBrightness;
                window.setAttributes(layoutParams);
            });
            mBrightnessSeekBarPopupWindow.setMax(100);
            mBrightnessSeekBarPopupWindow.setOnDismissListener(() -> {
                updateUI();
            });
        }
        mBrightnessSeekBarPopupWindow.setProgress((int) (mCurBrightness * 100));
        mBrightnessSeekBarPopupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mBrightnessSeekBarPopupWindow.getWidth()), View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mBrightnessSeekBarPopupWindow.getHeight()), View.MeasureSpec.UNSPECIFIED));
        int xOffset = (mIvBrightness.getWidth() - mBrightnessSeekBarPopupWindow.getContentView().getMeasuredWidth()) / 2;
        int yOffset = -(mBrightnessSeekBarPopupWindow.getContentView().getMeasuredHeight() + mIvBrightness.getHeight());
        mBrightnessSeekBarPopupWindow.showAsDropDown(mIvBrightness, xOffset, yOffset, Gravity.START | Gravity.LEFT);
        updateUI();
    }

    /**
     * Precedence is a running export, then a failed export, then normal playback; each branch sets
     * every control it governs so the result depends only on the current flags.
     */
    private void updateUI() {
        if (mExportEventId > -1) {
            mTransformTipFL.setVisibility(View.VISIBLE);
            mTransformTipTextTV.setText(FrameworksStringUtils.getInstance().getString(R.string.player_naked_eye_transform));
            mTransformTipProgressTV.setVisibility(View.VISIBLE);
            mTransformTipProgressTV.setText(mExportProgress + "%");
            mTransformTipRetryTV.setVisibility(View.GONE);
            mLayoutBottomBar.setVisibility(View.GONE);
            mIvBack.setVisibility(View.GONE);
            mEyeballIv.setVisibility(View.GONE);
            mEffectNotGoodBtn.setVisibility(View.GONE);
            mEffectCorrectBtn.setVisibility(View.GONE);
        } else if (mIsExportFailed) {
            mTransformTipTextTV.setText(FrameworksStringUtils.getInstance().getString(R.string.player_naked_eye_transform_fail));
            mTransformTipRetryTV.setVisibility(View.VISIBLE);
            mTransformTipProgressTV.setVisibility(View.GONE);
            mLayoutBottomBar.setVisibility(View.GONE);
            mIvBack.setVisibility(View.GONE);
            mEyeballIv.setVisibility(View.GONE);
            mEffectNotGoodBtn.setVisibility(View.GONE);
            mEffectCorrectBtn.setVisibility(View.GONE);
        } else {
            mTransformTipFL.setVisibility(View.GONE);
            if (!mIsShowOperationUi) {
                mLayoutBottomBar.setVisibility(View.GONE);
                mIvBack.setVisibility(View.GONE);
                mEffectNotGoodBtn.setVisibility(View.GONE);
                mEffectCorrectBtn.setVisibility(View.GONE);
            } else {
                mLayoutBottomBar.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                mEffectNotGoodBtn.setVisibility(View.VISIBLE);
                mEffectCorrectBtn.setVisibility(View.VISIBLE);

                if (mMediaPlayer != null) {
                    // Labels show whole seconds, while the seek bar uses milliseconds.
                    mTvCur.setText(FrameworksSystemUtils.getFormattedTime(mMediaPlayer.getCurrentPosition() / 1000));
                    mTvDuration.setText(FrameworksSystemUtils.getFormattedTime(mMediaPlayer.getDuration() / 1000));
                    mPlayerSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                    mPlayerSeekBar.setMax(mMediaPlayer.getDuration());

                    mIvPlayPause.setImageResource(mMediaPlayer.isPlaying() ? R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
                }

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The volume icon becomes a close icon while its popup is open and a mute icon at
                // volume 0.
                if (mVolumeSeekBarPopupWindow != null && mVolumeSeekBarPopupWindow.isShowing()) {
                    mIvVolume.setImageResource(R.drawable.ic_vr_player_close);
                } else if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
                    mIvVolume.setImageResource(R.drawable.ic_vr_player_mute);
                } else {
                    mIvVolume.setImageResource(R.drawable.ic_vr_player_voice);
                }

                if (mBrightnessSeekBarPopupWindow != null && mBrightnessSeekBarPopupWindow.isShowing()) {
                    mIvBrightness.setImageResource(R.drawable.ic_vr_player_close);
                } else {
                    mIvBrightness.setImageResource(R.drawable.ic_vr_player_brightness);
                }
            }
            mEyeballIv.setVisibility(View.VISIBLE);
            mEyeballIv.setImageResource(mIsLostEyeball ? R.drawable.ic_naked_eye_eyeball_lost : R.drawable.ic_naked_eye_eyeball_capture);
            // The lost tip also forces the back button and eye icon visible, even when the
            // controls are hidden.
            if (mIsShowLostTip) {
                mEyeballLostTip.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                mEyeballIv.setVisibility(View.VISIBLE);
            } else {
                mEyeballLostTip.setVisibility(View.GONE);
            }
        }
    }


}
