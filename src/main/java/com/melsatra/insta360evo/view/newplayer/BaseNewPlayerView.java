/*
 * Extends the base panoramic player with trim bounds, speed sections, background music, recorded
 * view-angle keyframes and a GPS dashboard overlay. A PlayerParams object reaches playWork,
 * travels inside the extras map and is stored by saveParams; startSourceInner then builds the
 * player's media items from it. Two timelines are in play: media time, which the player reports,
 * and source time, the original clip's clock, converted through InstaARVMediaPlayer. Playback
 * callbacks map positions to source time to enforce trim bounds, drive the dashboard and reapply
 * recorded angles each frame. Edit methods either update the overlay live or set a replay flag
 * that applyEdit consumes by rebuilding the player.
 */
package com.melsatra.insta360evo.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.arvmedia.MediaItem;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.dashboard.DashBoardView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformPointHelper;
import com.melsatra.insta360.playstate.TransformUtils;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.InstaARVMediaPlayer;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.player.newPlayer.RecordUtils;
import com.melsatra.insta360evo.view.player.BasePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okio.ByteString;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;

public class BaseNewPlayerView extends BasePlayerView implements INewPlayerView {

    private static final Logger sLogger = Logger.getLogger(BaseNewPlayerView.class);

    /**
     * Map key that the three-argument playWork uses to store the PlayerParams and that saveParams
     * uses to read them back, so both sides must keep the same key.
     */
    private static final String KEY_PLAYER_PARAMS = "player_params";

    private IBaseNewPlayerViewListener mBaseNewPlayerViewListener;

    /**
     * Assigned in saveParams and cleared in destroyParams. Most methods null-check it, but the
     * render strategy's getters and createNormalStatePoint read its view mode directly, so they
     * expect params with a view mode to be present when they run.
     */
    protected PlayerParams mPlayerParams;

    protected DashBoardView mDashBoardView;
    /**
     * GPS list parsed in onLoadMoreFileInfo and held until resetSettings hands it to the
     * dashboard. setDashBoardViewData drops this reference once it has consumed the same list, and
     * resetTempDataForDestroyed also clears it.
     */
    protected List<GpsData> mGpsDataListTemp;
    
    /**
     * Cast from the delegate's player in applyPlayerDelegate. setMediaItems, the time conversions
     * and getFrameSrcCurrentPosition call it without a null check, so they need that step to have
     * run with a player present.
     */
    protected InstaARVMediaPlayer mInstaARVMediaPlayer;

    /**
     * Set by edits that change the media items (music, trim, speed sections). applyEdit reads it
     * and clears it before rebuilding the player.
     */
    protected boolean mNeedReplaySource = false;

    /**
     * getPlayWithAngle combines these three flags: support comes from the work in saveParams, and
     * the custom choice only takes effect once setPlayWithAngle has set mIsPlayWithAngleSet.
     */
    protected boolean mIsSupportPlayWithAngle = true;
    protected boolean mPlayWithAngleCustomized = true;
    protected boolean mIsPlayWithAngleSet = false;

    /**
     * Becomes true in onPrepared and false in destroyResources. editViewMode reapplies the view
     * angle only while it is true.
     */
    protected boolean mIsPlayerPrepared = false;

    protected TransformPointHelper mTransformPointHelper;
    /**
     * Index of the last recorded play state that was force-applied. setViewAngle forces a new
     * angle only when the index for the current time is larger than this one. Seeks reset it to
     * the index at the target, so playback after a backward jump still triggers the later states
     * again.
     */
    protected int mLastPlayStateIndex = -1;

    /**
     * Source-time origin of the GPS track; -1 means no dashboard data. Dashboard updates run only
     * when it is greater than zero, so an origin of exactly 0 also suppresses them.
     */
    protected long mGpsStartSrcTime = -1;

    public BaseNewPlayerView(Context context) {
        super(context);
    }

