/*
 * Runs the player screen as the view half of a view–presenter pair. onCreateView inflates and
 * binds the widgets, builds a PlayerPresenter for every work id in the arguments, and then wires
 * click, gesture, progress-bar and settings listeners, most of which forward to that presenter.
 * The presenter owns playback, edit data and free-capture records and calls back into the View
 * methods here, which mostly delegate to the player view or the progress bar. A set of boolean
 * mode flags (editing with filter, speed and trim sub-modes, long-press menu, viewfinder, smart
 * tracking) is shared by the show and hide helpers and decides what back press and showOperationUI
 * restore. Playback does not start until the host calls onWindowFocused.
 */
package com.melsatra.insta360evo.player.newPlayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FovUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.StringUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.PlayerSettingHelper;
import com.melsatra.insta360evo.player.PlayerSettingPopupWindow;
import com.melsatra.insta360evo.player.base.IPlayerPageView;
import com.melsatra.insta360evo.player.dialog.DoingOptimizedDialog;
import com.melsatra.insta360evo.player.nakedEye.HoloFrameIntroduceActivity;
import com.melsatra.insta360evo.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360evo.player.newPlayer.widget.ScreenSizeView;
import com.melsatra.insta360evo.player.newPlayer.widget.SmartTrackView;
import com.melsatra.insta360evo.player.newPlayer.widget.ViewFinderControllerBar;
import com.melsatra.insta360evo.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360evo.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360evo.utils.FilterUtils;
import com.melsatra.insta360evo.view.bgm.MusicChooseWindow;
import com.melsatra.insta360evo.view.newplayer.BaseNewPlayerView;
import com.melsatra.insta360evo.view.newplayer.PlayerNewPlayerView;
import com.melsatra.insta360evo.view.player.BasePlayerView;
import com.melsatra.insta360evo.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.StyleFilterPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

/**
 * Player UI View
 */
public class PlayerFragment extends FrameworksFragment implements View.OnClickListener, PlayerContract.View {

    private static final Logger sLogger = Logger.getLogger(PlayerFragment.class);

    // speed
    private static final float[] SPEED_ARRAY_30FPS = {0.25f, 0.5f, 2.0f, 4.0f, 8.0f, 16.0f, 32.0f, 64.0f};
    /**
     * Speed multipliers offered in the speed editor. showSpeedEditItemView picks one table by the
     * work's frame rate: 100/120 fps works get the longest table, which adds 128x and 256x. The
     * chosen value becomes a SpeedItem and is passed to startSpeedSection when tapped.
     */
    private static final float[] SPEED_ARRAY_50FPS_60FPS = {0.25f, 0.5f, 2.0f, 4.0f, 8.0f, 16.0f, 32.0f, 64.0f};
    private static final float[] SPEED_ARRAY_100FPS_120FPS = {0.25f, 0.5f, 2.0f, 4.0f, 8.0f, 16.0f, 32.0f, 64.0f, 128.0f, 256.0f};

    /**
     * Host activity, cast in onCreateByFragment, so the host must be a FrameworksActivity. Loading
     * indicators, toasts, orientation requests and most dialogs go through it or its support
     * fragment manager.
     */
    private FrameworksActivity mActivity;
    /**
     * Set only through setPresenter, from the presenter built in onCreateView. setViewListener
     * reads it right after that constructor returns, and the lifecycle callbacks use it without a
     * null check, so it has to be set before any of them run.
     */
    private PlayerContract.Presenter mPresenter;

    // Player View
    private FrameLayout mPlayerContainer;
    /**
     * The rendering widget that actually plays the work. It is assigned in initView, yet many View
     * methods still null-check it and return neutral defaults (0, false, null, NONE) when it is
     * absent.
     */
    private PlayerNewPlayerView mPlayerView;
    private LinearLayout mPlayerMenuTop;
    private LinearLayout mPlayerMenuBottom;
    private ImageView mBackImageView;
    private ImageView mEditImageView;
    private ImageView mShareImageView;
    private ImageView mMoreImageView;

    /**
     * Edit-mode containers: the top bar, the bottom bar of edit tools, and mPlayerEditItem. Speed
     * and trim sub-panels are added to and removed from mPlayerEditItem at run time, and the
     * bottom bar is hidden while one of them is attached.
     */
    private LinearLayout mPlayerEditTop;
    private LinearLayout mPlayerEditBottom;
    private LinearLayout mPlayerEditItem;
    private ImageView mVRModeImageView; // 3D模式按钮
    private ImageView mCloseImgView;
    private ImageView mDoneImgView;
    private TextView mFilterTv;
    private TextView mSpeedTv;
    private TextView mTrimTv;
    private TextView mMusicTv;

    private ImageView mPlayerNextIv;
    private ImageView mPlayerPreviousIv;
    private TextView mFreeCaptureTv; // 自由取景
    private TextView mLookHereTv; // 指向这里
    private TextView mFollowThisTv; // 跟随此物

    /**
     * Motion-blur switch. Every check change goes straight to setMotionBlur on the presenter,
     * including the programmatic setChecked calls that resync it from isMotionBlur.
     */
    private SwitchCompat mSwitchCompat;

    // Edit State
    private boolean mIsEditing;
    /**
     * mIsEditing is set by openEditPanel and cleared by exitEdit, abandonEdit and saveEdit. The
     * speed and trim flags choose which container showPlayerEdit and hidePlayerEdit toggle.
     * mIsEditingFilter is kept across hideAllOperationUI so that showOperationUI can reopen the
     * filter popups.
     */
    private boolean mIsEditingFilter;
    private boolean mIsEditingSpeed;
    private boolean mIsEditingTrim;

    // Edit - filter
    private ImageView mBackEditMenuImageView;
    /**
     * Both filter popups are rebuilt on each showFilterPopupWindow, so these hold the latest pair.
     * hideFilterPopupWindow null-checks them because they stay null until the filter tool is first
     * opened.
     */
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private PlayerProgressBar mProgressBar;

    // Edit - speed
    private LinearLayout mSpeedEditItemLayout;
    /**
     * Speed views are inflated lazily by showSpeedEditItemView and showSpeedEditingView, so they
     * stay null until first use. updateSpeedInfo and onDeleteSpeedInfo check for that, and
     * setSpeedEditSureEnabled relies on showSpeedEditingView having run.
     */
    private RecyclerView mSpeedRecyclerView;
    private LinearLayout mSpeedEditingLayout;
    private ImageView mSpeedEditSureBtn;

    // Edit - trim
    private LinearLayout mTrimPlayerEditItemLayout;
    /**
     * Trim views are inflated lazily by showTrimPlayerEditItemView. The selection setters use them
     * directly. stopTrim touches them only while mIsEditingTrim is true.
     */
    private ImageView mTrimStartImageView;
    private ImageView mTrimEndImageView;
    private TextView mTrimTimeTv;

    /**
     * The speed toast is built once. The flag stops it from being shown twice and lets
     * hideSpeedToast skip hiding a toast that was never shown.
     */
    private InstaToast mSpeedToast;
    private boolean mIsSpeedToastShowing;

    /**
     * Visibility follows the "new_player_new_view_mode_rl" preference flag, which defaults to
     * true, each time setViewMode runs.
     */
    private ImageView mScreenSizeRedDot;
    private ImageView mNakedEyeIv;

    // Player Setting
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;

    private boolean mHasInitMenu;

    /**
     * Fragment-manager tags, one per dialog, so each dialog kind is added under its own tag.
     */
    private static final String DIALOG_EDIT_CLOSED = "dialog_edit_closed";
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_SHELL_STITCH_CONFIRM_TAG = "dialog_shell_stitch_confirm_tag";
    private static final String DIALOG_DOING_OPTIMIZED_TAG = "dialog_doing_optimized_tag";
    private static final String DIALOG_ANTI_SHAKE_CANCEL = "dialog_anti_shake_cancel";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_DIRECTIONAL_ANTI_SHAKE_TAG = "dialog_directional_anti_shake_tag";
    private static final String DIALOG_HOLO_FRAME_INTRODUCE = "dialog_holo_frame_introduce";
    /**
     * One reused progress dialog for optimizing and canceling. It is created lazily by whichever
     * show method runs first, and its isAdded check prevents adding the same instance twice.
     */
    private DoingOptimizedDialog mDoingOptimizedDialog;

    // 视野微调 mLongPressMenu
    private ConstraintLayout mLongPressMenuCl;
    private ImageView mRotateWheelIv;
    /**
     * Mode flags read by onBackPressed, showFreeCaptureMenu and showOperationUI. At most one of
     * these modes is entered at a time from the long-press menu flow.
     */
    private boolean mIsLongPressMenuShowing;
    private boolean mIsViewFindering;
    private boolean mIsSmartTracking;
    private LinearLayout mFreeCaptureLL;
    private ImageView mFreeCaptureCloseImageView;
    /**
     * Slider shown only in viewfinder mode. Press and release start and stop the presenter's
     * viewfinder, and value changes are forwarded as they happen.
     */
    private ViewFinderControllerBar mViewFinderControllerBar;
    private ImageView mFreeCaptureFinishImageView;
    private ScreenSizeView mScreenSizeView;

    /**
     * Loaded in onCreateByFragment so that it already exists when initView attaches it to the
     * rotate wheel. It is started in showLongPressMenu and cleared in hideLongPressMenu.
     */
    private Animation mRotateAnim;

    private SmartTrackView mSmartTrackView;

    private LinearLayout mMotionBlurLayout;

    private ImageView mFreeCaptureImageView; // 自由取景图标

    /**
     * Debug read-outs are hidden in initView, but updateDebugText still writes to them whenever it
     * is called.
     */
    private TextView mFovDebugTv;
    private TextView mDistanceDebugTv;

    /**
     * Argument keys written by newInstance and read back in onCreateView, onWindowFocused and the
     * delete dialogs. Because they live in the fragment arguments, the values survive fragment
     * recreation.
     */
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_WORK_IDS = "work_ids";
    private static final String KEY_ALBUM_LOCATION = "album_location";

    /**
     * Touch point {x, y} saved by showFreeCaptureMenu. It is consumed and nulled by
     * showLongPressMenu after the view is centered on it, so a null value means no long press is
     * pending and showLongPressMenu returns early. When playback was running, only a pause happens
     * and the point waits here; the presenter can also read it through getLongPressEventAxis.
     */
    private double[] mLongPressEventAxis;

    private FrameLayout mTapToPlayTipFL;

