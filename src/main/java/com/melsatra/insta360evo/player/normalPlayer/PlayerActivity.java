/*
 * A full-screen viewer for album works that lets the user step through an ordered list of them,
 * change the perspective and filters, edit settings, share and delete. It is launched with a
 * current id and an id list, and it plays the first work on the first focus change. playSource is
 * the one path for switching works: it saves the outgoing work's settings, checks the new file,
 * then either plays it or downloads a camera-only photo first. Edits live in the player view until
 * saveSettingsToFile writes them to the work on pause, on a work switch or after an optimization.
 * The settings popup hands HDR, seamless, stitch and calibration jobs to PlayerSettingHelper,
 * which reports back through the listener methods, and EventBus events for downloads and validity
 * changes replay the work or switch away from it.
 */
package com.melsatra.insta360evo.player.normalPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.ApiFactory;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.Sample;
import com.melsatra.insta360evo.model.work.SampleManager;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.PlayerSettingHelper;
import com.melsatra.insta360evo.player.PlayerSettingPopupWindow;
import com.melsatra.insta360evo.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360evo.player.sticker.StickerActivity;
import com.melsatra.insta360evo.statistic.player.PlayerUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.FilterUtils;
import com.melsatra.insta360evo.view.player.BasePlayerView;
import com.melsatra.insta360evo.view.player.PlayerPlayerView;
import com.melsatra.insta360evo.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.StyleFilterPopupWindow;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the helper's result listener, so progress and results for HDR, seamless, stitch and
 * stereo calibration arrive here and drive the progress dialog and the toasts.
 */
@NoOrientationControl
public class PlayerActivity extends FrameworksActivity implements PlayerSettingHelper.IPlayerSettingOperationResultListener {
    /**
     * Intent extra keys written by getIntent; the KEY_WORK_IDS array is rewritten by deleteWork,
     * so later reads of it no longer contain deleted ids.
     */
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_FROM = "player_activity_from";
    private static final String KEY_WORK_LOCATION = "key_work_location";
    private static final String KEY_WORK_IDS = "work_ids";
    /**
     * Fragment tags for the dialogs, which are all shown through the support fragment manager.
     */
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";

    /**
     * Request codes that onActivityResult uses to tell the sticker editor's result apart from the
     * VR viewer's result.
     */
    private static final int REQUEST_CODE_STICKER = 1006;
    private static final int REQUEST_CODE_VR_ACTIVITY = 1007;

    static final Logger sLogger = Logger.getLogger(PlayerActivity.class);

    /**
     * True until the first onWindowFocusChanged call, which uses it to play the launch work
     * exactly once.
     */
    private boolean mIsInit = true;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mTitle;
    private LinearLayout mBottomBar;
    private LinearLayout mHeaderBar;
    private DiscreteSeekBar mVideoProgress;
    private ImageView mVideoControl;
    private TextView mVideoTime;
    private TextView mFilterText;
    private TextView mStickerText;
    private TextView mPerspectiveText;
    private ImageView mPerspectiveImage;
    private FrameLayout mPlayerContainer;
    private ImageView mPrevious;
    private ImageView mNext;
    private ImageView mVRModeBtn;
    private LinearLayout mFilter;
    private LinearLayout mSticker;
    private LinearLayout mPerspective;

    /**
     * Toggled by taps on the player and cleared by share and settings; together with
     * mIsShowDirection it decides in updateUI whether the header, the bottom bar, the arrows and
     * the VR button are shown.
     */
    private boolean mIsOperationBarVisible;
    /**
     * Set while the player's direction view is on screen; while it is set, the bars and buttons
     * stay hidden whatever mIsOperationBarVisible says.
     */
    private boolean mIsShowDirection;
    /**
     * Tracks whether the filter popups are open; onFilterClicked flips it through
     * setFilterPopupVisible.
     */
    private boolean mIsFilterPopupVisible;

    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    /**
     * Created lazily on the first settings click and kept afterwards, so other callbacks
     * null-check it before use.
     */
    PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    private PlayerSettingHelper mPlayerSettingHelper;

    /**
     * The work being shown; it is null before the first playSource and right after deleteWork,
     * which is why updateUI and saveSettingsToFile return early on null.
     */
    IWork mWork;
    /**
     * The ordered sequence that previous/next navigation walks; it is built from the launch ids,
     * replaced after a sticker is saved, and shrunk by deleteWork.
     */
    private List<IWork> mWorkList;
    /**
     * Index of the active perspective; it indexes both Perspective.values() and
     * mSupportPerspective, which agree because both support arrays list perspectives in enum
     * order.
     */
    private int mPerspectiveIndex;
    /**
     * Chosen in playSource from the VR180 or the normal array; its length is where
     * onPerspectiveClicked wraps back to zero.
     */
    private Perspective[] mSupportPerspective;
    private DoingOptimizedDialog mDoingOptimizedDialog;
    PlayerPlayerView mPlayer;

    /**
     * Working copy of the offset and its convert states. playSource loads it from the work,
     * optimization results replace it, the helper's open/close calls receive it, and
     * saveSettingsToFile writes it back.
     */
    private String mCurOffset;
    private ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> mCurOffsetConvertStates;

    /**
     * Cleared whenever playSource moves to a different work, so the automatic HDR check runs at
     * most once for each work shown.
     */
    private boolean mHasCheckHdr;

    /**
     * The declaration order matters: updateUI and setPerspectiveEffectStrategy index values() with
     * mPerspectiveIndex.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR,
        MAGIC_BALL
    }

    /**
     * Opens the player on workId inside the ordered workIds, which become the previous/next
     * sequence; location later decides what a delete removes.
     */
    public static void launch(@NonNull Context context, @NonNull IAlbumDependency.AlbumLocation location, int workId, @NonNull int... workIds) {
        Intent intent = getIntent(context, location, workId, workIds);
        context.startActivity(intent);
    }

