/*
 * Runs a media player page. It holds the current work and the list it came from, and sends edits
 * (trim, speed sections, background music, view mode, motion blur) to a PlayerOperationHelper. It
 * drives an IPlayerPageView through three inner listener classes that the player, the new-player
 * view and the progress bar call back into. The helper's change callbacks, registered in the
 * constructor, push each edited value back into the view. Times move between source time, media
 * time and progress-bar time through the conversion methods near the end. playSource must set
 * mWork before most other methods are used, and subclasses supply initPlayerView and
 * initProgressBar, which run once a source has loaded.
 */
package com.melsatra.insta360evo.player.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.PlayerParams;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.ApiFactory;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.Sample;
import com.melsatra.insta360evo.model.work.SampleManager;
import com.melsatra.insta360evo.player.PlayerSettingHelper;
import com.melsatra.insta360evo.player.newPlayer.PlayerOperationHelper;
import com.melsatra.insta360evo.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360evo.player.newPlayer.widget.ProgressRenderParam;
import com.melsatra.insta360evo.statistic.player.PlayerUmengAnalytics;
import com.melsatra.insta360evo.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360evo.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360evo.view.bgm.Music;
import com.melsatra.insta360evo.view.bgm.MusicConfig;
import com.melsatra.insta360evo.view.newplayer.BaseNewPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public abstract class PlayerPagePresenterImpl implements IPlayerPagePresenter {

    private static final Logger sLogger = Logger.getLogger(PlayerPagePresenterImpl.class);
    /**
     * Sources shorter than this many milliseconds get trimming disabled once loading finishes;
     * e.g. a 900 ms clip gets setTrimEnabled(false).
     */
    private static final long MIN_TIME_FOR_TRIM = 1000;
    /**
     * A speed section's length must be greater than this to enable the confirm button in
     * onSpeedPositionChange; at 0, any section with a nonzero length qualifies.
     */
    private static final long MIN_SPEED_SECTION_DURATION = 0; // ms

    /**
     * Bound to the main looper. runOnUiThread posts through it, and destroy clears its queue.
     */
    protected Handler mHandler;
    protected Context mContext;
    protected IWork mWork;
    /**
     * The list used for next/previous navigation. deleteWork removes the current work from it, so
     * it must be a mutable list.
     */
    protected List<IWork> mWorkList;
    private IPlayerPageView mView;
    /**
     * Set when play is pressed at or past the trim end. The seek to the trim start that follows
     * then resumes playback in onSeekComplete, which clears the flag.
     */
    private boolean mResumeAfterSeekComplete;

    protected PlayerOperationHelper mPlayerOperationHelper;
    protected PlayerSettingHelper mPlayerSettingHelper;
    /**
     * Offset and convert states copied from the work in playSource. saveSettingsToFile writes them
     * back into the work when they differ from what it holds.
     */
    protected String mCurOffset;
    protected ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> mCurOffsetConvertStates;

    /**
     * True from the moment the view reports extra data loading until the source stops loading;
     * saveSettingsToFile refuses to write during that window.
     */
    private boolean mIsPlayerLoading;

    /**
     * Registers four helper callbacks that mirror each edit (view mode, speed sections, trim ends,
     * background music) into the view; destroy unregisters the same four.
     */
    public PlayerPagePresenterImpl(IPlayerPageView view, Context context, List<IWork> workList) {
        mView = view;
        mWorkList = workList;
        mResumeAfterSeekComplete = false;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mPlayerOperationHelper = new PlayerOperationHelper();
        mPlayerOperationHelper.setOnScreenRatioChangedListener(new PlayerOperationHelper.IOnScreenRatioChangedListener() {
            @Override
            public void onScreenRatioChanged() {
                mView.setViewMode(mPlayerOperationHelper.getViewMode());
            }
        });
        mPlayerOperationHelper.setOnSpeedListChangedListener(new PlayerOperationHelper.IOnSpeedListChangedListener() {
            @Override
            public void onSpeedSectionListChanged() {
                mView.editSpeedSectionList(mPlayerOperationHelper.getSpeedSectionList());
            }
        });
        mPlayerOperationHelper.setOnTrimChangedListener(new PlayerOperationHelper.IOnTrimChangedListener() {
            @Override
            public void onTrimStartChanged() {
                mView.editTrimStart(mPlayerOperationHelper.getTrimStart());
            }

            @Override
            public void onTrimEndChanged() {
                mView.editTrimEnd(mPlayerOperationHelper.getTrimEnd());
            }
        });
        mPlayerOperationHelper.setOnBgmChangedListener(new PlayerOperationHelper.IOnBgmChangedListener() {
            @Override
            public void onBgmChanged() {
                mView.editBgm(
                        mPlayerOperationHelper.getBgmUrl(),
                        mPlayerOperationHelper.getBgmDuration(),
                        mPlayerOperationHelper.getBgmOffset(),
                        mPlayerOperationHelper.getBgmWeight()
                );
            }
        });
        mPlayerSettingHelper = new PlayerSettingHelper();
    }

    @Override
    public void start() {
    }

    /**
     * Does nothing while the view is still loading a source or when work is null. Works that
     * contain a local copy, and video works, are handed to the view at once. Others show the
     * loading UI and start a download from the camera.
     */
    @Override
    public void playSource(IWork work) {
        if (mView.isLoadingSource()) {
            return;
        }

        if (work == null) {
            return;
        }

        if (work.isLog()) {
            mView.showToast(new InstaToast().setInfoText(R.string.play_log_source_tip));
        }

        // Must run before mWork is replaced: it only writes when mWork is still the exact object
        // the view is playing, so the outgoing work's settings are saved here.
        saveSettingsToFile();

        mWork = work;

        mCurOffset = mWork.getOffset();
        mCurOffsetConvertStates = mWork.getOffsetConvertStates();

        // The helper is pointed at the new work and its record is restored before any helper
        // getter, such as getBgmUrl, is read below.
        mPlayerOperationHelper.setWork(mWork);
        mPlayerOperationHelper.resumeRecord();

        MusicConfig musicConfig = MusicConfig.createFromAssets(mContext);
        if (musicConfig != null) {
            for (Music music : musicConfig.getMusics()) {
                if (music.getTempFile(EvoApplication.getInstance()).equals(mPlayerOperationHelper.getBgmUrl())) {
                    break;
                }
            }
        }

        mPlayerSettingHelper.setWork(mWork);

        if (mWork.containLocalWork() || mWork.isVideo()) {
            mView.playWork(mWork);
            mView.updateViewAfterWorkReplace();
        } else {
            mView.showLoading();
            mWork.startDownloadCameraWork();
        }

        NewPlayerServerAnalyticsUtils.setsNewPlayerEditDataFileLocationAndFileIdentifier(mWork);
    }

    @Override
    public boolean hasNextWork() {
        return getNextWork() != null;
    }

    @Override
    public boolean hasPreviousWork() {
        return getPreviousWork() != null;
    }

    @Override
    public void playNextWork() {
        // With no valid next work this passes null, and playSource returns without doing anything.
        playSource(getNextWork());
    }

    @Override
    public void playPreviousWork() {
        playSource(getPreviousWork());
    }

    /**
     * Scans forward from the current work's index and returns the first work whose isValid is
     * true. It returns null if mWork is not in the list or no valid work follows. E.g. with [A,
     * B(invalid), C] and current A, it yields C.
     */
    private IWork getNextWork() {
        IWork next = null;
        int index = mWorkList.indexOf(mWork);
        if (index == -1) {
            return next;
        }

        for (int i = index + 1; i < mWorkList.size(); i++) {
            next = mWorkList.get(i);
            if (next.isValid()) {
                break;
            } else {
                next = null;
            }
        }

        return next;
    }

    /**
     * Mirror of getNextWork that scans backward. With [A, B(invalid), C] and current C, it yields
     * A.
     */
    private IWork getPreviousWork() {
        int index = mWorkList.indexOf(mWork);
        if (index == -1) {
            return null;
        }

        IWork previous = null;
        for (int i = index - 1; i >= 0; i--) {
            previous = mWorkList.get(i);
            if (previous.isValid()) {
                break;
            } else {
                previous = null;
            }
        }

        return previous;
    }

    /**
     * Builds a snapshot of the helper's edit state for sharing. The record list is copied into a
     * new ArrayList, so later changes to the helper's list do not show up in this snapshot.
     */
    @Override
    public PlayerParams getPlayerParams() {
        PlayerParams playerParams = new PlayerParams();
        playerParams.setMotionBlur(mPlayerOperationHelper.isMotionBlur());
        playerParams.setDrifterOptimize(mPlayerOperationHelper.isDrifferOptimize());
        playerParams.setRecordList(new ArrayList<>(mPlayerOperationHelper.getRecordList()));

        playerParams.setTrimStart(mPlayerOperationHelper.getTrimStart());
        playerParams.setTrimEnd(mPlayerOperationHelper.getTrimEnd());

        playerParams.setBgmUrl(mPlayerOperationHelper.getBgmUrl());
        playerParams.setBgmDuration(mPlayerOperationHelper.getBgmDuration());
        playerParams.setBgmWeight(mPlayerOperationHelper.getBgmWeight());
        playerParams.setBgmOffset(mPlayerOperationHelper.getBgmOffset());

        playerParams.setSpeedSectionList(mPlayerOperationHelper.getSpeedSectionList());

        playerParams.setViewMode(mPlayerOperationHelper.getViewMode());

        playerParams.setDashBoardSpeedOn(mPlayerOperationHelper.isDashBoardSpeedOn());
        playerParams.setDashBoardElevationOn(mPlayerOperationHelper.isDashBoardElevationOn());
        playerParams.setDashBoardDirectionOn(mPlayerOperationHelper.isDashBoardDirectionOn());
        playerParams.setDashBoardDistanceOn(mPlayerOperationHelper.isDashBoardDistanceOn());
        playerParams.setDashBoardGradeOn(mPlayerOperationHelper.isDashBoardGradeOn());
        playerParams.setDashBoardTrackOn(mPlayerOperationHelper.isDashBoardTrackOn());
        playerParams.setDashBoardUnitSystem(mPlayerOperationHelper.getDashBoardUnitSystem());

        return playerParams;
    }

    /**
     * Copies the view's style filter, beauty level, LUT, stabilization mode, logo flag and offset
     * state into the work, and calls save only if one of them changed. Once past the early checks
     * it also saves the helper's record. It returns early if the view holds a different work
     * object or the player is still loading extra data, so a half-loaded player cannot overwrite
     * stored settings.
     */
    @Override
    public void saveSettingsToFile() {
        // Identity comparison: the view must be showing this exact work object, not an equal one.
        if (mWork == null || mView.getPlayerWork() == null || mView.getPlayerWork() != mWork) {
            sLogger.e("try save settings to file but work invalid!");
            return;
        }

        if (mIsPlayerLoading) {
            sLogger.e("try save settings to file but player is not ready");
            return;
        }

        boolean dirty = false;

        // 风格滤镜没有显示，不存储
        if (mView.getStyleFilter() != null) {
            // Compared by reference, so any different filter object marks the work dirty and is
            // reported to both analytics calls.
            if (mView.getStyleFilter() != mWork.getStyleFilter()) {
                mWork.setStyleFilter(mView.getStyleFilter());

                PlayerUmengAnalytics.playerStyleFilterApply(mWork, mView.getStyleFilter());
                NewPlayerServerAnalyticsUtils.setHasFilter(mView.getStyleFilter().getFilterName());
                dirty = true;
            }
        }

        if (mView.getBeautyFilterLevel() != mWork.getBeautyFilterLevel()) {
            mWork.setBeautyFilterLevel(mView.getBeautyFilterLevel());

            PlayerUmengAnalytics.playerBeautyFilterApply(mWork, mView.getBeautyFilterLevel());
            NewPlayerServerAnalyticsUtils.setHasBeauty(mWork.getBeautyFilterLevel());
            dirty = true;
        }

        // LUT 没有显示，不存储
        if (mView.getLutFilter() != null) {
            if (mView.getLutFilter() != mWork.getLutFilter()) {
                mWork.setLutFilter(mView.getLutFilter());
                dirty = true;
            }
        }

        // 防抖数据不为空，才存储
        if (mView.getAntiShakeMode() != null) {
            if (mView.getAntiShakeMode() != mWork.getAntiShakeMode()) {
                mWork.setAntiShakeMode(mView.getAntiShakeMode());
                dirty = true;
            }
        }

        if (mView.isLogoEnabled() != mWork.isLogoEnabled()) {
            mWork.setLogoEnabled(mView.isLogoEnabled());
            dirty = true;
        }

        // When the offset changed, the earliest known offset is kept. An existing original offset
        // stays; otherwise the current media offset becomes the original before it is replaced.
        // E.g. original empty, media "A" and current "B" give original "A" and media "B".
        if (!TextUtils.isEmpty(mCurOffset) && !mCurOffset.equals(mWork.getOffset())) {
            String oldOffset = mWork.getMediaOffset();
            String originalOffset = mWork.getOriginalOffset();
            if (originalOffset != null && !originalOffset.isEmpty()) {
                mWork.setOriginalOffset(originalOffset);
            } else {
                mWork.setOriginalOffset(oldOffset);
            }

            mWork.setMediaOffset(mCurOffset);
            dirty = true;
        }

        // List equals compares element by element, so a separate but equal list does not mark the
        // work dirty.
        if (mCurOffsetConvertStates != null && !mCurOffsetConvertStates.equals(mWork.getOffsetConvertStates())) {
            mWork.setOffsetConvertStates(mCurOffsetConvertStates);
            dirty = true;
        }

        if (dirty) {
            mWork.save();
        }

        // Runs whether or not any work field changed, because the helper's edits are persisted
        // apart from mWork.save.
        mPlayerOperationHelper.saveRecord();
    }

    /**
     * Player callbacks that drive the loading UI and progress. mIsPlayerLoading is set here when
     * extra data starts loading and cleared when the source stops loading.
     */
    public class BasePlayerViewListener implements IPlayerView.IPlayerViewListener {

        @Override
        public void onCalculateAntiShakeDataProgress(float progress) {
            // Progress is a 0..1 fraction shown as a truncated whole percent; e.g. 0.456 shows 45.
            mView.updateLoadingText(FrameworksStringUtils.getInstance()
                                            .getString(R.string.loading_progress, (int) (progress * 100)));
        }

        @Override
        public void onLoadExtraDataStatusChanged() {
            if (mView.isLoadingExtraData()) {
                mIsPlayerLoading = true;
                // The dialog callback finishes the page, so leaving the loading dialog leaves the
                // player.
                mView.showLoading(true, dialog -> mView.finish());
            }
        }

        @Override
        public void onSourceLoadStatusChanged() {
            if (!mView.isLoadingSource()) {
                mIsPlayerLoading = false;
                mView.hideLoading();
            }
        }

        @Override
        public void onSourceLoadError() {
            mView.hideLoading();
            // Qualified with PlayerPagePresenterImpl.this because an unqualified call would
            // resolve to this override and recurse.
            PlayerPagePresenterImpl.this.onSourceLoadError();
        }

        @Override
        public void onVideoProgressChanged(long progress, long totalDuration) {
            // The player reports media time, which is converted to progress-bar time before the
            // bar moves.
            mView.updateProgress(getProgressBarTimeByMediaTime(progress));
            mView.updateProgressThumbnail(false, false);
            mView.updateSpeedInfo();
        }

        @Override
        public void onVideoPlaying() {
            // Posted through the main-looper handler before the button is touched.
            runOnUiThread(() -> mView.updatePlayPauseBtn());
        }

        @Override
        public void onVideoPaused() {
            runOnUiThread(() -> mView.updatePlayPauseBtn());
        }

        @Override
        public void onVideoStopped() {

        }

        @Override
        public void onRenderAfter() {

        }

        @Override
        public void onRenderSurfaceSizeChanged(int width, int height) {

        }
    }

    /**
     * Callbacks from the new player view. Seek completion finishes the play-from-trim-start path
     * that onPlayClicked sets up.
     */
    public class BaseNewPlayerViewListener implements BaseNewPlayerView.IBaseNewPlayerViewListener {

        @Override
        public void onSeekComplete() {
            sLogger.d("onSeekComplete, mResumeAfterSeekComplete is " + mResumeAfterSeekComplete);
            // The flag is cleared before resuming, so a later, unrelated seek does not also resume
            // playback.
            if (mResumeAfterSeekComplete) {
                mResumeAfterSeekComplete = false;
                mView.resume();
            }
            mView.updateProgressThumbnail(false, false);
        }

        @Override
        public void onComplete() {
            mView.updatePlayPauseBtn();
        }

        @Override
        public void onLoadSourceFinish() {
            // Finishes only once the view reports that no source is still loading.
            if (!mView.isLoadingSource()) {
                onSourceLoadFinish();
            }
        }
    }

    /**
     * Logs the failure to analytics. For works that have a local file, it then shows the
     * damaged-file dialog on the main thread.
     */
    private void onSourceLoadError() {
        PlayerUmengAnalytics.playerLoadSourceError(mWork);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWork.containLocalWork()) {
                    mView.showFileDamageDialog();
                }
            }
        });
    }

    /**
     * Pauses and seeks to source time 0 first. Then, on the main thread, it applies the default
     * view mode, lets the subclass build its player view and progress bar, and enables trimming
     * only for sources of at least MIN_TIME_FOR_TRIM ms.
     */
    protected void onSourceLoadFinish() {
        PlayerUmengAnalytics.playerStart(mWork);

        mView.pause(true);
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, 0);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setViewMode(getDefaultViewMode());
                initPlayerView();
                initProgressBar();
                long totalDuration = mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);
                mView.setTrimEnabled(totalDuration >= MIN_TIME_FOR_TRIM);
            }
        });
    }

    protected abstract void initPlayerView();

    protected abstract void initProgressBar();

    /**
     * Subclasses can override this to pick another starting mode; the base keeps whatever mode the
     * helper already holds.
     */
    protected ViewMode getDefaultViewMode() {
        return mPlayerOperationHelper.getViewMode();
    }

    /**
     * Clamps the current source position into the helper's trim range before converting it to bar
     * time. E.g. with trim 2000..8000 and position 9500, the bar starts at the bar time for 8000.
     */
    @Override
    public void resetProgressBar() {
        long srcCurTime = mView.getVideoCurrentPosition(IPlayerPageView.TimeStampType.SRC);
        long trimStart = mPlayerOperationHelper.getTrimStart();
        long trimEnd = mPlayerOperationHelper.getTrimEnd();
        if (srcCurTime < trimStart) {
            srcCurTime = trimStart;
        }
        if (srcCurTime > trimEnd) {
            srcCurTime = trimEnd;
        }
        mView.initPlayerProgressBar(getProgressBarTimeBySrcTime(srcCurTime));
    }

    @Override
    public void onPlayPauseClicked() {
        if (mView.isPlaying()) {
            onPauseClicked();
        } else {
            onPlayClicked();
        }
    }

    private void onPauseClicked() {
        mView.pause(true);
        mView.updateProgressThumbnail(true, false);
    }

    /**
     * Resumes in place if the bar's source position is before the trim end and playback has not
     * completed. Otherwise it seeks to the trim start and resumes only after that seek completes.
     * E.g. with trim end 8000, a position of exactly 8000 takes the seek branch, because the test
     * is strictly less than.
     */
    protected void onPlayClicked() {
        mView.stopTrim();
        long trimEnd = getTrimEndInSrc();
        if (getSrcTimeByProgressBarTime(mView.getProgressBarTime()) < trimEnd && !mView.isPlayCompleteState()) {
            mView.resume();
        } else {
            long trimStart = mPlayerOperationHelper.getTrimStart();
            sLogger.d("seek to trim start (" + trimStart + ") for resume after trim end");
            mResumeAfterSeekComplete = true;
            mView.seekTo(IPlayerPageView.TimeStampType.SRC, (int) trimStart);
        }

        // 服务端播放埋点
        NewPlayerServerAnalyticsUtils.addPreviewOperation();

        NewPlayerUmengAnalytics.PlaybackVideo_ClickPlay();
    }

    /**
     * Saves the helper's record, then opens the share-target picker, but only when the context is
     * a FrameworksActivity. The chosen target shares this work with a fresh getPlayerParams
     * snapshot. A login result with share type 0 releases the player resources.
     */
    @Override
    public void onShare() {
        mPlayerOperationHelper.saveRecord();
        if (mContext instanceof FrameworksActivity) {
            ApiFactory.getInstance().getShareApi().selectShareTarget(
                    (FrameworksActivity) mContext, ApiFactory.getInstance().getShareApi().getShareTargetTypeByWork(mWork),
                    FrameworksStringUtils.getInstance().getString(R.string.export_share_to), new IShareApi.IOnShareTargetSelectListener() {

                        @Override
                        public void onShareTargetSelected(String shareType, String giver) {
                            PlayerUmengAnalytics.playerSelectShareTarget(mWork, shareType);
                            ApiFactory.getInstance().getShareApi().shareSingle(
                                    (FrameworksActivity) mContext,
                                    shareType,
                                    mWork, getPlayerParams(), null, new IShareApi.IOnShareListener() {
                                        @Override
                                        public void onLoginResult(int shareType, String shareTitle, String accountId) {
                                            if (shareType == 0) {
                                                mView.destroyPlayerResources(false);
                                            }
                                        }

                                        @Override
                                        public void onShareResult(int shareType, String shareTitle, String accountId, String error) {

                                        }

                                        @Override
                                        public void onCheckSupportShareResult(int shareType, String shareTitle, String accountId) {

                                        }
                                    });
                        }
                    }
            );
        }
    }

    /**
     * Persists the helper's record and detaches the four callbacks registered in the constructor,
     * so the helper stops calling into the view. It then destroys both helpers, discards runnables
     * posted through runOnUiThread that have not run yet, and clears the context.
     */
    @Override
    public void destroy() {
        mPlayerOperationHelper.saveRecord();
        mPlayerOperationHelper.setOnScreenRatioChangedListener(null);
        mPlayerOperationHelper.setOnSpeedListChangedListener(null);
        mPlayerOperationHelper.setOnTrimChangedListener(null);
        mPlayerOperationHelper.setOnBgmChangedListener(null);
        mPlayerOperationHelper.destroy();

        mPlayerSettingHelper.setPlayerSettingOperationResultListener(null);
        mPlayerSettingHelper.destroy();

        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    @Override
    public void setMotionBlur(boolean on) {
        mPlayerOperationHelper.setMotionBlur(on);
    }

    @Override
    public boolean isMotionBlur() {
        return mPlayerOperationHelper.isMotionBlur();
    }

    @Override
    public void setViewMode(ViewMode viewMode) {
        sLogger.d("setViewMode: " + viewMode);
        this.mPlayerOperationHelper.setViewMode(viewMode);
    }

    /**
     * Finds the section whose half-open range [start, end) contains the bar's source position and
     * returns its speed divided by the work's speed factor, or -1 if none matches. E.g. a section
     * 1000..3000 stored at speed 4, with factor 2 and source time 2000, returns 2.
     */
    @Override
    public float getCurrentSpeed() {
        List<SpeedSection> speedSectionList = getSpeedSectionList();
        if (speedSectionList == null) {
            return -1;
        }

        long currentSrcTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        for (SpeedSection speedSection: speedSectionList) {
            if (currentSrcTime >= speedSection.getStartTime()
                && currentSrcTime < speedSection.getEndTime()) {
                return speedSection.getSpeed() / mWork.getSpeedFactor();
            }
        }
        return -1;
    }

    /**
     * Merges saved sections with those being edited, then removes those marked for deletion.
     * removeAll matches by SpeedSection equality. A new list is built on every call, so callers
     * cannot alter the helper's lists through it.
     */
    private List<SpeedSection> getSpeedSectionList() {
        List<SpeedSection> sectionList = new ArrayList<>();
        List<SpeedSection> speedSectionList = mPlayerOperationHelper.getSpeedSectionList();
        if (speedSectionList != null && !speedSectionList.isEmpty()) {
            sectionList.addAll(speedSectionList);
        }

        List<SpeedSection> currentSpeedSectionList = mPlayerOperationHelper.getCurrentSpeedSectionList();
        if (currentSpeedSectionList != null && !currentSpeedSectionList.isEmpty()) {
            sectionList.addAll(currentSpeedSectionList);
        }

        List<SpeedSection> deleteSpeedSectionList = mPlayerOperationHelper.getDeleteSpeedSectionList();
        if (deleteSpeedSectionList != null && !deleteSpeedSectionList.isEmpty()) {
            sectionList.removeAll(deleteSpeedSectionList);
        }

        return sectionList;
    }

    /**
     * True if any merged section's stored speed exceeds warningSpeed. The stored value includes
     * the work's speed factor, unlike the value getCurrentSpeed returns.
     */
    @Override
    public boolean containsAccelerateSpeed(float warningSpeed) {
        List<SpeedSection> sectionList = getSpeedSectionList();
        if (sectionList == null) {
            return false;
        }

        for (SpeedSection speedSection: sectionList) {
            if (speedSection.getSpeed() > warningSpeed) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SpeedSection getCurrentSpeedSection() {
        return mPlayerOperationHelper.getCurrentSpeedSection();
    }

    /**
     * The selected speed is multiplied by the work's speed factor before storage, which
     * getCurrentSpeed and convert divide back out. The section starts at the bar's source
     * position. The view is then given, in bar time, the free gap around that point, bounded by
     * neighbouring sections and the trim range.
     */
    @Override
    public void startSpeedSection(float selectedSpeed) {
        long progressBarCurTime = mView.getProgressBarTime();
        long srcCurTime = getSrcTimeByProgressBarTime(progressBarCurTime);
        mPlayerOperationHelper.startSpeedSection(selectedSpeed * mWork.getSpeedFactor(), srcCurTime);

        long[] consistentSpeedStartTimeAndEndTime = getCurrentSpeedSectionLimitSrcTime(srcCurTime);
        long progressBarStartTime = getProgressBarTimeBySrcTime(consistentSpeedStartTimeAndEndTime[0]);
        long progressBarEndTime = getProgressBarTimeBySrcTime(consistentSpeedStartTimeAndEndTime[1]);
        mView.startEditSpeed(progressBarStartTime, progressBarEndTime);
    }

    @Override
    public void stopSpeedSection(boolean abandon) {
        mPlayerOperationHelper.stopSpeedSection(abandon);
    }

    @Override
    public boolean isSpeedSectionEdited() {
        return mPlayerOperationHelper.isSpeedSectionEdited();
    }

    @Override
    public void abandonSpeedSection() {
        mPlayerOperationHelper.abandonSpeedSection();
    }

    @Override
    public void saveSpeedSection() {
        mPlayerOperationHelper.saveSpeedSection();

    }

    /**
     * Selects the start handle and seeks the player to the trim start in source time. It moves the
     * bar to the same point in bar time, then refreshes the cover view and the duration label.
     */
    @Override
    public void onTrimStartClicked() {
        long trimStartInSrc = getTrimStartInSrc();
        long trimStartInProgressBar = getProgressBarTimeBySrcTime(trimStartInSrc);
        mView.setTrimStartSelected();
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, trimStartInSrc);
        mView.beginTrim(trimStartInProgressBar);
        mView.updateProgress(trimStartInProgressBar, false);
        mView.updateProgressCoverView();
        mView.setTrimDurationText(getTrimDurationText());
    }

    /**
     * Same sequence as onTrimStartClicked, applied to the end handle.
     */
    @Override
    public void onTrimEndClicked() {
        long trimEndInSrc = getTrimEndInSrc();
        long trimEndInProgressBar = getProgressBarTimeBySrcTime(trimEndInSrc);
        mView.setTrimEndSelected();
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, trimEndInSrc);
        mView.endTrim(trimEndInProgressBar);
        mView.updateProgress(trimEndInProgressBar, false);
        mView.updateProgressCoverView();
        mView.setTrimDurationText(getTrimDurationText());
    }

    @Override
    public boolean isTrimEdited() {
        return mPlayerOperationHelper.isTrimEdited();
    }

    @Override
    public void abandonTrim() {
        mPlayerOperationHelper.abandonTrim();
    }

    @Override
    public void saveTrim() {
        mPlayerOperationHelper.saveTrim();
    }

    /**
     * Negative helper values are treated as 0.
     */
    @Override
    public long getTrimStartInSrc() {
        return mPlayerOperationHelper.getTrimStart() >= 0 ? mPlayerOperationHelper.getTrimStart() : 0;
    }

    /**
     * A trim end of 0 or less falls back to the full source duration, so the range then runs to
     * the end of the source.
     */
    @Override
    public long getTrimEndInSrc() {
        return mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() :
                mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);
    }

    @Override
    public void setBgmUrl(String url) {
        mPlayerOperationHelper.setBgmUrl(url);
    }

    @Override
    public String getBgmUrl() {
        return mPlayerOperationHelper.getBgmUrl();
    }

    @Override
    public void setBgmWeight(float weight) {
        mPlayerOperationHelper.setBgmWeight(weight);
    }

    @Override
    public float getBgmWeight() {
        return mPlayerOperationHelper.getBgmWeight();
    }

    @Override
    public void setBgmOffset(long offset) {
        mPlayerOperationHelper.setBgmOffset(offset);
    }

    @Override
    public long getBgmOffset() {
        return mPlayerOperationHelper.getBgmOffset();
    }

    @Override
    public void setBgmDuration(long duration) {
        mPlayerOperationHelper.setBgmDuration(duration);
    }

    @Override
    public long getBgmDuration() {
        return mPlayerOperationHelper.getBgmDuration();
    }

    @Override
    public boolean isBgmEdited() {
        return mPlayerOperationHelper.isBgmEdited();
    }

    @Override
    public void abandonBgm() {
        mPlayerOperationHelper.abandonBgm();
    }

    @Override
    public void saveBgm() {
        mPlayerOperationHelper.saveBgm();
    }

    /**
     * Opened from the phone album, this asks whether the work also exists on the camera; opened
     * from the camera, whether a local copy exists. Null or any other location gives false.
     */
    @Override
    public boolean isShowDeleteCheckBox(IAlbumDependency.AlbumLocation from) {
        if (from != null) {
            switch (from) {
                case PHONE:
                    return mWork.containCameraWork();
                case CAMERA:
                    return mWork.containLocalWork();
            }
        }
        return false;
    }

    /**
     * Returns the label for the checkbox that isShowDeleteCheckBox decides on, or -1 for null or
     * any other location.
     */
    @Override
    public int getDeleteCheckboxTitleResourceId(IAlbumDependency.AlbumLocation from) {
        if (from != null) {
            switch (from) {
                case PHONE:
                    return R.string.player_delete_camera_work;
                case CAMERA:
                    return R.string.player_delete_local_work;
            }
        }
        return -1;
    }

    /**
     * deleteAll widens either decision, so when it is set both the camera copy and the local copy
     * are targeted.
     */
    @Override
    public boolean isDeleteCameraWork(IAlbumDependency.AlbumLocation from, boolean deleteAll) {
        return from == IAlbumDependency.AlbumLocation.CAMERA || deleteAll;
    }

    @Override
    public boolean isDeleteLocalWork(IAlbumDependency.AlbumLocation from, boolean deleteAll) {
        return from == IAlbumDependency.AlbumLocation.PHONE || deleteAll;
    }

    /**
     * Releases the player, then on a background thread tears down the progress bar and detaches
     * the helper from the work. It picks the next valid work, or else the previous one, and
     * deletes the current one. Back on the UI thread it plays that neighbour, or finishes the page
     * when none is left.
     */
    @Override
    public void onDeleteClicked(boolean localChecked, boolean cameraChecked) {
        if (mWork.containLocalWork()) {
            mView.destroyPlayerResources(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mView.destroyPlayerProgressBar();
                    mPlayerOperationHelper.setWork(null);
                    // Picked before deleteWork runs, because getNextWork and getPreviousWork look
                    // up mWork's index, and deleteWork both removes it from the list and sets
                    // mWork to null.
                    IWork nextWork = getNextWork() != null ? getNextWork() : getPreviousWork();
                    deleteWork(localChecked, cameraChecked);
                    ((Activity) mView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nextWork == null) {
                                mView.finish();
                            } else {
                                playSource(nextWork);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Path for works without a local copy: it shows loading and makes the teardown take at
            // least one second before deleting.
            mView.showLoading();
            mView.destroyPlayerResources(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startDestroyTime = SystemClock.uptimeMillis();
                    mView.destroyPlayerProgressBar();
                    long destroyTime = SystemClock.uptimeMillis() - startDestroyTime;
                    // E.g. a teardown that took 300 ms sleeps a further 700 ms.
                    if (destroyTime < 1000) {
                        sLogger.d("destroy time < 1000ms, wait for player destroy");
                        try {
                            Thread.sleep(1000 - destroyTime);
                        } catch (InterruptedException e) {

                        }
                    }
                    mPlayerOperationHelper.setWork(null);

                    IWork nextWork = getNextWork() != null ? getNextWork() : getPreviousWork();
                    deleteWork(localChecked, cameraChecked);

                    ((Activity) mView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nextWork == null) {
                                mView.hideLoading();
                                mView.finish();
                            } else {
                                playSource(nextWork);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * param localChecked 本地是否勾选
     * param cameraChecked 相机中是否勾选
     */
    @Override
    public void deleteWork(boolean localChecked, boolean cameraChecked) {
        // Removes the work from the navigation list first. Only OneWork and Sample instances reach
        // a manager for file deletion, and the Sample path does not use the two flags.
        mWorkList.remove(mWork);
        // Cleared before the files go: deleting marks the work invalid, and the page closes when
        // its current work becomes invalid (onWorkValidChangeEvent).
        IWork work = mWork;
        mWork = null;

        if (work instanceof OneWork) {
            List<OneWork> workList = new ArrayList<>();
            workList.add((OneWork) work);
            FileManager.getInstance().deleteOneWorkList(workList, localChecked, cameraChecked);
        }

        if (work instanceof Sample) {
            List<Sample> workList = new ArrayList<>();
            workList.add((Sample) work);
            SampleManager.getInstance().deleteSampleList(workList, null);
        }
    }

    @Override
    public IWork getWork() {
        return mWork;
    }

    /**
     * The left bound of the progress bar
     */
    private long getProgressBarTrimStartPosition() {
        return getProgressBarTimeBySrcTime(getTrimStartInSrc());
    }

    /**
     * The right bound of the progress bar
     */
    private long getProgressBarTrimEndPosition() {
        return getProgressBarTimeBySrcTime(getTrimEndInSrc());
    }

    // 负责将以mediaTime为单位的progressBarTime转换成对应媒文件时间useTimeStamp的时间并返回
    protected long getMediaTimeByProgressBarTime(long progressBarTime) {
        // While trim or speed is being edited, the bar shows source time divided by the speed
        // factor, so the value is multiplied back before conversion; otherwise the bar already
        // shows media time. Inside the bar's trim bounds the result is clamped to the trim range
        // in media time. E.g. factor 2 and bar time 3000 become source time 6000 before
        // conversion.
        long mediaTime = progressBarTime;
        // The trim test uses the raw bar value, compared against the trim bounds expressed in bar
        // time.
        boolean trim = progressBarTime >= getProgressBarTrimStartPosition() && progressBarTime <= getProgressBarTrimEndPosition();
        if (showSrcProgressWithSpeedFactor()) {
            mediaTime = mView.convertSrcTimeToMediaTime((long) (mediaTime * mWork.getSpeedFactor()));
        }
        if (trim) {
            long start = mView.convertSrcTimeToMediaTime(getTrimStartInSrc());
            long end = mView.convertSrcTimeToMediaTime(getTrimEndInSrc());
            mediaTime = Math.max(start, mediaTime);
            mediaTime = Math.min(end, mediaTime);
        }
        return mediaTime;
    }

    // 负责将以mediaTime为单位的progressBarTime转换成SrcTime并返回
    protected long getSrcTimeByProgressBarTime(long progressBarTime) {
        // While editing, bar time is source time divided by the speed factor, so multiplying gives
        // source time; otherwise bar time is media time and the view converts it. Values inside
        // the bar's trim bounds are clamped to the source trim range, so a value at a bar bound
        // cannot map outside it after the float rounding.
        long srcTime = 0;
        boolean trim = progressBarTime >= getProgressBarTrimStartPosition() && progressBarTime <= getProgressBarTrimEndPosition();
        if (showSrcProgressWithSpeedFactor()) {
            srcTime = (long) (progressBarTime * mWork.getSpeedFactor());
        } else {
            srcTime = mView.convertMediaTimeToSrcTime(progressBarTime);
        }
        if (trim) {
            srcTime = Math.max(getTrimStartInSrc(), srcTime);
            srcTime = Math.min(getTrimEndInSrc(), srcTime);
        }
        return srcTime;
    }

    // 负责将以MediaTime为单位的mediaTime转换为进度条上的时间单位的时间progressBarTime
    protected long getProgressBarTimeByMediaTime(long mediaTime) {
        // Reverse of getMediaTimeByProgressBarTime. While editing, media time becomes source time
        // divided by the speed factor; otherwise bar time equals media time.
        long progressBarTime = mediaTime;
        if (showSrcProgressWithSpeedFactor()) {
            progressBarTime = (long) (mView.convertMediaTimeToSrcTime(mediaTime) / mWork.getSpeedFactor());
        }
        return progressBarTime;
    }

    protected long getProgressBarTimeBySrcTime(long srcTime) {
        // Source time to bar time. While editing it is divided by the speed factor and truncated
        // to long; otherwise it becomes media time. E.g. factor 2 turns 7001 into 3500.
        long progressBarTime = 0;
        if (showSrcProgressWithSpeedFactor()) {
            progressBarTime = (long) (srcTime / mWork.getSpeedFactor());
        } else {
            progressBarTime = mView.convertSrcTimeToMediaTime(srcTime);
        }
        return progressBarTime;
    }

    /**
     * Picks the bar's time scale: source time divided by the speed factor while trim or speed is
     * being edited, media time otherwise. Switching edit mode changes the meaning of every bar
     * position, so bar values taken before the switch cannot be compared with values taken after
     * it.
     */
    protected boolean showSrcProgressWithSpeedFactor() {
        return mView.isEditingTrim() || mView.isEditingSpeed();
    }

    /**
     * Formats the trim length in bar time as mm:ss, rounded to whole seconds. E.g. bar times 2500
     * to 95600 give 93100 ms, which is 93.1 s, rounded to 93, shown as "01:33". Minutes are not
     * capped, so 100 minutes prints "100:00".
     */
    private String getTrimDurationText() {
        long startTime = getProgressBarTimeBySrcTime(mPlayerOperationHelper.getTrimStart());
        long endTime = getProgressBarTimeBySrcTime(mPlayerOperationHelper.getTrimEnd());
        long duration = endTime - startTime;
        //兼容不初始化情况
        if (duration < 0) {
            duration = 0;
        }

        float allSeconds = duration / 1000f;
        int minutes = Math.round(allSeconds) / 60;
        int seconds = Math.round(allSeconds) % 60;

        String formatMinutes = (minutes < 10) ? "0" + minutes : minutes + "";
        String formatSeconds = (seconds < 10) ? "0" + seconds : seconds + "";

        return formatMinutes + ":" + formatSeconds;
    }

    /**
     * Starts from the trim range, using the same fallbacks as getTrimStartInSrc and
     * getTrimEndInSrc, and narrows it to the gap around srcTime. The start rises to the end of any
     * section ending at or before srcTime, and the end falls to the start of any section starting
     * at or after it, so section order does not matter. E.g. trim 0..10000, sections 1000..2000
     * and 6000..7000, and srcTime 4000 give [2000, 6000].
     */
    private long[] getCurrentSpeedSectionLimitSrcTime(long srcTime) {
        long startTime = mPlayerOperationHelper.getTrimStart() >= 0 ? mPlayerOperationHelper.getTrimStart() : 0;
        long endTime = mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() :
                mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);

        List<SpeedSection> speedSectionList = getSpeedSectionList();
        if (speedSectionList != null && !speedSectionList.isEmpty()) {
            for (SpeedSection speedSection : speedSectionList) {
                if (srcTime >= speedSection.getEndTime() && speedSection.getEndTime() > startTime) {
                    startTime = speedSection.getEndTime();
                }
                if (srcTime <= speedSection.getStartTime() && speedSection.getStartTime() < endTime) {
                    endTime = speedSection.getStartTime();
                }
            }
        }
        return new long[] {startTime, endTime};
    }

    /**
     * Adapter that the progress bar calls with bar-time values. Each callback converts them to
     * source or media time before touching the helper or the view, and converts data going the
     * other way back into bar time.
     */
    public class BasePlayerProgressBarListener implements PlayerProgressBar.IListener {
        @Override
        public long getDuration() {
            // Total media duration expressed in bar time, so while editing it shrinks by the speed
            // factor.
            return getProgressBarTimeByMediaTime(mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.MEDIA));
        }

        @Override
        // 负责将以progressBarTime为单位的progressBarTime转换成对应media文件的时间
        public void onProgressChanged(long progressBarTime, boolean byUser) {
            // Only changes made by the user seek the player; other progress updates just refresh
            // the speed info.
            if (byUser) {
                mView.seekTo(IPlayerPageView.TimeStampType.MEDIA, (int) getMediaTimeByProgressBarTime(progressBarTime));
            }
            mView.updateSpeedInfo();
        }

        @Override
        public void onStartTrackingTouch() {
            // Playback pauses while the user drags the bar.
            if (mView.isPlaying()) {
                mView.pause(true);
            }
        }

        @Override
        public void onStopTrackingTouch() {
            mView.updateProgressThumbnail(true, false);
        }

        @Override
        public void onTrimming() {
            mView.setTrimDurationText(getTrimDurationText());
        }

        /**
         *  The left bound of the progress bar
         */
        @Override
        public long getStartTrimPosition() {
            return getProgressBarTrimStartPosition();
        }

        /**
         *  The right bound of the progress bar
         */
        @Override
        public long getEndTrimPosition() {
            return getProgressBarTrimEndPosition();
        }

        @Override
        // 负责将以progressbar时间为单位的trimStart转换成SrcTime并提交给Helper
        public void onTrimStartPositionChange(long trimStart) {
            mPlayerOperationHelper.setTrimStart(getSrcTimeByProgressBarTime(trimStart));
        }

        @Override
        public void onTrimEndPositionChange(long trimEnd) {
            mPlayerOperationHelper.setTrimEnd(getSrcTimeByProgressBarTime(trimEnd));
        }

        @Override
        public List<SpeedSection> getSpeedSectionList() {
            // Converts every merged section into bar time with the speed factor divided out, for
            // drawing on the bar.
            List<SpeedSection> speedList = new ArrayList<>();
            for (int i = 0; i < PlayerPagePresenterImpl.this.getSpeedSectionList().size(); i++) {
                speedList.add(convert(PlayerPagePresenterImpl.this.getSpeedSectionList().get(i)));
            }
            return speedList;
        }

        @Override
        public SpeedSection getCurrentSpeedSection() {
            return convert(PlayerPagePresenterImpl.this.getCurrentSpeedSection());
        }

        @Override
        public void onSpeedSectionDeleteBtnClicked(SpeedSection speedSection) {
            // The section arrives in bar time. Its midpoint, converted to source time, tells the
            // helper which section to delete. E.g. bar 1000..3000 gives 2000, which is source time
            // 4000 at factor 2 while editing.
            if (speedSection == null) {
                return;
            }
            long startTime = speedSection.getStartTime();
            long endTime = speedSection.getEndTime();
            long progressBarSpeedSectionCenterTime = (startTime + endTime) / 2;
            long srcSpeedSectionCenterTime = getSrcTimeByProgressBarTime(progressBarSpeedSectionCenterTime);

            mPlayerOperationHelper.deleteSpeedSection(srcSpeedSectionCenterTime);
            mView.pause(true);
            mView.updateSpeedInfo();
            mView.onDeleteSpeedInfo();
        }

        @Override
        public void onSpeedPositionChange(long progressBarTime) {
            // Passes the dragged source position to the helper's current section. Confirm is
            // enabled only when that section's length exceeds MIN_SPEED_SECTION_DURATION; with no
            // current section the length counts as 0 and confirm stays disabled.
            long srcCurTime = getSrcTimeByProgressBarTime(progressBarTime);
            mPlayerOperationHelper.updateSpeedSection(srcCurTime);
            SpeedSection currentSpeedSection = mPlayerOperationHelper.getCurrentSpeedSection();
            long interval = 0;
            if (currentSpeedSection != null) {
                interval = Math.abs(currentSpeedSection.getEndTime() - currentSpeedSection.getStartTime());
            }
            mView.setSpeedEditSureEnabled(interval > MIN_SPEED_SECTION_DURATION);
        }

        @Override
        public ProgressRenderParam getProgressRenderParam(long progressBarTime) {
            // Request for a thumbnail render: the time in media time, the view's current distance
            // and field of view, its two orientation quaternions, and a newly constructed render
            // quaternion.
            ProgressRenderParam param = new ProgressRenderParam();
            param.setTime(getMediaTimeByProgressBarTime(progressBarTime));
            param.setDistance(mView.getDistance());
            param.setFov(mView.getFov());
            param.setLayer0Quaternion(mView.getGestureControllerQuaternion());
            param.setLayer1Quaternion(mView.getHeadTrackerQuaternion());
            param.setRenderQuaternion(new Quaternion());
            return param;
        }

        @Override
        public long convertToSrcTime(long progressBarTime) {
            return getSrcTimeByProgressBarTime(progressBarTime);
        }

        /**
         * Builds a new section in bar time with the speed factor divided out, leaving the helper's
         * object untouched; null maps to null.
         */
        private SpeedSection convert(SpeedSection speedSection) {
            if (speedSection != null) {
                SpeedSection newSpeedSection = new SpeedSection();
                newSpeedSection.setStartTime(getProgressBarTimeBySrcTime(speedSection.getStartTime()));
                newSpeedSection.setEndTime(getProgressBarTimeBySrcTime(speedSection.getEndTime()));
                newSpeedSection.setSpeed(speedSection.getSpeed() / mWork.getSpeedFactor());
                return newSpeedSection;
            }
            return null;
        }
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message has been handled.
     */
    protected void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }
}