    /**
     * Packs the ids and album location into the arguments. workId selects the work played first,
     * workIds is handed to WorkFactory to build the presenter's list, and albumLocation later
     * decides which checkbox the delete dialogs offer and what they delete.
     */
    public static PlayerFragment newInstance(int workId, int[] workIds, IAlbumDependency.AlbumLocation albumLocation) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_WORK_ID, workId);
        args.putIntArray(KEY_WORK_IDS, workIds);
        args.putSerializable(KEY_ALBUM_LOCATION, albumLocation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Caches the host activity and loads the wheel animation here, before onCreateView, because
     * initView binds that animation to its view.
     */
    @Override
    public void onCreateByFragment(@Nullable Bundle savedInstanceState) {
        super.onCreateByFragment(savedInstanceState);
        mActivity = (FrameworksActivity) getActivity();

        mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_player_rotate_wheel);
    }

    /**
     * Order matters here. Views are bound first, then the presenter is built over all works in
     * KEY_WORK_IDS, and only then are listeners wired, because setViewListener asks the presenter
     * for its progress-bar and player listeners. Nothing is played yet.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player_new, container, false);
        initView(root);

        new PlayerPresenter(this, getContext(), WorkFactory.get(getArguments().getIntArray(KEY_WORK_IDS)));
        setViewListener();

        return root;
    }

    @Override
    public void setPresenter(PlayerContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Called by the host once its window has focus and after onCreateView. It starts the work
     * named by KEY_WORK_ID and records its style filter and beauty level as the baseline that
     * isStyleFilterEdited and isBeautyFilterEdited compare against. openEditPanel retakes this
     * baseline when editing begins.
     */
    public void onWindowFocused() {
        mPresenter.playSource(WorkFactory.get(getArguments().getInt(KEY_WORK_ID)));
        mStyleFilterBeforeEdit = mPresenter.getWork().getStyleFilter();
        mBeautyFilterLevelBeforeEdit = mPresenter.getWork().getBeautyFilterLevel();
    }

    /**
     * Hands a result delivered by the host activity to the presenter unchanged.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult2(requestCode, resultCode, data);
    }

    /**
     * Releases renderer resources when the host finishes, guarded in case the view was never
     * created.
     */
    public void onActivityFinish() {
        if (mPlayerView != null) {
            mPlayerView.destroyResources();
        }
    }

    /**
     * The music window is resumed only if onPause found it showing and set the flag. The flag is
     * cleared first, so a later resume does not resume a window that has since closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPlayerView.onResume();
        if (mMusicChooseWindow != null && mMusicChooseWindowNeedResume) {
            mMusicChooseWindowNeedResume = false;
            mMusicChooseWindow.onResume();
        }
    }

    /**
     * Pauses the player and any visible music window, then persists the player settings through
     * the presenter before the framework pause runs.
     */
    @Override
    public void onPause() {
        mPlayerView.onPause();
        if (mMusicChooseWindow != null && mMusicChooseWindow.isShowing()) {
            mMusicChooseWindowNeedResume = true;
            mMusicChooseWindow.onPause();
        }
        mPresenter.saveSettingsToFile();
        super.onPause();
    }

    /**
     * Destroys the presenter first, then detaches all three player-view listeners before
     * destroying the view, so late renderer callbacks no longer reach the fragment or the
     * destroyed presenter.
     */
    @Override
    public void onDestroyByFrameworks() {
        mPresenter.destroy();
        if (mPlayerView != null) {
            mPlayerView.setPlayerNewPlayerViewListener(null);
            mPlayerView.setBaseNewPlayerViewListener(null);
            mPlayerView.setPlayerViewListener(null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPresenter.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true when the press is consumed. Modes are checked in a fixed order: editing, then
     * long-press menu, then viewfinder, then smart tracking. Smart tracking swallows the press
     * with no change, so tracking ends only through the track view's button or a track failure.
     * False lets the host handle the press, for example to finish.
     */
    public boolean onBackPressed() {
        if (mIsEditing) { // 编辑状态点返回，跟取消一样，退出编辑
            showCloseEditDialogIfNeeded();

            return true;
        } else if (mIsLongPressMenuShowing) { // 长按弹框踩返回，跟关闭一样，退出长按弹框
            hideLongPressMenu();
            showPlayerMenu();

            return true;
        } else if (mIsViewFindering) { // 自由取景 点返回，跟关闭一样
            showCloseFreeCaptureDialog();

            return true;
        } else if (mIsSmartTracking) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds every view, sets localized texts from the shared string utility, and hides the debug
     * read-outs. When the screen starts in landscape, all operation UI is hidden right away.
     */
    private void initView(View root) {

        mPlayerContainer = root.findViewById(R.id.new_player_player_container);
        mPlayerView = root.findViewById(R.id.new_player_player_view);
        mPlayerMenuTop = root.findViewById(R.id.new_player_menu_top);
        mPlayerMenuBottom = root.findViewById(R.id.new_player_menu_bottom);
        mBackImageView = root.findViewById(R.id.new_player_back);
        mEditImageView = root.findViewById(R.id.new_player_edit);
        mShareImageView = root.findViewById(R.id.new_player_share);
        mMoreImageView = root.findViewById(R.id.new_player_more);
        mPlayerEditTop = root.findViewById(R.id.new_player_edit_top);
        mPlayerEditBottom = root.findViewById(R.id.new_player_edit_bottom);
        mPlayerEditItem = root.findViewById(R.id.new_player_edit_item_container);
        mVRModeImageView = root.findViewById(R.id.new_player_vr_mode);
        mCloseImgView = root.findViewById(R.id.new_player_edit_close);
        mDoneImgView = root.findViewById(R.id.new_player_edit_done);
        mFilterTv = root.findViewById(R.id.new_player_edit_filter);
        mSpeedTv = root.findViewById(R.id.new_player_edit_speed);
        mTrimTv = root.findViewById(R.id.new_player_edit_trim);
        mMusicTv = root.findViewById(R.id.new_player_edit_music);
        mBackEditMenuImageView = root.findViewById(R.id.new_player_edit_back);
        mLongPressMenuCl = root.findViewById(R.id.new_player_long_press_menu);
        mRotateWheelIv = root.findViewById(R.id.new_player_rotate_wheel);
        // Needs mRotateAnim to have been loaded already in onCreateByFragment.
        mRotateWheelIv.setAnimation(mRotateAnim);
        mFreeCaptureTv = root.findViewById(R.id.new_player_viewfinder);
        mLookHereTv = root.findViewById(R.id.new_player_lookhere);
        mFollowThisTv = root.findViewById(R.id.new_player_followthis);
        mProgressBar = root.findViewById(R.id.new_player_progress_bar);
        mSmartTrackView = root.findViewById(R.id.new_player_smart_track_view);
        mFreeCaptureLL = root.findViewById(R.id.new_player_free_capture_top);
        mFreeCaptureCloseImageView = root.findViewById(R.id.new_player_free_capture_close);
        mViewFinderControllerBar = root.findViewById(R.id.new_player_view_finder_controller_bar);
        mFreeCaptureFinishImageView = root.findViewById(R.id.new_player_free_capture_done);
        mScreenSizeView = root.findViewById(R.id.new_player_screen_size);
        mScreenSizeRedDot = root.findViewById(R.id.new_player_screen_size_red_dot);
        mMotionBlurLayout = root.findViewById(R.id.player_motion_blur);
        mFreeCaptureImageView = root.findViewById(R.id.new_player_free_capture);

        // i18n
        ((TextView) root.findViewById(R.id.new_player_free_capture_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text));
        mFreeCaptureTv.setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text));
        mLookHereTv.setText(FrameworksStringUtils.getInstance().getString(R.string.pivot_point_text));
        mFollowThisTv.setText(FrameworksStringUtils.getInstance().getString(R.string.smart_track_text));
        ((TextView) root.findViewById(R.id.new_player_edit_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit));
        mFilterTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_filter));
        mSpeedTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed));
        mTrimTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_trim));
        mMusicTv.setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_music));
        ((TextView) root.findViewById(R.id.new_player_free_capture_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.free_capture_text));
        mFovDebugTv = root.findViewById(R.id.new_player_fov_debug);
        mDistanceDebugTv = root.findViewById(R.id.new_player_distance_debug);
        mFovDebugTv.setVisibility(View.GONE); // Release Hide
        mDistanceDebugTv.setVisibility(View.GONE); // Release Hide
        ((TextView) root.findViewById(R.id.player_motion_blur_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.motionblur));
        mSwitchCompat = root.findViewById(R.id.player_motion_blur_switch);
        mPlayerNextIv = root.findViewById(R.id.new_player_next);
        mPlayerPreviousIv = root.findViewById(R.id.new_player_previous);
        mTapToPlayTipFL = root.findViewById(R.id.new_player_tap_to_play_tip);
        mNakedEyeIv = root.findViewById(R.id.new_player_naked_eye);
        ((TextView) root.findViewById(R.id.new_player_tap_to_play_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_first_enter_tip));
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) { // 横屏，隐藏操作界面
            hideAllOperationUI();
        }
    }

    /**
     * Routes clicks from every static control to onClick and connects widget, gesture and
     * progress-bar callbacks to the presenter. mPresenter must already be set, since its listener
     * getters are called here.
     */
    private void setViewListener() {
        mBackImageView.setOnClickListener(this);
        mEditImageView.setOnClickListener(this);
        mShareImageView.setOnClickListener(this);
        mMoreImageView.setOnClickListener(this);
        mVRModeImageView.setOnClickListener(this);
        mCloseImgView.setOnClickListener(this);
        mDoneImgView.setOnClickListener(this);
        mFilterTv.setOnClickListener(this);
        mSpeedTv.setOnClickListener(this);
        mTrimTv.setOnClickListener(this);
        mMusicTv.setOnClickListener(this);
        mBackEditMenuImageView.setOnClickListener(this);
        mLongPressMenuCl.setOnClickListener(this);
        mFreeCaptureTv.setOnClickListener(this);
        mFollowThisTv.setOnClickListener(this);
        mLookHereTv.setOnClickListener(this);
        mFreeCaptureCloseImageView.setOnClickListener(this);
        mFreeCaptureFinishImageView.setOnClickListener(this);
        mFreeCaptureImageView.setOnClickListener(this);
        mPlayerPreviousIv.setOnClickListener(this);
        mPlayerNextIv.setOnClickListener(this);
        mTapToPlayTipFL.setOnClickListener(this);
        mNakedEyeIv.setOnClickListener(this);


        mScreenSizeView.setOnScreenSizeChangedByClickListener(new ScreenSizeView.IOnScreenSizeChangedByClickListener() {
            @Override
            public void onScreenSizeChangedByClick() {
                // The screen-size widget has already switched its own mode on the click, so the
                // new mode is read back from it and handed to the presenter.
                mPresenter.setViewMode(mScreenSizeView.getViewMode());

                NewPlayerUmengAnalytics.PlaybackVideo_ClickCrop();
            }
        });

        // The button on the tracking overlay stops tracking through the presenter, tagged
        // "closeStop" for analytics, whereas a lost target is tagged "loseTarget".
        mSmartTrackView.setOnButtonClickListener(() -> {
            doStopFollowThis();
            NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("closeStop");
        });

        // These listeners are created and owned by the presenter. The fragment only attaches them,
        // so progress-bar scrubbing and base player events go straight to presenter logic.
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener());
        mProgressBar.setFreeCaptureListener(mPresenter.getFreeCaptureListener());
        mPlayerView.setPlayerViewListener(mPresenter.getBasePlayerViewListener());
        mPlayerView.setBaseNewPlayerViewListener(mPresenter.getBaseNewPlayerViewListener());
        // Gesture callbacks from the player view. Most are forwarded to the presenter. A long
        // press opens the free-capture menu at the touch point, and the end of a fling forces a
        // thumbnail refresh.
        mPlayerView.setPlayerNewPlayerViewListener(new PlayerNewPlayerView.IPlayerNewPlayerViewListener() {
            @Override
            public void onTrackFailed() {
                sLogger.e("onTrackFailed");
                // A lost target ends tracking through the presenter, which is then able to call
                // stopSmartTrack here to restore the UI.
                mPresenter.stopSmartTrack();
                NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("loseTarget");
            }

            @Override
            public void onSingleTapUp() {
                mPresenter.onGestureSingleTapUp();
            }

            @Override
            public void onScroll() {
                mPresenter.onGestureScrolled();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                showFreeCaptureMenu(e.getX(), e.getY());
            }

            @Override
            public void onGestureChanged() {
                // Sends the current camera distance and field of view so the presenter can follow
                // zoom and pan as they change.
                mPresenter.onGestureChanged(mPlayerView.getDistance(), mPlayerView.getFov());
            }

            @Override
            public void onGestureFlingEnd() {
                // The forced flag skips the 500 ms throttle in updateProgressThumbnail.
                updateProgressThumbnail(true, true);
            }

            @Override
            public void onGestureZoomEnd() {
                mPresenter.onGestureZoomed();
            }

            @Override
            public void onGestureActionUp() {
                mPresenter.onGestureUp();
            }

            @Override
            public void onExportResult(int errno, String path) {
            }

            @Override
            public void onRenderCreated() {
            }

            @Override
            public void onTrackResult(Rect rect) {
            }
        });
        // Visibility changes of the player's direction view are forwarded to the presenter.
        mPlayerView.setOnDirectionVisibilityChangedListener(new BasePlayerView.IOnDirectionVisibilityChangedListener() {
            @Override
            public void onDirectionViewShow() {
                mPresenter.onPlayerDirectionShow();
            }

            @Override
            public void onDirectionViewHide() {
                mPresenter.onPlayerDirectionHide();
            }
        });
        mViewFinderControllerBar.setCallback(new ViewFinderControllerBar.Callback() {
            @Override
            public void onPressStatusChange(boolean isPress) {
                // Pressing the slider starts the viewfinder. Releasing stops it and forces an
                // immediate thumbnail refresh; because the flag is forced, the second argument is
                // ignored.
                if (isPress) {
                    mPresenter.startViewFinder();
                } else {
                    mPresenter.stopViewFinder();
                    updateProgressThumbnail(true, false);
                }
            }

            @Override
            public void onValueChange(float value) {
                mPresenter.onViewFinderControlBarValueChanged(value);
            }
        });

        // Switch state, including programmatic changes, is forwarded as the motion-blur setting.
        mSwitchCompat.setOnCheckedChangeListener((compoundButton, b) -> mPresenter.setMotionBlur(b));
    }

    // 自由取景
    private void showFreeCaptureMenu(float x, float y) {
        // panoramic video without stabilization shows no free capture menu
        if (!mPresenter.getWork().isUnPanorama() && mPresenter.getWork().isVideo() && !mPlayerView.isAntiShakeEnabled()) {
            // A 360 video whose stabilization is off gets no menu. Non-video and non-panorama
            // works pass this check.
            return;
        }
        // 目前不支持3D自由取景
        if (mPresenter.getWork().isVR180()) {
            return;
        }

        // A position that already has a free-capture keyframe shows a hint toast instead of the
        // menu.
        if (mPresenter.isCurrentPositionFreeCaptured()) {
            InstaToast instaToast = new InstaToast();
            instaToast.setInfoText(R.string.delete_freecapture_hint);
            showToast(instaToast);
            return;
        }

        if (mIsEditing || mIsViewFindering) { // 编辑 和 自由取景 状态 不显示 自由取景菜单
            return;
        }

        if (mIsSmartTracking) {
            return;
        }

        // Recorded only after every rejecting check has passed, so a rejected long press leaves
        // the previous value alone.
        mLongPressEventAxis = new double[]{x, y};


        // 长按时，如果正在播放要先暂停
        if (mPlayerView.isPlaying()) {
            // While playing, this only pauses and the menu is not shown yet; the point stays
            // pending in mLongPressEventAxis. When already paused, the menu opens at once and the
            // player menu is hidden.
            pause(true);
        } else {
            showLongPressMenu();
            hidePlayerMenu();
        }
    }

    /**
     * Single click dispatcher for all views registered with this fragment. That includes the
     * lazily inflated speed save/cancel buttons and the trim handles, which register themselves
     * when first inflated.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // top
            case R.id.new_player_back: // 返回
                // The exit type is recorded before the activity finishes.
                NewPlayerServerAnalyticsUtils.setsNewPlayerEditDataExitType("exit");
                getActivity().finish();
                break;
            case R.id.new_player_next: // 下一个
                mPresenter.playNextWork();
                break;
            case R.id.new_player_previous: // 上一个
                mPresenter.playPreviousWork();
                break;
            case R.id.new_player_tap_to_play_tip:
                mPresenter.onTapToPlayTipClicked();
                break;
            case R.id.new_player_naked_eye:
                mPresenter.onNakedEyeClicked();
                break;
            case R.id.new_player_edit: // 编辑
                openEditPanel();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickEdit();
                break;
            case R.id.new_player_share: // 分享
                showSharePanel();
                break;
            case R.id.new_player_more: // 更多
                showMoreSettingPanel();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickMore();
                break;
            // edit top
            case R.id.new_player_edit_close: // 关闭
                showCloseEditDialogIfNeeded();
                break;
            case R.id.new_player_edit_done: // 完成
                // saveEdit clears the editing flags before closeEditPanel runs, so hidePlayerEdit
                // inside it takes its bottom-bar branch. The speed and trim sub-panels are removed
                // by closeEditPanel's own hide calls.
                saveEdit();
                closeEditPanel();
                NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(true);
                break;
            case R.id.new_player_vr_mode:
                onVRModeClicked();
                break;
            // edit bottom
            case R.id.new_player_edit_filter: // 滤镜按钮
                // Toggles the filter tool. If the style popup is already up, both popups close and
                // no analytics event is sent.
                if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                    hideFilterPopupWindow();
                    break;
                }
                showFilterPopupWindow();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickFilter();
                break;
            case R.id.new_player_edit_speed: // 速度按钮
                enterSpeedEdit();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickSpeed();
                break;
            case R.id.new_player_edit_trim: // 裁剪按钮
                enterTrimEdit();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickTrim();
                break;
            case R.id.new_player_edit_music:
                showMusicChooseWindow();
                NewPlayerUmengAnalytics.PlaybackVideo_ClickMusic();
                break;
            // edit back
            case R.id.new_player_edit_back:
                // Returns from whichever sub-panel is open to the edit bottom bar. Both leave
                // helpers run, each clearing its flag and resetting the progress bar.
                leaveSpeedEdit();
                leaveTrimEdit();
                break;
            // edit 速度
            case R.id.new_player_speed_save:
                // true keeps the speed section just recorded and false drops it. Both paths close
                // the editing panel and return to the speed list.
                mPresenter.stopSpeedSection(true);
                hideSpeedEditingView();
                showSpeedEditItemView();
                break;
            case R.id.new_player_speed_cancel:
                mPresenter.stopSpeedSection(false);
                hideSpeedEditingView();
                showSpeedEditItemView();
                break;
            // edit 裁剪
            case R.id.new_player_trim_start:
                mPresenter.onTrimStartClicked();
                break;
            case R.id.new_player_trim_end:
                mPresenter.onTrimEndClicked();
                break;
            // long press menu
            case R.id.new_player_long_press_menu:
                hideLongPressMenu();
                showPlayerMenu();
                break;
            case R.id.new_player_viewfinder: // 自由取景
                openFreeCapture();
                break;
            case R.id.new_player_free_capture: // 自由取景
                // The toolbar icon opens the same menu as a long press, positioned at the integer
                // center of the panorama view.
                showFreeCaptureMenu(mPlayerView.getPanoramaViewWidth() / 2, mPlayerView.getPanoramaViewHeight() / 2);
                break;
            case R.id.new_player_followthis: // 跟随此物
                doFollowThis();
                break;
            case R.id.new_player_lookhere: // 指向这里
                doLookHere();
                break;
            // Free Capture
            case R.id.new_player_free_capture_close: // 关闭 自由取景
                showCloseFreeCaptureDialog();
                break;
            case R.id.new_player_free_capture_done: // 完成 自由取景
                finishFreeCapture();
                break;
            default:
                break;
        }
    }

    /**
     * Share is handled entirely by the presenter.
     */
    @SuppressWarnings({"CheckResult"})
    private void showSharePanel() {
        mPresenter.onShare();
    }

    @Override
    public void finish() {
        mActivity.finish();
    }

    @Override
    public void showLoading() {
        mActivity.showLoading();
    }

    @Override
    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        mActivity.showLoading(cancelable, onCancelListener);
    }

    @Override
    public void hideLoading() {
        mActivity.hideLoading();
    }

    /**
     * Used for landscape and full-screen viewing. hideFilterPopupWindow clears mIsEditingFilter,
     * so the flag is saved and restored around that call, which lets showOperationUI reopen the
     * filter popups later.
     */
    @Override
    public void hideAllOperationUI() {
        mProgressBar.setVisibility(View.INVISIBLE);

        hidePreviousAndNext();

        if (mIsEditing) {
            hidePlayerEdit();
            boolean isEditingFilter = mIsEditingFilter;
            hideFilterPopupWindow();
            mIsEditingFilter = isEditingFilter;
        } else {
            hidePlayerMenu();
        }
    }

    /**
     * Restores what hideAllOperationUI hid, based on the current mode. Viewfinder and smart
     * tracking keep the player menu and previous/next buttons hidden because they show their own
     * controls.
     */
    @Override
    public void showOperationUI() {
        mProgressBar.setVisibility(View.VISIBLE);

        if (mIsEditing) {
            showPlayerEdit();
            if (mIsEditingFilter) {
                showFilterPopupWindow();
            }
        } else {
            if (!mIsViewFindering && !mIsSmartTracking) {
                showPlayerMenu();

                showPreviousAndNext();
            }

        }
    }

    @Override
    public void updatePlayPauseBtn() {
        // empty
    }

    @Override
    public void showTapToPlayTip() {
        mTapToPlayTipFL.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTapToPlayTip() {
        mTapToPlayTipFL.setVisibility(View.GONE);
    }

    /**
     * Single-button dialog. Confirming opens the intro activity with the work id and the
     * media-time duration, then releases player resources with false passed for backToHomePage.
     */
    @Override
    public void showHoloFrameIntroduceDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleVisible(false)
                .setDescription(R.string.player_holo_frame_introduce)
                .setBtnPrimaryText(R.string.ok)
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        HoloFrameIntroduceActivity.launch(getActivity(), mPresenter.getWork().getId(), getVideoTotalDuration(IPlayerPageView.TimeStampType.MEDIA));
                        destroyPlayerResources(false);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });
        confirmDialog.show(getFragmentManager(), DIALOG_HOLO_FRAME_INTRODUCE);
    }

    /**
     * Set in onPause only when the music window was showing, and consumed in onResume so that only
     * a window interrupted by the pause is resumed.
     */
    private boolean mMusicChooseWindowNeedResume = false;

    /**
     * Pins the screen to portrait (either way up, per the sensor) while a modal mode such as
     * editing, the long-press menu, the viewfinder or tracking is active.
     */
    public void lockOrientationPortrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Returns to sensor-driven rotation. This does not restore whatever orientation was requested
     * before the matching lock.
     */
    public void unlockOrientationPortrait() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void updateLoadingText(String text) {
        mActivity.updateLoadingText(text);
    }

    @Override
    public void showToast(InstaToast toast) {
        mActivity.showToast(toast);
    }

    @Override
    public boolean isEditingTrim() {
        return mIsEditingTrim;
    }

    @Override
    public boolean isEditingSpeed() {
        return mIsEditingSpeed;
    }

    @Override
    public void setSpeedEditSureEnabled(boolean enabled) {
        mSpeedEditSureBtn.setEnabled(enabled);
    }

    @Override
    public void setTrimEnabled(boolean enabled) {
        mTrimTv.setEnabled(enabled);
    }

    /**
     * Marks the start handle as active. The trim panel must already be inflated.
     */
    @Override
    public void setTrimStartSelected() {
        mTrimStartImageView.setSelected(true);
        mTrimEndImageView.setSelected(false);
    }

    @Override
    public void setTrimEndSelected() {
        mTrimStartImageView.setSelected(false);
        mTrimEndImageView.setSelected(true);
    }

    /**
     * Only acts during trim editing; outside it the trim views may not be inflated yet.
     */
    @Override
    public void stopTrim() {
        if (mIsEditingTrim) {
            mProgressBar.stopTrim();
            mTrimStartImageView.setSelected(false);
            mTrimEndImageView.setSelected(false);
        }
    }

    @Override
    public void setTrimDurationText(String text) {
        mTrimTimeTv.setText(text);
    }

    /**
     * Every exit closes the screen. Delete asks the presenter whether to remove the local copy,
     * the camera copy or both, based on the album location and the dialog checkbox, then finishes
     * even before the deletion reports back.
     */
    @Override
    public void showFileDamageDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(R.string.file_damage)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.deleteWork(mPresenter.isDeleteLocalWork((IAlbumDependency.AlbumLocation)
                                getArguments().getSerializable(KEY_ALBUM_LOCATION), confirmDialog.isCheckBoxChecked()), mPresenter.isDeleteCameraWork((IAlbumDependency.AlbumLocation)
                                getArguments().getSerializable(KEY_ALBUM_LOCATION), confirmDialog.isCheckBoxChecked()));
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        finish();
                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
    }

    /**
     * SRC and MEDIA are two time bases kept by the player view, and any other value falls back to
     * MEDIA. The result is 0 when no player view exists.
     */
    @Override
    public long getVideoCurrentPosition(IPlayerPageView.TimeStampType timeStampType) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    return mPlayerView.getVideoSrcCurrentPosition();
                case MEDIA:
                default:
                    return mPlayerView.getVideoMediaCurrentPosition();
            }
        }
        return 0;
    }

    @Override
    public long getVideoTotalDuration(IPlayerPageView.TimeStampType timeStampType) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    return mPlayerView.getVideoSrcTotalDuration();
                case MEDIA:
                default:
                    return mPlayerView.getVideoMediaTotalDuration();
            }
        }
        return 0;
    }

    /**
     * Both conversions go through the player view and yield 0 without one, so callers cannot tell
     * a missing view from time zero.
     */
    @Override
    public long convertSrcTimeToMediaTime(long srcTime) {
        if (mPlayerView != null) {
            return mPlayerView.convertSrcTimeToMediaTime(srcTime);
        }
        return 0;
    }

    @Override
    public long convertMediaTimeToSrcTime(long mediaTime) {
        if (mPlayerView != null) {
            return mPlayerView.convertMediaTimeToSrcTime(mediaTime);
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerView != null) {
            return mPlayerView.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPlayCompleteState() {
        if (mPlayerView != null) {
            return mPlayerView.isPlayCompleteState();
        }
        return false;
    }

    @Override
    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    @Override
    public void pause(boolean fromUser) {
        if (mPlayerView != null) {
            mPlayerView.pause(fromUser);
        }
    }

    /**
     * The position is narrowed to int before seeking, so msec must fit in int range, about 24.8
     * days in milliseconds.
     */
    @Override
    public void seekTo(IPlayerPageView.TimeStampType timeStampType, long msec) {
        if (mPlayerView != null) {
            switch (timeStampType) {
                case SRC:
                    mPlayerView.seekToSrc((int) msec);
                    break;
                case MEDIA:
                default:
                    mPlayerView.seekToMedia((int) msec);
                    break;
            }
        }
    }

    @Override
    public boolean isLoadingExtraData() {
        if (mPlayerView != null) {
            return mPlayerView.isLoadingExtraData();
        }
        return false;
    }

    @Override
    public boolean isLoadingSource() {
        if (mPlayerView != null) {
            return mPlayerView.isLoadingSource();
        }
        return false;
    }

    /**
     * Plays the work with the presenter's current player parameters.
     */
    @Override
    public void playWork(IWork work) {
        if(mPlayerView != null){
            mPlayerView.playWork(work, mPresenter.getPlayerParams());
        }
    }

    @Override
    public void replayWork() {
        if (mPlayerView != null) {
            mPlayerView.replayWork();
        }
    }

    /**
     * Refreshes controls after the presenter swaps works. VR180 works get the naked-eye button
     * instead of the free-capture icon. Previous/next buttons are updated only in portrait,
     * because landscape keeps them hidden. The screen-size choices are rebuilt for the new work.
     */
    @Override
    public void updateViewAfterWorkReplace() {
        mFreeCaptureImageView.setVisibility(!mPresenter.getWork().isVR180() ? View.VISIBLE : View.GONE);
        mNakedEyeIv.setVisibility(mPresenter.getWork().isVR180() ? View.VISIBLE : View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPlayerPreviousIv.setVisibility(mPresenter.hasPreviousWork() ? View.VISIBLE : View.GONE);
            mPlayerNextIv.setVisibility(mPresenter.hasNextWork() ? View.VISIBLE : View.GONE);
        }
        mScreenSizeView.setData(ViewModeUtils.getViewModeList(mPresenter.getWork()));
    }

    @Override
    public IWork getPlayerWork() {
        if (mPlayerView != null) {
            return mPlayerView.getWork();
        }
        return null;
    }

    @Override
    public void editRecordList(List<INewPlayerView.Record> recordList) {
        if (mPlayerView != null) {
            mPlayerView.editRecordList(recordList);
        }
    }

    /**
     * Each dashboard overlay flag, and the unit system, is pushed to the player view in turn.
     */
    @Override
    public void editDashBoard(boolean showSpeed, boolean showElevation, boolean showCompass, boolean showDistance, boolean showGrade, boolean showLocationOnMap, INewPlayerView.UnitSystem unitSystem) {
        if (mPlayerView != null) {
            mPlayerView.editDashBoardSpeed(showSpeed);
            mPlayerView.editDashBoardElevation(showElevation);
            mPlayerView.editDashBoardDirection(showCompass);
            mPlayerView.editDashBoardDistance(showDistance);
            mPlayerView.editDashBoardGrade(showGrade);
            mPlayerView.editDashBoardTrack(showLocationOnMap);
            mPlayerView.editDashBoardUnitSystem(unitSystem);
        }
    }

    /**
     * Builds the shared dialog on first use, with cancel wired to the presenter, then chooses a
     * title by operation. For example, OPEN_DIVING_AIR_STITCH gets the stitch title and every
     * CLOSE_ value gets the "closing" title, while unlisted types keep the previous title. The
     * dialog is shown only when it is not already added.
     */
    @Override
    public void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType, boolean showCancelBtnIfNecessary) {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        mDoingOptimizedDialog.setCancelBtnVisible(showCancelBtnIfNecessary);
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
            default:
                break;
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.DoingOptimized);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(mActivity.getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    /**
     * Switches the same dialog instance to its canceling look, creating it first if needed.
     */
    @Override
    public void showCancelingOptimizedDialog() {
        if (mDoingOptimizedDialog == null) {
            mDoingOptimizedDialog = new DoingOptimizedDialog();
            mDoingOptimizedDialog.setOnDoingOptimizedCancelClickListener(() -> mPresenter.cancelOptimized());
        }
        mDoingOptimizedDialog.setType(DoingOptimizedDialog.Type.Canceling);
        if (!mDoingOptimizedDialog.isAdded()) {
            mDoingOptimizedDialog.show(mActivity.getSupportFragmentManager(), DIALOG_DOING_OPTIMIZED_TAG);
        }
    }

    /**
     * The state-loss variant allows dismissal even after the activity has saved its state.
     */
    @Override
    public void hideOptimizedDialog() {
        if (mDoingOptimizedDialog != null) {
            mDoingOptimizedDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void editSpeedSectionList(List<INewPlayerView.SpeedSection> speedSectionList) {
        if (mPlayerView != null) {
            mPlayerView.editSpeedSectionList(speedSectionList);
        }
    }

    @Override
    public void editTrimStart(long mTrimStart) {
        if (mPlayerView != null) {
            mPlayerView.editTrimStart(mTrimStart);
        }
    }

    @Override
    public void editTrimEnd(long mTrimEnd) {
        if (mPlayerView != null) {
            mPlayerView.editTrimEnd(mTrimEnd);
        }
    }

    @Override
    public void editBgm(String url, long offset, long duration, double weight) {
        if (mPlayerView != null) {
            mPlayerView.editBgm(url, offset, duration, weight);
        }
    }

    /**
     * The player restarts to apply edits. Settings are saved through the callback just before that
     * restart so that the restarted player reads them.
     */
    @Override
    public void applyEdit() {
        if (mPlayerView != null) {
            mPlayerView.applyEdit(new BaseNewPlayerView.IApplyEditCallback() {
                @Override
                public void onBeforeRestartPlayer() {
                    mPresenter.saveSettingsToFile();
                }
            });
        }
    }

    /**
     * Resets to the original style filter and to beauty level 0, which act as the "none" values.
     */
    @Override
    public void resetStyleFilter() {
        if (mPlayerView != null) {
            mPlayerView.setStyleFilter(StyleFilterOriginal.getInstance());
        }
    }

    @Override
    public void resetBeautyFilter() {
        if (mPlayerView != null) {
            mPlayerView.setBeautyFilterLevel(0);
        }
    }

    // ==================== Edit ====================

    private StyleFilter mStyleFilterBeforeEdit;
    /**
     * Baseline captured by onWindowFocused and openEditPanel. The style filter is compared by
     * reference, so the player must return the same instance for an unchanged filter. abandonEdit
     * restores both values from here.
     */
    private int mBeautyFilterLevelBeforeEdit;

    /**
     * Built lazily by showMusicChooseWindow. onPause and onResume check it for null because it may
     * never have been opened.
     */
    private MusicChooseWindow mMusicChooseWindow;

    // ==================== 3D ====================

    private void onVRModeClicked() {
        mPresenter.onVRModeClicked();
    }

    /**
     * Posts to the UI thread of the current activity. getActivity must be non-null, so the
     * fragment has to be attached.
     */
    private void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Pauses playback, builds the settings popup and its listener once, then on every opening
     * resyncs each toggle and each row's visibility from the current work and player state before
     * showing it at the top of the player view.
     */
    private void showMoreSettingPanel() {
        pause(true);

        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
            mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
                @Override
                public void onAntiShakeClicked() {
                    // The popup has already flipped its own toggle, so "off" here means the user
                    // just switched stabilization off. That asks for confirmation, and canceling
                    // flips the toggle back on. Turning it on rebuilds the stabilizer in the
                    // background and then re-enables angle playback, free-capture markers and
                    // thumbnails.
                    if (!mPlayerSettingPopupWindow.isAntiShakeOn()) {
                        new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.close_stabilization_confirm_title))
                                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        // Stabilization off is applied only after the new
                                        // stabilizer arrives. The directional option is then
                                        // hidden, angle playback disabled, the view reset, and
                                        // free-capture markers and thumbnails hidden.
                                        createVideoAntiShaker(IWork.AntiShakeMode.NONE, new ICreateVideoAntiShakerResultListener() {
                                            @Override
                                            public void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker) {
                                                mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(false);
                                                mPlayerView.setVideoAntiShaker(videoAntiShaker);
                                                setPlayWithAngle(false);
                                                resetViewAngle();
                                                hideFreeCapture();
                                                hideThumbnail();

                                                NewPlayerUmengAnalytics.PlaybackVideo_ClickStabilization(false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {
                                        mPlayerSettingPopupWindow.setAntiShakeOn(true);
                                    }
                                })
                                .show(getFragmentManager(), DIALOG_ANTI_SHAKE_CANCEL);
                    } else {
                        // VR180 works always use DIRECTIONAL. Other works use DIRECTIONAL when the
                        // directional toggle is on and NORMAL otherwise.
                        IWork.AntiShakeMode mode = mPresenter.getWork().isVR180() ? IWork.AntiShakeMode.DIRECTIONAL : mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? IWork.AntiShakeMode.DIRECTIONAL : IWork.AntiShakeMode.NORMAL;
                        createVideoAntiShaker(mode, new ICreateVideoAntiShakerResultListener() {
                            @Override
                            public void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker) {
                                // The directional option is offered only for VR360 works.
                                mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(mPresenter.getWork().isVR360());
                                mPlayerView.setVideoAntiShaker(videoAntiShaker);
                                mPlayerView.setPlayWithAngle(true);
                                mPlayerView.resetViewAngle();
                                showFreeCapture();
                                showThumbnail();

                                NewPlayerUmengAnalytics.PlaybackVideo_ClickStabilization(true);
                            }
                        });
                    }
                }

                @Override
                public void onDirectionalAntiShakeClicked() {
                    IWork.AntiShakeMode mode = mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? IWork.AntiShakeMode.DIRECTIONAL : IWork.AntiShakeMode.NORMAL;
                    createVideoAntiShaker(mode, new ICreateVideoAntiShakerResultListener() {
                        @Override
                        public void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker) {
                            // With no free-capture records the new stabilizer applies at once.
                            // Otherwise a dialog warns first, because confirming clears every free
                            // capture.
                            if (mPresenter.getRecordList().size() == 0) {
                                mPlayerView.setVideoAntiShaker(videoAntiShaker);
                            } else {
                                showClearFreeCaptureDialog(videoAntiShaker);
                            }
                        }
                    });
                }


                @Override
                public void onRemovePurpleChanged(boolean state) {
                    dismissPlayerSettingPopupWindow();

                    mPlayerView.setRemovePurpleEnabled(state);
                }

                @Override
                public void onDeleteClicked() {
                    dismissPlayerSettingPopupWindow();

                    // Builds the delete prompt with a count of "1", since only the current work is
                    // deleted.
                    String deleteTips = FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1");
                    showDeleteConfirmDialog(deleteTips, DIALOG_DELETE_TAG, true);
                }

                @Override
                public void onDownloadCameraWorkClicked() {
                    mPresenter.onDownloadCameraWorkClicked();

                    NewPlayerUmengAnalytics.PlaybackVideo_DownloadFromCamera();
                }

                @Override
                public void onOffsetOptimizeChanged(boolean state) {
                    dismissPlayerSettingPopupWindow();

                    mPresenter.onOffsetOptimizeChanged(state);

                    NewPlayerUmengAnalytics.PlaybackVideo_ClickOptimizeStiching(state);
                }

                @Override
                public void onDashBoardClicked() {
                    dismissPlayerSettingPopupWindow();

                    mPresenter.onDashBoardClicked();
                }

                @Override
                public void onTutorialClicked() {
                    dismissPlayerSettingPopupWindow();

                    mPresenter.onTutorialClicked();
                }

                @Override
                public void onClearAllFreeCaptureClicked() {
                    dismissPlayerSettingPopupWindow();

                    mPresenter.onResetVideoClicked();
                }

                @Override
                public void onDrifterOptimizeClicked() {
                    dismissPlayerSettingPopupWindow();

                    mPresenter.onDrifterOptimizeClicked(mPlayerSettingPopupWindow.isDrifferOptimizeOn());
                }

                @Override
                public void onCalibrateStereoClicked() {
                    mPresenter.onCalibrateStereoClicked();
                }

                @Override
                public void onLutChanged(boolean state) {
                    // A LUT switched on applies the shared LUT filter, and switched off returns to
                    // the original LUT filter.
                    mPlayerView.setLutFilter(state ? LutFilterLut.getInstance() : LutFilterOriginal.getInstance());
                }

                @Override
                public void onLogoChanged(boolean state) {
                    mPlayerView.setLogoEnabled(state);

                    NewPlayerUmengAnalytics.PlaybackVideo_ClickLogo(state);

                }
            });
        }
        // Each toggle is resynced from live state on every opening, so changes made elsewhere show
        // up.
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayerView.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(mPlayerView.getAntiShakeMode() == IWork.AntiShakeMode.DIRECTIONAL);
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayerView.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayerView.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setOffsetOptimizeOn(mPresenter.isOffsetOptimizeOn());
        mPlayerSettingPopupWindow.setLutOn(mPlayerView.getLutFilter() != LutFilterOriginal.getInstance());
        mPlayerSettingPopupWindow.setLogoOn(mPlayerView.isLogoEnabled());
        mPlayerSettingPopupWindow.setClearAllFreeCaptureVisibility(true);
        mPlayerSettingPopupWindow.setFileInfoVisibility(mPresenter.getWork().isUnPanorama());
        mPlayerSettingPopupWindow.setLutVisibility(mPresenter.getWork().isLog());
        // The logo row is hidden for non-panorama works, JPEG or PNG files, and VR180 works.
        mPlayerSettingPopupWindow.setLogoVisibility(!mPresenter.getWork().isUnPanorama() && !FrameworksSystemUtils.isJpegOrPng(mPresenter.getWork().getName()) && !mPresenter.getWork().isVR180());
        mPlayerSettingPopupWindow.setHDRVisibility(mPresenter.getWork().isPhoto() && mPresenter.getWork().isHDRPhoto());
        // Offset optimization is offered only when the parse URL ends in "insv", in any letter
        // case, and the work is not VR180.
        mPlayerSettingPopupWindow.setOffsetOptimizeVisibility(StringUtils.endsWithIgnoreCase(mPresenter.getWork().getUrlForParse(), "insv") && !mPresenter.getWork().isVR180());
        mPlayerSettingPopupWindow.setTutorialVisibility(mPresenter.getWork().isVR360());
        mPlayerSettingPopupWindow.setDashBoardItemVisibility(mPresenter.supportDashboard());
        mPlayerSettingPopupWindow.setAntiShakeVisibility(!mPresenter.getWork().isUnPanorama() && mPresenter.getWork().isVideo());
        mPlayerSettingPopupWindow.setDirectionalAntiShakeVisibility(mPlayerView.isAntiShakeEnabled() && mPresenter.getWork().isVR360());
        mPlayerSettingPopupWindow.setCalibrateStereoVisibility(mPresenter.getWork().isVR180());

        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        // If the popup is already showing, its refreshed values appear in place without a second
        // show.
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mPlayerView, Gravity.TOP, 0, 0);
        }
    }


    /**
     * Expects the settings popup to have been created by showMoreSettingPanel.
     */
    @Override
    public void dismissPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    /**
     * The checkbox text and visibility come from the presenter based on album location, and the
     * box starts unchecked. On confirm, the presenter decides local versus camera deletion from
     * the location and the checkbox.
     */
    private void showDeleteConfirmDialog(String tips, String deleteTag, boolean isShowSecondaryBtn) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setSecondaryBtnVisible(isShowSecondaryBtn);
        confirmDialog.setIcon(R.drawable.ic_delete_file)
                .setTitle(tips)
                .setCheckBoxText(mPresenter.getDeleteCheckboxTitleResourceId((IAlbumDependency.AlbumLocation)
                        getArguments().getSerializable(KEY_ALBUM_LOCATION)))
                .setCheckBoxVisible(mPresenter.isShowDeleteCheckBox((IAlbumDependency.AlbumLocation)
                        getArguments().getSerializable(KEY_ALBUM_LOCATION)))
                .setCheckBoxChecked(false)
                .setBtnPrimaryText(R.string.delete)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.onDeleteClicked(mPresenter.isDeleteLocalWork((IAlbumDependency.AlbumLocation)
                                getArguments().getSerializable(KEY_ALBUM_LOCATION), confirmDialog.isCheckBoxChecked()), mPresenter.isDeleteCameraWork((IAlbumDependency.AlbumLocation)
                                getArguments().getSerializable(KEY_ALBUM_LOCATION), confirmDialog.isCheckBoxChecked()));
                        NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("confirm");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("cancel");
                    }
                })
                .show(mActivity.getSupportFragmentManager(), deleteTag);
    }

    /**
     * A work with a local copy counts as downloaded. Otherwise it is either downloading, with its
     * progress pushed, or not downloaded. The method does nothing before the popup first exists.
     */
    @Override
    public void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        if (mPlayerSettingPopupWindow == null) {
            return;
        }
        if (mPresenter.getWork().containLocalWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
        } else if (mPresenter.getWork().isDownloadingCameraWork()) {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
            mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mPresenter.getWork().getDownloadCameraWorkProgress());
        } else {
            mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
        }
    }

    @Override
    public void showShellStitchConfirmDialog(DialogFragment dialog) {
        dialog.show(mActivity.getSupportFragmentManager(), DIALOG_SHELL_STITCH_CONFIRM_TAG);
    }

    @Override
    public void destroyPlayerResources(boolean backToHomePage) {
        if (mPlayerView != null) {
            mPlayerView.destroyResources(backToHomePage);
        }
    }

    /**
     * Without a player view this reports NONE, which initPlayerProgressBar reads as stabilization
     * off.
     */
    @Override
    public IWork.AntiShakeMode getAntiShakeMode() {
        if (mPlayerView != null) {
            return mPlayerView.getAntiShakeMode();
        }
        return IWork.AntiShakeMode.NONE;
    }

    @Override
    public boolean isPlayerGyroAutoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isGyroAutoEnabled();
        }
        return false;
    }

    @Override
    public boolean isPlayerRemovePurpleEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isRemovePurpleEnabled();
        }
        return false;
    }

    @Override
    public LutFilter getLutFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getLutFilter();
        }
        return null;
    }

    @Override
    public StyleFilter getStyleFilter() {
        if (mPlayerView != null) {
            return mPlayerView.getStyleFilter();
        }
        return null;
    }

    @Override
    public int getBeautyFilterLevel() {
        if (mPlayerView != null) {
            return mPlayerView.getBeautyFilterLevel();
        }
        return 0;
    }

    @Override
    public boolean isLogoEnabled() {
        if (mPlayerView != null) {
            return mPlayerView.isLogoEnabled();
        }
        return false;
    }

    /**
     * Unlike most setters here, this one has no null guard and needs the player view.
     */
    @Override
    public void setPlayWithAngle(boolean playWithAngle) {
        mPlayerView.setPlayWithAngle(playWithAngle);
    }

    /**
     * The last init flag is true only when stabilization is on and the work does not input gyro
     * data by segment. A negative time also refreshes the cover view. During speed editing the
     * speed list and toast are resynced.
     */
    @Override
    public void initPlayerProgressBar(long time) {
        mProgressBar.init(mPresenter.getWork().getUrlsForPlay(), mPresenter.getWork().containLocalWork(), time, (getAntiShakeMode() != IWork.AntiShakeMode.NONE && !mPresenter.getWork().inputGyroBySegment()));
        if (time < 0) {
            updateProgressCoverView();
        }
        if (mIsEditingSpeed) {
            updateSpeedInfo();
        }
    }

    @Override
    public void destroyPlayerProgressBar() {
        mProgressBar.destroy();
    }

    /**
     * Uptime in milliseconds of the last immediate thumbnail update, used for the 500 ms throttle.
     */
    private long mLastUpdateProgressThumbnailTime = 0;

    /**
     * Forced calls always update immediately. Otherwise updates are rate-limited: after an
     * immediate update at 1000 ms, a call at 1300 ms (300 ≤ 500) passes delayUpdate through
     * instead, while a call at 1600 ms updates immediately and records 1600.
     */
    @Override
    public void updateProgressThumbnail(boolean forceUpdate, boolean delayUpdate) {
        if (forceUpdate || (SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500)) {
            mProgressBar.updateProgressThumbnail(true);
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
        } else {
            mProgressBar.updateProgressThumbnail(delayUpdate);
        }
    }

    @Override
    public void hideFreeCapture() {
        mProgressBar.hideFreeCapture();
    }

    @Override
    public void showFreeCapture() {
        mProgressBar.showFreeCaptrue();
    }

    @Override
    public void hideThumbnail() {
        mProgressBar.hideThumbnail();
    }

    @Override
    public void showThumbnail() {
        mProgressBar.showThumbnail();
    }

    /**
     * Collects every edit-changed flag and logs them. If anything changed, a confirmation dialog
     * appears; confirming discards all edits and closes, and canceling keeps editing. With no
     * changes, editing ends and closes at once.
     */
    private void showCloseEditDialogIfNeeded() {
        boolean styleFilter = isStyleFilterEdited();
        boolean beautyFilter = isBeautyFilterEdited();
        boolean motionBlurEdited = mPresenter.isMotionBlurEdited();
        boolean speedSectionEdited = mPresenter.isSpeedSectionEdited();
        boolean trimEdited = mPresenter.isTrimEdited();
        boolean bgmEdited = mPresenter.isBgmEdited();
        sLogger.d("is isStyleFilter Edited: " + styleFilter);
        sLogger.d("is isBeautyFilter Edited: " + beautyFilter);
        sLogger.d("is isMotionBlur Edited: " + motionBlurEdited);
        sLogger.d("is SpeedSection Edited: " + speedSectionEdited);
        sLogger.d("is Trim Edited: " + trimEdited);
        sLogger.d("is Bgm Edited: " + bgmEdited);
        if (styleFilter || beautyFilter || motionBlurEdited || speedSectionEdited || trimEdited || bgmEdited) {
            new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            abandonEdit();
                            closeEditPanel();

                            NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            // empty
                        }
                    })
                    .show(getFragmentManager(), DIALOG_EDIT_CLOSED);
        } else {
            exitEdit();
            closeEditPanel();
        }
    }

    /**
     * Reference comparison against the baseline snapshot.
     */
    private boolean isStyleFilterEdited() {
        return mStyleFilterBeforeEdit != mPlayerView.getStyleFilter();
    }

    private boolean isBeautyFilterEdited() {
        return mBeautyFilterLevelBeforeEdit != mPlayerView.getBeautyFilterLevel();
    }

    /**
     * Takes a fresh filter baseline at entry so later comparisons measure only this session.
     * Orientation is locked to portrait while editing.
     */
    private void openEditPanel() {
        pause(true);

        mIsEditing = true;
        mBeautyFilterLevelBeforeEdit = mPlayerView.getBeautyFilterLevel();
        mStyleFilterBeforeEdit = mPlayerView.getStyleFilter();

        hidePlayerMenu();
        showPlayerEdit();

        hidePreviousAndNext(); // hide上一个、下一个 按钮

        lockOrientationPortrait();
    }

    /**
     * Tears down every edit surface and returns to the normal player menu. It changes no edit
     * flags; callers clear those through exitEdit, abandonEdit or saveEdit first.
     */
    private void closeEditPanel() {
        hideFilterPopupWindow();
        hideSpeedEditingView();
        hideSpeedEditItemView();
        hideTrimPlayerEditItemView();

        showPlayerMenu();
        hidePlayerEdit();

        showPreviousAndNext(); // show上一个，下一个 按钮

        unlockOrientationPortrait();
    }

    /**
     * Leaves editing without touching any edit values. Used when nothing changed.
     */
    private void exitEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;

        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();

        mPresenter.resetProgressBar();
    }

    // 退出时，复原之前的状态
    private void abandonEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;

        // Each changed item is rolled back: filters directly on the player, the rest through the
        // presenter's abandon methods.
        if (isStyleFilterEdited()) {
            mPlayerView.setStyleFilter(mStyleFilterBeforeEdit);
        }
        if (isBeautyFilterEdited()) {
            mPlayerView.setBeautyFilterLevel(mBeautyFilterLevelBeforeEdit);
        }

        if (mPresenter.isMotionBlurEdited()) {
            mPresenter.abandonMotionBlur();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.abandonSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.abandonTrim();
        }

        if (mPresenter.isBgmEdited()) {
            mPresenter.abandonBgm();
        }

        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();

        mPresenter.resetProgressBar();
    }

    /**
     * Filter changes are persisted through the settings file, and the other edits through the
     * presenter's save methods. applyEdit then restarts the player with the result.
     */
    private void saveEdit() {
        mIsEditing = false;
        mIsEditingTrim = false;
        mIsEditingSpeed = false;

        if (isStyleFilterEdited() || isBeautyFilterEdited()) {
            mPresenter.saveSettingsToFile();
        }

        if (mPresenter.isMotionBlurEdited()) {
            mPresenter.saveMotionBlur();
        }
        if (mPresenter.isSpeedSectionEdited()) {
            mPresenter.saveSpeedSection();
        }
        if (mPresenter.isTrimEdited()) {
            mPresenter.saveTrim();
        }


        if (mPresenter.isBgmEdited()) {
            mPresenter.saveBgm();
        }

        applyEdit();

        mProgressBar.leaveEditingMode();
        mProgressBar.stopTrim();

        mPresenter.resetProgressBar();
    }

    public void showPlayerMenu() {
        mPlayerMenuTop.setVisibility(View.VISIBLE);
        mPlayerMenuBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlayerMenu() {
        mPlayerMenuTop.setVisibility(View.GONE);
        mPlayerMenuBottom.setVisibility(View.GONE);
    }

    /**
     * During speed or trim editing the sub-panel container is shown instead of the bottom bar. In
     * speed mode the motion-blur row appears only when the current speed factor includes a
     * speed-up.
     */
    public void showPlayerEdit() {
        mPlayerEditTop.setVisibility(View.VISIBLE);
        if (mIsEditingSpeed || mIsEditingTrim) { // 速度 或 裁剪，显示子编辑栏
            mPlayerEditItem.setVisibility(View.VISIBLE);

            if (mIsEditingSpeed) {
                mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);
            }
        } else {
            mPlayerEditBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showPlayerEdit, so it depends on the speed and trim flags still holding the values
     * they had when the panel was shown.
     */
    public void hidePlayerEdit() {
        mPlayerEditTop.setVisibility(View.GONE);
        if (mIsEditingSpeed || mIsEditingTrim) { // 速度 或 裁剪，隐藏子编辑栏
            mPlayerEditItem.setVisibility(View.GONE);

            if (mIsEditingSpeed) {
                mMotionBlurLayout.setVisibility(View.GONE);
            }
        } else {
            mPlayerEditBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Each arrow appears only when the presenter has a work in that direction.
     */
    public void showPreviousAndNext() {
        mPlayerPreviousIv.setVisibility(mPresenter.hasPreviousWork() ? View.VISIBLE : View.GONE);
        mPlayerNextIv.setVisibility(mPresenter.hasNextWork() ? View.VISIBLE : View.GONE);
    }

    public void hidePreviousAndNext() {
        mPlayerPreviousIv.setVisibility(View.GONE);
        mPlayerNextIv.setVisibility(View.GONE);
    }

    /**
     * Disables scrubbing and starts the wheel animation. Near the trim end, free capture and
     * follow-this are disabled while look-here stays enabled. The view is then centered on the
     * pending point, which is cleared so that repeated calls return early.
     */
    @Override
    public void showLongPressMenu() {
        if (mLongPressEventAxis == null) {
            return;
        }
        mIsLongPressMenuShowing = true;
        mProgressBar.setEnabled(false);

        hidePreviousAndNext();
        mLongPressMenuCl.setVisibility(View.VISIBLE);
        mRotateWheelIv.startAnimation(mRotateAnim);

        boolean trimmed = mPresenter.isNearTrimEnd();
        mFreeCaptureTv.setEnabled(!trimmed);
        mFollowThisTv.setEnabled(!trimmed);
        mLookHereTv.setEnabled(true);

        mPlayerView.switchToCenter(mLongPressEventAxis);
        mLongPressEventAxis = null;

        lockOrientationPortrait();
    }

    /**
     * Mirrors showLongPressMenu, except that the player menu is restored by the callers.
     */
    private void hideLongPressMenu() {
        mIsLongPressMenuShowing = false;
        mProgressBar.setEnabled(true);

        mRotateWheelIv.clearAnimation();
        mLongPressMenuCl.setVisibility(View.GONE);

        unlockOrientationPortrait();
    }

    /**
     * Moves from the long-press menu into viewfinder mode. Pinch zoom is enabled only for the
     * duration of this mode and scrubbing is disabled.
     */
    private void openFreeCapture() {
        hideLongPressMenu();

        mFreeCaptureLL.setVisibility(View.VISIBLE);
        mViewFinderControllerBar.setVisibility(View.VISIBLE);

        mPresenter.enterViewFinder();
        mProgressBar.setEnabled(false);
        mPlayerView.setGestureControllerZoomEnabled(true);

        mIsViewFindering = true;

        lockOrientationPortrait();

    }

    /**
     * Leaves viewfinder with false, whereas finishFreeCapture passes true. It also refreshes the
     * progress cover view.
     */
    private void closeFreeCapture() {
        showPlayerMenu();
        showPreviousAndNext();

        mFreeCaptureLL.setVisibility(View.GONE);
        mViewFinderControllerBar.setVisibility(View.GONE);

        mPresenter.leaveViewFinder(false);
        mProgressBar.setEnabled(true);
        mPlayerView.setGestureControllerZoomEnabled(false);
        mProgressBar.updateCoverView();

        mIsViewFindering = false;

        unlockOrientationPortrait();

    }

    private void finishFreeCapture() {
        showPlayerMenu();
        showPreviousAndNext();

        mFreeCaptureLL.setVisibility(View.GONE);
        mViewFinderControllerBar.setVisibility(View.GONE);

        mPresenter.leaveViewFinder(true);
        mProgressBar.setEnabled(true);
        mPlayerView.setGestureControllerZoomEnabled(false);

        mIsViewFindering = false;

        unlockOrientationPortrait();

    }

    /**
     * Applies the mode's aspect ratio to the display and to the work, and syncs the widget so its
     * selection matches the presenter.
     */
    @Override
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        mPlayerView.setDisplaySize(viewMode.getScreenRatio());
        mPlayerView.editViewMode(viewMode);
        mScreenSizeView.setViewMode(viewMode);

        mScreenSizeRedDot.setVisibility(SharedPreferenceUtils.getBoolean("new_player_new_view_mode_rl", true) ? View.VISIBLE : View.GONE);
    }


    // Refresh speed item state and speed tip.
    @Override
    public void updateSpeedInfo() {
        float speed = mPresenter.getCurrentSpeed();
        if (mSpeedRecyclerView != null) {
            SpeedAdapter adapter = (SpeedAdapter) mSpeedRecyclerView.getAdapter();
            adapter.setEnabled(speed <= 0);
        }
        if (speed > 1) {
            showSpeedToast();
        } else {
            hideSpeedToast();
        }
    }

    /**
     * While either speed panel is visible, the motion-blur switch and its row are resynced after a
     * section is deleted, since the remaining speed factor may no longer include a speed-up.
     * Otherwise the row stays hidden.
     */
    @Override
    public void onDeleteSpeedInfo() {
        if (mSpeedEditItemLayout != null && mSpeedEditItemLayout.getVisibility() == View.VISIBLE ||
                mSpeedEditingLayout != null && mSpeedEditingLayout.getVisibility() == View.VISIBLE) {
            mSwitchCompat.setChecked(mPresenter.isMotionBlur());
            mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);
        } else {
            mMotionBlurLayout.setVisibility(View.GONE);
        }
    }

    // ==================== Edit - Speed ====================

    private void enterSpeedEdit() {
        // Enters speed editing: the progress bar is reset, switched into editing mode, and the
        // speed list is shown.
        mIsEditingSpeed = true;
        mPresenter.resetProgressBar();
        mProgressBar.enterEditingMode();
        showSpeedEditItemView();
    }

    private void leaveSpeedEdit() {
        mIsEditingSpeed = false;
        mProgressBar.leaveEditingMode();
        mPresenter.resetProgressBar();
        hideSpeedEditItemView();
    }

    /**
     * Inflates the list once but builds a fresh adapter every time from the frame-rate table. The
     * adapter gets 16 divided by the speed factor, so a factor of 2 gives 8. A tap starts a
     * section only when none is running, then swaps in the editing panel.
     */
    private void showSpeedEditItemView() {
        hideFilterPopupWindow();

        if (mSpeedEditItemLayout == null && mSpeedRecyclerView == null) {
            mSpeedEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_speed, mPlayerEditItem, false);
            mSpeedRecyclerView = mSpeedEditItemLayout.findViewById(R.id.recyclerView_player_speed);
            mSpeedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mSpeedRecyclerView.addItemDecoration(new DividerEditItemDecoration(getActivity(), 0));
        }
        mSwitchCompat.setChecked(mPresenter.isMotionBlur());
        mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);

        ArrayList<SpeedItem> speedItemList = new ArrayList<>();
        IWork work = mPresenter.getWork();
        float[] SPEED_ARRAY;
        if (work.is100Fps()) {
            SPEED_ARRAY = SPEED_ARRAY_100FPS_120FPS;
        } else if (work.is50Fps()) {
            SPEED_ARRAY = SPEED_ARRAY_50FPS_60FPS;
        } else {
            SPEED_ARRAY = SPEED_ARRAY_30FPS;
        }
        for (int i = 0; i < SPEED_ARRAY.length; i++) {
            SpeedItem speedItem = new SpeedItem();
            speedItem.setValue(SPEED_ARRAY[i]);
            speedItemList.add(speedItem);
        }
        SpeedAdapter adapter = new SpeedAdapter(speedItemList, 16f / mPresenter.getWork().getSpeedFactor(), new SpeedAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, SpeedItem speedItem) {
                if (mPresenter.getCurrentSpeed() <= 0) {
                    mPresenter.startSpeedSection(speedItem.getValue());
                    showSpeedEditingView(speedItem);
                }
            }
        });
        adapter.setEnabled(mPresenter.getCurrentSpeed() <= 0);
        mSpeedRecyclerView.setAdapter(adapter);
        // The list panel is added on every entry; hideSpeedEditItemView and showSpeedEditingView
        // remove it again.
        mPlayerEditItem.addView(mSpeedEditItemLayout);
        mPlayerEditBottom.setVisibility(View.GONE);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    private void hideSpeedEditItemView() {
        // An analytics event is sent only when the speed panel is actually attached, meaning the
        // user backed out of speed editing.
        if (mPlayerEditItem.indexOfChild(mSpeedEditItemLayout) != -1) { // 在speed edit状态下，从底栏退出到了模板界面
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("speed");
        }
        mPlayerEditItem.removeView(mSpeedEditItemLayout);
        mPlayerEditItem.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
        mMotionBlurLayout.setVisibility(View.GONE);
        hideSpeedToast();
    }

    /**
     * Inflates the save/cancel panel once and routes both buttons to onClick. Save starts disabled
     * until the presenter enables it. The back arrow is hidden so the section must be saved or
     * cancelled.
     */
    private void showSpeedEditingView(SpeedItem speedItem) {
        if (mSpeedEditingLayout == null) {
            mSpeedEditingLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.include_speed_editing, mPlayerEditItem, false);
            mSpeedEditSureBtn = mSpeedEditingLayout.findViewById(R.id.new_player_speed_save);
            mSpeedEditSureBtn.setOnClickListener(this::onClick);
            mSpeedEditingLayout.findViewById(R.id.new_player_speed_cancel).setOnClickListener(this::onClick);
        }

        mSwitchCompat.setChecked(mPresenter.isMotionBlur());
        mMotionBlurLayout.setVisibility(mPresenter.containsAccelerateSpeed(mPresenter.getWork().getSpeedFactor()) ? View.VISIBLE : View.GONE);

        mSpeedEditSureBtn.setEnabled(false);
        ((TextView) mSpeedEditingLayout.findViewById(R.id.speed_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed_desc, speedItem.getText()));
        mBackEditMenuImageView.setVisibility(View.GONE);
        mPlayerEditItem.removeView(mSpeedEditItemLayout);
        mPlayerEditItem.addView(mSpeedEditingLayout);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the save/cancel panel, restores the back arrow and ends the progress bar's speed
     * marking. Callers then reshow the list.
     */
    private void hideSpeedEditingView() {
        mPlayerEditItem.removeView(mSpeedEditingLayout);
        mBackEditMenuImageView.setVisibility(View.VISIBLE);
        mProgressBar.stopEditSpeed();
    }

    /**
     * "Don't show again" writes false to "player_new_speed_tips_show" and hides the toast.
     * Afterwards showSpeedToast shows nothing because that preference, which defaults to true,
     * gates it.
     */
    private void showSpeedToast() {
        if (mSpeedToast == null) {
            mSpeedToast = new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips))
                    .setType(InstaToast.Type.Snackbar)
                    .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                    .setOnOperationClicked(() -> {
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show", false);
                        hideSpeedToast();
                    });
        }
        if (SharedPreferenceUtils.getBoolean("player_new_speed_tips_show", true)) {
            if (!mIsSpeedToastShowing) {
                mIsSpeedToastShowing = true;
                mActivity.showToast(mSpeedToast);
            }
        }
    }

    private void hideSpeedToast() {
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false;
            if (mSpeedToast != null) {
                mActivity.hideToast(mSpeedToast);
            }
        }
    }

    // ==================== Edit - Trim ====================

    private void enterTrimEdit() {
        // The trim panel is added before the presenter is told the start handle is active, so the
        // trim views exist for any callback into setTrimStartSelected or setTrimDurationText.
        mIsEditingTrim = true;
        showTrimPlayerEditItemView();
        mPresenter.resetProgressBar();
        mPresenter.onTrimStartClicked();
    }

    /**
     * Removes the trim panel, ends trimming on the bar and resets it, mirroring enterTrimEdit.
     */
    private void leaveTrimEdit() {
        mIsEditingTrim = false;
        hideTrimPlayerEditItemView();
        mProgressBar.stopTrim();
        mPresenter.resetProgressBar();
    }

    /**
     * Inflates the trim panel once and registers both handles with onClick. It is then attached in
     * place of the bottom bar.
     */
    private void showTrimPlayerEditItemView() {
        hideFilterPopupWindow();

        if (mTrimPlayerEditItemLayout == null) {
            mTrimPlayerEditItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.include_player_trim, mPlayerEditItem, false);
            mTrimStartImageView = mTrimPlayerEditItemLayout.findViewById(R.id.new_player_trim_start);
            mTrimEndImageView = mTrimPlayerEditItemLayout.findViewById(R.id.new_player_trim_end);
            mTrimTimeTv = mTrimPlayerEditItemLayout.findViewById(R.id.tv_player_trim_time);
            mTrimStartImageView.setOnClickListener(this);
            mTrimEndImageView.setOnClickListener(this);
        }

        mPlayerEditItem.addView(mTrimPlayerEditItemLayout);
        mPlayerEditBottom.setVisibility(View.GONE);
        mPlayerEditItem.setVisibility(View.VISIBLE);
    }

    private void hideTrimPlayerEditItemView() {
        if (mPlayerEditItem.indexOfChild(mTrimPlayerEditItemLayout) != -1) { // 在trim edit状态下，从底栏退出到了模板界面
            NewPlayerUmengAnalytics.PlaybackVideo_BackEditHome("trim");
        }
        mPlayerEditItem.removeView(mTrimPlayerEditItemLayout);
        mPlayerEditItem.setVisibility(View.GONE);
        mPlayerEditBottom.setVisibility(View.VISIBLE);
    }

    // ==================== Edit - Filter ====================

    private void showFilterPopupWindow() {
        // New popups are built each time. A pick is applied to the player at once, and abandonEdit
        // undoes it if the edit is discarded. The style popup sits 80 dp above the bottom bar and
        // the beauty popup another 116 dp higher; for a 120 px bar at 3x density that gives
        // offsets of 360 px and 708 px.
        mIsEditingFilter = true;
        mStyleFilterPopupWindow = new StyleFilterPopupWindow(FilterUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, StyleFilter styleFilter) {
                if (mPlayerView != null) {
                    mPlayerView.setStyleFilter(styleFilter);
                }
            }
        });
        mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mStyleFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_filter_beauty_popup_window_bg);
        mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(FilterUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int beautyFilterLevel) {
                if (mPlayerView != null) {
                    mPlayerView.setBeautyFilterLevel(beautyFilterLevel);
                }
            }
        });
        mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
        mBeautyFilterPopupWindow.setBackgroundColor(R.color.color_new_player_style_filter_beauty_popup_window_bg);
        int hightMargin = FrameworksSystemUtils.dp2px(80);
        // Each popup is set to the player's current value before showing so that it highlights the
        // active choice.
        if (!mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.setValue(mPlayerView.getStyleFilter());
            mStyleFilterPopupWindow.showAtLocation(mPlayerEditBottom, Gravity.START | Gravity.BOTTOM, 0, mPlayerEditBottom.getMeasuredHeight() + hightMargin);
        }

        if (!mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.setValue(mPlayerView.getBeautyFilterLevel());
            mBeautyFilterPopupWindow.showAtLocation(mPlayerEditBottom, Gravity.START | Gravity.BOTTOM, 0, mPlayerEditBottom.getMeasuredHeight() + FrameworksSystemUtils.dp2px(116) + hightMargin);
        }

    }

    /**
     * Clears the filter flag even when nothing is showing, so callers that need it afterwards,
     * such as hideAllOperationUI, must save it first.
     */
    private void hideFilterPopupWindow() {
        mIsEditingFilter = false;
        if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
            mStyleFilterPopupWindow.dismiss();
        }
        if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
            mBeautyFilterPopupWindow.dismiss();
        }
    }

    private void showMusicChooseWindow() {
        hideFilterPopupWindow();

        // Start position as a fraction of the track, 0 when there is no duration. For example, an
        // offset of 15000 with a duration of 60000 gives 0.25.
        float progress = mPresenter.getBgmDuration() != 0 ? mPresenter.getBgmOffset() * 1.0f / mPresenter.getBgmDuration() : 0;
        if (mMusicChooseWindow == null) {
            mMusicChooseWindow = new MusicChooseWindow(getActivity());
            mMusicChooseWindow.setOnMusicChooseCallback((music, offset, weight, duration) -> {
                // Choosing no music stores an empty URL. Otherwise the chosen track's temp file
                // path is stored along with its weight, offset and duration.
                mPresenter.setBgmUrl(music == null ? "" : music.getTempFile(EvoApplication.getInstance()));
                mPresenter.setBgmWeight(weight);
                mPresenter.setBgmOffset(offset);
                mPresenter.setBgmDuration(duration);
            });
        }
        mMusicChooseWindow.show(mMusicTv, Gravity.CENTER, 0, 0, mPresenter.getBgmUrl(), progress, mPresenter.getBgmWeight());
    }

    @Override
    public double[] getLongPressEventAxis() {
        return mLongPressEventAxis;
    }

    /**
     * Receives the stabilizer built off the UI thread by createVideoAntiShaker; it may be null if
     * the player view was gone.
     */
    private interface ICreateVideoAntiShakerResultListener {
        void onFinish(BasePlayerView.VideoAntiShaker videoAntiShaker);
    }

    @Override
    public double getFov() {
        return mPlayerView.getFov();
    }

    @Override
    public void setFov(double fov) {
        mPlayerView.setFov(fov);
    }

    @Override
    public double getDistance() {
        return mPlayerView.getDistance();
    }

    @Override
    public void setDistance(double distance) {
        mPlayerView.setDistance(distance);
    }

    /**
     * The player works with a vertical field of view, which is converted to horizontal using the
     * current mode's width:height ratio before display.
     */
    @Override
    public void updateDebugText() {
        int[] screenRatio = mScreenSizeView.getViewMode().getScreenRatio();
        mFovDebugTv.setText("Fov: " + FovUtils.convertYFovToXFov(getFov(), screenRatio[0], screenRatio[1]));
        mDistanceDebugTv.setText("Distance: " + getDistance());
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public void setApplyViewAngle(boolean applyViewAngle) {
        mPlayerView.setApplyViewAngle(applyViewAngle);
    }

    @Override
    public Quaternion getGestureControllerQuaternion() {
        return mPlayerView.getGestureControllerQuaternion();
    }

    @Override
    public Quaternion getHeadTrackerQuaternion() {
        return mPlayerView.getHeadTrackerQuaternion();
    }

    @Override
    public double[] getCenterPositionValues() {
        return mPlayerView.getCenterPositionValues();
    }

    @Override
    public void setHeaderTrackerEnabled(boolean enabled) {
        mPlayerView.setHeadTrackerEnabled(enabled);
    }

    @Override
    public void setVerticalGestureEnabled(boolean enabled) {
        mPlayerView.setGestureControllerVerticalEnabled(enabled);
    }

    @Override
    public double getHeadTrackerPitch() {
        return mPlayerView.getPitch();
    }


    @Override
    public double getHeadTrackerRoll() {
        return mPlayerView.getRoll();
    }

    /**
     * Locking pins both pitch and roll to the given values, and unlocking frees them.
     * setHeadTrackerRollStatus does the same for roll alone.
     */
    @Override
    public void setHeadTrackerLockStatus(boolean lock, double pitch, double roll) {
        if (lock) {
            mPlayerView.lockPitchRoll(pitch, roll);
        } else {
            mPlayerView.unlockPitchRoll();
        }
    }

    @Override
    public void setHeadTrackerRollStatus(boolean lock, double roll) {
        if (lock) {
            mPlayerView.lockRoll(roll);
        } else {
            mPlayerView.unlockRoll();
        }
    }

    @Override
    public void resetViewAngle() {
        if (mPlayerView != null) {
            mPlayerView.resetViewAngle();
        }
    }

    @Override
    public void setViewFinderControllerValue(float value) {
        mViewFinderControllerBar.setValue(value);
    }

    @Override
    public void setViewFinderEnable(boolean enabled) {
        mViewFinderControllerBar.setEnabled(enabled);
    }

    /**
     * The title reflects the directional state just chosen. Confirming applies the new stabilizer
     * and clears every free capture; canceling flips the directional toggle back to its previous
     * state.
     */
    private void showClearFreeCaptureDialog(BasePlayerView.VideoAntiShaker videoAntiShaker) {
        ConfirmDialog confirmDialog = new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem);
        confirmDialog.setTitle(mPlayerSettingPopupWindow.isDirectionalAntiShakeOn() ? FrameworksStringUtils.getInstance().getString(R.string.title_directional_on) : FrameworksStringUtils.getInstance().getString(R.string.title_directional_off))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.description_directional))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPlayerView.setVideoAntiShaker(videoAntiShaker);
                        mPresenter.clearAllFreeCapture();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        mPlayerSettingPopupWindow.setDirectionalAntiShakeOn(!mPlayerSettingPopupWindow.isDirectionalAntiShakeOn());
                    }
                })
                .show(mActivity.getSupportFragmentManager(), DIALOG_DIRECTIONAL_ANTI_SHAKE_TAG);
    }

    /**
     * Clearing resets the video through the presenter. VR180 works get their own dialog text, and
     * both answers are logged.
     */
    @Override
    public void showResetVideoDialog() {
        new ComponentConfirmDialog(getActivity())
                .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.player_clear))
                .setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setTitle(mPresenter.getWork().isVR180() ? FrameworksStringUtils.getInstance().getString(R.string.player_dialog_clear_fc_content_3d) : FrameworksStringUtils.getInstance().getString(R.string.player_dialog_clear_fc_content))
                .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        mPresenter.resetVideo();

                        NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("confirm");
                    }

                    @Override
                    public void onCancel() {
                        NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("cancel");
                    }
                }).showDialog();
    }

    @Override
    public long getProgressBarTime() {
        return mProgressBar.getTime();
    }

    @Override
    public void beginTrim(long startTime) {
        mProgressBar.trimBegin(startTime);
    }

    @Override
    public void endTrim(long endTime) {
        mProgressBar.trimEnd(endTime);
    }

    @Override
    public void startEditSpeed(long startTime, long endTime) {
        mProgressBar.startEditSpeed(startTime, endTime);
    }

    @Override
    public void updateProgress(long time) {
        mProgressBar.updateProgress(time);
    }

    @Override
    public void updateProgress(long time, boolean exactly) {
        mProgressBar.updateProgress(time, exactly);
    }

    @Override
    public void updateProgressCoverView() {
        mProgressBar.updateCoverView();
    }

    @Override
    public void clearProgressDelete() {
        mProgressBar.clearDeleteInfo();
    }

    /**
     * Asks before leaving viewfinder mode. Only confirming closes it, through closeFreeCapture, so
     * the result is not kept.
     */
    private void showCloseFreeCaptureDialog() {
        ComponentConfirmDialog closeFreeCaptureDialog = new ComponentConfirmDialog(getActivity());

        closeFreeCaptureDialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        closeFreeCaptureDialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        closeFreeCaptureDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit));
        closeFreeCaptureDialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                closeFreeCapture();

            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });

        closeFreeCaptureDialog.showDialog();
    }

    private void doFollowThis() {
        mPresenter.startSmartTrack();
    }

    private void doStopFollowThis() {
        mPresenter.stopSmartTrack();
    }

    /**
     * Shows the tracking overlay and starts tracking 50 ms later with the overlay's rects, giving
     * it time to be laid out. Scrubbing and view-angle application stay off until stopSmartTrack.
     */
    @Override
    public void startSmartTrack() {
        hideLongPressMenu();

        mSmartTrackView.setVisibility(View.VISIBLE);
        mSmartTrackView.postDelayed(() -> mPlayerView.startSmartTrack(mSmartTrackView.getRect(), mSmartTrackView.getTrackRect()), 50L);
        mProgressBar.setEnabled(false);
        mPlayerView.setApplyViewAngle(false);

        mIsSmartTracking = true;

        lockOrientationPortrait();
    }

    /**
     * Undoes startSmartTrack and restores the player menu and previous/next buttons.
     */
    @Override
    public void stopSmartTrack() {
        showPlayerMenu();
        showPreviousAndNext();

        mSmartTrackView.setVisibility(View.GONE);
        mPlayerView.stopSmartTrack();
        mProgressBar.setEnabled(true);
        mPlayerView.setApplyViewAngle(true);

        mIsSmartTracking = false;

        unlockOrientationPortrait();
    }

    /**
     * Closes the menu and asks the presenter to add a point. The cover view is then refreshed so
     * the new mark appears.
     */
    private void doLookHere() {
        hideLongPressMenu();

        showPlayerMenu();

        showPreviousAndNext();

        mPresenter.makePoint();

        mProgressBar.updateCoverView();
    }

    @Override
    public void export(String exportPath, int width, int height) {
        mPlayerView.export(exportPath, width, height);
    }

    /**
     * Shows loading on the UI thread, builds the stabilizer on a new background thread, then hides
     * loading and delivers the result back on the UI thread. The single-element array carries the
     * result into the inner Runnable. The result is null if the player view is gone.
     */
    @SuppressWarnings({"CheckResult"})
    private void createVideoAntiShaker(IWork.AntiShakeMode antiShakeMode, ICreateVideoAntiShakerResultListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BasePlayerView.VideoAntiShaker[] videoAntiShaker = {mPlayerView != null ? mPlayerView.getVideoAntiShaker(antiShakeMode) : null};

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                if (listener != null) {
                                    listener.onFinish(videoAntiShaker[0]);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
