/*
 * Lets the user pick a start and end point in one work's video and hands that range back to the
 * calling activity. The caller opens it through launchForResult with a work id and an optional
 * earlier range. initData fills mTrimStart and mTrimEnd, and playback starts on the first window
 * focus. The progress bar and the player share those two fields: the bar's callbacks write them
 * and pass them to the player, and the begin and end buttons move both views to the stored point.
 * Playing hides the overlay controls and pausing shows them again, unless the direction view is
 * up; the finish button returns the range, while close, delete or an invalidated work return the
 * cancel code.
 */
package com.melsatra.insta360evo.player.trim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.analytics.EvoUmengAnalytics;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.newPlayer.ViewModeUtils;
import com.melsatra.insta360evo.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360evo.player.newPlayer.widget.ProgressRenderParam;
import com.melsatra.insta360evo.view.newplayer.TrimNewPlayerView;
import com.melsatra.insta360evo.view.player.BasePlayerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerTrimActivity extends FrameworksActivity implements View.OnClickListener {

    /**
     * Result codes passed to setResult; only RESULT_CODE_TRIM_FINISH comes with trim extras, the
     * cancel code always carries an empty intent.
     */
    public static final int RESULT_CODE_TRIM_FINISH = 201;
    public static final int RESULT_CODE_TRIM_CANCEL = 202;

    /**
     * These keys serve both the launch intent and, for work id, begin and end, the result intent
     * built in finishOK.
     */
    public static final String KEY_WORK_ID = "key_work_id";
    public static final String KEY_TRIM_BEGIN = "key_trim_begin";
    public static final String KEY_TRIM_END = "key_trim_end";
    /**
     * Read only in initView, where it picks the finish button's icon.
     */
    private static final String KEY_TRIM_DOWNLOAD = "key_trim_download";

    private static final String DIALOG_DELETE_FILE = "dialog_delete_file";

    private FrameLayout mRootLayout;
    private ImageView mIvClose;
    private TextView mTvTitle;
    private ImageView mIvFinish;
    private ImageView mIvDelete;
    private TextView mTvDuration;
    private ImageView mBtnTrimBegin;
    private ImageView mBtnTrimEnd;
    PlayerProgressBar mPbProgress;

    IWork mWork;
    TrimNewPlayerView mPlayerView;

    /**
     * Stays true until the first window focus, so playWork runs once per activity instance.
     */
    private boolean mInit = true;
    /**
     * Trim range in source time, in the same unit as getDurationInMs; the bar uses these values
     * directly, while player seeks convert them to media time first.
     */
    long mTrimStart;
    private long mTrimEnd;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set while the direction view is shown, so a pause does not bring the overlay controls back
     * on top of it.
     */
    boolean mIsShowingDirection;

    /**
     * Pass -1 for trimBegin or trimEnd to get the defaults chosen in initData, 0 and the full work
     * duration; trimSupportDownload only swaps the finish icon.
     */
    public static void launchForResult(FrameworksActivity activity, int workId, long trimBegin, long trimEnd, boolean trimSupportDownload, int requestCode) {
        Intent intent = new Intent(activity, PlayerTrimActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_TRIM_BEGIN, trimBegin);
        intent.putExtra(KEY_TRIM_END, trimEnd);
        intent.putExtra(KEY_TRIM_DOWNLOAD, trimSupportDownload);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // Paired with setScreenAlwaysWaked(false) in onDestroyByFrameworks.
        setScreenAlwaysWaked(true);

        setContentView(R.layout.activity_player_trim);
        mRootLayout = findViewById(R.id.activity_player_trim_root);
        mIvClose = findViewById(R.id.activity_player_trim_iv_close);
        mTvTitle = findViewById(R.id.activity_player_trim_tv_title);
        mIvFinish = findViewById(R.id.activity_player_trim_iv_finish);
        mIvDelete = findViewById(R.id.activity_player_trim_iv_delete);
        mTvDuration = findViewById(R.id.activity_player_trim_tv_duration);
        mBtnTrimBegin = findViewById(R.id.activity_player_trim_btn_begin);
        mBtnTrimEnd = findViewById(R.id.activity_player_trim_btn_end);
        mPbProgress = findViewById(R.id.activity_player_trim_pb_bar);

        // initView must run first, because initData reads mWork, which initView loads.
        initView();
        initData();
    }

    private void initView() {
        // Falls back to id 0 when the extra is absent.
        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, 0));

        mPlayerView = new TrimNewPlayerView(this);
        // Index 0 puts the player under every other root child; the overlay show and hide loops
        // skip only this view.
        mRootLayout.addView(mPlayerView, 0);
        ((FrameLayout.LayoutParams) mPlayerView.getLayoutParams()).gravity = Gravity.CENTER;
        // The gravity is changed on params that are already attached, so a new layout pass is
        // requested for it to take effect.
        mPlayerView.requestLayout();
        mIvFinish.setImageResource(getIntent().getBooleanExtra(KEY_TRIM_DOWNLOAD, false) ? 
                R.drawable.ic_player_trim_download : R.drawable.ic_player_trim_finish);
        mIvFinish.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mBtnTrimBegin.setOnClickListener(this);
        mBtnTrimEnd.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onVideoProgressChanged(long mediaTime, long videoDuration) {
                // The player reports media time but the bar works in source time, so the value is
                // converted before it is drawn.
                mPbProgress.updateProgress(mPlayerView.convertMediaTimeToSrcTime(mediaTime));
            }

            @Override
            public void onVideoPlaying() {
                // Playing leaves trim mode: both trim buttons are unselected and the bar stops
                // trimming.
                stopTrim();
                hideAllOperationUI();
            }

            @Override
            public void onVideoPaused() {
                if (!mIsShowingDirection) {
                    showAllOperationUI();
                }
            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The bar is set up only once loading ends, since it needs the play URLs, the
                // anti-shake mode and the start position.
                if (!mPlayerView.isLoadingSource()) {
                    hideLoading();
                    runOnUiThread(() -> {
                        // The last argument is true only when anti-shake is on and the work does
                        // not take gyro input by segment.
                        mPbProgress.init(mWork.getUrlsForPlay(), false, mTrimStart, mPlayerView.getAntiShakeMode() != IWork.AntiShakeMode.NONE && !mWork.inputGyroBySegment());
                        mPbProgress.hideThumbnail();
                        setScreenRatio(ViewModeUtils.getDefaultViewMode(mWork));
                        // Opens in begin mode: the begin button is selected and the player seeks
                        // to mTrimStart.
                        updateTrimStart();
                    });
                }
            }

            @Override
            public void onSourceLoadError() {
                
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                
            }

            @Override
            public void onRenderAfter() {
                
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                if (mPlayerView.isLoadingExtraData()) {
                    // Cancelling the loading dialog closes the activity.
                    showLoading(true, dialog -> finish());
                }
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // Progress is a fraction from 0 to 1; for example 0.42 shows 42 after the cast to
                // int.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
            }
        });
        mPlayerView.setOnDirectionVisibilityChangedListener(new BasePlayerView.IOnDirectionVisibilityChangedListener() {
            @Override
            public void onDirectionViewShow() {
                mIsShowingDirection = true;
                hideAllOperationUI();
            }

            @Override
            public void onDirectionViewHide() {
                mIsShowingDirection = false;
                // The overlay returns only when playback is paused; while playing it stays hidden.
                if (!mPlayerView.isPlaying()) {
                    showAllOperationUI();
                }
            }
        });
        mPlayerView.setTrimPlayerListener(new TrimNewPlayerView.ITrimPlayerListener() {
            @Override
            public void onGestureTapUp() {
                // A tap toggles playback; resuming first leaves trim mode, as onVideoPlaying also
                // does.
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                } else {
                    stopTrim();
                    mPlayerView.resume();
                }
            }
        });
        mPbProgress.setListener(new PlayerProgressBar.IListener() {
            @Override
            public List<INewPlayerView.SpeedSection> getSpeedSectionList() {
                // No speed sections are used, so convertToSrcTime below returns progress
                // unchanged.
                return new ArrayList<>();
            }

            @Override
            public long convertToSrcTime(long progress) {
                return progress;
            }

            @Override
            public long getDuration() {
                // Reported in source time so it matches the trim values kept in mTrimStart and
                // mTrimEnd.
                return mPlayerView.convertMediaTimeToSrcTime(mPlayerView.getVideoTotalDuration());
            }

            @Override
            public void onProgressChanged(long progress, boolean fromUser) {
                if (fromUser) {
                    // Only user changes seek the player; the media time is cast to int before
                    // seeking.
                    mPlayerView.seekTo((int) mPlayerView.convertSrcTimeToMediaTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch() {
                // Dragging the bar pauses playback, which also brings the overlay back through
                // onVideoPaused.
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                }
            }

            @Override
            public void onStopTrackingTouch() {

            }

            @Override
            public void onTrimming() {
                // Refreshes the length label while a trim handle is dragged.
                mTvDuration.setText(getTrimDurationText());
            }

            @Override
            public ProgressRenderParam getProgressRenderParam(long progress) {
                return null;
            }

            @Override
            public long getStartTrimPosition() {
                return mTrimStart;
            }

            @Override
            public long getEndTrimPosition() {
                return mTrimEnd;
            }

            @Override
            public void onTrimStartPositionChange(long trimStart) {
                // A handle drag writes the shared field first, then passes the same value to the
                // player.
                mTrimStart = trimStart;
                mPlayerView.editTrimStart(mTrimStart);
            }

            @Override
            public void onTrimEndPositionChange(long trimEnd) {
                mTrimEnd = trimEnd;
                mPlayerView.editTrimEnd(mTrimEnd);
            }

            @Override
            public void onSpeedSectionDeleteBtnClicked(INewPlayerView.SpeedSection speedSection) {
                
            }

            @Override
            public void onSpeedPositionChange(long speedPosition) {
                
            }

            @Override
            public INewPlayerView.SpeedSection getCurrentSpeedSection() {
                return null;
            }
        });
        // Starts the stay timer for the trim page, then counts the page entry for this work.
        EvoUmengAnalytics.setTrimStayStartTime();
        EvoUmengAnalytics.countRemoteTrimPageEnter(mWork);
    }

    private void initData() {
        mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.player_trim_title));
        long trimStart = getIntent().getLongExtra(KEY_TRIM_BEGIN, -1);
        // -1 marks a missing extra, so begin defaults to 0.
        mTrimStart = trimStart == -1 ? 0 : trimStart;
        long trimEnd = getIntent().getLongExtra(KEY_TRIM_END, -1);
        // With no end extra the whole work is kept; for a 60000 ms work mTrimEnd becomes 60000.
        mTrimEnd = trimEnd == -1 ? mWork.getDurationInMs() : trimEnd;
        mTvDuration.setText(getTrimDurationText());
    }

    final void setScreenRatio(INewPlayerView.ViewMode mode) {
        // Display size is set from the mode's screen ratio before the view mode itself is applied.
        mPlayerView.setDisplaySize(mode.getScreenRatio());
        mPlayerView.editViewMode(mode);
    }

    @Override
    protected void onDestroyByFrameworks() {
        setScreenAlwaysWaked(false);
        if (mPlayerView != null) {
            // The listener is cleared first so no more player callbacks reach this activity during
            // teardown.
            mPlayerView.setPlayerViewListener(null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    public void finish() {
        if (mPlayerView != null) {
            // Player resources are released before finishing; on the delete path destroyResources
            // was already called, so it runs twice there.
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback starts on the first focus rather than in onCreate; clearing mInit keeps later
        // focus gains from restarting it.
        if (hasFocus && mInit) {
            mInit = false;
            // The player gets the range from initData and the work's default view mode.
            mPlayerView.playWork(mWork, getPlayerParams());
        }
    }

    final void hideAllOperationUI() {
        // Hides every root child except the player, including any children added to the layout
        // later.
        for (int i = 0; i < mRootLayout.getChildCount(); i++) {
            View view = mRootLayout.getChildAt(i);
            if (view != mPlayerView) {
                view.setVisibility(View.GONE);
            }
        }
    }

    final void showAllOperationUI() {
        for (int i = 0; i < mRootLayout.getChildCount(); i++) {
            View view = mRootLayout.getChildAt(i);
            if (view != mPlayerView) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private INewPlayerView.PlayerParams getPlayerParams() {
        INewPlayerView.PlayerParams params = new INewPlayerView.PlayerParams();
        params.setTrimStart(mTrimStart);
        params.setTrimEnd(mTrimEnd);
        params.setViewMode(ViewModeUtils.getDefaultViewMode(mWork));
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_player_trim_iv_close:
                // The trim length sent is mTrimEnd - mTrimStart, along with whether the video was
                // playing.
                EvoUmengAnalytics.countRemoteTrimPageClose(mWork, mTrimEnd - mTrimStart, mPlayerView.isPlaying());
                finishCancel();
                return;
            case R.id.activity_player_trim_iv_finish:
                // The result is set and finish is called before the download event is counted.
                finishOK();
                EvoUmengAnalytics.countRemoteTrimPageDownload(mWork, mTrimEnd - mTrimStart);
                return;
            case R.id.activity_player_trim_btn_begin:
                if (mPlayerView.isPlaying()) {
                    // Pauses first so playback does not move on past the point just sought to.
                    mPlayerView.pause(true);
                }
                // Switches to begin mode and seeks to the stored start.
                updateTrimStart();
                return;
            case R.id.activity_player_trim_btn_end:
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                }
                updateTrimEnd();
                return;
            case R.id.activity_player_trim_iv_delete:
                showDeleteFileDialog();
                EvoUmengAnalytics.countRemoteTrimPageDelete(mWork);
                return;
        }
    }

    private void updateTrimEnd() {
        mBtnTrimBegin.setSelected(false);
        mBtnTrimEnd.setSelected(true);
        // Puts the bar in end-handle mode, moves its cursor to mTrimEnd with false as the second
        // argument, redraws the covered area, then seeks the player to the same point in media
        // time.
        mPbProgress.trimEnd(mTrimEnd);
        mPbProgress.updateProgress(mTrimEnd, false);
        mPbProgress.updateCoverView();
        mPlayerView.seekTo((int) mPlayerView.convertSrcTimeToMediaTime(mTrimEnd));
    }

    final void updateTrimStart() {
        mBtnTrimBegin.setSelected(true);
        mBtnTrimEnd.setSelected(false);
        // Same steps as updateTrimEnd, but for the begin handle and mTrimStart.
        mPbProgress.trimBegin(mTrimStart);
        mPbProgress.updateProgress(mTrimStart, false);
        mPbProgress.updateCoverView();
        mPlayerView.seekTo((int) mPlayerView.convertSrcTimeToMediaTime(mTrimStart));
    }

    final void stopTrim() {
        mBtnTrimBegin.setSelected(false);
        mBtnTrimEnd.setSelected(false);
        // Stops bar trimming and redraws the cover; the stored trim values are kept.
        mPbProgress.stopTrim();
        mPbProgress.updateCoverView();
    }

    private String getTrimDurationText() {
        // An end before the start shows as 00:00 rather than a negative time.
        long duration = mTrimEnd - mTrimStart;
        if (duration < 0) {
            duration = 0;
        }
        float durationSecond = duration / 1000.0f;
        // Rounds to whole seconds: 90600 ms gives 90.6 s, rounded to 91, shown as 01:31; minutes
        // are not capped, so 6000 s shows as 100:00.
        int min = Math.round(durationSecond) / 60;
        int sec = Math.round(durationSecond) % 60;
        return (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    private void showDeleteFileDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.player_delete_title, 1))
                .setDescriptionVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Destroy resources
                        mPlayerView.destroyResources();
                        // Delete work
                        ArrayList<OneWork> oneWorks = new ArrayList<>();
                        // The work is passed as a one-item list, cast to OneWork.
                        oneWorks.add((OneWork) mWork);
                        FileManager.getInstance().deleteOneWorkList(oneWorks, false, true);
                        // Result
                        Intent intent = new Intent();
                        // Deleting reports cancel with no trim extras, so the caller gets no
                        // range.
                        setResult(RESULT_CODE_TRIM_CANCEL, intent);
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), DIALOG_DELETE_FILE);
    }

    private void finishOK() {
        // The result carries the chosen range and the work id under the same keys used at launch.
        Intent intent = new Intent();
        intent.putExtra(KEY_TRIM_BEGIN, mTrimStart);
        intent.putExtra(KEY_TRIM_END, mTrimEnd);
        intent.putExtra(KEY_WORK_ID, mWork.getId());
        setResult(RESULT_CODE_TRIM_FINISH, intent);
        finish();
    }

    private void finishCancel() {
        Intent intent = new Intent();
        // Cancel returns an empty intent with no extras.
        setResult(RESULT_CODE_TRIM_CANCEL, intent);
        finish();
    }

    /**
     * Runs on the main thread; it closes with cancel only when the event holds this same work
     * object, compared by reference, and that work is no longer valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEven(WorkValidChangeEvent event) {
        if (event.getWork() == mWork && !mWork.isValid()) {
            finishCancel();
        }
    }
}
