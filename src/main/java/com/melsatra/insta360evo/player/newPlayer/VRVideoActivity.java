/*
 * Full-screen activity that plays one work chosen from a list of works passed by id, in a 16:9
 * area with a seek bar, play/pause, previous/next, and popup sliders for music volume and window
 * brightness. The launcher puts the ids into the intent, but real setup waits for the first window
 * focus, which sizes the layout, loads the works and starts playback. Every state change funnels
 * into updateUI, which reads the player, the audio manager and the popup state and redraws the
 * controls; the operation-UI flag decides whether the bars are visible. Player callbacks arrive
 * through PlayerViewListener. finish reports the current work id back only while that work is
 * still valid.
 */
package com.melsatra.insta360evo.player.newPlayer;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.popupwindow.SeekBarPopupWindow;
import com.melsatra.insta360evo.view.newplayer.VR180VRVideoNewPlayerView;

import discreteseekbar.DiscreteSeekBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class VRVideoActivity extends FrameworksActivity {

    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_WORK_IDS = "work_ids";
    private static final String KEY_FROM = "player_activity_from";


    /**
     * Main-looper handler used only for the delayed auto-hide of the controls. Its callback is
     * removed in hideOperationLayout and in onDestroyByFrameworks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Whether playback was running when a seek-bar drag began, so that onStopTrackingTouch can
     * restore the same state.
     */
    private boolean mPlayingStatusFlag;

    // 首次获得窗口焦点时再逻辑初始化
    private boolean mIsInit = true;
    /**
     * Whether the back button, bottom bar and center menu are shown. Taps on the player toggle it,
     * and updateUI applies it.
     */
    private boolean mIsShowOperationUi;

    /**
     * Window brightness as a 0..1 fraction. It is seeded from the system setting (0..255) and then
     * changed by the brightness slider (0..100).
     */
    private float mCurBrightness;

    /**
     * Supplies the trim and background-music settings of the current work to getPlayerParams. It
     * is destroyed together with the activity.
     */
    private PlayerOperationHelper mPlayerOperationHelper;

    // 正在播放的作品
    private IWork mWork;

    // 作品列表（用于上一个、下一个逻辑）
    private ArrayList<IWork> mWorkList;

    private SeekBarPopupWindow mVolumeSeekBarPopupWindow;
    private SeekBarPopupWindow mBrightnessSeekBarPopupWindow;

    // 更新音量
    private ContentObserver mVolumeContentResolver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mVolumeSeekBarPopupWindow != null) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                mVolumeSeekBarPopupWindow.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            updateUI();
        }
    };


    // <editor-fold desc="UI">
    public static void launchForResult(Activity activity, int workId, int[] workIds, int requestCode) {
        Intent intent = new Intent(activity, VRVideoActivity.class);
        intent.putExtra(KEY_FROM, activity.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_WORK_IDS, workIds);
        activity.startActivityForResult(intent, requestCode);
    }

    private FrameLayout mPlayerContainer;

    private FrameLayout mMainLayout;

    private ImageView mIvBack;
    /**
     * 底栏
     */
    private LinearLayout mLayoutBottomBar;

    private FrameLayout mLayoutCenterMenu;

    private TextView mTvCur;
    private TextView mTvDuration;
    private DiscreteSeekBar mPlayerSeekBar;
    private ImageView mIvPlay;
    ImageView mIvNext;
    ImageView mIvPrevious;
    private ImageView mIvVolume;
    private ImageView mIvBrightness;

    /**
     * 隐藏UI的Runnable
     */
    private Runnable mHideOperationUIRunnable = new Runnable() {
        @Override
        public void run() {
            hideOperationLayout();
        }
    };


    /**
     * Package-visible so that PlayerViewListener can query its loading state. It is created in
     * onCreateByFrameworks.
     */
    VR180VRVideoNewPlayerView mPlayerView;
    // </editor-fold>

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setFullScreen(true);

        setContentView(R.layout.activity_vr_video);

        mPlayerOperationHelper = new PlayerOperationHelper();

        mMainLayout = findViewById(R.id.player_vr_main_layout);
        mPlayerContainer = findViewById(R.id.player_vr_video_player_container);
        mIvBack = findViewById(R.id.player_vr_video_back);
        mLayoutBottomBar = findViewById(R.id.player_vr_video_bar);
        mLayoutCenterMenu = findViewById(R.id.player_vr_center_menu);

        mIvPlay = findViewById(R.id.player_vr_video_play);
        mTvCur = findViewById(R.id.player_vr_video_current);
        mTvDuration = findViewById(R.id.player_vr_video_duration);
        mPlayerSeekBar = findViewById(R.id.player_vr_video_seek_bar);
        mIvPrevious = findViewById(R.id.player_vr_video_previous);
        mIvNext = findViewById(R.id.player_vr_video_next);
        mIvBrightness = findViewById(R.id.player_vr_brightness);
        mIvVolume = findViewById(R.id.player_vr_volume);

        mIvBack.setOnClickListener(view -> {
            finish();
        });

        mPlayerSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    if (mPlayerView == null) {
                        return;
                    }

                    // The seek bar's max is the total duration (see updateUI), so releasing at the
                    // very end seeks to 0 instead. For example, max 60000 with progress 60000
                    // gives seekToMedia(0).
                    mPlayerView.seekToMedia(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayerView == null) {
                    return;
                }

                // The play state is saved before pausing, so the drag never resumes a video that
                // was already paused.
                mPlayingStatusFlag = mPlayerView.isPlaying();
                mPlayerView.pause(false);

                mIsShowOperationUi = true;
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayerView == null) {
                    return;
                }

                if (mPlayingStatusFlag) {
                    mPlayerView.resume();
                } else {
                    mPlayerView.pause(false);
                }
            }
        });

        mIvPlay.setOnClickListener(view -> {
            if (mPlayerView == null) {
                return;
            }
            // Resuming also hides the controls so the video is unobstructed, while pausing leaves
            // them visible.
            if (mPlayerView.isPlaying()) {
                mPlayerView.pause(true);
            } else {
                mPlayerView.resume();
                hideOperationLayout();
            }
            updateUI();
        });

        mIvNext.setOnClickListener(view -> {
            playNext();
        });

        mIvPrevious.setOnClickListener(view -> {
            playPrevious();
        });

        mIvVolume.setOnClickListener(view -> {
            // A tap while the slider is showing, or just after it was dismissed, does not reopen
            // it. updateUI draws the close icon while it is showing, so the icon acts as a close
            // button.
            if (mVolumeSeekBarPopupWindow != null
                    && (mVolumeSeekBarPopupWindow.isShowing() || mVolumeSeekBarPopupWindow.isDismissJustNow())) {
                return;
            }
            showVolumeSeekBar();
        });

        mIvBrightness.setOnClickListener(view -> {
            if (mBrightnessSeekBarPopupWindow != null && (mBrightnessSeekBarPopupWindow.isShowing()
                    || mBrightnessSeekBarPopupWindow.isDismissJustNow())) {
                return;
            }
            showBrightnessSeekBar();
        });


        mPlayerView = new VR180VRVideoNewPlayerView(this);
        // The player decides when the screen orientation should change, and the activity only
        // applies it.
        mPlayerView.setOnNotifyOrientationNeedChangedListener(requestedOrientation -> {
            setRequestedOrientation(requestedOrientation);
        });
        // 不需要根据手机的陀螺仪角度变化来展示画面
        mPlayerView.setPlayWithAngle(false);
        // A tap on the video toggles the controls.
        mPlayerView.setVR180VRVideoPlayerViewListener(new VR180VRVideoNewPlayerView.IVR180VRVideoPlayerViewListener() {
            @Override
            public void onGestureTapUp() {
                if (mIsShowOperationUi) {
                    hideOperationLayout();
                } else {
                    showOperationLayout();
                }
            }
        });
        mPlayerView.setPlayerViewListener(new PlayerViewListener(this));
        // -1 is MATCH_PARENT, so the player fills its container in both width and height.
        mPlayerContainer.addView(mPlayerView, -1, -1);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 注册监听声音的广播
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mVolumeContentResolver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the screen on only while the activity is resumed; onPause turns this off again.
        setScreenAlwaysWaked(true);
        if(mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared first, so this block runs only on the first focus gain, when the
        // window has been laid out.
        if (mIsInit) {
            mIsInit = false;

            //计算16:9大小
            int[] screenSize = FrameworksSystemUtils.getScreenSize(2);
            ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
            // Fits the largest 16:9 box inside the screen, using integer division. For example, on
            // 2400x1080, 2400/16*9 = 1350 is not below 1080, so the box is 1080/9*16 = 1920 wide
            // and 1080 high.
            if((screenSize[0] / 16) * 9 < screenSize[1]) {
                layoutParams.width = screenSize[0];
                layoutParams.height = (screenSize[0] / 16) * 9;
            } else {
                layoutParams.width = (screenSize[1] / 9) * 16;
                layoutParams.height = screenSize[1];
            }
            mMainLayout.setLayoutParams(layoutParams);

            // A missing id falls back to -1. If WorkFactory returns null for it, playWork ignores
            // it and nothing plays.
            IWork work = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
            mWorkList = new ArrayList<>();
            // The list keeps the order of the passed ids, and previous/next navigation walks it in
            // that order.
            mWorkList.addAll(WorkFactory.get(getIntent().getIntArrayExtra(KEY_WORK_IDS)));
            playWork(work);
            // Toast一下
            showToast(new InstaToast()
                      .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.vr_video_toast)));

            // 获取屏幕亮度
            try {
                // The system value (0..255) is scaled to the 0..1 window override, e.g. 128
                // becomes about 0.502. If the setting is missing, mCurBrightness stays 0 and the
                // window keeps its default.
                mCurBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams2 = window.getAttributes();
                layoutParams2.screenBrightness = mCurBrightness;
                window.setAttributes(layoutParams2);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            showOperationLayout();
            updateUI();

            mHandler.postDelayed(mHideOperationUIRunnable, 3000);
        }
    }

    @Override
    protected void onPause() {

        // The player is paused before the base onPause runs.
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }

        setScreenAlwaysWaked(false);

        super.onPause();
    }

    @Override
    protected void onStop() {
        // 取消监听声音的广播
        getContentResolver().unregisterContentObserver(mVolumeContentResolver);
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Drops any pending auto-hide so it cannot run after destruction.
        mHandler.removeCallbacks(mHideOperationUIRunnable);

        if (mPlayerView != null) {
            // The listener is detached before onDestroy, so no further callbacks reach the dying
            // activity.
            mPlayerView.setPlayerViewListener(null);
            mPlayerView.onDestroy();
        }

        mPlayerOperationHelper.destroy();

        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // RESULT_OK carries the id only while the current work is valid. It is RESULT_CANCELED if
        // the work became invalid or nothing was ever played.
        if (mWork != null && mWork.isValid()) {
            Intent data = new Intent();
            data.putExtra(KEY_RESULT_WORK_ID, mWork.getId());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    public static final String KEY_RESULT_WORK_ID = "result_work_id";

    /**
     * Redraws every control from the current player, audio and popup state. It is safe to call
     * repeatedly, and every handler in this class ends by calling it.
     */
    final void updateUI() {
        if (mPlayerView != null) {
            // Player times are divided by 1000 and rounded to whole seconds. For example, 61499
            // becomes 61 and 61500 becomes 62.
            float videoCurrentPosition = (int) mPlayerView.getVideoCurrentPosition() / 1000.0f;
            float videoTotalDuration = (int) mPlayerView.getVideoTotalDuration() / 1000.0f;
            mTvCur.setText(FrameworksSystemUtils.getFormattedTime(Math.round(videoCurrentPosition)));
            mTvDuration.setText(FrameworksSystemUtils.getFormattedTime(Math.round(videoTotalDuration)));
            mIvPlay.setImageResource(mPlayerView.isPlaying() ? R.drawable.ic_player_new_pause : R.drawable.ic_player_new_play);
            // 视频进度初始化
            mPlayerSeekBar.setMax((int) mPlayerView.getVideoTotalDuration());
            mPlayerSeekBar.setProgress((int) mPlayerView.getVideoCurrentPosition());
        }
        // Each arrow is hidden when no valid neighbour exists in that direction.
        mIvPrevious.setVisibility(getPreviousWork() == null ? View.GONE : View.VISIBLE);
        mIvNext.setVisibility(getNextWork() == null ? View.GONE : View.VISIBLE);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The close icon is shown while the slider is open. Otherwise a mute or voice icon is
        // shown, depending on whether the music volume is 0.
        if (mVolumeSeekBarPopupWindow != null && mVolumeSeekBarPopupWindow.isShowing()) {
            mIvVolume.setImageResource(R.drawable.ic_vr_player_close);
        } else {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
                mIvVolume.setImageResource(R.drawable.ic_vr_player_mute);
            } else {
                mIvVolume.setImageResource(R.drawable.ic_vr_player_voice);
            }
        }

        if (mBrightnessSeekBarPopupWindow != null && mBrightnessSeekBarPopupWindow.isShowing()) {
            mIvBrightness.setImageResource(R.drawable.ic_vr_player_close);
        } else {
            mIvBrightness.setImageResource(R.drawable.ic_vr_player_brightness);
        }

        if (mIsShowOperationUi) {
            mLayoutBottomBar.setVisibility(View.VISIBLE);
            mLayoutCenterMenu.setVisibility(View.VISIBLE);

            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mLayoutBottomBar.setVisibility(View.GONE);
            mLayoutCenterMenu.setVisibility(View.GONE);

            mIvBack.setVisibility(View.GONE);
        }
    }

    private void playWork(IWork work) {

        // Null means there is no neighbour, and the same instance is ignored, so re-selecting the
        // current work does not restart it.
        if (work == null || mWork == work) {
            return;
        }

        mWork = work;
        // The helper must hold the new work before getPlayerParams reads its trim and music
        // settings.
        mPlayerOperationHelper.setWork(mWork);
        mPlayerOperationHelper.resumeRecord();
        mPlayerView.playWork(work, getPlayerParams());
        updateUI();
    }

    private void playNext() {
        if (mPlayerView == null) {
            return;
        }
        playWork(getNextWork());
    }

    private void playPrevious() {
        if (mPlayerView == null) {
            return;
        }
        playWork(getPreviousWork());
    }

    /**
     * Finds the current work by indexOf, then scans forward and skips invalid works. For example,
     * with [A, B invalid, C] and A current, it returns C. It returns null when the current work is
     * not in the list or no valid later work exists.
     */
    private IWork getNextWork() {
        int index = mWorkList.indexOf(mWork);
        if (index == -1) {
            return null;
        }
        while (true) {
            index++;
            if (index >= mWorkList.size()) {
                return null;
            }
            IWork work = mWorkList.get(index);
            if (work.isValid()) {
                return work;
            }
        }
    }

    /**
     * Mirror of getNextWork that scans backward. For example, with [A, B invalid, C] and C
     * current, it returns A.
     */
    private IWork getPreviousWork() {
        int index = mWorkList.indexOf(mWork);
        if (index == -1) {
            return null;
        }
        while (true) {
            index--;
            if (index >= 0) {
                IWork work = mWorkList.get(index);
                if (work.isValid()) {
                    return work;
                }
            } else {
                return null;
            }
        }
    }

    private void showOperationLayout() {
        mIsShowOperationUi = true;
        updateUI();
    }

    /**
     * Also closes both sliders and cancels the pending auto-hide, so a later timer cannot act on a
     * stale state.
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

    private void showVolumeSeekBar() {
        // The popup and its listeners are created once. Max and progress are refreshed from the
        // audio manager on every show.
        if (mVolumeSeekBarPopupWindow == null) {
            mVolumeSeekBarPopupWindow = new SeekBarPopupWindow();
            mVolumeSeekBarPopupWindow.setOnProgressChangeListener(progress -> {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Flags 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
                updateUI();
            });
            mVolumeSeekBarPopupWindow.setOnDismissListener(() -> {
                updateUI();
            });
        }

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mVolumeSeekBarPopupWindow.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeSeekBarPopupWindow
                .setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        mVolumeSeekBarPopupWindow.getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mVolumeSeekBarPopupWindow.getWidth()), View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mVolumeSeekBarPopupWindow.getHeight()), View.MeasureSpec.UNSPECIFIED));
        // The popup content is measured first so that it can be centred horizontally over the icon
        // and raised above it. For example, an icon 48 px wide with content 200x300 gives offsetX
        // -76 and offsetY -348.
        int offsetX = (mIvVolume.getWidth() - mVolumeSeekBarPopupWindow.getContentView().getMeasuredWidth()) / 2;
        int offsetY = -(mVolumeSeekBarPopupWindow.getContentView().getMeasuredHeight() + mIvVolume.getHeight());
        mVolumeSeekBarPopupWindow.showAsDropDown(mIvVolume, offsetX, offsetY, Gravity.START);

        updateUI();
    }

    private void showBrightnessSeekBar() {
        if (mBrightnessSeekBarPopupWindow == null) {
            mBrightnessSeekBarPopupWindow = new SeekBarPopupWindow();
            mBrightnessSeekBarPopupWindow.setOnProgressChangeListener(progress -> {
                // Slider steps 0..100 map to a 0..1 window brightness, e.g. 40 becomes 0.4. Only
                // this window changes, not the system setting.
                mCurBrightness = progress / 100f;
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
        // The cast truncates, e.g. 0.502 becomes 50.
        mBrightnessSeekBarPopupWindow
                .setProgress((int) (mCurBrightness * 100f));

        mBrightnessSeekBarPopupWindow.getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mBrightnessSeekBarPopupWindow.getWidth()), View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mBrightnessSeekBarPopupWindow.getHeight()), View.MeasureSpec.UNSPECIFIED));
        int offsetX = (mIvBrightness.getWidth() - mBrightnessSeekBarPopupWindow.getContentView().getMeasuredWidth()) / 2;
        int offsetY = -(mBrightnessSeekBarPopupWindow.getContentView().getMeasuredHeight() + mIvBrightness.getHeight());
        mBrightnessSeekBarPopupWindow.showAsDropDown(mIvBrightness, offsetX, offsetY, Gravity.START);

        updateUI();
    }

    /**
     * Builds the parameters from the helper's current work, so it must run after setWork.
     */
    private INewPlayerView.PlayerParams getPlayerParams() {
        INewPlayerView.PlayerParams params = new INewPlayerView.PlayerParams();
        params.setTrimStart(mPlayerOperationHelper.getTrimStart());
        params.setTrimEnd(mPlayerOperationHelper.getTrimEnd());
        params.setBgmUrl(mPlayerOperationHelper.getBgmUrl());
        params.setBgmDuration(mPlayerOperationHelper.getBgmDuration());
        params.setBgmWeight(mPlayerOperationHelper.getBgmWeight());
        params.setBgmOffset(mPlayerOperationHelper.getBgmOffset());
        return params;
    }


    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // 当前作品被删除时退出
        if (event.getEventId() == -111) {
            if (event.getErrorCode() == 0) {
                if (mWork == event.getWork()) {
                    if (!mWork.isValid()) {
                        finish();
                    }
                }
            }
        }
    }
}