    public BaseNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Created here so that saveParams, editViewMode and onDestroy can always use the helper
        // without a null check.
        mTransformPointHelper = new TransformPointHelper();
    }

    @Override
    protected void createViews() {
        super.createViews();
        // Built after the base views. addViews adds it after super.addViews, so as the later
        // FrameLayout child it draws on top of the player.
        initDashBoardView();
    }

    private void initDashBoardView() {
        mDashBoardView = new DashBoardView(mActivity);
    }

    @Override
    protected void addViews() {
        super.addViews();
        addView(mDashBoardView);
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        // 请确保在该处设置监听
        mPlayerDelegate.setOnSeekCompleteListener(createOnSeekCompleteListener());
        mPlayerDelegate.setOnCompletionListener(createOnCompletionListener());
        // The cast relies on getPlayerFactory requesting TYPE_ARVMEDIAPLAYER.
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null) {
            mInstaARVMediaPlayer = (InstaARVMediaPlayer) mPlayerDelegate.getPlayer();
        }
    }

    @Override
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        final ISurfacePlayer.OnPreparedListener onPreparedListener = super.createOnPreparedListener();
        // Runs the base prepared handling first, then positions playback at the trim start in
        // source time, or at 0 without one. For example, with trimStart 5000 it calls
        // seekToSrc(5000), which converts to media time before seeking. If angle playback is on
        // and a view mode exists, the recorded angle at that time is forced, so the first frame
        // shows the recorded view and not the default one.
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer iSurfacePlayer) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(iSurfacePlayer);
                }
                mIsPlayerPrepared = true;
                int seekTimeSrc = 0;
                if (mPlayerParams != null && mPlayerParams.containsTrimStartData()) {
                    sLogger.d("seek to trim start for player prepared");
                    seekTimeSrc = (int) mPlayerParams.getTrimStart();
                }
                seekToSrc(seekTimeSrc);
                if (getPlayWithAngle() && mPlayerParams != null && mPlayerParams.containsViewModeData()) {
                    setViewAngleForced(seekTimeSrc);
                }
            }
        };
    }

    protected ISurfacePlayer.OnPreparedListener createBaseOnPreparedListener() {
        return super.createOnPreparedListener();
    }

    @Override
    protected ISurfacePlayer.OnStateChangedListener createOnStateChangedListener() {
        final ISurfacePlayer.OnStateChangedListener onStateChangedListener = super.createOnStateChangedListener();
        // Every state is forwarded to the base listener; only position changes add trim
        // enforcement and a dashboard refresh.
        return new ISurfacePlayer.OnStateChangedListener() {

            @Override
            public void onPlaying() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPaused();
                }
            }

            @Override
            public void onStopped() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStopped();
                }
            }

            @Override
            public void onPositionChanged(long positionMedia, long duration) {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPositionChanged(positionMedia, duration);
                }
                // 播放位置有效
                if (mPlayerParams != null) {
                    // Trim bounds are stored in source time, so the media position is converted
                    // first. With trim 2000 to 8000, a source position of 1500 seeks back to 2000,
                    // and 8000 or more ends playback through onPlayComplete. Both checks are
                    // skipped while a source is loading.
                    long positionSrc = convertMediaTimeToSrcTime(positionMedia);
                    // 片段播放，如果小于片段起始位置，需要调整到起始位置
                    if (mPlayerParams.containsTrimStartData() && positionSrc < mPlayerParams.getTrimStart()) {
                        if (!isLoadingSource()) {
                            sLogger.d("seek to trim start for play before trim start");
                            seekToSrc((int) mPlayerParams.getTrimStart());
                        }
                    }
                    // 片段播放，如果大于片段结束位置，需要强制停止播放
                    if (mPlayerParams.containsTrimEndData() && positionSrc >= mPlayerParams.getTrimEnd()) {
                        if (!isLoadingSource()) {
                            sLogger.d("onPlayComplete for position update > trim end, positionSrc: " + positionSrc + ", mPlayerParams.getTrimEnd() " + mPlayerParams.getTrimEnd());
                            onPlayComplete();
                        }
                    }
                }
                // 更新 DashBoardView
                updateDashBoardBySrcTimeIfNeeded();
            }
        };
    }

    /**
     * After any seek, moves the dashboard to the new position, then tells the outside listener.
     */
    protected ISurfacePlayer.OnSeekCompleteListener createOnSeekCompleteListener() {
        return new ISurfacePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ISurfacePlayer iSurfacePlayer) {
                updateDashBoardBySrcTimeIfNeeded();
                if (mBaseNewPlayerViewListener != null) {
                    mBaseNewPlayerViewListener.onSeekComplete();
                }
            }
        };
    }

    protected ISurfacePlayer.OnCompletionListener createOnCompletionListener() {
        return new ISurfacePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ISurfacePlayer iSurfacePlayer) {
                // 播放完成，处理播放结束后的事件
                long positionSrc = getVideoSrcCurrentPosition();
                sLogger.d("onPlayComplete for onComplete, positionSrc: " + positionSrc + ", mPlayerParams.getTrimEnd() " + (mPlayerParams != null ? mPlayerParams.getTrimEnd() : -1));
                onPlayComplete();
            }
        };
    }

    @Override
    protected void onLoadSourceFinish() {
        super.onLoadSourceFinish();
        if (mBaseNewPlayerViewListener != null) {
            mBaseNewPlayerViewListener.onLoadSourceFinish();
        }
    }

    /**
     * Shared end-of-playback handling for the trim-end check and the player's own completion. When
     * looping, it seeks back to the trim start (or 0) in source time. Otherwise it pauses with
     * userPaused true, which sets mIsUserPaused, and then notifies onComplete.
     */
    private void onPlayComplete() {
        if (isLooping()) {
            long seekToSrc = 0;
            if (mPlayerParams != null && mPlayerParams.containsTrimStartData()) {
                seekToSrc = mPlayerParams.getTrimStart();
            }
            sLogger.d("seek to trim start (" + seekToSrc +  ") for play after trim end");
            seekToSrc((int) seekToSrc);
        } else {
            sLogger.d("pause for play after trim end");
            pause(true);
            if (mBaseNewPlayerViewListener != null) {
                mBaseNewPlayerViewListener.onComplete();
            }
        }
    }

    protected ISurfacePlayer.OnStateChangedListener createBaseOnStateChangedListener() {
        return super.createOnStateChangedListener();
    }

    @Override
    protected void onRenderBefore() {
        super.onRenderBefore();
        // Before each rendered frame while playing, applies the recorded angle for the player's
        // exact frame source time, so the camera follows the recorded keyframes frame by frame.
        if (getPlayWithAngle()) {
            if (isPlaying()) {
                setViewAngle(getFrameSrcCurrentPosition());
            }
        }
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Every limit and default comes from the current view mode, whatever the camera id. The
        // strategy reads mPlayerParams only when the renderer calls it, so a later editViewMode
        // changes what it returns.
        return new IPlayerView.FishEye2LittleStartStrategy() {
            @Override
            public double getMinFov(int cameraId) {
                return mPlayerParams.getViewMode().getMinFov();
            }

            @Override
            public double getMaxFov(int cameraId) {
                return mPlayerParams.getViewMode().getMaxFov();
            }

            @Override
            public double getFov(int cameraId) {
                return mPlayerParams.getViewMode().getDefaultFov();
            }

            @Override
            public double getMinCameraDistance(int cameraId) {
                return mPlayerParams.getViewMode().getMinDistance();
            }

            @Override
            public double getMaxCameraDistance(int cameraId) {
                return mPlayerParams.getViewMode().getMaxDistance();
            }

            @Override
            public double getCameraDistance(int cameraId) {
                return mPlayerParams.getViewMode().getDefaultDistance();
            }
        };
    }

    @Override
    protected IPlayerFactory getPlayerFactory() {
        // Asks for an ARV media player; applyPlayerDelegate casts the created player to
        // InstaARVMediaPlayer.
        return new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARVMEDIAPLAYER);
    }

    @Override
    public void playWork(final IWork work, final PlayerParams playerParams) {
        playWork(work, playerParams, null);
    }

    /**
     * Wraps the params in the extras map under KEY_PLAYER_PARAMS; saveParams, reached from the
     * base playWork, reads them back.
     */
    public void playWork(final IWork work, final PlayerParams playerParams, final RestoreStateParams restoreStateParams) {
        HashMap<String, Object> extraParamsMap = new HashMap<>();
        extraParamsMap.put(KEY_PLAYER_PARAMS, playerParams);
        playWork(work, restoreStateParams, extraParamsMap);
    }

    @Override
    public void replayWork() {
        // Does nothing without a current work and params. Otherwise it tears down the player and
        // replays the same work with the same params, which is how edits that change the media
        // items take effect.
        if (mWork == null || mPlayerParams == null) {
            // 此时已经非正常 replay 流程，return
            return;
        }
        destroyResources();
        playWork(mWork, mPlayerParams);
    }

    @Override
    protected void saveParams(IWork work, String backUpPath, String restoreConfigPath, boolean resetTransform, RestoreStateParams restoreStateParams, HashMap<String, Object> extraParamsMap) {
        super.saveParams(work, backUpPath, restoreConfigPath, resetTransform, restoreStateParams, extraParamsMap);

        // The field must be assigned before getPlayStateList runs, because that method reads
        // mPlayerParams and not the map. Without record-list data the helper keeps whatever state
        // list it had.
        mPlayerParams = (PlayerParams) extraParamsMap.get(KEY_PLAYER_PARAMS);

        // 加载 transform 状态数据
        if (mPlayerParams != null && mPlayerParams.containsRecordListData()) {
            mTransformPointHelper.setStateList(getPlayStateList(work));
        }
        mIsSupportPlayWithAngle = isSupportPlayWithAngle(work);
    }

    @Override
    public List<PlayState> getPlayStateList(IWork work) {
        // Returns an empty list when the params, record list or view mode are missing. Otherwise
        // RecordUtils builds the states from the recorded list, the trim bounds, the work's speed
        // factor and the view mode.
        if (mPlayerParams == null || !mPlayerParams.containsRecordListData() || !mPlayerParams.containsViewModeData()) {
            return new ArrayList<>();
        }
        return RecordUtils.preparePlayStateList(mPlayerParams.getRecordList(), mPlayerParams.getTrimStart(), mPlayerParams.getTrimEnd(), work.getSpeedFactor(), mPlayerParams.getViewMode());
    }

    protected boolean isSupportPlayWithAngle(IWork work) {
        // Recorded-angle playback is supported only for video works with anti-shake enabled.
        return work.isVideo() && work.isAntiShakeEnabled();
    }

    @Override
    protected void onLoadMoreFileInfo() {
        super.onLoadMoreFileInfo();

        // Parses the GPS track while the file info loads. It is kept here until resetSettings
        // passes it to the dashboard.
        mGpsDataListTemp = getGpsDataList();
    }

    /**
     * Returns null when the work or params are missing, when loadGpsInfo is false, or when parsing
     * yields no bytes. Parsed points are limited to the window from the work's first GPS timestamp
     * to that timestamp plus the work's duration in milliseconds.
     */
    private List<GpsData> getGpsDataList(){
        IWork work = mWork;
        PlayerParams params = mPlayerParams;

        if (work == null) {
            sLogger.e("getGpsDataList, but work is null");
            return null;
        }

        List<GpsData> gpsDataList = null;
        if (params != null) {
            if (loadGpsInfo()) {
                ByteString gpsDataBytes = ARObject.create(work.getUrlForParse()).syncParseGpsData();
                if (gpsDataBytes != null) {
                    gpsDataList = GpsData.getGpsDataListFormatted(gpsDataBytes.toByteArray(), work.getFirstGpsTimeStamp(), work.getFirstGpsTimeStamp() + work.getDurationInMs());
                } else {
                    sLogger.e("try load gps data for dash board but gps data is null!");
                }
            }
        } else {
            sLogger.e("work do not open dash board!");
        }
        return gpsDataList;
    }

    protected boolean loadGpsInfo() {
        // Dashboard data is loaded only for a video work whose params carry dashboard data.
        return mWork != null && mWork.isVideo() && mPlayerParams != null && mPlayerParams.containsDashBoardData();
    }

    @Override
    protected void startSourceInner(ISource source) {
        // The media items must be set on the player before the base starts the source. After the
        // start, automatic camera resizing is turned off.
        setMediaItems();
        super.startSourceInner(source);
        if (mRenderModel != null && mRenderModel.getCamera() != null) {
            mRenderModel.getCamera().setNeedAutoResize(false);
        }
    }

    /**
     * Builds one video item from the work's play URLs, duration, speed sections, speed factor and
     * trim bounds. Without params it passes null sections and -1 for both trim values. A music
     * track list is added only when the params contain background music; otherwise the audio list
     * stays null with weight 0. It reads mWork and mInstaARVMediaPlayer without a null check, so
     * both must be set.
     */
    private void setMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        MediaItem videoMediaItem = null;
        if (mPlayerParams != null) {
            videoMediaItem = RecordUtils.prepareVideoMediaItem(mWork.getUrlsForPlay(), mWork.getDurationInMs(), mPlayerParams.getSpeedSectionList(), mWork.getSpeedFactor(), mPlayerParams.getTrimStart(), mPlayerParams.getTrimEnd(), prepareVideoMediaItemOnlyInTrimSection());
        } else {
            videoMediaItem = RecordUtils.prepareVideoMediaItem(mWork.getUrlsForPlay(), mWork.getDurationInMs(), null, mWork.getSpeedFactor(), -1, -1, prepareVideoMediaItemOnlyInTrimSection());
        }
        mediaItems.add(videoMediaItem);

        List<MediaItem> audioMediaItems = null;
        float audioWeight = 0;
        if (mPlayerParams != null) {
            if (mPlayerParams.containsBgmData()) {
                audioMediaItems = RecordUtils.prepareBgmMediaItemList(videoMediaItem, mWork.getDurationInMs(), mPlayerParams.getTrimStart(), mPlayerParams.getTrimEnd(), mPlayerParams.getBgmUrl(), mPlayerParams.getBgmDuration(), mPlayerParams.getBgmOffset(), 1.0);
            }
            if (mPlayerParams.containsBgmData()) {
                audioWeight = mPlayerParams.getBgmWeight();
            }
        }
        mInstaARVMediaPlayer.setMediaItems(mediaItems, audioMediaItems, audioWeight, !mWork.isTimeLapse());
    }

    @Override
    protected void resetTempDataForDestroyed() {
        super.resetTempDataForDestroyed();
        mGpsDataListTemp = null;
    }

    @Override
    protected void resetSettings() {
        super.resetSettings();

        // Sizes the dashboard for the view mode's screen ratio, or 1:1 without one, and then loads
        // the GPS data, so layout is settled before the data is applied.
        updateDashBoardView((mPlayerParams != null && mPlayerParams.getViewMode() != null) ? mPlayerParams.getViewMode().getScreenRatio() : new int[]{1, 1});
        setDashBoardViewData(mGpsDataListTemp);
    }

    @Override
    public void seekTo(int positionMedia) {
        // 此方法未区分媒体时间轴和源时间轴，不保证时间轴数值真实
        int positionSrc = (int) convertMediaTimeToSrcTime(positionMedia);
        seekToInner(positionMedia, positionSrc);
    }

    /**
     * Seeks to a media-time position, computing the matching source time for the angle index.
     */
    protected void seekToMedia(int positionMedia) {
        int positionSrc = (int) convertMediaTimeToSrcTime(positionMedia);
        seekToInner(positionMedia, positionSrc);
    }

    /**
     * Seeks to a source-time position, such as a trim bound. For example, source 5000 is converted
     * by the player to its media time, and the base seek receives that value.
     */
    protected void seekToSrc(int positionSrc) {
        int positionMedia = (int) convertSrcTimeToMediaTime(positionSrc);
        seekToInner(positionMedia, positionSrc);
    }

    /**
     * The base seek takes media time, while the angle index lookup takes source time. That is why
     * both values are passed in.
     */
    private void seekToInner(int positionMedia, int positionSrc) {
        super.seekTo(positionMedia);
        if (getPlayWithAngle()) {
            // Recomputing the index here keeps setViewAngle's only-advance rule correct after
            // jumping in either direction.
            mLastPlayStateIndex = mTransformPointHelper.findLastAffectedPlayStateIndexInList(positionSrc);
        }
    }

    protected void setDashBoardViewData(List<GpsData> gpsDataList){
        // GPS views are shown only when a non-empty list and params exist. Each view also needs
        // its own toggle. The two titles are set in every case.
        boolean needSetGpsInfo = gpsDataList != null && gpsDataList.size() > 0 && mPlayerParams != null;
        mDashBoardView.setSpeedViewEnable(needSetGpsInfo && mPlayerParams.isDashBoardSpeedOn());
        mDashBoardView.setElevationViewEnable(needSetGpsInfo && mPlayerParams.isDashBoardElevationOn());
        mDashBoardView.setDirectionViewEnable(needSetGpsInfo && mPlayerParams.isDashBoardDirectionOn());
        mDashBoardView.setDistanceViewEnable(needSetGpsInfo && mPlayerParams.isDashBoardDistanceOn());
        mDashBoardView.setSlopeViewEnable(needSetGpsInfo && mPlayerParams.isDashBoardGradeOn());
        mDashBoardView.setTrackViewEnable(needSetGpsInfo && mPlayerParams.isDashBoardTrackOn());
        mDashBoardView.setElevationTitleText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_elevation));
        mDashBoardView.setSlopeTitleText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_slope));

        // Reset first so a call without data leaves no stale origin that would keep the posted
        // updates running.
        mGpsStartSrcTime = -1;
        if (needSetGpsInfo) {
            mDashBoardView.setUnitSystem(mPlayerParams.getDashBoardUnitSystem() == INewPlayerView.UnitSystem.METRIC);
            mGpsStartSrcTime = mWork.getFirstGpsTimeStampFormatted(gpsDataList);
            // Data window in GPS time is origin plus the trim start (or 0) to origin plus the trim
            // end (or the full duration). For example, origin 1000 with trim 2000 to 8000 gives
            // 3000 to 9000.
            mDashBoardView.initData(gpsDataList, mGpsStartSrcTime + (mPlayerParams.containsTrimStartData() ? mPlayerParams.getTrimStart() : 0), mGpsStartSrcTime + (mPlayerParams.containsTrimEndData() ? mPlayerParams.getTrimEnd() : mWork.getDurationInMs()));
        }

        // 已使用的临时数据及时释放
        if (mGpsDataListTemp == gpsDataList) {
            mGpsDataListTemp = null;
        }
    }

    /**
     * Chooses the layout from a width:height pair: wider gives 16:9, equal gives 1:1, and taller
     * or null gives 9:16. For example, {4, 3} maps to Ratio16X9. It reads two entries, so the
     * array needs at least two.
     */
    private DashBoardView.ScreenRatio getDashBoardViewScreenRatio(int[] ratio) {
        if (ratio != null) {
            if (ratio[0] > ratio[1]) {
                return DashBoardView.ScreenRatio.Ratio16X9;
            } else if (ratio[0] == ratio[1]) {
                return DashBoardView.ScreenRatio.Ratio1X1;
            } else {
                return DashBoardView.ScreenRatio.Ratio9X16;
            }
        }
        return DashBoardView.ScreenRatio.Ratio9X16;
    }
    
    /**
     * Returns early if the dashboard has been destroyed or no ratio is known.
     */
    protected void updateDashBoardView(int[] ratio){
        if (mDashBoardView == null || ratio == null) {
            // may be destroyed
            return;
        }
        mDashBoardView.setScreenRatio(getDashBoardViewScreenRatio(ratio));
        // update size
        int[] dashBoardViewRealSize = mDashBoardView.getViewSize(ratio);
        if (dashBoardViewRealSize == null || dashBoardViewRealSize.length != 2) {
            return;
        }

        // 按播放器 LayoutParams 的大小缩放 dash view
        FrameLayout.LayoutParams playerViewLayoutParams = getPanoramaViewLayoutParams();
        sLogger.d("player view size: " + playerViewLayoutParams.width + " x " + playerViewLayoutParams.height);
        sLogger.d("dash board size: " + dashBoardViewRealSize[0] + " x " + dashBoardViewRealSize[1]);
        // Scales the dashboard's own size up or down to the player's area. For example, a player
        // of 1080 x 1920 and a dashboard of 540 x 960 give a scale of 2 x 2. A ratio more than 1%
        // away from 1 is only logged, and both scales are still applied.
        float scaleX = 1.0f * playerViewLayoutParams.width / dashBoardViewRealSize[0];
        float scaleY = 1.0f * playerViewLayoutParams.height / dashBoardViewRealSize[1];
        double scaleXDivisionScaleY = scaleX / scaleY;
        // 修正 dash view 大小和 mPlayerView 相匹配
        if (scaleXDivisionScaleY > 1.01 || scaleXDivisionScaleY < 0.99) {
            sLogger.e("the scaleX / scaleY result is not about 1.00, may be error!");
        }
        sLogger.d("dash board scale: " + scaleX + " x " + scaleY);

        // The layout keeps the dashboard's own pixel size, and the scale factors stretch it to
        // cover the player area.
        playerViewLayoutParams.width = dashBoardViewRealSize[0];
        playerViewLayoutParams.height = dashBoardViewRealSize[1];
        mDashBoardView.setLayoutParams(playerViewLayoutParams);
        mDashBoardView.setScaleX(scaleX);
        mDashBoardView.setScaleY(scaleY);
    }

    private void updateDashBoardBySrcTimeIfNeeded() {
        // The position is read on the calling thread before posting. The dashboard is touched only
        // inside the posted task on the UI thread, where it is checked again because it may have
        // been destroyed in between.
        final long positionSrc = getVideoSrcCurrentPosition();
        post(new Runnable() {
            @Override
            public void run() {
                if (mDashBoardView != null && mGpsStartSrcTime > 0) {
                    // The dashboard clock is GPS time, so the source position is offset by the
                    // track origin.
                    mDashBoardView.updateView(mGpsStartSrcTime + positionSrc, false);
                }
            }
        });
    }

    /**
     * Without an explicit choice, angle playback equals support. With one, it needs both support
     * and the choice. For example, support false always yields false.
     */
    protected boolean getPlayWithAngle() {
        if (mIsPlayWithAngleSet) {
            return mIsSupportPlayWithAngle && mPlayWithAngleCustomized;
        }
        return mIsSupportPlayWithAngle;
    }

    /**
     * Because support is still required, this can turn angle playback off but cannot enable it for
     * an unsupported work.
     */
    public void setPlayWithAngle(boolean playWithAngle) {
        mIsPlayWithAngleSet = true;
        mPlayWithAngleCustomized = playWithAngle;
    }

    /**
     * Applies the latest recorded state at or before the given source time. If there is none, it
     * falls back to the view mode's default field of view and distance with a freshly constructed
     * quaternion's angles. That fallback needs params with a view mode.
     */
    protected void setViewAngleForced(long positionSrc) {
        StatePoint targetStatePoint = mTransformPointHelper.findLastAffectedStatePointInPlayStateList(positionSrc);
        if (targetStatePoint == null) {
            targetStatePoint = createNormalStatePoint();
        }
        float fov = targetStatePoint.getFov();
        float distance = targetStatePoint.getDistance();
        Quaternion quaternion = TransformUtils.buildQuaternion(targetStatePoint);
        sLogger.d("setViewAngleForced, time: " + positionSrc);
        sLogger.d("setViewAngleForced, set fov: " + fov);
        sLogger.d("setViewAngleForced, set distance: " + distance);
        sLogger.d("setViewAngleForced, set quaternion: " + quaternion);
        setFov(targetStatePoint.getFov());
        setDistance(targetStatePoint.getDistance());
        setGestureOrientation(TransformUtils.buildQuaternion(targetStatePoint));
    }

    /**
     * Does nothing without recorded data. A point from getTransformPoint is applied directly.
     * Otherwise a state is forced only when playback has reached a later state index than the last
     * one applied, so between points the camera is left as it is, including any gesture changes.
     */
    protected void setViewAngle(long positionSrc) {
        if (mPlayerParams == null || !mPlayerParams.containsRecordListData()) {
            return;
        }
        StatePoint targetStatePoint = mTransformPointHelper.getTransformPoint(positionSrc);
        if (targetStatePoint == null) {
            int index = mTransformPointHelper.findLastAffectedPlayStateIndexInList(positionSrc);
            if (mLastPlayStateIndex < index) {
                mLastPlayStateIndex = index;
                setViewAngleForced(positionSrc);
            }
        } else {
            setFov(targetStatePoint.getFov());
            setDistance(targetStatePoint.getDistance());
            setGestureOrientation(TransformUtils.buildQuaternion(targetStatePoint));
        }
    }

    /**
     * Builds the fallback state from the view mode defaults. Yaw, roll and pitch are taken from a
     * freshly constructed Quaternion.
     */
    private StatePoint createNormalStatePoint() {
        StatePoint statePoint = new StatePoint();
        statePoint.setFov(mPlayerParams.getViewMode().getDefaultFov());
        statePoint.setDistance(mPlayerParams.getViewMode().getDefaultDistance());
        Quaternion quaternion = new Quaternion();
        statePoint.setYaw((float) quaternion.getYaw());
        statePoint.setRoll((float) quaternion.getRoll());
        statePoint.setPitch((float) quaternion.getPitch());
        return statePoint;
    }

    @Override
    public void pause(boolean userPaused) {
        if (mPlayerDelegate != null) {
            mIsUserPaused = mIsUserPaused || userPaused;
            if (mPlayerDelegate.getPlayer() != null) {
                mPlayerDelegate.getPlayer().pause();
            }
        }
    }

    @Override
    public void resume() {
        if (mPlayerDelegate != null) {
            mIsUserPaused = false;
            if (mPlayerDelegate.getPlayer() != null) {
                mPlayerDelegate.getPlayer().resume();
            }
        }
    }

    @Override
    public long getVideoCurrentPosition() {
        return super.getVideoCurrentPosition();
    }
    /**
     * The public getters stay on the media timeline. The Media variants alias them, and the Src
     * variants convert through the player.
     */
    protected long getVideoMediaCurrentPosition() {
        return super.getVideoCurrentPosition();
    }
    protected long getVideoSrcCurrentPosition() {
        return convertMediaTimeToSrcTime(super.getVideoCurrentPosition());
    }

    @Override
    public long getVideoTotalDuration() {
        return super.getVideoTotalDuration();
    }
    protected long getVideoMediaTotalDuration() {
        return super.getVideoTotalDuration();
    }
    protected long getVideoSrcTotalDuration() {
        return convertMediaTimeToSrcTime(super.getVideoTotalDuration());
    }

    /**
     * Uses the player's exact position info in source time. It returns 0 when none is available.
     */
    protected long getFrameSrcCurrentPosition() {
        InstaARVMediaPlayer.PlayPositionInfo playPositionInfo = mInstaARVMediaPlayer.getExactCurrentPosition();
        return playPositionInfo != null ? playPositionInfo.getSrcTimeMs() : 0;
    }

    /**
     * Both conversions are delegated to the player, so they need applyPlayerDelegate to have
     * assigned it.
     */
    public long convertMediaTimeToSrcTime(long timeMs) {
        return mInstaARVMediaPlayer.convertMediaTimeToSrcTime(timeMs);
    }

    public long convertSrcTimeToMediaTime(long timeMs) {
        return mInstaARVMediaPlayer.convertSrcTimeToMediaTime(timeMs);
    }

    @Override
    protected void calculateViewsSize() {
        super.calculateViewsSize();

        // Whenever the view sizes change, the dashboard is resized and rescaled for the current
        // ratio.
        updateDashBoardView(mRatio);
    }

    @Override
    public void destroyResources(boolean clearRecord) {
        // remove view which has been add in addViews() in order
        removeView(mDashBoardView);
        // Nulling it makes updateDashBoardView, the posted dashboard updates and the live edit
        // toggles skip work until the views are built again.
        mDashBoardView = null;

        if (mPlayerDelegate != null) {
            // Detaches the listeners that applyPlayerDelegate installed.
            mPlayerDelegate.setOnSeekCompleteListener(null);
            mPlayerDelegate.setOnCompletionListener(null);
        }

        mIsPlayerPrepared = false;

        // 销毁或重播时暂停播放
        pause(false);

        // The base teardown runs last, after the dashboard, listeners and prepared flag have been
        // reset.
        super.destroyResources(clearRecord);
    }

    @Override
    protected void destroyParams() {
        // Params are cleared before the base cleanup runs.
        mPlayerParams = null;
        super.destroyParams();
    }

    @Override
    public void onDestroy() {
        // Drops the recorded state list before the base teardown.
        mTransformPointHelper.clear();
        super.onDestroy();
    }

    protected void resetViewAngle() {
        // Forces the recorded (or default) angle for the exact current frame.
        setViewAngleForced(getFrameSrcCurrentPosition());
    }

    @Override
    protected boolean isUseRollingShutterRenderModel() {
        // Rolling-shutter rendering is used only for video works.
        return mWork != null && mWork.isVideo();
    }

    /**
     * Logs and does nothing when the render model or camera is missing; setDistance behaves the
     * same way.
     */
    public void setFov(double pFov) {
        if (mRenderModel != null && mRenderModel.getCamera() != null) {
            mRenderModel.getCamera().setFieldOfView(pFov);
        } else {
            sLogger.e("setFov failed : nullPointer");
        }
    }

    /**
     * Sets the camera's Z translation.
     */
    public void setDistance(double distance) {
        if (mRenderModel != null && mRenderModel.getCamera() != null) {
            mRenderModel.getCamera().setZ(distance);
        } else {
            sLogger.e("setDistance failed : nullPointer");
        }
    }

    /**
     * Only gesture holder 0 is oriented.
     */
    protected void setGestureOrientation(Quaternion qua) {
        if (mGestureController != null && mGestureController.getHolder(0) != null) {
            mGestureController.getHolder(0).setOrientation(qua);
        } else {
            sLogger.e("setGestureOrientation failed : nullPointer");
        }
    }

    /**
     * The state list is built using the view mode, so it is rebuilt after the change. The angle is
     * reapplied right away only once the player is prepared; otherwise onPrepared applies it.
     */
    public void editViewMode(ViewMode viewMode) {
        if (mPlayerParams != null) {
            mPlayerParams.setViewMode(viewMode);
            mTransformPointHelper.setStateList(getPlayStateList(mWork));
            if (mIsPlayerPrepared) {
                resetViewAngle();
            }
        }
    }

    /**
     * Music changes need new media items, so only the replay flag is set, even when there are no
     * params; applyEdit performs the replay.
     */
    public void editBgm(String bgmUrl, long bgmDuration, long bgmOffset, double bgmWeight) {
        if (mPlayerParams != null) {
            mPlayerParams.setBgmUrl(bgmUrl);
            mPlayerParams.setBgmDuration(bgmDuration);
            mPlayerParams.setBgmOffset(bgmOffset);
            mPlayerParams.setBgmWeight((float) bgmWeight);
        }
        mNeedReplaySource = true;
    }

    /**
     * The replay flag is set only when the value actually changes; editTrimEnd follows the same
     * rule.
     */
    public void editTrimStart(long trimStart) {
        if (mPlayerParams != null && mPlayerParams.getTrimStart() != trimStart) {
            mPlayerParams.setTrimStart(trimStart);
            mNeedReplaySource = true;
        }
    }

    public void editTrimEnd(long trimEnd) {
        if (mPlayerParams != null && mPlayerParams.getTrimEnd() != trimEnd) {
            mPlayerParams.setTrimEnd(trimEnd);
            mNeedReplaySource = true;
        }
    }

    /**
     * Speed sections feed the video media item, so this also waits for applyEdit.
     */
    public void editSpeedSectionList(List<SpeedSection> list) {
        if (mPlayerParams != null) {
            mPlayerParams.setSpeedSectionList(list);
        }
        mNeedReplaySource = true;
    }

    /**
     * Dashboard toggles are stored and applied live without a replay. The view gets the value as
     * given, without the GPS-data check that setDashBoardViewData applies.
     */
    public void editDashBoardSpeed(boolean dashBoardSpeedOn) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardSpeedOn(dashBoardSpeedOn);
            if (mDashBoardView != null) {
                mDashBoardView.setSpeedViewEnable(dashBoardSpeedOn);
            }
        }
    }

    public void editDashBoardElevation(boolean dashBoardElevationOn) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardElevationOn(dashBoardElevationOn);
            if (mDashBoardView != null) {
                mDashBoardView.setElevationViewEnable(dashBoardElevationOn);
            }
        }
    }

    public void editDashBoardDirection(boolean dashBoardDirectionOn) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardDirectionOn(dashBoardDirectionOn);
            if (mDashBoardView != null) {
                mDashBoardView.setDirectionViewEnable(dashBoardDirectionOn);
            }
        }
    }

    public void editDashBoardDistance(boolean dashBoardDistanceOn) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardDistanceOn(dashBoardDistanceOn);
            if (mDashBoardView != null) {
                mDashBoardView.setDistanceViewEnable(dashBoardDistanceOn);
            }
        }
    }

    public void editDashBoardGrade(boolean dashBoardGradeOn) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardGradeOn(dashBoardGradeOn);
            if (mDashBoardView != null) {
                mDashBoardView.setSlopeViewEnable(dashBoardGradeOn);
            }
        }
    }

    public void editDashBoardTrack(boolean dashBoardTrackOn) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardTrackOn(dashBoardTrackOn);
            if (mDashBoardView != null) {
                mDashBoardView.setTrackViewEnable(dashBoardTrackOn);
            }
        }
    }

    /**
     * The stored value is read back, and metric maps to true.
     */
    public void editDashBoardUnitSystem(UnitSystem unitSystem) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardUnitSystem(unitSystem);
            if (mDashBoardView != null) {
                mDashBoardView.setUnitSystem(mPlayerParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
            }
        }
    }

    /**
     * Acts only when an edit has set the flag. The callback runs before teardown, and the flag is
     * cleared before replayWork.
     */
    public void applyEdit(IApplyEditCallback applyEditCallback) {
        if (mNeedReplaySource) {
            if (applyEditCallback != null) {
                applyEditCallback.onBeforeRestartPlayer();
            }
            mNeedReplaySource = false;
            replayWork();
        }
    }

    public void setBaseNewPlayerViewListener(final IBaseNewPlayerViewListener baseNewPlayerViewListener) {
        mBaseNewPlayerViewListener = baseNewPlayerViewListener;
    }

    /**
     * By default the video item covers only the trim section; subclasses can override this.
     */
    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        return true;
    }

    /**
     * onLoadSourceFinish follows the base load step, onSeekComplete fires after every seek, and
     * onComplete fires only when playback ends without looping.
     */
    public interface IBaseNewPlayerViewListener {

        void onLoadSourceFinish();

        void onSeekComplete();

        void onComplete();

    }

    /**
     * Called just before applyEdit tears down and replays the player.
     */
    public interface IApplyEditCallback {

        void onBeforeRestartPlayer();

    }

}
