/*
 * Drives the player page for a list of works, on top of the base page presenter. It forwards
 * record-list, dashboard and setting-optimization results from its helpers to the view. It also
 * runs the free-capture modes: ViewFinder recording of the user's view angle while playing,
 * SmartTrack, and single pivot points. The flags mIsEnterViewFinder, mIsViewFindering and
 * mIsSmartTracking, together with mLimitPosition, are set by the start and stop methods and read
 * by the per-tick progress callback, which records samples or stops at the limit. The constructor
 * registers on EventBus, so destroy must be called to unregister and detach the helper listeners.
 */
package com.melsatra.insta360evo.player.newPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.Record;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.player.PlayerSettingHelper;
import com.melsatra.insta360evo.player.base.IPlayerPageView;
import com.melsatra.insta360evo.player.base.PlayerPagePresenterImpl;
import com.melsatra.insta360evo.player.dashboard.view.DashBoardActivity;
import com.melsatra.insta360evo.player.introduce.IntroduceUtils;
import com.melsatra.insta360evo.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360evo.player.nakedEye.HoloFrameIntroduceActivity;
import com.melsatra.insta360evo.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360evo.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360evo.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360evo.view.newplayer.BaseNewPlayerView;
import com.elvodor.mplayer3d.ModelNum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerPresenter extends PlayerPagePresenterImpl implements PlayerContract.Presenter {

    private static final Logger sLogger = Logger.getLogger(PlayerPresenter.class);

    /**
     * Subtracted from the start time of the next record at or after the recording start, so
     * automatic stop happens just before that record. Example: next record starts at 5000, so the
     * limit is 4966.
     */
    private static final int AUTO_STOP_LIMIT = 34;

    /**
     * Margin for isNearTrimEnd, in source time. Example: trim end 10000, so any position from 9900
     * counts as near the end.
     */
    private static final long NEAR_TRIM_END = 100L;

    // 引用View
    PlayerContract.View mView;

    // 视频播放中，FreeCapture
    private boolean mIsEnterViewFinder = false; // 是否进入ViewFinder界面
    /**
     * Set by startViewFinder and cleared by stopViewFinder. While true, each progress tick records
     * a sample or stops at mLimitPosition, and play completion stops the recording.
     */
    private boolean mIsViewFindering = false; // 当前正在录制ViewFinder(是 且 视频在播放)
    /**
     * Set by startSmartTrack and cleared by stopSmartTrack. It is read in the same places as
     * mIsViewFindering, and in onGestureSingleTapUp to block play/pause taps.
     */
    private boolean mIsSmartTracking = false; // 当前正在录制SmartTrack(是 且 视频在播放)

    // 当前是否显示方向
    private boolean mIsShowDirection = false;
    /**
     * Set by the scroll callback and cleared again in onGestureUp.
     */
    private boolean mGestureScrolled = false;
    /**
     * Set by the zoom callback and cleared again in onGestureUp.
     */
    private boolean mGestureZoomed = false;

    // 自动停止记录位置(不同视频的情况下进度条对应不同的最后一个收录点的开始时间，超过这个位置stop record)
    private long mLimitPosition = 0;

    // viewfinder 模拟陀螺加函数需要
    private double mFirstRoll;
    /**
     * Start, target and current head-tracker angles used by updateOrientation to interpolate pitch
     * as the ViewFinder control moves through its top third.
     */
    private double mFirstPitch;
    private double mTargetRoll;
    private double mTargetPitch;
    private double mCurrentRoll;
    private double mCurrentPitch;
    private double mFirstPercent;
    /**
     * Percent from the previous updateOrientation call. A smaller new value means the control
     * moved back, and the start angles are rebased.
     */
    private double mLastPercent;
    /**
     * Whether the previous control value was in the top third (the lock band). Entering the band
     * from below resets the interpolation, and leaving it unlocks the head tracker.
     */
    private boolean mLastIsLittleStart = false;

    private static final int DASH_BOARD_REQUEST_CODE = 200;

    private static final int VR_VIDEO_REQUEST_CODE = 666;

    /**
     * The VR branch always returns, whether or not a matching work was found, so it never falls
     * through to the dashboard branch. A result_work_id of -1 or an id not in mWorkList leaves
     * playback unchanged.
     */
    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // 如果从VRVIDEO回来，请求重新加载并播放视频
        if (requestCode == VR_VIDEO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                int workId = data.getIntExtra("result_work_id", -1);
                if (workId != -1) {
                    // Linear search by id. The first matching work is played and the method
                    // returns at once.
                    for (IWork work : mWorkList) {
                        if (work.getId() == workId) {
                            playSource(work);
                            return;
                        }
                    }
                }
            }
            return;
        }

        // 从DASHBOARD回来，请求重新播放（和ONRESUME中一致，为播放，不为继续）
        if (requestCode == DASH_BOARD_REQUEST_CODE) {
            // The operation records were saved before the dashboard opened, so they are resumed
            // before the work is played again.
            if (mPlayerOperationHelper != null)
                mPlayerOperationHelper.resumeRecord();
            mView.playWork(mWork);
        }
    }

    /**
     * Called from the onComplete listener. An active recording is closed at mLimitPosition instead
     * of the current position. Only one mode is handled because the branches are if/else.
     */
    private void onPlayComplete() {
        if (mIsViewFindering) {
            stopViewFinder(mLimitPosition);
            mView.setViewFinderEnable(false);
        } else if (mIsSmartTracking) {
            stopSmartTrack(mLimitPosition);
            // 统计友盟
            NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("videoFinish");
        }
    }

    /**
     * The base load-finish runs first. The tap-to-play tip is then shown once only, because the
     * preference is cleared before the tip is shown, so later loads skip it.
     */
    @Override
    protected void onSourceLoadFinish() {
        super.onSourceLoadFinish();
        // Posted to the UI thread because the tip is a view operation.
        runOnUiThread(() -> {
            if (SharedPreferenceUtils.getBoolean("new_player_is_first_enter", true)) {
                SharedPreferenceUtils.setBoolean("new_player_is_first_enter", false);
                mView.showTapToPlayTip();
            }
        });
    }

    /**
     * super must run first, because it creates mPlayerOperationHelper and mPlayerSettingHelper,
     * which are used right after it.
     */
    public PlayerPresenter(PlayerContract.View view, Context context, List<IWork> workList) {
        super(view, context, workList);
        mView = view;
        mView.setPresenter(this);
        // Keeps the view's record list in step whenever the helper's record list changes.
        mPlayerOperationHelper.setOnRecordListChangedListener(new PlayerOperationHelper.IOnRecordListChangedListener() {
            @Override
            public void onRecordListChanged() {
                mView.editRecordList(mPlayerOperationHelper.getRecordList());
            }
        });
        mPlayerOperationHelper.setOnDashBoardChangedListener(new PlayerOperationHelper.IOnDashBoardChangedListener() {
            @Override
            public void onDashBoardChanged() {
                // Pushes all seven dashboard settings (six on/off flags and the unit system) in
                // one call, so the view always redraws from a full set.
                mView.editDashBoard(
                        mPlayerOperationHelper.isDashBoardSpeedOn(),
                        mPlayerOperationHelper.isDashBoardElevationOn(),
                        mPlayerOperationHelper.isDashBoardDirectionOn(),
                        mPlayerOperationHelper.isDashBoardDistanceOn(),
                        mPlayerOperationHelper.isDashBoardGradeOn(),
                        mPlayerOperationHelper.isDashBoardTrackOn(),
                        mPlayerOperationHelper.getDashBoardUnitSystem());
            }
        });

        mPlayerSettingHelper.setPlayerSettingOperationResultListener(new PlayerSettingHelper.IPlayerSettingOperationResultListener() {
            @Override
            public void onShowShellStitchConfirmDialog(DialogFragment dialogFragment) {
                mView.showShellStitchConfirmDialog(dialogFragment);
            }

            @Override
            public void onDoOptimizedStart(PlayerSettingHelper.OperationType type, boolean isOpenOperation) {
                // 显示操作提示框
                mView.showDoingOptimizedDialog(type, isOpenOperation);
            }

            // The new offset and states are stored before saveSettingsToFile, so the file gets the
            // results of this operation. The replay then lets the player use them.
            @Override
            public void onDoOptimizedFinish(int resultCode, String newOffset, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> newStates, PlayerSettingHelper.OperationType type) {
                // 隐藏操作提示框
                mView.hideOptimizedDialog();
                // 记录设置操作产生的结果
                mCurOffset = newOffset;
                mCurOffsetConvertStates = newStates;
                // 保存设置到文件，更新播放器
                saveSettingsToFile();
                mView.replayWork();
                // 返回操作结果
                switch (type) {
                    // Offset optimization reports only failures. Stereo calibration reports both
                    // outcomes. The stitch types get their toast from the setting helper based on
                    // resultCode.
                    case OPEN_VIDEO_OFFSET_OPTIMIZE:
                        if (resultCode != 0) {
                            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                        }
                        break;
                    case OPEN_DIVING_AIR_STITCH:
                    case OPEN_DIVING_WATER_STITCH:
                    case OPEN_WATERPROOF_STITCH:
                        mView.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mView.getContext(), resultCode));
                        break;
                    case CALIBRATE_STEREO:
					if (resultCode != 0) {
                        mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.player_setting_calibrate_stereo_image_fail).setErrorCode(resultCode));
                    } else {
                        mView.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.player_setting_calibrate_stereo_image_success));
                    }
                    break;
                }
            }

            @Override
            public void onCanceling() {
                mView.showCancelingOptimizedDialog();
            }

            @Override
            public void onCancelFinish() {
                mView.hideOptimizedDialog();
            }
        });

        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        NewPlayerServerAnalyticsUtils.initBaseData();
    }

    /**
     * Unregisters first so no download or validity events reach a presenter being torn down.
     * Listeners are detached before super.destroy. Analytics edit data is written last.
     */
    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        mPlayerOperationHelper.setOnDashBoardChangedListener(null);
        mPlayerOperationHelper.setOnRecordListChangedListener(null);
        super.destroy();

        NewPlayerServerAnalyticsUtils.saveNewPlayerEditDataToFile();
    }

    /**
     * Rotation picks the default mode for the new orientation and re-evaluates whether the
     * operation UI is shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setViewMode(getDefaultViewMode());
        updateOperationUIVisibility();
    }

    @Override
    public boolean isMotionBlurEdited() {
        return mPlayerOperationHelper.isMotionBlurEdited();
    }

    @Override
    public boolean isDrifterOptimize() {
        return mPlayerOperationHelper. isDrifferOptimize();
    }

    @Override
    public void abandonMotionBlur() {
        mPlayerOperationHelper.abandonMotionBlur();
    }

    @Override
    public void saveMotionBlur() {
        mPlayerOperationHelper.saveMotionBlur();
    }

    /**
     * Clicks to change the screen size take effect only in portrait. In landscape the mode is
     * fixed by getDefaultViewModeLandscape.
     */
    @Override
    public void onScreenSizeChangedByClick(INewPlayerView.ViewMode viewMode) {
        int orientation = mView.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewMode(viewMode);
        }
    }

    /**
     * Records and settings are saved before the player resources are destroyed, so the VR page
     * sees current edits. All work ids are passed so that page can report back a different work,
     * which onActivityResult2 then plays.
     */
    @Override
    public void onVRModeClicked() {
        mPlayerOperationHelper.saveRecord();
        saveSettingsToFile();
        // 销毁资源
        mView.destroyPlayerResources(true);
        int[] workIds = new int[mWorkList.size()];
        for (int i = 0; i < workIds.length; i++) {
            workIds[i] = mWorkList.get(i).getId();
        }
        VRVideoActivity.launchForResult(mView.getActivity(), mWork.getId(), workIds, VR_VIDEO_REQUEST_CODE);
    }

    /**
     * Records are saved before the download, so the edits can be reloaded after it. Progress and
     * completion arrive through the EventBus handlers below.
     */
    @Override
    public void onDownloadCameraWorkClicked() {
        mView.pause(true);
        // 存记录，下载回来需要重新加载编辑操作记录
        mPlayerOperationHelper.saveRecord();
        // 开始下载
        mWork.startDownloadCameraWork();
        // 更新UI
        mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
    }

    @Override
    public boolean isOffsetOptimizeOn() {
        return mPlayerSettingHelper.isOffsetOptimizedOn(mCurOffsetConvertStates);
    }

    @Override
    public boolean isShellStitchOpen() {
        return mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates);
    }

    /**
     * Ignored while the source is loading or when the requested state equals the current one.
     * Otherwise playback pauses and an async operation starts, and it ends in onDoOptimizedFinish.
     */
    @Override
    public void onOffsetOptimizeChanged(boolean isOffsetOptimizeOpen) {
        if (mView.isLoadingSource()) return;
        if (isOffsetOptimizeOpen == mPlayerSettingHelper.isOffsetOptimizedOn(mCurOffsetConvertStates)) return;
        mView.pause(true);
        if (isOffsetOptimizeOpen) {
            mPlayerSettingHelper.openVideoOffsetOptimized(mCurOffset, mCurOffsetConvertStates);
        } else {
            mPlayerSettingHelper.closeVideoOffsetOptimized(mCurOffset, mCurOffsetConvertStates);
        }
    }

    @Override
    public void onDashBoardClicked() {
        // GPS loading is async. The dashboard opens only for error code 0 with non-empty data.
        // Otherwise a toast is shown and playback is left as it was.
        mWork.loadGps(new IWork.ILoadGpsListener() {
            @Override
            public void onGpsDataLoadFinish(int errorCode, byte[] gpsData) {
                if (errorCode == 0 && gpsData != null && gpsData.length > 0) {
                    mPlayerOperationHelper.saveRecord();
                    // 销毁资源
                    mView.destroyPlayerResources(true);
                    DashBoardActivity.launchForResult(mView.getActivity(), mWork.getId(), DASH_BOARD_REQUEST_CODE);
                } else {
                    sLogger.d("dash board clicked, but no gps data");
                    mView.showToast(new InstaToast().setInfoText(R.string.player_setting_dash_board_no_gps_data));
                }
            }
        });

    }

    @Override
    public void cancelOptimized() {
        mPlayerSettingHelper.cancelOptimized();
    }

    @Override
    public void onTutorialClicked() {
        String param = IntroduceUtils.getIntroduceIndexResource();
        PlayerIntroduceActivity.launch(mContext, param, true);
    }

    /**
     * The confirm dialog appears only if at least one edit exists: records, speed sections,
     * background music, dashboard, a non-original style filter, or a beauty level above 0. The
     * style filter is compared by identity with the original singleton.
     */
    @Override
    public void onResetVideoClicked() {
        if ((mPlayerOperationHelper.getRecordList() != null && !mPlayerOperationHelper.getRecordList().isEmpty())
                || (mPlayerOperationHelper.getSpeedSectionList() != null && !mPlayerOperationHelper.getSpeedSectionList().isEmpty())
                || !TextUtils.isEmpty(mPlayerOperationHelper.getBgmUrl())
                || mPlayerOperationHelper.isDashBoardOn()
                || mView.getStyleFilter() != StyleFilterOriginal.getInstance()
                || mView.getBeautyFilterLevel() != 0) {
            mView.showResetVideoDialog();
        }
    }

    /**
     * A tip toast is shown only when turning the option on. Both paths pass the flag to the
     * helper.
     */
    @Override
    public void onDrifterOptimizeClicked(boolean isOn) {
        if (isOn) {
            InstaToast instaToast = new InstaToast();
            instaToast.setInfoText(R.string.player_driffer_optimize_tip);
            mView.showToast(instaToast);
            mPlayerOperationHelper.setDrifferOptimize(true);
        } else {
            mPlayerOperationHelper.setDrifferOptimize(false);
        }
    }

    @Override
    public void onCalibrateStereoClicked() {
        // Calibration uses the source timestamp of the current position, not the progress-bar
        // time.
        mPlayerSettingHelper.tryCalibrateStereo(mView.getVideoCurrentPosition(IPlayerPageView.TimeStampType.SRC));
    }

    /**
     * The records are cleared and saved before the view is refreshed, so thumbnails and cover
     * marks come from the empty list. applyEdit runs last to rebuild playback without them.
     */
    @Override
    public void clearAllFreeCapture() {
        // 清除所有FreeCapture操作产生的Record记录
        mPlayerOperationHelper.clearRecordList();
        // 保存记录
        mPlayerOperationHelper.saveRecord();
        // 重置视角
        mView.resetViewAngle();
        // 清除FreeCapture补帧点
        mView.clearProgressDelete();
        // 清除FreeCapture收录点
        mView.updateProgressCoverView();
        // 更新预览图
        mView.updateProgressThumbnail(true, false);
        //重新执行Edit流程，去掉之前的Record操作
        mView.applyEdit();
    }

    /**
     * Same sequence as clearAllFreeCapture, but it also clears speed sections, music and
     * dashboard, and resets style and beauty filters before applyEdit.
     */
    @Override
    public void resetVideo() {
        // 移除所有编辑操作产生的所有数据
        mPlayerOperationHelper.clearSpeedSectionList();
        mPlayerOperationHelper.clearRecordList();
        mPlayerOperationHelper.clearBgm();
        mPlayerOperationHelper.clearDashBoard();
        // 保存记录
        mPlayerOperationHelper.saveRecord();
        // 重置视角
        mView.resetViewAngle();
        // 清除FreeCapture补帧点
        mView.clearProgressDelete();
        // 清除FreeCapture收录点
        mView.updateProgressCoverView();
        // 更新预览图
        mView.updateProgressThumbnail(true, false);
        // 重置风格
        mView.resetStyleFilter();
        // 重置美颜
        mView.resetBeautyFilter();
        //重新执行Edit流程，去掉之前的Record操作
        mView.applyEdit();
    }

    @Override
    public List<INewPlayerView.Record> getRecordList() {
        return mPlayerOperationHelper.getRecordList();
    }

    /**
     * While SmartTrack records or the ViewFinder screen is open, taps do not toggle playback.
     */
    @Override
    public void onGestureSingleTapUp() {
        if (mIsSmartTracking || mIsEnterViewFinder) return;
        onPlayPauseClicked();
    }

    @Override
    public void onGestureScrolled() {
        mGestureScrolled = true;
    }

    /**
     * The thumbnail refreshes once when the finger lifts, not on every scroll step.
     */
    @Override
    public void onGestureUp() {
        // 手势滑动Thumbnail更新预览图
        mView.updateProgressThumbnail(true, false);
        mGestureScrolled = false;
        mGestureZoomed = false;
    }

    @Override
    public void onGestureZoomed() {
        mGestureZoomed = true;
    }

    /**
     * The direction indicator hides the operation UI while shown, and updateOperationUIVisibility
     * reads this flag.
     */
    @Override
    public void onPlayerDirectionShow() {
        mIsShowDirection = true;
        updateOperationUIVisibility();
    }

    @Override
    public void onPlayerDirectionHide() {
        mIsShowDirection = false;
        updateOperationUIVisibility();
    }

    /**
     * Compares the current position in source time with the trim end minus NEAR_TRIM_END.
     */
    @Override
    public boolean isNearTrimEnd() {
        return getSrcTimeByProgressBarTime(mView.getProgressBarTime()) >= getTrimEndInSrc() - NEAR_TRIM_END;
    }

    /**
     * The control value comes from the current fov and distance. Applying it may lock the head
     * tracker if the value is in the top third, so the lock is released afterwards and the
     * ViewFinder opens unlocked.
     */
    @Override
    public void enterViewFinder() {
        mIsEnterViewFinder = true;

        // 启用陀螺，禁用竖直手势操作
        mView.setHeaderTrackerEnabled(true);
        mView.setVerticalGestureEnabled(false);
        mView.setHeadTrackerRollStatus(true, 0.0);
        // 根据当前位置是否存在 ViewFinder 动画启用动画播放
        mView.setViewFinderEnable(!isCurrentPositionFreeCaptured());
        // 根据当前视角值，设置ViewFinderSeekBar对应进度
        float progress = getViewFinderControllerValueByFovAndDistance(mView.getFov(), mView.getDistance());
        onViewFinderControlBarValueChanged(progress);
        mView.setViewFinderControllerValue(progress);
        mView.setHeadTrackerLockStatus(false, 0.0, 0.0);
        // 取消ViewFinder事件要用，防止OnResume重复调用
        mView.setApplyViewAngle(false);
        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationEnterTime();
    }

    /**
     * isMerge decides whether the captured ViewFinder data is kept or dropped. Then the head
     * tracker, vertical gestures and view angle go back to normal play.
     */
    @Override
    public void leaveViewFinder(boolean isMerge) {
        mIsEnterViewFinder = false;
        if (isMerge) {
            mPlayerOperationHelper.saveViewFinder();
        } else {
            mPlayerOperationHelper.abandonViewFinder();
        }
        mView.setHeadTrackerLockStatus(false, 0.0, 0.0);
        mView.setHeaderTrackerEnabled(false);
        mView.setVerticalGestureEnabled(true);
        mView.resetViewAngle();
        // 取消ViewFinder事件要用，防止OnResume重复调用
        mView.setApplyViewAngle(true);
        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationExitTime();
        NewPlayerServerAnalyticsUtils.addFreeCaptureOperation(isMerge);
        NewPlayerUmengAnalytics.PlaybackVideo_OutViewFinder(isMerge);
    }

    /**
     * The limit is the start of the next record at or after the start position, or the trim end,
     * minus AUTO_STOP_LIMIT. Example: start 2000, records starting at 1000 and 6000, so the limit
     * is 5966. With no records and trim end 10000, it is 9966.
     */
    @Override
    public void startViewFinder() {
        mIsViewFindering = true;
        long startPos = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        // 找到自动停止记录位置
        mLimitPosition = findLastRecordStartTime(startPos) - AUTO_STOP_LIMIT;
        mPlayerOperationHelper.startViewFinder(startPos, mView.getFov(), mView.getDistance(), mView.getGestureControllerQuaternion(), mView.getHeadTrackerQuaternion());
        // 开始播放
        mView.resume();
        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationStartTime();
    }

    @Override
    public void stopViewFinder() {
        stopViewFinder(getSrcTimeByProgressBarTime(mView.getProgressBarTime()));
    }

    /**
     * Pauses before closing the record, so no further progress ticks add samples. mLimitPosition
     * returns to 0 until the next start.
     */
    private void stopViewFinder(long endPos) {
        mView.pause(true);
        mIsViewFindering = false;
        mPlayerOperationHelper.stopViewFinder(endPos, mView.getFov(), mView.getDistance(), mView.getGestureControllerQuaternion(), mView.getHeadTrackerQuaternion());
        mLimitPosition = 0;
        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationEndTime();
    }

    /**
     * Clamped to [0,1], then fov and distance are mapped linearly between the view mode's min and
     * max. Example: fov range 60–120 at 0.5 gives 90. In the band at or above 2/3, 0.8 maps to 0.4
     * for updateOrientation.
     */
    @Override
    public void onViewFinderControlBarValueChanged(float progress) {
        progress = Math.max(0, Math.min(progress, 1));
        // 阈值为2/3，在Fov达到下界后再继续拉就开始锁定陀螺
        boolean isLittleProgress = progress >= 0.6666667f;
        mView.setFov((mPlayerOperationHelper.getViewMode().getMaxFov() -
                mPlayerOperationHelper.getViewMode().getMinFov()) * progress + mPlayerOperationHelper.getViewMode().getMinFov());
        mView.setDistance((mPlayerOperationHelper.getViewMode().getMaxDistance() -
                mPlayerOperationHelper.getViewMode().getMinDistance()) * progress + mPlayerOperationHelper.getViewMode().getMinDistance());
        if (isLittleProgress) {
            float operationProgress = progress * 3 - 2;// 从2/3处的0线性增长到1处的1
            // Resets the interpolation only when entering the band from below, so the angles the
            // user already has become the starting point.
            updateOrientation(operationProgress, !mLastIsLittleStart);
        } else if (mLastIsLittleStart) {
            mView.setHeadTrackerLockStatus(false, 0.0, 0.0);
        }
        mLastIsLittleStart = isLittleProgress;
    }

    /**
     * Reverse path for pinch gestures: the fov and distance are turned into a control value to
     * sync the seek bar. Here exactly 2/3 counts as outside the band, because the test is strict.
     */
    @Override
    public void onGestureChanged(double distance, double fov) {
        float progress = getViewFinderControllerValueByFovAndDistance(fov, distance);
        mView.setViewFinderControllerValue(progress);
        if (progress > 0.6666667f) {
            float operationProgress = progress * 3 - 2;// 从2/3处的0线性增长到1处的1
            updateOrientation(operationProgress, !mLastIsLittleStart);
            mLastIsLittleStart = true;
        } else {
            mLastIsLittleStart = false;
            mView.setHeadTrackerLockStatus(false, 0.0, 0.0);
        }
    }

    /**
     * Uses the fov range if it is non-zero, else the distance range, else 0. Example: fov 75 in
     * 60–120 gives 0.25. The result is clamped to [0,1].
     */
    private float getViewFinderControllerValueByFovAndDistance(double fov, double distance) {
        float progress = 0;
        if (mPlayerOperationHelper.getViewMode().getMaxFov() != mPlayerOperationHelper.getViewMode().getMinFov()) {
            progress = (float) ((fov - mPlayerOperationHelper.getViewMode().getMinFov()) / (mPlayerOperationHelper.getViewMode().getMaxFov() - mPlayerOperationHelper.getViewMode().getMinFov()));
        } else if (mPlayerOperationHelper.getViewMode().getMaxDistance() != mPlayerOperationHelper.getViewMode().getMinDistance()) {
            progress = (float) ((distance - mPlayerOperationHelper.getViewMode().getMinDistance()) / (mPlayerOperationHelper.getViewMode().getMaxDistance() - mPlayerOperationHelper.getViewMode().getMinDistance()));
        }
        progress = Math.max(0, Math.min(progress, 1));
        sLogger.d("init view finder controller value: " + progress);
        return progress;
    }

    /**
     * Position is in source time. Example: a ViewFinder record from 1000 to 2000 covers 1999 but
     * not 2000, and a pivot at 1500 matches only exactly 1500.
     */
    @Override
    public boolean isCurrentPositionFreeCaptured() {
        long currentPosition = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        for (Record record : mPlayerOperationHelper.getRecordList()) {
            // PIVOTPOINT 为单个时间点
            if (record.getType() == Record.Type.PIVOTPOINT) {
                if (currentPosition == record.getStartTime()) return true;
            } else {
                // 其余 Record 为左闭右开区间
                if (currentPosition >= record.getStartTime() && currentPosition < record.getEndTime())
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs on each progress tick. While recording, a sample is added per tick until the position
     * reaches mLimitPosition. The record is then closed at the limit, not at the tick time.
     */
    final void onVideoProgressChanged() {
        long currentTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        if (mIsViewFindering) {
            if (currentTime >= mLimitPosition) {
                stopViewFinder(mLimitPosition);
                mView.setViewFinderEnable(false);
            } else {
                mPlayerOperationHelper.recordViewFinder(currentTime, mView.getFov(), mView.getDistance(), mView.getGestureControllerQuaternion(), mView.getHeadTrackerQuaternion());
            }
        } else if (mIsSmartTracking) {
            if (currentTime >= mLimitPosition) {
                stopSmartTrack(mLimitPosition);
                // 统计友盟
                NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("limitPosition");
            } else {
                // SmartTrack samples use the view mode's default fov and distance and the gesture
                // quaternion only, not the current zoom.
                mPlayerOperationHelper.recordSmartTrack(currentTime, mPlayerOperationHelper.getViewMode().getDefaultFov(), mPlayerOperationHelper.getViewMode().getDefaultDistance(), mView.getGestureControllerQuaternion(), false);
            }
        }
    }

    /**
     * A percent of 1 is lowered to 0.999. On reset, the current head-tracker pose becomes the
     * start, roll targets 0, and pitch targets 90 or -90 by its sign. Example: start pitch 30,
     * percent 0.5 gives 60.
     */
    private void updateOrientation(float percent, boolean reset) {
        if (percent == 1.0f) {
            percent = 0.999f;
        }

        double pitch = mView.getHeadTrackerPitch();
        double roll = mView.getHeadTrackerRoll();
        if (reset) {
            mCurrentRoll = roll;
            mFirstRoll = roll;
            mCurrentPitch = pitch;
            mFirstPitch = pitch;
            mFirstPercent = 0;
            mLastPercent = 0;
            mTargetRoll = 0;
            mTargetPitch = mCurrentPitch >= 0 ? 90 : -90;
        } else {
            // Moving the control back rebases the start to the current pose, so the interpolation
            // goes on from where the view is now.
            if (percent < mLastPercent) {
                mFirstRoll = roll;
                mFirstPitch = pitch;
            }
            mLastPercent = percent;
            mCurrentRoll = mFirstRoll + (mTargetRoll - mFirstRoll) * percent;
            mCurrentPitch = mFirstPitch + (mTargetPitch - mFirstPitch) * percent;
        }

        // Only the interpolated pitch is applied to the lock. Roll is passed as 0.
        mView.setHeadTrackerLockStatus(true, mCurrentPitch, 0);
    }

    /**
     * Uses the same limit rule as startViewFinder. Playback is not resumed here. The view's own
     * startSmartTrack handles the mode on its side.
     */
    @Override
    public void startSmartTrack() {
        mIsSmartTracking = true;
        long startPos = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        // 找到自动停止记录位置
        mLimitPosition = findLastRecordStartTime(startPos) - AUTO_STOP_LIMIT;
        mPlayerOperationHelper.startSmartTrack(startPos, mPlayerOperationHelper.getViewMode().getDefaultFov(), mPlayerOperationHelper.getViewMode().getDefaultDistance(), mView.getGestureControllerQuaternion());
        mView.startSmartTrack();
        NewPlayerServerAnalyticsUtils.setSmartTrackOperationStartTime();
    }

    @Override
    public void stopSmartTrack() {
        stopSmartTrack(getSrcTimeByProgressBarTime(mView.getProgressBarTime()));
    }

    /**
     * Clears the flag before closing the record, so later progress ticks stop recording. The limit
     * is reset to 0.
     */
    private void stopSmartTrack(long endPos) {
        mIsSmartTracking = false;
        mPlayerOperationHelper.stopSmartTrack(endPos, mPlayerOperationHelper.getViewMode().getDefaultFov(), mPlayerOperationHelper.getViewMode().getDefaultDistance(), mView.getGestureControllerQuaternion());
        mView.stopSmartTrack();
        mLimitPosition = 0;
        NewPlayerServerAnalyticsUtils.addSmartTrackOperation();
    }

    /**
     * A pivot stores the current source time with default fov and distance, both quaternions and
     * the view's center position values.
     */
    @Override
    public void makePoint() {
        long currentPosition = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        mPlayerOperationHelper.makePivotPoint(currentPosition, mPlayerOperationHelper.getViewMode().getDefaultFov(), mPlayerOperationHelper.getViewMode().getDefaultDistance(), mView.getGestureControllerQuaternion(), mView.getHeadTrackerQuaternion(), mView.getCenterPositionValues());
        NewPlayerServerAnalyticsUtils.addLookHereOperation();
    }

    @Override
    public PlayerProgressBar.IFreeCaptureListener getFreeCaptureListener() {
        // A new listener object on each call. Every record it returns is a copy whose times are
        // turned into progress-bar time, so the bar does not hold source-time data.
        return new PlayerProgressBar.IFreeCaptureListener() {
            @NonNull
            @Override
            public List<Record> getPivotRecordList() {
                List<Record> list = mPlayerOperationHelper.getRecordList(Record.Type.PIVOTPOINT);
                List<Record> returnList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    returnList.add(convert(list.get(i)));
                }
                return returnList;
            }

            @NonNull
            @Override
            public List<Record> getSmartTrackRecordList() {
                List<Record> list = mPlayerOperationHelper.getRecordList(Record.Type.SMARTTRACK);
                List<Record> returnList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    returnList.add(convert(list.get(i)));
                }
                return returnList;
            }

            @NonNull
            @Override
            public List<Record> getViewFinderRecordList() {
                // Joins saved ViewFinder records with the one in progress, so the bar shows the
                // live recording. The result is sorted by the Record ordering before conversion.
                List<Record> list = mPlayerOperationHelper.getRecordList(Record.Type.VIEWFINDER);
                if (list == null) {
                    list = mPlayerOperationHelper.getCurrentViewFinderList();
                } else if (mPlayerOperationHelper.getCurrentViewFinderList() != null && !mPlayerOperationHelper.getCurrentViewFinderList().isEmpty()) {
                    list.addAll(mPlayerOperationHelper.getCurrentViewFinderList());
                }
                if (list != null && list.size() > 1) {
                    Collections.sort(list);
                }

                List<Record> returnList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    returnList.add(convert(list.get(i)));
                }
                return returnList;
            }

            @Override
            public Record getCurrentSmartTrack() {
                // Returns null when no SmartTrack is in progress, since convert passes null
                // through.
                Record record = mPlayerOperationHelper.getCurrentSmartTrack();
                return convert(record);
            }

            @Override
            public Record getCurrentViewFinder() {
                Record record = mPlayerOperationHelper.getCurrentViewFinder();
                return convert(record);
            }

            @Override
            public void onEnterPivotPoint(int recordId) {

            }

            @Override
            public void onLeavePivotPoint(int recordId) {

            }

            // The record is removed first, then analytics log it, and the view angle resets so
            // playback does not keep the deleted angle.
            @Override
            public void onFreeCaptureDeleteBtnClicked(int recordId) {
                Record record = getRecordById(recordId);
                mPlayerOperationHelper.removeRecord(record);
                NewPlayerServerAnalyticsUtils.addDeleteOperation(record);
                NewPlayerUmengAnalytics.PlaybackVideo_DeleteFC(record);

                mView.resetViewAngle();
            }

            /**
             * 复制一份数据给View层使用
             */
            private Record convert(Record record) {
                if (record != null) {
                    List<StatePoint> statePointList = new ArrayList<>();
                    switch (record.getType()) {
                        case PIVOTPOINT:
                            // 只取第一个点
                            statePointList.add(convert(record.getPointList().get(0)));
                            break;
                        case VIEWFINDER:
                        case SMARTTRACK:
                            // 取第一个点和最后一个点
                            statePointList.add(convert(record.getPointList().get(0)));
                            statePointList.add(convert(record.getPointList().get(record.getPointList().size() - 1)));
                            break;
                    }
                    return new Record(record.getId(), record.getType(), record.getViewModeName(), statePointList);
                }
                return null;
            }

            /**
             * 复制一份数据给View层使用
             */
            private StatePoint convert(StatePoint statePoint) {
                if (statePoint != null) {
                    StatePoint newStatePoint = statePoint.clone();
                    newStatePoint.setTime(getProgressBarTimeBySrcTime(statePoint.getTime()));
                    return newStatePoint;
                }
                return null;
            }

            // Linear search by id. Returns null if no record matches.
            private Record getRecordById(int recordId) {
                List<Record> list = mPlayerOperationHelper.getRecordList();
                for (int i = 0; i < list.size(); i++) {
                    Record record = list.get(i);
                    if (record.getId() == recordId) {
                        return record;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Landscape uses the 16:9 modes picked by resolution and VR180. Portrait keeps the base
     * default.
     */
    @Override
    protected INewPlayerView.ViewMode getDefaultViewMode() {
        int orientation = mView.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return getDefaultViewModeLandscape();
        } else {
            return super.getDefaultViewMode();
        }
    }

    private INewPlayerView.ViewMode getDefaultViewModeLandscape() {
        if (mWork.is5p7K()) {
            if (mWork.isVR180()) {
                return ViewModeUtils.VR180_5p7K_VIDEO_16X9_RL;
            } else {
                return ViewModeUtils.VIDEO_5p7K_16X9;
            }
        } else {
            if (mWork.isVR180()) {
                return ViewModeUtils.VR180_NORMAL_VIDEO_16X9_RL;
            } else {
                return ViewModeUtils.NORMAL_VIDEO_16X9;
            }
        }
    }

    /**
     * Portrait goes through the full base handling. Landscape only sets the mode on the view.
     */
    @Override
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        int orientation = mView.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setViewMode(viewMode);
        } else {
            setViewModeJustPlay(viewMode);
        }
    }

    private void setViewModeJustPlay(INewPlayerView.ViewMode viewMode) {
        mView.setViewMode(viewMode);
    }

    /**
     * Recorded angles are applied during playback only for videos with anti-shake enabled.
     */
    @Override
    protected void initPlayerView() {
        mView.setPlayWithAngle(applyFreeCapture());
    }

    /**
     * The bar starts at the trim start, turned into progress-bar time. The free-capture controls
     * and thumbnails are shown under the same condition as angle playback.
     */
    @Override
    public void initProgressBar() {
        mView.initPlayerProgressBar(getProgressBarTimeBySrcTime(getTrimStartInSrc()));
        if (!applyFreeCapture()) {
            mView.hideFreeCapture();
            mView.hideThumbnail();
        } else {
            mView.showFreeCapture();
            mView.showThumbnail();
        }
    }

    /**
     * After the base play handling, the view angle resets, so playback starts from the default
     * view.
     */
    @Override
    protected void onPlayClicked() {
        super.onPlayClicked();
        mView.resetViewAngle();
    }

    @Override
    public void onTapToPlayTipClicked() {
        mView.hideTapToPlayTip();
        onPlayPauseClicked();
    }

    /**
     * On the first use on a supported device, only the intro dialog shows and nothing is launched.
     * Later clicks open the page and then free the player resources.
     */
    @Override
    public void onNakedEyeClicked() {
        boolean isSupportNakedEye = checkSupportNakedEye();
        if (isSupportNakedEye) {
            // 首次进入时先显示裸眼3D说明
            if (SharedPreferenceUtils.getBoolean("new_player_is_first_enter_naked_eye", true)) {
                SharedPreferenceUtils.setBoolean("new_player_is_first_enter_naked_eye", false);
                mView.showHoloFrameIntroduceDialog();
            } else {
                HoloFrameIntroduceActivity.launch(mView.getActivity(), mWork.getId(), mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.MEDIA));
                // 销毁资源
                mView.destroyPlayerResources(false);
            }
        } else {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.player_naked_eye_device_not_support));
        }
    }

    /**
     * Support is decided only by the model number reported by ModelNum matching 1023 or 1022.
     */
    private boolean checkSupportNakedEye() {
        ModelNum modelNum = new ModelNum();
        int model = modelNum.getModel();
        return (model == 1023 || model == 1022);
    }

    /**
     * 根据视频是否启用防抖，为播放录制的视频角度
     */
    private boolean applyFreeCapture() {
        return mWork.isVideo() && mWork.isAntiShakeEnabled();
    }

    /**
     * The operation UI is hidden in landscape, while the direction indicator is shown, or while
     * the video plays. Otherwise it is shown.
     */
    final void updateOperationUIVisibility() {
        int orientation = mView.getActivity().getResources().getConfiguration().orientation;
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) || mIsShowDirection || mView.isPlaying()) {
            mView.hideAllOperationUI();
        } else {
            mView.showOperationUI();
        }

    }

    @Override
    public boolean supportDashboard() {
        return false;
    }

    @Override
    public PlayerProgressBar.IListener getPlayerProgressBarListener() {
        return new BasePlayerProgressBarListener();
    }

    @Override
    public IPlayerView.IPlayerViewListener getBasePlayerViewListener() {
        // The base behavior runs first in each override. Progress ticks feed the capture logic,
        // and play/pause changes update the UI on the UI thread.
        return new PlayerPagePresenterImpl.BasePlayerViewListener() {
            @Override
            public void onVideoProgressChanged(long currentTime, long totalTime) {
                super.onVideoProgressChanged(currentTime, totalTime);
                PlayerPresenter.this.onVideoProgressChanged();
            }

            @Override
            public void onVideoPlaying() {
                super.onVideoPlaying();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateOperationUIVisibility();
                    }
                });
            }

            @Override
            public void onVideoPaused() {
                super.onVideoPaused();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A long-press position still present on pause means the pause came from a
                        // long press, so its menu replaces the player menu.
                        if (mView.getLongPressEventAxis() != null) {
                            mView.showLongPressMenu();
                            mView.hidePlayerMenu();
                        }
                        updateOperationUIVisibility();
                    }
                });
            }
        };
    }

    @Override
    public BaseNewPlayerView.IBaseNewPlayerViewListener getBaseNewPlayerViewListener() {
        // Adds to the base completion handling by closing any active recording through
        // onPlayComplete.
        return new BaseNewPlayerViewListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                onPlayComplete();
            }
        };
    }

    /**
     * Returns the start of the first non-null record, in list order, whose start is at or after
     * startTime. If none is found, it returns the trim end in source time.
     */
    private long findLastRecordStartTime(long startTime) {
        for (Record record : mPlayerOperationHelper.getRecordList()) {
            if (record == null || record.getStartTime() < startTime) {
                continue;
            }
            return record.getStartTime();
        }
        return getTrimEndInSrc();
    }

    /**
     * Handles only event id -108 for the current work, and refreshes the download status shown in
     * the settings popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        if (event.getEventId() == -108) {
            if (event.getWork() != mWork) return;
            int progress = event.getProgress();
            sLogger.v("mWork(video) download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is " + progress);
            mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        // Handles only event id -109 for the current work. Photos hide the loading view before
        // playing or showing an error. Videos refresh the download status and then play on
        // success.
        if (event.getEventId() == -109) {
            if (event.getWork() != mWork) return;
            int errorCode = event.getErrorCode();
            if (mWork.isPhoto()) {
                mView.hideLoading();
                if (errorCode == 0) {
                    playSource(mWork);
                } else {
                    mView.showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            } else { // is video
                if (errorCode == 0) {
                    mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                    playSource(mWork);
                } else {
                    mView.showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // Handles only event id -111. The page closes when the current work is reported as changed
        // without error and is no longer valid.
        if (event.getEventId() == -111) {
            if (event.getErrorCode() == 0) {
                if (mWork == event.getWork() && !mWork.isValid()) {
                    mView.finish();
                }
            }
        }
    }
}