    /**
     * Same as launch, but the caller gets a result back under requestCode.
     */
    public static void launchForResult(@NonNull Activity activity, @NonNull IAlbumDependency.AlbumLocation location,
                                       int workId, int requestCode, @NonNull int... workIds) {
        Intent intent = getIntent(activity, location, workId, workIds);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Also stores the caller's simple class name, which onShareClick passes to share analytics.
     */
    @NonNull
    private static Intent getIntent(Context context, IAlbumDependency.AlbumLocation location, int workId, int[] workIds) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_WORK_IDS, workIds);
        intent.putExtra(KEY_WORK_LOCATION, location);
        return intent;
    }

    /**
     * The full cycle for ordinary works; onPerspectiveClicked steps through it and wraps back to
     * fish eye.
     */
    private static final Perspective[] NORMAL_SUPPORT_PERSPECTIVE = new Perspective[]{
            Perspective.FISH_EYE,
            Perspective.PERSPECTIVE,
            Perspective.LITTLE_STAR,
            Perspective.MAGIC_BALL
    };

    /**
     * VR180 works cycle through only the first two perspectives.
     */
    private static final Perspective[] VR180_SUPPORT_PERSPECTIVE = new Perspective[]{
            Perspective.FISH_EYE,
            Perspective.PERSPECTIVE,
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // The launch ids become the navigation list; nothing is played here, because playback
        // waits for the first onWindowFocusChanged.
        int[] workIds = getIntent().getIntArrayExtra(KEY_WORK_IDS);
        mWorkList = WorkFactory.get(workIds);

        setContentView(R.layout.activity_player);

        mPlayerSettingHelper = new PlayerSettingHelper();
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(this);

        // The labels start at fish eye to match mPerspectiveIndex 0; updateUI rewrites them once a
        // work is shown.
        TextView perspectiveText = findViewById(R.id.player_perspective_text);
        perspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));

        TextView filterText = findViewById(R.id.player_filter_text);
        filterText.setText(FrameworksStringUtils.getInstance().getString(R.string.filter));
        TextView stickerText = findViewById(R.id.player_sticker_text);
        stickerText.setText(FrameworksStringUtils.getInstance().getString(R.string.sticker));

        mVideoProgress = findViewById(R.id.player_video_progress);
        // Some of these views are the same ones labelled above; they are kept as fields so
        // updateUI can change visibility and text.
        mStickerText = findViewById(R.id.player_sticker_text);
        mPlayerContainer = findViewById(R.id.player_player_container);
        mVideoTime = findViewById(R.id.player_video_time);
        mSticker = findViewById(R.id.player_sticker);
        mFilterText = findViewById(R.id.player_filter_text);
        mPrevious = findViewById(R.id.player_previous);
        mPerspective = findViewById(R.id.player_perspective);
        mNext = findViewById(R.id.player_next);
        mVRModeBtn = findViewById(R.id.player_vr_mode);
        mFilter = findViewById(R.id.player_filter);
        mPerspectiveImage = findViewById(R.id.player_perspective_image);
        mVideoControl = findViewById(R.id.player_video_control);
        mTitle = findViewById(R.id.player_title);
        mPerspectiveText = findViewById(R.id.player_perspective_text);
        mBottomBar = findViewById(R.id.player_bottom_bar);
        mHeaderBar = findViewById(R.id.player_header_bar);

        // The bars start visible, the filters closed and the perspective at the first entry;
        // updateUI applies this once mWork exists.
        mIsOperationBarVisible = true;
        mIsFilterPopupVisible = false;

        mPerspectiveIndex = 0;

        // The player view is built in code, its listeners are attached, and then it is added to
        // the container.
        mPlayer = new PlayerPlayerView(PlayerActivity.this);
        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onRenderAfter() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Playback start is reported as soon as loading is done; this call runs on the
                // thread that delivers the callback, before the UI work below.
                if (!mPlayer.isLoadingSource()) {
                    PlayerUmengAnalytics.playerStart(mWork);
                }
                // The view changes are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(() -> {
                    // The seamless toggle is disabled while a source loads, which matches
                    // onSeamlessChanged ignoring requests during loading.
                    if (mPlayerSettingPopupWindow != null) {
                        if (mPlayer.isLoadingSource()) {
                            mPlayerSettingPopupWindow.setSeamlessEnabled(false);
                        } else {
                            mPlayerSettingPopupWindow.setSeamlessEnabled(true);
                        }
                    }
                    // The interval shooting tip appears only once loading has finished, not on the
                    // notification that loading has started.
                    if (mWork.isIntervalShooting()) {
                        if (!mPlayer.isLoadingSource()) {
                            showToast(new InstaToast()
                                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.player_interval_shooting_tip)));
                        }
                    }
                    updateUI();
                });
            }

            @Override
            public void onSourceLoadError() {
                PlayerUmengAnalytics.playerLoadSourceError(mWork);
                sLogger.e("load source error!!!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A broken seamless file is treated as recoverable. The file is deleted,
                        // its URL cleared and the work replayed, and the return skips the damage
                        // dialog.
                        if (mWork.isSeamlessOn()) {
                            sLogger.e("seamless is on, try delete seamless file and replay");
                            String seamlessUrl = mWork.getSeamlessUrl();
                            File seamlessFile = new File(seamlessUrl);
                            if (seamlessFile.exists()) {
                                seamlessFile.delete();
                            }
                            // With the URL cleared the work no longer reports seamless, so the
                            // popup toggle is switched off to match.
                            mWork.setSeamlessUrl(null);
                            playSource(mWork);

                            if (mPlayerSettingPopupWindow != null) {
                                mPlayerSettingPopupWindow.setSeamlessOn(false);
                            }
                            return;
                        }
                        // Only works with a local copy offer deletion as damaged; for camera-only
                        // works the error is just logged and reported.
                        if (mWork.containLocalWork()) {
                            showFileDamageDialog();
                        }
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {
                // Each progress tick refreshes the whole UI, which redraws the seek bar, the play
                // icon and the time label.
                updateUI();
            }
        });
        mPlayer.setPlayerPlayerViewListener(new PlayerPlayerView.IPlayerPlayerViewListener() {
            @Override
            public void onTapUp() {
                // A tap on the player toggles the bars and always closes the filter popups.
                mIsOperationBarVisible = !mIsOperationBarVisible;
                setFilterPopupVisible(false);
                updateUI();
            }
        });
        mPlayer.setOnDirectionVisibilityChangedListener(new BasePlayerView.IOnDirectionVisibilityChangedListener() {
            @Override
            public void onDirectionViewShow() {
                // While the direction view is visible, updateUI hides the bars and the navigation
                // buttons.
                mIsShowDirection = true;
                updateUI();
            }

            @Override
            public void onDirectionViewHide() {
                mIsShowDirection = false;
                updateUI();
            }
        });
        mPlayerContainer.addView(mPlayer);

        mVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the programmatic setProgress calls from updateUI arrive
                // with fromUser false and are ignored here.
                if (fromUser) {
                    if (mPlayer == null) {
                        return;
                    }
                    // A drag to the end wraps to the start: with a max of 60000, a progress of
                    // 60000 seeks to 0 rather than to the last frame.
                    mPlayer.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer == null) {
                    return;
                }
                // The player is paused during the drag with pause(false), and resume is called on
                // release whatever the state before the drag.
                mPlayer.pause(false);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.resume();
            }
        });

        // Each button goes to a private handler; previous and next share one handler that branches
        // on the view id.
        findViewById(R.id.player_back).setOnClickListener(v -> onBackClick());
        mPrevious.setOnClickListener(v -> onPreviousNextClick(v));
        mNext.setOnClickListener(v -> onPreviousNextClick(v));
        findViewById(R.id.player_share).setOnClickListener(v -> onShareClick());
        findViewById(R.id.player_settings).setOnClickListener(v -> onSettingsClicked());
        mVideoControl.setOnClickListener(v -> onVideoControlClicked());
        mFilter.setOnClickListener(v -> onFilterClicked());
        mSticker.setOnClickListener(v -> onStickerClicked());
        mPerspective.setOnClickListener(v -> onPerspectiveClicked());
        mVRModeBtn.setOnClickListener(v -> onVRModeClicked());
    }

    /**
     * The popup must already exist; this is called only from the popup's own listener callbacks.
     */
    public void dismissPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_STICKER:
                // 1004: sticker saved; 1005, 1006: saving failed
                switch (resultCode) {
                    case 1004:
                        // A saved sticker makes a new phone photo, so navigation switches to the
                        // list of all phone photos and drops the launch list; the intent's id
                        // array is left as it was.
                        mWorkList = new ArrayList<>();
                        mWorkList.addAll(FileManager.getInstance().getOneWorkList(FileManager.FileLocation.PHONE, FileManager.FileType.PHOTO));
                        // If the extra is missing the lookup uses -1; playSource only logs and
                        // returns if the lookup gives null.
                        IWork stickeredWork = WorkFactory.get(data.getIntExtra("key_stickered_id", -1));
                        playSource(stickeredWork);
                        break;
                    case 1005:
                    case 1006:
                        showToast(new InstaToast().setInfoText(R.string.sticker_save_fail));
                        break;
                }
                break;
            case REQUEST_CODE_VR_ACTIVITY:
                // The VR viewer reports the work it ended on. It is played only if that id is
                // still in mWorkList; otherwise the current work stays.
                if (resultCode == RESULT_OK) {
                    int id = data.getIntExtra("result_work_id", -1);
                    if (id != -1) {
                        for (IWork work : mWorkList) {
                            if (work.getId() == id) {
                                playSource(work);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Full screen and keep-awake are set on every resume and undone in onPause.
        setFullScreen(true);
        setScreenAlwaysWaked(true);
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change, whether focus was gained or lost; later calls do nothing
        // here.
        if (mIsInit) {
            mIsInit = false;
            IWork work = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
            playSource(work);
        }
    }

    @Override
    protected void onPause() {
        // The filter popups are closed before saveSettingsToFile, which reads the filter and other
        // edit state from the player and writes it to the work.
        mPlayer.onPause();

        setScreenAlwaysWaked(false);
        setFullScreen(false);
        setFilterPopupVisible(false);
        saveSettingsToFile();
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The progress ratio is computed in float, so a zero duration gives NaN or infinity
        // instead of throwing.
        PlayerUmengAnalytics.playerEnd(mWork, 1.0f * mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());
        if (mPlayer != null) {
            mPlayer.setPlayerViewListener(null);
            mPlayer.onDestroy();
        }
        // The listener is detached before destroy so no helper result reaches a finished activity.
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(null);
        mPlayerSettingHelper.destroy();
        super.onDestroyByFrameworks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs again so the title (a date in portrait, the name in landscape) and the time label
        // weight follow the new orientation.
        updateUI();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    final void updateUI() {
        // Every control is rebuilt from mWork and the player state; nothing happens while no work
        // is shown or the activity is closing.
        if (mWork == null || isFinishing() || isDestroyed()) {
            return;
        }
        boolean isPhoto = mWork.isPhoto();

        // Title
        if (mWork instanceof Sample) {
            // Samples always show a fixed title instead of a date or name.
            mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.sample));
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Date date = new Date(mWork.getCreationTime());
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    // Simplified Chinese uses a fixed numeric date-time pattern; every other
                    // language gets a medium English date-time format.
                    mTitle.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
                } else {
                    mTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(date));
                }
            } else {
                mTitle.setText(mWork.getName());
            }
        }

        // adjust video progress bar and text view layout
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The time label's layout weight is 5 in portrait and 10 in landscape, which gives it
            // a larger share of its row when the screen is wide.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoTime.getLayoutParams();
            layoutParams.weight = 5.0f;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoTime.getLayoutParams();
            layoutParams.weight = 10f;
        }

        // Video control
        mVideoProgress.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        // Position and duration are in milliseconds for the seek bar. The label divides by 1000
        // and rounds, so 61500 and 125400 show as 62 and 125 seconds.
        mVideoProgress.setProgress((int) mPlayer.getVideoCurrentPosition());
        mVideoProgress.setMax((int) mPlayer.getVideoTotalDuration());
        mVideoControl.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mVideoControl.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        mVideoTime.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mVideoTime.setText(FrameworksSystemUtils.getFormattedTime(
                Math.round(mPlayer.getVideoCurrentPosition() / 1000f),
                Math.round(mPlayer.getVideoTotalDuration() / 1000f)));

        // Bottom bar
        mFilter.setVisibility(!mWork.isUnPanorama() ? View.VISIBLE : View.GONE);
        mFilterText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        // The sticker entry needs a panoramic 360 photo.
        mSticker.setVisibility(isPhoto && !mWork.isUnPanorama() && mWork.isVR360() ? View.VISIBLE : View.GONE);
        mStickerText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        mStickerText.setTextColor(getResources().getColorStateList(R.drawable.color_player_sticker_text));
        mPerspective.setVisibility(!mWork.isUnPanorama() ? View.VISIBLE : View.GONE);
        mPerspectiveText.setVisibility(isPhoto ? View.VISIBLE : View.GONE);

        // Edit UI
        mHeaderBar.setVisibility(mIsOperationBarVisible && !mIsShowDirection ? View.VISIBLE : View.GONE);
        // The bottom bar shows for panoramic works and for flat videos, which need it for the
        // video controls; flat photos get no bottom bar.
        mBottomBar.setVisibility(
                mIsOperationBarVisible &&
                        !mIsShowDirection &&
                        (!mWork.isUnPanorama() || (mWork.isUnPanorama() && mWork.isVideo())) ? View.VISIBLE : View.GONE);

        // Previous
        IWork previousWork = getPreviousWork(mWork);
        mPrevious.setVisibility(mIsOperationBarVisible && !mIsShowDirection && previousWork != null ? View.VISIBLE : View.GONE);
        mPrevious.setEnabled(!mPlayer.isLoadingSource());

        // Next
        IWork nextWork = getNextWork(mWork);
        mNext.setVisibility(mIsOperationBarVisible && !mIsShowDirection && nextWork != null ? View.VISIBLE : View.GONE);
        mNext.setEnabled(!mPlayer.isLoadingSource());

        // VR mode is offered only for panoramic works.
        mVRModeBtn.setVisibility(mIsOperationBarVisible && !mIsShowDirection && !mWork.isUnPanorama() ? View.VISIBLE : View.GONE);

        // The label comes from the enum rather than mSupportPerspective; the two match because
        // both support arrays follow enum order.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_fish_eye);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
                break;
            case PERSPECTIVE:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_perspective);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.selection_perspective));
                break;
            case LITTLE_STAR:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_little_star);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.little_star));
                break;
            case MAGIC_BALL:
                mPerspectiveImage.setImageResource(R.drawable.ic_player_magic_ball);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.magicball));
                break;
        }
    }

    @Override
    public void onShowShellStitchConfirmDialog(DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    @Override
    public void onDoOptimizedStart(PlayerSettingHelper.OperationType operationType, boolean isFromShell) {
        // One dialog instance is created lazily and reused for both the progress and the
        // cancelling states; its cancel button asks the helper to cancel.
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> {
                mPlayerSettingHelper.cancelOptimized();
            });
        }
        // The cancel button is offered only for runs started from the shell.
        mDoingOptimizedDialog.setCancelBtnVisible(isFromShell);
        // All stitch-type opens share one title, and every close operation shows a generic closing
        // title.
        switch (operationType) {
            case OPEN_HDR:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_hdr_title));
                break;
            case OPEN_SEAMLESS:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_seamless_title));
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_stitch_title));
                break;
            case CLOSE_HDR:
            case CLOSE_SEAMLESS:
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
            case CLOSE_WATERPROOF_STITCH:
            case CLOSE_DIVING_WATER_STITCH:
            case CLOSE_DIVING_AIR_STITCH:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.closing));
                break;
            case CALIBRATE_STEREO:
                mDoingOptimizedDialog.setBaseTitle(FrameworksStringUtils.getInstance().getString(R.string.player_setting_calibrate_stereo_image_doing));
                break;
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        // The dialog is shown only if not already added, so repeated start notifications just
        // update the same dialog.
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void onDoOptimizedFinish(int errorCode, String offset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates, PlayerSettingHelper.OperationType operationType) {
        if (mDoingOptimizedDialog != null) {
            // dismissAllowingStateLoss lets the dialog close even if the result arrives after the
            // activity state was saved.
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
        // The result replaces the working offset; saveSettingsToFile then compares it with the
        // work's stored offset and persists it if the two differ.
        mCurOffset = offset;
        mCurOffsetConvertStates = offsetConvertStates;

        saveSettingsToFile();

        // 优化完 播放器没刷新，这里手动 play 一下
        if (mWork.isPhoto()) {
            playSource(mWork);
        }

        // The popup toggles are synced again from the work and the helper, since the operation may
        // have failed or been cancelled.
        if (mPlayerSettingPopupWindow != null) {
            mPlayerSettingPopupWindow.setHDROn(mWork.isHDRPhotoOn());
            mPlayerSettingPopupWindow.setSeamlessOn(mPlayerSettingHelper.isSeamlessOn());
        }
        // Close operations other than HDR report nothing to the user.
        switch (operationType) {
            case OPEN_HDR:
                if (errorCode != 0) {
                    showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_hdr_open_fail) + "(" + errorCode + ")"));
                }
                break;
            case OPEN_SEAMLESS:
                if (errorCode != 0) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                }
                break;
            case OPEN_WATERPROOF_STITCH:
            case OPEN_DIVING_WATER_STITCH:
            case OPEN_DIVING_AIR_STITCH:
                // Stitch opens always show a toast, and the helper picks the success or failure
                // wording from the error code.
                showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(this, errorCode));
                break;
            case OPEN_VIDEO_OFFSET_OPTIMIZE:
                if (errorCode != 0) {
                    showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                }
                break;
            case CLOSE_HDR:
                if (errorCode != 0) {
                    showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_hdr_close_fail) + "(" + errorCode + ")"));
                }
                break;
            case CLOSE_SEAMLESS:
                break;
            case CLOSE_VIDEO_OFFSET_OPTIMIZE:
                break;
            case CLOSE_WATERPROOF_STITCH:
                break;
            case CLOSE_DIVING_WATER_STITCH:
                break;
            case CLOSE_DIVING_AIR_STITCH:
                break;
            case CALIBRATE_STEREO:
                // Calibration has three outcomes: success as info, the already-calibrated code as
                // info, and any other nonzero code as an error with the code attached.
                if (errorCode != 0) {
                    // 说明已经做过了
                    if (errorCode == EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_ALREADY_CALIBRATED) {
                        showToast(new InstaToast()
                                .setType(InstaToast.Type.Info)
                                .setInfoText(R.string.player_setting_calibrate_stereo_image_already_calibrate));
                    } else {
                        showToast(new InstaToast()
                                .setType(InstaToast.Type.Error)
                                .setInfoText(R.string.player_setting_calibrate_stereo_image_fail)
                                .setErrorCode(errorCode));
                    }
                } else {
                    showToast(new InstaToast()
                            .setType(InstaToast.Type.Info)
                            .setInfoText(R.string.player_setting_calibrate_stereo_image_success));
                }
                break;
        }
    }

    @Override
    public void onCanceling() {
        // Creates the shared dialog if cancelling is reported before any start notification, then
        // switches it to the cancelling view.
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> {
                mPlayerSettingHelper.cancelOptimized();
            });
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    @Override
    public void onCancelFinish() {
        // The null check covers a cancel that finishes when the dialog was never created.
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Opening builds fresh style and beauty popups every time; closing dismisses whichever ones
     * exist. Choices go straight to the player and reach the work only through saveSettingsToFile.
     */
    private void setFilterPopupVisible(boolean visible) {
        mIsFilterPopupVisible = visible;
        if (mIsFilterPopupVisible) {
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, StyleFilter styleFilter) {
                    PlayerUmengAnalytics.playerStyleFilterClick(styleFilter);
                    if (mPlayer != null) {
                        mPlayer.setStyleFilter(styleFilter);
                    }
                }
            });
            // Touches outside do not close the popups; they close through
            // setFilterPopupVisible(false) on a tap, navigation, share, settings or pause.
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, int filterLevel) {
                    PlayerUmengAnalytics.playerBeautyFilterClick(filterLevel);
                    if (mPlayer != null) {
                        mPlayer.setBeautyFilterLevel(filterLevel);
                    }
                }
            });
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();

            if (!mStyleFilterPopupWindow.isShowing()) {
                // Each popup is preselected with the player's current value.
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                // Both popups anchor at the bottom-left. The style list sits just above the bottom
                // bar, and the beauty list is offset a further 44 + 72 dp so it stacks above it.
                mStyleFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight());
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight() + FrameworksSystemUtils.dp2px(44 + 72));
            }
        } else {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }


    private void setPerspectiveEffectStrategy(int index) {
        // Choosing the current index again does nothing, so the render strategy is not rebuilt.
        if (index == mPerspectiveIndex) {
            return;
        }
        PlayerUmengAnalytics.playerStrategyChanged(mWork, Perspective.values()[index].name());
        mPerspectiveIndex = index;
        switch (mSupportPerspective[mPerspectiveIndex]) {
            case FISH_EYE:
                // Fish eye goes back to the player's initial strategy for the work rather than
                // building a new one.
                mPlayer.setRenderEffectStrategy(mPlayer.getRenderInitEffectStrategy(), true);
                break;
            case PERSPECTIVE:
                mPlayer.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                break;
            case LITTLE_STAR:
                mPlayer.setRenderEffectStrategy(new LittleStarStrategy(), true);
                break;
            case MAGIC_BALL:
                mPlayer.setRenderEffectStrategy(new MagicBallStrategy(-1, 1588), true);
                break;
        }
    }

    final void showFileDamageDialog() {
        // The album location from the launch intent decides which copies get deleted.
        IAlbumDependency.AlbumLocation workLocation = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_WORK_LOCATION);
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Both buttons close the player; the primary button deletes the work
                        // first.
                        deleteWork(isDeleteLocalWork(workLocation, confirmDialog.isCheckBoxChecked()),
                                isDeleteCameraWork(workLocation, confirmDialog.isCheckBoxChecked()));
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
    }

    /**
     * The camera copy is deleted when the player was opened from the camera album or the box is
     * ticked; for example, PHONE with the box ticked deletes both copies.
     */
    private boolean isDeleteCameraWork(IAlbumDependency.AlbumLocation workLocation, boolean isChecked) {
        return (workLocation == IAlbumDependency.AlbumLocation.CAMERA) || isChecked;
    }

    /**
     * The matching rule for the phone copy: it goes when opened from the phone album or when the
     * box is ticked.
     */
    private boolean isDeleteLocalWork(IAlbumDependency.AlbumLocation workLocation, boolean isChecked) {
        return (workLocation == IAlbumDependency.AlbumLocation.PHONE) || isChecked;
    }

    private void onBackClick() {
        onBackPressed();
    }

    /**
     * A null neighbour, meaning no available work in that direction, is passed on and playSource
     * ignores it.
     */
    private void onPreviousNextClick(View view) {
        int id = view.getId();
        IWork work = null;
        if (id == R.id.player_previous) {
            work = getPreviousWork(mWork);
        } else if (id == R.id.player_next) {
            work = getNextWork(mWork);
        }
        playSource(work);
        setFilterPopupVisible(false);
        updateUI();
    }

    private void onShareClick() {
        PlayerUmengAnalytics.playerShareClicked(getIntent().getStringExtra(KEY_FROM), mWork);
        // The bars and filters are hidden before the share target chooser opens.
        mIsOperationBarVisible = false;
        setFilterPopupVisible(false);
        updateUI();
        ApiFactory.getInstance().getShareApi().selectShareTarget(this,
                ApiFactory.getInstance().getShareApi().getShareTargetTypeByWork(mWork),
                FrameworksStringUtils.getInstance().getString(R.string.export_share_to),
                new IShareApi.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String type, String accountId) {
                        PlayerUmengAnalytics.playerSelectShareTarget(mWork, type);
                        ApiFactory.getInstance().getShareApi().shareSingle(PlayerActivity.this, type, mWork, null, new IShareApi.IOnShareListener() {
                            @Override
                            public void onCheckSupportShareResult(int resultCode, String type, String accountId) {

                            }

                            @Override
                            public void onShareResult(int resultCode, String type, String accountId, String message) {

                            }

                            @Override
                            public void onLoginResult(int errorCode, String errorMessage, String userId) {
                                // After a successful login the player releases its resources.
                                if (errorCode == 0) {
                                    mPlayer.destroyResources();
                                }
                            }
                        });
                    }
                });
    }

    private void onSettingsClicked() {
        mIsOperationBarVisible = false;
        setFilterPopupVisible(false);
        updateUI();
        // The popup and its listener are built once and reused. The setters below run on every
        // open so the toggles reflect the current work and player.
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onLogoChanged(boolean isOn) {
                    // The logo, gyro and purple-fringe switches act on the player directly; they
                    // reach the work only when saveSettingsToFile runs.
                    mPlayer.setLogoEnabled(isOn);
                }

                @Override
                public void onGyroAutoChanged(boolean isOpen) {
                    dismissPlayerSettingPopupWindow();
                    PlayerUmengAnalytics.playerSwitchAutoGyro(isOpen);
                    mPlayer.setGyroAutoEnabled(isOpen);
                }

                @Override
                public void onRemovePurpleChanged(boolean isOpen) {
                    dismissPlayerSettingPopupWindow();
                    mPlayer.setRemovePurpleEnabled(isOpen);
                }

                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();
                    // The checkbox offers deleting the copy at the other location as well. The
                    // title gives the frame count for multi-frame interval shootings and otherwise
                    // a count of one.
                    IAlbumDependency.AlbumLocation workLocation = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(KEY_WORK_LOCATION);
                    ConfirmDialog deleteDialog = new ConfirmDialog();
                    deleteDialog.setIcon(R.drawable.ic_delete_file)
                            .setCheckBoxVisible(isShowDeleteCheckBox(workLocation))
                            .setCheckBoxText(getDeleteCheckboxTitleResourceId(workLocation))
                            .setCheckBoxChecked(false)
                            .setTitle(isDeleteAllIntervalShooting() ? FrameworksStringUtils.getInstance().
                                            getString(R.string.delete_files_confirm_interval_shooting_tips, getIntervalShootingMaxSize()) :
                                    FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                            .setBtnPrimaryText(R.string.delete)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    // The neighbour is looked up before deleteWork, which removes
                                    // the work from mWorkList and nulls mWork; after that the
                                    // lookup would find nothing. With no neighbour, the player
                                    // closes.
                                    IWork switchWork = getSwitchWork();
                                    deleteWork(isDeleteLocalWork(workLocation, deleteDialog.isCheckBoxChecked()),
                                            isDeleteCameraWork(workLocation, deleteDialog.isCheckBoxChecked()));
                                    if (switchWork == null) {
                                        finish();
                                    } else {
                                        playSource(switchWork);
                                    }
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getSupportFragmentManager(), DIALOG_DELETE_TAG);
                }

                @Override
                public void onFileInfoClicked() {
                    dismissPlayerSettingPopupWindow();
                    mPlayerSettingHelper.getFileInfoAlert(PlayerActivity.this).show();
                }

                @Override
                public void onDownloadCameraWorkClicked() {
                    dismissPlayerSettingPopupWindow();
                    // Playback pauses during the download; progress arrives through
                    // onWorkDownloadProgressEvent.
                    mPlayer.pause(true);
                    mWork.startDownloadCameraWork();
                    updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                }

                @Override
                public void onHDRChanged(boolean isOn) {
                    dismissPlayerSettingPopupWindow();
                    // The helper is called only when the requested state differs from the work's
                    // current HDR state.
                    if (isOn) {
                        if (!mWork.isHDRPhotoOn()) {
                            mPlayerSettingHelper.openHDR(mCurOffset, mCurOffsetConvertStates);
                        }
                    } else {
                        if (mWork.isHDRPhotoOn()) {
                            mPlayerSettingHelper.closeHDR(mCurOffset, mCurOffsetConvertStates);
                        }
                    }
                }

                @Override
                public void onSeamlessChanged(boolean isOn) {
                    dismissPlayerSettingPopupWindow();
                    // Requests made during loading, or that match the current state, are dropped.
                    if (mPlayer.isLoadingSource()) {
                        return;
                    }
                    if (isOn == mPlayerSettingHelper.isSeamlessOn()) {
                        return;
                    }
                    if (isOn) {
                        mPlayerSettingHelper.openPhotoSeamless(mCurOffset, mCurOffsetConvertStates);
                    } else {
                        mPlayerSettingHelper.closePhotoSeamless(mCurOffset, mCurOffsetConvertStates);
                    }
                }

                @Override
                public void onCalibrateStereoClicked() {
                    // Like onLogoChanged, this callback leaves the popup open.
                    mPlayerSettingHelper.tryCalibrateStereo(null);
                }
            });
        }
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayer.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(mPlayer.getAntiShakeMode() == IWork.AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayer.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayer.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setHDROn(mWork.isHDRPhotoOn());
        mPlayerSettingPopupWindow.setSeamlessOn(mPlayerSettingHelper.isSeamlessOn());
        // LUT counts as on for any filter other than the shared original instance, compared by
        // reference.
        mPlayerSettingPopupWindow.setLutOn(mWork.getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayer.isLogoEnabled());
        // Auto-fix and seamless are offered only when the parse URL ends with "insp" in any case.
        // Auto-fix also needs a 360 work, and seamless excludes VR180.
        mPlayerSettingPopupWindow.setAutoFixVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp") && mWork.isVR360());
        mPlayerSettingPopupWindow.setFileInfoVisibility(mWork.isUnPanorama());
        mPlayerSettingPopupWindow.setLutVisibility(mWork.isLog());
        // The logo option is hidden for flat works, JPEG or PNG names and VR180.
        mPlayerSettingPopupWindow.setLogoVisibility(!mWork.isUnPanorama() && !FrameworksSystemUtils.isJpegOrPng(mWork.getName()) && !mWork.isVR180());
        mPlayerSettingPopupWindow.setHDRVisibility(mWork.isPhoto() && mWork.isHDRPhoto());
        mPlayerSettingPopupWindow.setSeamlessVisibility(StringUtils.endsWithIgnoreCase(mWork.getUrlForParse(), "insp") && !mWork.isVR180());
        mPlayerSettingPopupWindow.setCalibrateStereoVisibility(mWork.isVR180());

        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();

        // The popup is anchored to the top of the header bar and is not shown again if already
        // open.
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
        }
    }

    private boolean isDeleteAllIntervalShooting() {
        // True only for an interval shooting OneWork whose local or camera copy holds more than
        // one URL; such a work gets the whole-set delete title.
        if (mWork instanceof OneWork) {
            return mWork.isIntervalShooting() &&
                    ((mWork.containLocalWork() && ((OneWork) mWork).getLocalWork().getUrls().length > 1) ||
                            (mWork.containCameraWork() && ((OneWork) mWork).getCameraWork().getUrls().length > 1));
        }
        return false;
    }

    private int getIntervalShootingMaxSize() {
        // Returns the larger URL count of the two copies, so local 12 and camera 30 give 30. It
        // returns -1 otherwise, but the title uses it only when isDeleteAllIntervalShooting is
        // true.
        if (mWork instanceof OneWork && mWork.isIntervalShooting()) {
            return Math.max(mWork.containLocalWork() ? ((OneWork) mWork).getLocalWork().getUrls().length : 0,
                    mWork.containCameraWork() ? ((OneWork) mWork).getCameraWork().getUrls().length : 0);
        }
        return -1;
    }

    private boolean isShowDeleteCheckBox(IAlbumDependency.AlbumLocation location) {
        // From the phone album the box offers the camera copy, and from the camera album the local
        // copy. It shows only when that other copy exists; a null location hides it.
        if (location != null) {
            switch (location) {
                case PHONE:
                    return mWork.containCameraWork();
                case CAMERA:
                    return mWork.containLocalWork();
            }
        }
        return false;
    }

    private int getDeleteCheckboxTitleResourceId(IAlbumDependency.AlbumLocation location) {
        // The label matches the choice made in isShowDeleteCheckBox; the -1 for a null location
        // goes with a hidden box.
        if (location != null) {
            switch (location) {
                case PHONE:
                    return R.string.player_delete_camera_work;
                case CAMERA:
                    return R.string.player_delete_local_work;
            }
        }
        return -1;
    }

    private void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        // The popup exists only after the first settings click, so download updates before then
        // are skipped.
        if (mPlayerSettingPopupWindow == null) {
            return;
        }
        // 下载相机文件的选项：本地已有文件时状态为 DOWNLOADED，下载中时状态为 DOWNLOADING，否则为 UNDOWNLOADED
        if (mWork.containLocalWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
        } else if (mWork.isDownloadingCameraWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
            mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mWork.getDownloadCameraWorkProgress());
        } else {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
        }
    }

    private void onVideoControlClicked() {
        // Uses pause(true), while the seek bar drag uses pause(false).
        if (mPlayer.isPlaying()) {
            mPlayer.pause(true);
        } else {
            mPlayer.resume();
        }
        updateUI();
    }

    private void onFilterClicked() {
        // Toggles from the remembered flag, so a second click closes the popups the first one
        // opened.
        setFilterPopupVisible(!mIsFilterPopupVisible);
        updateUI();
    }

    private void onStickerClicked() {
        // The sticker editor receives the current gesture matrix, field of view and distance so it
        // opens on the same view; its result comes back to onActivityResult.
        StickerActivity.launchForResult(this, mWork, mPlayer.getGestureMatrix(), mPlayer.getFov(), mPlayer.getDistance(), REQUEST_CODE_STICKER);
    }

    private void onPerspectiveClicked() {
        // Steps forward and wraps: with the normal array, index 3 becomes 4, which equals the
        // length, so it goes to 0; with VR180, index 1 wraps to 0.
        int index = mPerspectiveIndex + 1;
        index = index >= mSupportPerspective.length ? 0 : index;
        setPerspectiveEffectStrategy(index);
        updateUI();
    }

    private void onVRModeClicked() {
        PlayerUmengAnalytics.playerSwitchVR(true);
        // Settings are saved before the player's resources are destroyed, because saving reads
        // them from the player.
        saveSettingsToFile();
        mPlayer.destroyResources(true);

        // The VR viewer gets the ids of the current navigation list, which may differ from the
        // launch ids after a sticker save or a delete.
        int[] validVRIds = new int[mWorkList.size()];
        for (int i = 0; i < validVRIds.length; i++) {
            validVRIds[i] = mWorkList.get(i).getId();
        }
        VRImageActivity.launchForResult(this, mWork.getId(), validVRIds, REQUEST_CODE_VR_ACTIVITY);
    }

    private void deleteWork(boolean deleteLocal, boolean deleteCamera) {
        // Deletes through the manager that matches the work's type; for samples the local and
        // camera flags are not used.
        if (mWork instanceof OneWork) {
            List<OneWork> workList = new ArrayList<>();
            workList.add((OneWork) mWork);
            FileManager.getInstance().deleteOneWorkList(workList, deleteLocal, deleteCamera);
        }
        if (mWork instanceof Sample) {
            List<Sample> sampleList = new ArrayList<>();
            sampleList.add((Sample) mWork);
            SampleManager.getInstance().deleteSampleList(sampleList, null);
        }
        // Every occurrence of the deleted id is removed from the intent's array, so later reads of
        // the extra exclude it.
        int[] workIds = getIntent().getIntArrayExtra(KEY_WORK_IDS);
        List<Integer> newWorkIds = new ArrayList<>();
        for (int i = 0; i < workIds.length; i++) {
            int workId = workIds[i];
            if (workId != mWork.getId()) {
                newWorkIds.add(workId);
            }
        }
        int[] newWorkArr = new int[newWorkIds.size()];
        for (int i = 0; i < newWorkIds.size(); i++) {
            newWorkArr[i] = newWorkIds.get(i);
        }
        getIntent().putExtra(KEY_WORK_IDS, newWorkArr);
        // With mWork cleared, updateUI and saveSettingsToFile do nothing until a caller plays
        // another work or finishes.
        mWorkList.remove(mWork);
        mWork = null;
    }

    /**
     * Prefers the next available work, then the previous one; returns null when neither exists.
     */
    private IWork getSwitchWork() {
        IWork switchWork;
        switchWork = getNextWork(mWork);
        if (switchWork == null) {
            switchWork = getPreviousWork(mWork);
            if (switchWork == null) {
                switchWork = null;
            }
        }
        return switchWork;
    }

    /**
     * Walks backwards recursively past unavailable works; for [A, B, C] with B invalid, the
     * previous of C is A. It returns null at the start of the list or when the work is not in it.
     */
    private IWork getPreviousWork(IWork work) {
        int index = mWorkList.indexOf(work);
        if (index < 0) {
            return null;
        }

        index--;
        if (index < 0) {
            return null;
        }

        IWork previousWork = mWorkList.get(index);
        if (isFileAvailable(previousWork)) {
            return previousWork;
        }

        return getPreviousWork(previousWork);
    }

    /**
     * The forward version of getPreviousWork; a work missing from mWorkList, such as null after
     * deleteWork, gives null.
     */
    private IWork getNextWork(IWork work) {
        int index = mWorkList.indexOf(work);
        if (index < 0) {
            return null;
        }

        index++;
        if (index > mWorkList.size() - 1) {
            return null;
        }

        IWork nextWork = mWorkList.get(index);
        if (isFileAvailable(nextWork)) {
            return nextWork;
        }

        return getNextWork(nextWork);
    }

    /**
     * Navigation stops only on valid works that are non-raw photos or flat works, so panoramic
     * videos and raw photos are skipped.
     */
    private boolean isFileAvailable(IWork work) {
        return work.isValid() && ((work.isPhoto() && !work.isRaw()) || work.isUnPanorama());
    }


    final void playSource(IWork work) {
        if (work == null) {
            sLogger.d("try to play null");
        } else {
            sLogger.d("try to play " + work.getClass().getSimpleName() + ": " + Arrays.toString(work.getUrlsForPlay()));
        }
        // Requests made while the player is loading a source, or with a null work, are dropped
        // without changing anything.
        if (mPlayer.isLoadingSource()) {
            sLogger.e("playSource, player is loading source");
            return;
        }
        if (work == null) {
            sLogger.e("playSource, but work is null");
            return;
        }
        // This must run before mWork is reassigned, because it writes the player's state into the
        // outgoing work.
        saveSettingsToFile();

        // Ends analytics for the outgoing work; on the first call mWork is still null.
        PlayerUmengAnalytics.playerEnd(mWork, 1.0f * mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());

        if (mWork != work) {
            mHasCheckHdr = false;
        }

        mWork = work;
        // Loads the working offset from the new work, replacing any value left from the previous
        // one.
        mCurOffset = mWork.getOffset();
        mCurOffsetConvertStates = mWork.getOffsetConvertStates();

        if (mWork.containLocalWork()) {
            // check file validity
            ISource source = SourceFactory.createSourceFromFile(new File(work.getUrlForParse()));
            if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
                sLogger.e("playSource error for source invalid");
                showFileDamageDialog();
                return;
            }
        }

        if (mWork.isLog()) {
            showToast(new InstaToast().setInfoText(R.string.play_log_source_tip));
        }
        // The helper is pointed at the new work before any HDR or seamless call below.
        mPlayerSettingHelper.setWork(mWork);

        // Camera-only photos are downloaded first, and onWorkDownloadResultEvent hides the loading
        // view and replays the work when the download succeeds. Camera videos go straight to the
        // player.
        if (!mWork.containLocalWork() && !mWork.isVideo()) {
            showLoading();
            mWork.startDownloadCameraWork();
        } else {

            if (mWork.isVR180()) {
                mSupportPerspective = VR180_SUPPORT_PERSPECTIVE;
            } else {
                mSupportPerspective = NORMAL_SUPPORT_PERSPECTIVE;
            }
            // The index is reset whenever it is past VR180's range, for normal works too, so
            // coming from little star or magic ball (2 or 3) the label returns to index 0.
            if (mPerspectiveIndex >= VR180_SUPPORT_PERSPECTIVE.length) {
                mPerspectiveIndex = 0;
            }

            mPlayer.playWork(mWork);
            // 保证只执行一次 HDR 判断
            if (!mHasCheckHdr) {
                mHasCheckHdr = true;
                // HDR is generated automatically only for HDR photos that have no generated result
                // yet, and only on the first play of each work.
                if (mWork.isPhoto() && mWork.isHDRPhoto()
                        // 而且没生成照片 HDR
                        && !mPlayerSettingHelper.isHDRGenerated()) {
                    mPlayerSettingHelper.openHDR(mCurOffset, mCurOffsetConvertStates);
                }
            }
        }
    }

    private void saveSettingsToFile() {
        // Writes the player's edits back to the work. It skips when no work is shown or when the
        // player holds a different work, for example while a camera photo is still downloading.
        if (mWork == null || mPlayer == null) {
            sLogger.d("skip save settings to file for work is null, maybe deleted?");
            return;
        }
        IWork playerWork = mPlayer.getWork();
        if (playerWork == null || playerWork != mWork) {
            sLogger.d("skip save settings to file for the player source path and the work path are not matched");
            if (playerWork != null && (playerWork.containLocalWork() || playerWork.containCameraWork())) {
                sLogger.d("player work path: " + (mPlayer.getWork() == null ? null : Arrays.toString(mPlayer.getWork().getUrlsForPlay())));
            }
            if (mWork != null && (mWork.containLocalWork() || mWork.containCameraWork())) {
                sLogger.d("current work path: " + Arrays.toString(mWork.getUrlsForPlay()));
            }
            return;
        }

        // Saves only when some field differs. For the offset: both null means no change; current
        // "a" with stored null saves; current null with stored "a" also triggers the save.
        if (
                mPlayer.isGyroAutoEnabled() != mWork.isGyroAutoEnabled()
                        || mPlayer.isRemovePurpleEnabled() != mWork.isRemovePurpleBoundary()
                        || mPlayer.getLutFilter() != mWork.getLutFilter()
                        || mPlayer.getStyleFilter() != mWork.getStyleFilter()
                        || mPlayer.getBeautyFilterLevel() != mWork.getBeautyFilterLevel()
                        || mPlayer.isLogoEnabled() != mWork.isLogoEnabled()
                        // 两个都是空的也不需要保存
                        || ((mCurOffset != null || mWork.getOffset() != null)
                        && (mCurOffset == null || !mCurOffset.equals(mWork.getOffset())))
            ) {

            // Filter changes are reported to analytics only when they differ from what the work
            // stored.
            if (mPlayer.getStyleFilter() != mWork.getStyleFilter()) {
                PlayerUmengAnalytics.playerStyleFilterApply(mWork, mPlayer.getStyleFilter());
            }
            if (mPlayer.getBeautyFilterLevel() != mWork.getBeautyFilterLevel()) {
                PlayerUmengAnalytics.playerBeautyFilterApply(mWork, mPlayer.getBeautyFilterLevel());
            }

            // Gyro is copied on every save, outside the chained setters below.
            mWork.setGyroAutoEnabled(mPlayer.isGyroAutoEnabled());

            // 当之前的 offset 和当前的 offset 不同时才覆盖
            if (!TextUtils.isEmpty(mCurOffset) && !mCurOffset.equals(mWork.getOffset())) {
                String oldOffset = mWork.getMediaOffset();
                String originalOffset = mWork.getOriginalOffset();
                if (originalOffset != null && !originalOffset.isEmpty()) {
                    mWork.setOriginalOffset(originalOffset);
                } else {
                    mWork.setOriginalOffset(oldOffset);
                }
                mWork.setMediaOffset(mCurOffset);
            }
            // Null convert states leave the stored ones untouched.
            if (mCurOffsetConvertStates != null && !mCurOffsetConvertStates.equals(mWork.getOffsetConvertStates())) {
                mWork.setOffsetConvertStates(mCurOffsetConvertStates);
            }

            // The setters chain, and the single save() call at the end persists everything.
            mWork.setLutFilter(mPlayer.getLutFilter())
                    .setStyleFilter(mPlayer.getStyleFilter())
                    .setLogoEnabled(mPlayer.isLogoEnabled())
                    .setBeautyFilterLevel(mPlayer.getBeautyFilterLevel())
                    .save();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        switch (event.getEventId()) {
            case -108: {
                // Only this event id is handled, and only when the event belongs to the current
                // work.
                if (event.getWork() != mWork) {
                    return;
                }
                int progress = event.getProgress();
                sLogger.v("mWork(video) download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is " + progress);
                // Refreshes the popup's status and progress from the work, if the popup exists.
                updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        switch (event.getEventId()) {
            case -109: {
                if (event.getWork() != mWork) {
                    return;
                }
                int errorCode = event.getErrorCode();
                // Photos hide the loading view shown by playSource. Both photos and videos replay
                // the work on success and show a failure toast otherwise.
                if (mWork.isPhoto()) {
                    sLogger.d("mWork(photo) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
                    hideLoading();
                    if (errorCode == 0) {
                        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                        playSource(mWork);
                    } else {
                        showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                    }
                } else {
                    sLogger.d("mWork(video) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
                    if (errorCode == 0) {
                        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                        playSource(mWork);
                    } else {
                        showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                    }
                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        switch (event.getEventId()) {
            case -111: {
                // Failed checks and events for other works are ignored.
                if (event.getErrorCode() != 0) {
                    return;
                }
                if (mWork != event.getWork()) {
                    return;
                }
                if (!mWork.isValid()) {
                    // If the current work has become invalid, the player switches to a neighbour,
                    // preferring the next one, or closes when none is left.
                    IWork switchWork = getSwitchWork();
                    if (switchWork == null) {
                        finish();
                    } else {
                        playSource(switchWork);
                    }
                }
            }
            break;
        }
    }
}
