/*
 * Connects the album module to the rest of the app by implementing IAlbumDependency on top of the
 * app's work and sample managers, the share API, the player, trim and preview screens, the
 * thumbnail tools, the trim downloader and the camera singleton. Most methods wrap the caller's
 * callback in the matching app listener type and pass each result through, skipping any callback
 * that is null. Share, play and trim first check that the work has extra data, report a prepare
 * result, and only then hand off. The AR object chain loads five kinds of camera data one after
 * another, checking a shared cancel flag after each step. Camera status and storage changes arrive
 * through EventBus on the main thread and go out to the registered listener lists.
 */
package com.melsatra.insta360evo.app.dependency;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.trimdownloader.TrimDownloadParam;
import com.melsatra.insta360.sdk.trimdownloader.TrimDownloader;
import com.melsatra.insta360.sdk.trimdownloader.TrimExportError;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.ApiFactory;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360evo.export.ThumbnailGenerator;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.LocalWork;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.model.work.OneWorkDownloader;
import com.melsatra.insta360evo.model.work.Sample;
import com.melsatra.insta360evo.model.work.SampleManager;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.model.work.WorkThumbnailManager;
import com.melsatra.insta360evo.player.introduce.IntroduceUtils;
import com.melsatra.insta360evo.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360evo.player.newPlayer.PlayerActivity;
import com.melsatra.insta360evo.player.preview.PreviewActivity;
import com.melsatra.insta360evo.player.trim.PlayerTrimActivity;
import com.melsatra.insta360evo.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.view.albumEmptyView.AlbumSampleEmptyView;
import com.melsatra.insta360evo.view.albumEmptyView.CameraAlbumConnectEmptyView;
import com.melsatra.insta360evo.view.albumEmptyView.CameraAlbumDisconnectEmptyView;
import com.melsatra.insta360evo.view.albumEmptyView.PhoneAlbumEmptyView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册模块与App的依赖接口实现类
 */
public class AlbumDependencyImpl implements IAlbumDependency {

    /**
     * One logger for the class. It mostly traces the start and end of each step in the AR object
     * append chain.
     */
    private static Logger sLogger = Logger.getLogger(AlbumDependencyImpl.class);

    /**
     * Holds only the most recent full download, so stopFullDownloadCameraWork can reach it. Its
     * callbacks set it back to null when the download completes or fails.
     */
    private OneWorkDownloader mOneWorkDownloader;
    /**
     * Pairs each album listener with the adapter that was registered on FileManager, so that
     * unregistering can hand FileManager the same adapter object. A second put for the same
     * listener replaces the stored adapter.
     */
    private HashMap<IWorkListUpdatedListener, FileManager.IOneWorkUpdateListener> mOneWorkListUpdatedListenerMap = new HashMap<>();
    /**
     * Plays the same role as the work listener map, but for the adapters registered on
     * SampleManager.
     */
    private HashMap<ISampleListUpdatedListener, SampleManager.ISampleUpdateListener> mSampleListUpdatedListenerMap = new HashMap<>();
    /**
     * Cancel flag for each camera work with an append chain running. startAppendARObjectInfo
     * stores false, stopAppendARObjectInfo changes it to true, and onAppendARObjectInfoResult
     * removes the entry when the chain ends. A missing key counts as canceled.
     */
    private HashMap<IWork, Boolean> mIsAppendARObjectInfoCanceledMap = new HashMap<>();

    /**
     * Listeners called from onCameraStatusChangeEvent. The register method adds a listener only if
     * it is not already in the list.
     */
    private List<IOnCameraStateChangeListener> mCameraStateChangeListeners = new ArrayList<>();
    /**
     * Listeners called from onCameraStorageStateChangeEvent. The register method skips duplicates
     * here as well.
     */
    private List<IOnCameraStorageStateChangeListener> mCameraStorageStateChangeListeners = new ArrayList<>();

    public AlbumDependencyImpl() {
        // Registering with the default bus is what lets the two @Subscribe handlers receive camera
        // events. Without it, no camera listener would ever be called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refreshWorkList(final IRefreshWorkListListener refreshWorkListListener) {
        // The refresh result code goes to the caller unchanged. When the caller passes a null
        // listener, the refresh still runs but nothing is reported.
        FileManager.getInstance().refreshOneWorkList(new FileManager.IOneWorkRefreshListener() {
            @Override
            public void onOneWorkRefreshResult(int resultCode) {
                if (refreshWorkListListener != null) {
                    refreshWorkListListener.onRefreshResult(resultCode);
                }
            }
        });
    }

    @Override
    public List<IWork> getWorkList(AlbumLocation location, AlbumType type) {
        // Builds a new list that the caller owns, so removing entries from it (as
        // getWorkIdsByWorkList does) leaves the manager's own list untouched. getWorkLocation and
        // getWorkType return null for enum values they do not map.
        List<IWork> list = new ArrayList<>();
        list.addAll(FileManager.getInstance().getOneWorkList(getWorkLocation(location), getWorkType(type)));
        return list;
    }

    @Override
    public void registerWorkUpdatedListener(final IWorkListUpdatedListener workListUpdatedListener) {
        // This adapter carries the album listener over to FileManager's own listener interface.
        // The adapter, not the album listener, is what FileManager keeps.
        FileManager.IOneWorkUpdateListener oneWorkUpdateListener = new FileManager.IOneWorkUpdateListener() {
            @Override
            public void onOneWorkUpdate() {
                if (workListUpdatedListener != null) {
                    workListUpdatedListener.onWorkUpdated();
                }
            }
        };

        // The map entry is what lets unregisterWorkUpdatedListener find this same adapter again
        // later.
        mOneWorkListUpdatedListenerMap.put(workListUpdatedListener, oneWorkUpdateListener);
        FileManager.getInstance().register(oneWorkUpdateListener);
    }

    @Override
    public void unregisterWorkUpdatedListener(IWorkListUpdatedListener listener) {
        // Looks up the adapter that registration created, removes it from FileManager, and then
        // drops the map entry.
        FileManager.IOneWorkUpdateListener oneWorkUpdateListener = mOneWorkListUpdatedListenerMap.get(listener);
        FileManager.getInstance().unregister(oneWorkUpdateListener);
        mOneWorkListUpdatedListenerMap.remove(listener);
    }

    @Override
    public void refreshSampleList(final IRefreshSampleListListener refreshSampleListListener) {
        SampleManager.getInstance().refreshSamples(new SampleManager.ISampleRefreshListener() {
            @Override
            public void onSampleRefreshResult(int resultCode) {
                if (refreshSampleListListener != null) {
                    refreshSampleListListener.onRefreshResult(resultCode);
                }
            }
        });
    }

    @Override
    public List<IWork> getSampleList(AlbumType type) {
        List<IWork> list = new ArrayList<>();
        // Copies the samples into a new list, as getWorkList does, with the type mapped through
        // getSampleType.
        list.addAll(SampleManager.getInstance().getSampleList(getSampleType(type)));
        return list;
    }

    @Override
    public void registerSampleUpdatedListener(final ISampleListUpdatedListener sampleListUpdatedListener) {
        // Adapter for sample updates. It is stored in mSampleListUpdatedListenerMap so the same
        // object can be unregistered later.
        SampleManager.ISampleUpdateListener sampleUpdateListener = new SampleManager.ISampleUpdateListener() {
            @Override
            public void onSampleUpdate() {
                if (sampleListUpdatedListener != null) {
                    sampleListUpdatedListener.onSampleUpdated();
                }
            }
        };

        mSampleListUpdatedListenerMap.put(sampleListUpdatedListener, sampleUpdateListener);
        SampleManager.getInstance().register(sampleUpdateListener);
    }

    @Override
    public void unregisterSampleUpdatedListener(ISampleListUpdatedListener listener) {
        // Finds the stored sample adapter, removes it from SampleManager, and then forgets the
        // pairing.
        SampleManager.ISampleUpdateListener sampleUpdateListener = mSampleListUpdatedListenerMap.get(listener);
        SampleManager.getInstance().unregister(sampleUpdateListener);
        mSampleListUpdatedListenerMap.remove(listener);
    }

    @Override
    public void deleteWorkList(List<IWork> list, boolean deleteLocal, boolean deleteRemote) {
        // Splits the mixed list by runtime type. Items that are neither OneWork nor Sample are
        // ignored, and deleteLocal and deleteRemote apply only to OneWork items.
        List<OneWork> oneWorkDeleteList = new ArrayList<>();
        List<Sample> sampleDeleteList = new ArrayList<>();
        for (IWork item : list) {
            if (item instanceof OneWork) {
                oneWorkDeleteList.add((OneWork) item);
            }
            if (item instanceof Sample) {
                sampleDeleteList.add((Sample) item);
            }
        }

        // Both managers are called even when their list is empty. The sample delete gets a null
        // callback, so this method reports no result.
        FileManager.getInstance().deleteOneWorkList(oneWorkDeleteList, deleteLocal, deleteRemote);
        SampleManager.getInstance().deleteSampleList(sampleDeleteList, null);
    }

    @Override
    public void selectShareTarget(FrameworksActivity activity, IWork work, String shareTarget, IOnShareTargetSelectListener onShareTargetSelectListener) {
        // The share target type comes from the work itself. The target the user picks is passed
        // straight back to the album listener.
        ApiFactory.getInstance().getShareApi().selectShareTarget(activity,
                ApiFactory.getInstance().getShareApi().getShareTargetTypeByWork(work),
                shareTarget,
                new IShareApi.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String targetType, String targetName) {
                        if (onShareTargetSelectListener != null) {
                            onShareTargetSelectListener.onShareTargetSelected(targetType, targetName);
                        }
                    }
                });
    }

    @Override
    public void share(FrameworksActivity activity, IWork work, String shareTarget, IOnShareListener shareListener) {
        // A work without extra data gets the WORK_WITHOUT_EXTRA_DATA prepare code and is not
        // shared. A prepare code of 0 means the share goes ahead.
        if (!hasExtraData(work)) {
            if (shareListener != null) {
                shareListener.onPrepareResult(EvoAppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }
        if (shareListener != null) {
            shareListener.onPrepareResult(0);
        }
        // Player parameters come from DependencyUtils, so the shared output matches how the work
        // would be played. The three share callbacks below pass through unchanged.
        ApiFactory.getInstance().getShareApi().shareSingle(activity, shareTarget,
                work,
                DependencyUtils.getPlayerParams(work),
                null,
                new IShareApi.IOnShareListener() {
                    @Override
                    public void onCheckSupportShareResult(int checkResultCode, String shareTargetName, String checkFailMessage) {
                        if (shareListener != null) {
                            shareListener.onCheckSupportShareResult(checkResultCode, shareTargetName, checkFailMessage);
                        }
                    }

                    @Override
                    public void onLoginResult(int loginResultCode, String shareTargetName, String requestUrl) {
                        if (shareListener != null) {
                            shareListener.onLoginResult(loginResultCode, shareTargetName, requestUrl);
                        }
                    }

                    @Override
                    public void onShareResult(int shareResultCode, String shareTargetName, String shareRequestId, String requestUrl) {
                        if (shareListener != null) {
                            shareListener.onShareResult(shareResultCode, shareTargetName, shareRequestId, requestUrl);
                        }
                    }
                });
    }

    @Override
    public void shareAlbum(FrameworksActivity activity, List<IWork> workList, List<IWork> selectedTrackList, IOnShareAlbumResultListener listener) {
        // Every work in the list must have extra data. An empty list passes this check.
        if (!hasExtraData(workList)) {
            if (listener != null) {
                listener.onPrepareResult(EvoAppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }
        if (listener != null) {
            listener.onPrepareResult(0);
        }
        // For album sharing, the prepare result is the only callback the listener receives from
        // this method.
        ApiFactory.getInstance().getShareApi().shareAlbum(
                activity,
                workList,
                selectedTrackList);
    }

    @Override
    public void play(Context context, int requestCode, AlbumLocation location, IWork work, List<IWork> workList, IOnPlayResultListener listener) {
        // The same extra-data check as share: a work that fails gets WORK_WITHOUT_EXTRA_DATA and
        // is not played.
        if (!hasExtraData(work)) {
            if (listener != null) {
                listener.onPrepareResult(EvoAppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }
        if (listener != null) {
            listener.onPrepareResult(0);
        }
        // Videos that are not marked un-panorama open the new player. Photos and un-panorama
        // videos fall through to the normal player.
        if (work.isVideo() && !work.isUnPanorama()) {
            String url = IntroduceUtils.getIntroduceIndexResource();
            // The id list is built before the introduction screen opens, and the lambda captures
            // it. This call also removes, in place, any Sample in workList that has no local file.
            int[] workIdList = getWorkIdsByWorkList(workList, false);
            // 如果未展示过新播放页的介绍，就先进入介绍页
            if (!SharedPreferenceUtils.getBoolean("NEW_PLAYER_INTRODUCED", false)) {
                // The callback runs when the introduction ends. It opens the player only if
                // work.isValid() is still true at that moment.
                PlayerIntroduceActivity.launchForResult(context,
                        url,
                        false,
                        () -> {
                            if (work.isValid()) {
                                // context must be an Activity, or this cast throws
                                // ClassCastException.
                                PlayerActivity.launchForResult((Activity) context,
                                        location,
                                        work.getId(),
                                        workIdList,
                                        requestCode);
                            }
                        });
                // Logs the tutorial start with the value "auto", because the introduction was
                // opened without the user asking for it.
                NewPlayerUmengAnalytics.PlaybackVideo_StartTutorial("auto");
            }
            // 否则直接进入播放页
            else {
                PlayerActivity.launchForResult((Activity) context,
                        location,
                        work.getId(),
                        workIdList,
                        requestCode);
            }
        }
        // 进入普通播放页
        else {
            int[] workIdList = getWorkIdsByWorkList(workList, false);
            // The normal player's launcher takes the request code before the id list, which is the
            // reverse of the new player's argument order.
            com.melsatra.insta360evo.player.normalPlayer.PlayerActivity.launchForResult((Activity) context,
                    location,
                    work.getId(),
                    requestCode,
                    workIdList);
        }
    }

    /**
     * Turns a play list into an array of work ids. Unless isLaunchTrim is true, it first removes,
     * in place, each Sample that has no local file, so workList must be modifiable. Example:
     * OneWork id 3, a Sample id 7 with no local file, and OneWork id 9 give {3, 9}. With
     * isLaunchTrim true they give {3, 7, 9}.
     */
    private int[] getWorkIdsByWorkList(List<IWork> workList, boolean isLaunchTrim) {
        // 待播放列表为空
        if (workList == null || workList.size() == 0) {
            // A null or empty list gives an empty array, not null.
            return new int[]{};
        }
        // 普通播放，不是从trim页过来的，需要把没有本地文件的sample过滤掉
        if (!isLaunchTrim) {
            Iterator<IWork> iterator = workList.iterator();
            while (iterator.hasNext()) {
                IWork work = iterator.next();
                // 是Sample，但是没有本地文件
                if (work instanceof Sample && !work.containLocalWork()) {
                    iterator.remove();
                }
            }
        }
        // The array is sized after filtering, so it holds only the works that remain.
        int[] workIdList = new int[workList.size()];
        for (int i = 0; i < workIdList.length; i++) {
            workIdList[i] = workList.get(i).getId();
        }
        return workIdList;
    }

    @Override
    public void startTrim(FrameworksActivity activity,
                          IWork work,
                          long startTime,
                          long endTime,
                          AlbumSelectMode albumSelectMode,
                          int requestCode,
                          IOnTrimPlayResultListener listener) {
        // Trim has the same extra-data check. Only a work that passes reaches the trim screen.
        if (!hasExtraData(work)) {
            if (listener != null) {
                listener.onPrepareResult(EvoAppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA);
            }
            return;
        }
        if (listener != null) {
            listener.onPrepareResult(0);
        }
        // AlbumSelectMode.SINGLE becomes true for the trim screen, and every other mode becomes
        // false.
        PlayerTrimActivity.launchForResult(activity,
                work.getId(),
                startTime,
                endTime,
                albumSelectMode == AlbumSelectMode.SINGLE,
                requestCode);
    }

    @Override
    public void previewForResult(FrameworksActivity activity,
                                 IWork work,
                                 List<IWork> workList,
                                 List<IWork> selectedList,
                                 int requestCode,
                                 int referer) {
        // Unlike play and trim, preview does not check for extra data. It passes the id of the
        // work together with the full lists.
        PreviewActivity.launchForResult(activity,
                work.getId(),
                workList,
                selectedList,
                requestCode,
                referer);
    }

    @Override
    public boolean isSample(IWork work) {
        return work instanceof Sample;
    }

    @Override
    public IEmptyView getPhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup rootView) {
        // The phone-album and camera-disconnect empty views are built on the given activity. The
        // camera-connect and sample empty views use the application context.
        return new PhoneAlbumEmptyView(activity, rootView);
    }

    @Override
    public IEmptyView getCameraConnectEmptyView(AlbumType albumType) {
        return new CameraAlbumConnectEmptyView(EvoApplication.getInstance(), albumType);
    }

    @Override
    public IEmptyView getCameraDisconnectEmptyView(FrameworksActivity activity) {
        return new CameraAlbumDisconnectEmptyView(activity);
    }

    @Override
    public IEmptyView getAlbumSampleEmptyView() {
        return new AlbumSampleEmptyView(EvoApplication.getInstance());
    }

    @Override
    public boolean isAlbumThumbnailExist(IWork work) {
        // Uses the same path that getAlbumThumbnailPath returns, so a true result means that path
        // can be loaded.
        return new File(EvoPathUtils.getAlbumThumbnailPath(work)).exists();
    }

    @Override
    public String getAlbumThumbnailPath(IWork work) {
        return EvoPathUtils.getAlbumThumbnailPath(work);
    }

    @Override
    public void startAppendARObjectInfo(final IWork workInCamera,
                                        final IWork workDownloaded,
                                        final long[] trimData,
                                        final long firstTimeStamp,
                                        final IAppendARObjectInfoListener appendARObjectInfoListener) {
        // 裁切下载完成后，依次加载相机中作品的元数据、曝光时间、陀螺仪、延时摄影时间戳和 GPS，
        // 为下载后的文件写入新的 arobject 参数：视频总时长、第一帧时间戳、第一个 GPS 时间戳

        sLogger.d("startAppendARObjectInfo, loadExtraData start");
        // Storing false marks the chain as running. It also clears a cancel left from an earlier
        // run on the same work. The steps run nested, each starting only inside the previous
        // step's callback.
        mIsAppendARObjectInfoCanceledMap.put(workInCamera, false);
        workInCamera.loadExtraData(new IWork.ILoadExtraDataListener() {
            @Override
            public void onExtraDataLoadFinish(int errorCode, byte[] extraData) {
                sLogger.d("startAppendARObjectInfo, loadExtraData end, error code is " + errorCode + ", data is " + extraData);
                // Each step ends the chain early on its own non-zero code. The path is null here
                // because no gyro file exists yet, so there is nothing to delete.
                if (errorCode != 0) {
                    onAppendARObjectInfoResult(workInCamera, errorCode, null, appendARObjectInfoListener);
                    return;
                }
                if (isAppendARObjectInfoCanceled(workInCamera)) {
                    // -100 is the code this chain reports for cancellation, whichever step notices
                    // it.
                    onAppendARObjectInfoResult(workInCamera, -100, null, appendARObjectInfoListener);
                    return;
                }
                sLogger.d("startAppendARObjectInfo, loadExposureTime start");
                workInCamera.loadExposureTime(new IWork.ILoadExposureTimeListener() {
                    @Override
                    public void onLoadExposureTimeFinish(int errorCode, byte[] exposureTimeData) {
                        sLogger.d("startAppendARObjectInfo, loadExposureTime end, error code is " + errorCode + ", data is " + exposureTimeData);
                        if (errorCode != 0) {
                            onAppendARObjectInfoResult(workInCamera, errorCode, null, appendARObjectInfoListener);
                            return;
                        }
                        if (isAppendARObjectInfoCanceled(workInCamera)) {
                            onAppendARObjectInfoResult(workInCamera, -100, null, appendARObjectInfoListener);
                            return;
                        }
                        sLogger.d("startAppendARObjectInfo, loadGyroSegment start");
                        // The gyro step downloads its data to a file and reports progress. From
                        // this step on, every result passes fileSavePath so the file gets deleted.
                        workInCamera.loadGyroSegment(new IWork.ILoadGyroSegmentListener() {
                            @Override
                            public boolean onGyroSegmentLoadProgress(int downloaded, int total) {
                                if (appendARObjectInfoListener != null) {
                                    appendARObjectInfoListener.onAppendARObjectInfoProgress(downloaded, total);
                                }
                                // Returns true only while the work still has an entry and is not
                                // canceled. It returns false after stopAppendARObjectInfo, and
                                // after the entry has been removed.
                                return mIsAppendARObjectInfoCanceledMap.containsKey(workInCamera)
                                        ? !mIsAppendARObjectInfoCanceledMap.get(workInCamera)
                                        : false;
                            }

                            @Override
                            public void onGyroSegmentLoadFinish(int errorCode, String fileSavePath) {
                                sLogger.d("startAppendARObjectInfo, loadGyroSegment end, error code is " + errorCode + ", data is " + fileSavePath);
                                // -18021 不作为失败上报，但同样结束流程，不再写入
                                if (errorCode != 0 && errorCode != EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CANCEL) {
                                    onAppendARObjectInfoResult(workInCamera, errorCode, fileSavePath, appendARObjectInfoListener);
                                    return;
                                }
                                // Covers both a cancel flagged through stopAppendARObjectInfo and
                                // a cancel coming from the gyro loader itself. Both report -100.
                                if (isAppendARObjectInfoCanceled(workInCamera) || errorCode == EvoAppConstants.ErrorCode.WORK_PARSE_GYRO_SEGMENT_CANCEL) {
                                    onAppendARObjectInfoResult(workInCamera, -100, fileSavePath, appendARObjectInfoListener);
                                    return;
                                }
                                sLogger.d("startAppendARObjectInfo, loadTimeLapseTimeStamp start");
                                workInCamera.loadTimeLapseTimeStamp(new IWork.ILoadTimeLapseTimeStampListener() {
                                    @Override
                                    public void onTimeLapseTimeStampLoadFinish(int errorCode, byte[] timeLapseTimeStampData) {
                                        sLogger.d("startAppendARObjectInfo, loadTimeLapseTimeStamp end, error code is " + errorCode + ", data is " + timeLapseTimeStampData);
                                        if (errorCode != 0) {
                                            // By this point the gyro file exists, so even failures
                                            // here pass its path and it gets removed.
                                            onAppendARObjectInfoResult(workInCamera, errorCode, fileSavePath, appendARObjectInfoListener);
                                            return;
                                        }
                                        if (isAppendARObjectInfoCanceled(workInCamera)) {
                                            onAppendARObjectInfoResult(workInCamera, -100, fileSavePath, appendARObjectInfoListener);
                                            return;
                                        }
                                        sLogger.d("startAppendARObjectInfo, loadGps start");
                                        workInCamera.loadGps(new IWork.ILoadGpsListener() {
                                            @Override
                                            public void onGpsDataLoadFinish(int errorCode, byte[] gpsData) {
                                                sLogger.d("startAppendARObjectInfo, loadGps end, error code is " + errorCode + ", data is " + gpsData);
                                                if (errorCode != 0) {
                                                    onAppendARObjectInfoResult(workInCamera, errorCode, fileSavePath, appendARObjectInfoListener);
                                                    return;
                                                }
                                                if (isAppendARObjectInfoCanceled(workInCamera)) {
                                                    onAppendARObjectInfoResult(workInCamera, -100, fileSavePath, appendARObjectInfoListener);
                                                    return;
                                                }
                                                // Stays null when decoding or encoding throws
                                                // IOException. The chain then ends with an error and
                                                // nothing is written.
                                                byte[] modifyExtraData = null; // 修改后的元数据
                                                try {
                                                    sLogger.d("trim download, firstTimeStamp is " + firstTimeStamp);
                                                    // 解析元数据
                                                    ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(extraData);
                                                    // A new ARObject is filled from the camera work's
                                                    // decoded metadata. Only the three fields below are
                                                    // changed before it is encoded again.
                                                    ARObject arObject = ARObject.create(null);
                                                    ARObject.readFromExtraMetadata(extraMetadata, arObject);
                                                    // 视频总时长
                                                    int totalTime = Math.round((trimData[1] - firstTimeStamp) * 1.f / 1000);
                                                    arObject.setTotalTime(totalTime);
                                                    // 第一帧时间戳，添加 firstTimeStamp
                                                    arObject.setFirstFrameTimestamp(arObject.getVideoGyroTimeOffset() + firstTimeStamp);
                                                    // 第一个 GPS 时间戳
                                                    arObject.setFirstGpsTimestamp(workInCamera.getFirstGpsTimeStampFormatted(GpsData.ByteArray2GpsData(gpsData)) + firstTimeStamp);
                                                    // 重新生成 PB 数据
                                                    ExtraMetadata bundleMetadata = ARObject.bundleToExtraMetadata(arObject);
                                                    modifyExtraData = ExtraMetadata.ADAPTER.encode(bundleMetadata);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    sLogger.e("update extra data fail!");
                                                    // A metadata encoding failure is reported with
                                                    // WORK_WITHOUT_EXTRA_DATA, and the gyro file is
                                                    // deleted as on every other result.
                                                    onAppendARObjectInfoResult(workInCamera, EvoAppConstants.ErrorCode.WORK_WITHOUT_EXTRA_DATA, fileSavePath, appendARObjectInfoListener);
                                                    return;
                                                }
                                                sLogger.d("startAppendARObjectInfo, write file start");
                                                // Writes into the downloaded file. The inputs are
                                                // the rebuilt metadata, the gyro file, and the
                                                // exposure, time-lapse and GPS data loaded by the
                                                // earlier steps. Both null slots are passed empty.
                                                ARObject.write(workDownloaded.getUrlForParse(),
                                                        modifyExtraData,
                                                        fileSavePath,
                                                        null,
                                                        exposureTimeData,
                                                        null,
                                                        timeLapseTimeStampData,
                                                        gpsData,
                                                        3);
                                                sLogger.d("startAppendARObjectInfo, write file end");
                                                // On success the gyro file at fileSavePath is
                                                // deleted too, since it has already been written
                                                // into the downloaded file.
                                                onAppendARObjectInfoResult(workInCamera, 0, fileSavePath, appendARObjectInfoListener);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void stopAppendARObjectInfo(IWork workInCamera) {
        // Only a chain that is running can be canceled. For an unknown or finished work, this does
        // nothing. The cancel takes effect at the next progress callback or at the next step's
        // check.
        if (mIsAppendARObjectInfoCanceledMap.containsKey(workInCamera)) {
            mIsAppendARObjectInfoCanceledMap.put(workInCamera, true);
        }
    }

    private boolean isAppendARObjectInfoCanceled(IWork workInCamera) {
        // A missing entry counts as canceled. So once the chain has finished, or if it never
        // started, every check reads true.
        boolean isCanceled = mIsAppendARObjectInfoCanceledMap.containsKey(workInCamera)
                ? mIsAppendARObjectInfoCanceledMap.get(workInCamera)
                : true;
        if (isCanceled) {
            sLogger.d("append arobject info canceled!");
        }
        return isCanceled;
    }

    private void onAppendARObjectInfoResult(IWork workInCamera, int errorCode, String fileSavePath, IAppendARObjectInfoListener appendARObjectInfoListener) {
        // Removing the entry first ends the chain for good. Later stop calls then do nothing, and
        // progress callbacks return false.
        mIsAppendARObjectInfoCanceledMap.remove(workInCamera);
        if (!TextUtils.isEmpty(fileSavePath)) {
            // Deletes the temporary gyro file on every outcome that has one, success included.
            // Results from before the gyro step pass null and skip this.
            FileUtils.fullDelete(new File(fileSavePath));
        }
        if (appendARObjectInfoListener != null) {
            appendARObjectInfoListener.onAppendARObjectInfoResult(errorCode);
        }
    }

    @Override
    public void startExportThumbnail(IWork work, String exportDir, IExportThumbnailCallback generateThumbnailCallback) {
        // The generator works with arrays of origin paths, but the album callback gets only the
        // first one. That array must therefore have at least one entry.
        ThumbnailGenerator.getInstance().startExportThumbnail(work,
                exportDir,
                new ThumbnailGenerator.IGenerateThumbnailCallback() {
                    @Override
                    public void generateThumbnailSuccess(String[] originPaths, String exportPath) {
                        if (generateThumbnailCallback != null) {
                            generateThumbnailCallback.exportThumbnailSuccess(originPaths[0], exportPath);
                        }
                    }

                    @Override
                    public void generateThumbnailError(String[] originPaths, String exportPath, int errorCode) {
                        if (generateThumbnailCallback != null) {
                            generateThumbnailCallback.exportThumbnailError(originPaths[0], exportPath, errorCode);
                        }
                    }

                    @Override
                    public void generateThumbnailCancel(String[] originPaths, String exportPath) {
                        if (generateThumbnailCallback != null) {
                            generateThumbnailCallback.exportThumbnailCancel(originPaths[0], exportPath);
                        }
                    }
                });
    }

    @Override
    public void stopExportThumbnail(IWork work) {
        // Stops the export started for the same work by startExportThumbnail.
        ThumbnailGenerator.getInstance().stopExportThumbnail(work);
    }

    @Override
    public CameraConnectedState getCameraConnectedState() {
        // Wi-Fi P2P and Wi-Fi AP both show as WIFI. Any connect method not listed here shows as
        // NONE.
        switch (EvoCamera.getInstance().getConnectMethod()) {
            case WIFI_P2P:
            case WIFI_AP:
                return CameraConnectedState.WIFI;
            case ADAPTER:
                return CameraConnectedState.ADAPTER;
            case NONE:
                return CameraConnectedState.NONE;
            default:
                return CameraConnectedState.NONE;
        }
    }

    @Override
    public List<IWork> getWorkListById(int[] workIds) {
        // Turns work ids, such as those in the arrays built by getWorkIdsByWorkList, back into
        // works.
        return WorkFactory.get(workIds);
    }

    @Override
    public void tryConnectCamera(FrameworksActivity activity) {
        // Tells the connect flow that the request started from the album page.
        ConnectManager.getInstance().tryConnect(activity, ConnectManager.EnterPage.AlbumFragment);
    }

    @Override
    public String getTrimDownloadCacheDir() {
        return EvoPathUtils.getAlbumTrimDownloadCacheDir();
    }

    @Override
    public String getPhoneAlbumDir(AlbumType albumType) {
        // Only PHOTO, VIDEO and BULLET_TIME have a phone folder. Any other album type gives null.
        switch (albumType) {
            case PHOTO:
                return EvoPathUtils.getPhotoFolder();
            case VIDEO:
                return EvoPathUtils.getVideoFolder();
            case BULLET_TIME:
                return EvoPathUtils.getBulletTimeFolder();
            default:
                return null;
        }
    }

    @Override
    public void addWork(IWork work) {
        // Only OneWork is accepted. Any other IWork makes this cast throw ClassCastException.
        FileManager.getInstance().addOrRefreshOneWork((OneWork) work);
    }

    @Override
    public void registerCameraStateChangeListener(IAlbumDependency.IOnCameraStateChangeListener onCameraStateChangeListener) {
        // The contains check keeps the same listener from being notified twice for one event.
        if (!mCameraStateChangeListeners.contains(onCameraStateChangeListener)) {
            mCameraStateChangeListeners.add(onCameraStateChangeListener);
        }
    }

    @Override
    public void unRegisterCameraStateChangeListener(IAlbumDependency.IOnCameraStateChangeListener onCameraStateChangeListener) {
        // Removes the listener only if it is present. Unknown listeners are ignored.
        if (mCameraStateChangeListeners.contains(onCameraStateChangeListener)) {
            mCameraStateChangeListeners.remove(onCameraStateChangeListener);
        }
    }

    @Override
    public void registerCameraStorageStateChangeListener(final IOnCameraStorageStateChangeListener onCameraStorageStateChangeListener) {
        // Uses the same duplicate guard as the camera state listeners.
        if (!mCameraStorageStateChangeListeners.contains(onCameraStorageStateChangeListener)) {
            mCameraStorageStateChangeListeners.add(onCameraStorageStateChangeListener);
        }
    }

    @Override
    public void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener onCameraStorageStateChangeListener) {
        if (mCameraStorageStateChangeListeners.contains(onCameraStorageStateChangeListener)) {
            mCameraStorageStateChangeListeners.remove(onCameraStorageStateChangeListener);
        }
    }

    @Override
    public boolean isCameraReady() {
        return EvoCamera.getInstance().isReady();
    }

    @Override
    public void loadExtraData(IWork work, ILoadExtraDataListener loadExtraDataListener) {
        // Passes the work back with the result, so one album listener can serve several works.
        work.loadExtraData(new IWork.ILoadExtraDataListener() {
            @Override
            public void onExtraDataLoadFinish(int errorCode, byte[] data) {
                if (loadExtraDataListener != null) {
                    loadExtraDataListener.onExtraDataLoadFinish(work, errorCode, data);
                }
            }
        });
    }

    @Override
    public void startLoadThumbnail(IWork work, ILoadThumbnailListener loadThumbnailListener) {
        // A Sample with no local file downloads its thumbnail. All other works go through
        // WorkThumbnailManager. loadThumbnailListener must not be null, and errorCode is not
        // passed on to onFail.
        if (work instanceof Sample && !work.containLocalWork()) {
            ((Sample) work).startDownloadThumbnail(new Sample.IDownloadThumbnailListener() {
                @Override
                public void onSuccess(IWork work) {
                    loadThumbnailListener.onSuccess(work);
                }

                @Override
                public void onError(IWork work, int errorCode) {
                    loadThumbnailListener.onFail(work);
                }
            });
        } else {
            WorkThumbnailManager.getInstance().startLoadWorkThumbnail(work, new WorkThumbnailManager.ILoadThumbnailCallback() {
                @Override
                public void onSuccess(IWork work) {
                    loadThumbnailListener.onSuccess(work);
                }

                @Override
                public void onError(IWork work, int errorCode) {
                    loadThumbnailListener.onFail(work);
                }
            });
        }
    }

    @Override
    public void stopLoadThumbnail(IWork work) {
        // Every Sample is routed to its own thumbnail download stop. All other works go through
        // WorkThumbnailManager.
        if (work instanceof Sample) {
            ((Sample) work).stopDownloadWorkThumbnail();
        } else {
            WorkThumbnailManager.getInstance().stopLoadWorkThumbnail(work);
        }
    }

    @Override
    public void startFullDownload(IWork work, ArrayList<String> workFileList, IOneWorkDownloadCallback oneWorkDownloadCallback) {
        // Anything that is not a OneWork is only logged, and no callback is ever made.
        if (!(work instanceof OneWork)) {
            sLogger.e("only OneWork can be full download!");
            return;
        }
        // Replaces the field with a new downloader. An earlier downloader is not stopped here, and
        // only the newest one can be stopped through stopFullDownloadCameraWork.
        mOneWorkDownloader = new OneWorkDownloader((OneWork) work, workFileList, new OneWorkDownloader.IOneWorkDownloadCallback() {
            @Override
            public void onProgress(IWork work, ArrayList<String> paths, int progress) {
                if (oneWorkDownloadCallback != null) {
                    oneWorkDownloadCallback.onProgress(work, paths, progress);
                }
            }

            @Override
            public void onComplete(IWork work, ArrayList<String> paths) {
                // Clearing the field on completion or error makes a later stop call do nothing.
                mOneWorkDownloader = null;
                if (oneWorkDownloadCallback != null) {
                    oneWorkDownloadCallback.onComplete(work, paths);
                }
            }

            @Override
            public void onError(IWork work, ArrayList<String> paths, int errorCode) {
                mOneWorkDownloader = null;
                if (oneWorkDownloadCallback != null) {
                    oneWorkDownloadCallback.onError(work, paths, errorCode);
                }
            }
        });
        mOneWorkDownloader.startDownload();
    }

    @Override
    public void stopFullDownloadCameraWork() {
        if (mOneWorkDownloader != null) {
            // Stops the current download and drops the reference. Once the field is null, a second
            // call does nothing.
            mOneWorkDownloader.stopDownload();
            mOneWorkDownloader = null;
        }
    }

    @Override
    public JSONObject getWorkGpsJsonObject(IWork work) {
        // No GPS gives null instead of an empty object. Otherwise the object has exactly two keys,
        // "lat" and "lng".
        if (work.getGps() == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lat", work.getGps().getLatitude());
        jsonObject.put("lng", work.getGps().getLongitude());
        return jsonObject;
    }

    @Override
    public Object getAccountEmail() {
        // Returns the account from the account API as a plain Object, whatever type getAccount()
        // gives.
        return ApiFactory.getInstance().getAccountApi().getAccount();
    }

    @Override
    public IWork createWork(String[] workFilePaths) {
        // The new OneWork has only local files, built from the given paths.
        OneWork oneWork = new OneWork();
        oneWork.setLocalWork(new LocalWork(workFilePaths));
        return oneWork;
    }

    @Override
    public int startTrimDownload(ArrayList<String> originPaths, ArrayList<String> exportPaths, long startTime, long endTime, ITrimDownloadCallback trimDownloadCallback) {
        // The builder pairs each origin path with an export path and sets the trim range. The
        // callback below passes each event through by task id.
        TrimDownloadParam.Builder builder = new TrimDownloadParam.Builder(originPaths, exportPaths);
        builder.startTime(startTime);
        builder.endTime(endTime);
        builder.callback(new TrimDownloader.TrimDownloadCallback() {
            @Override
            public void onProgressChange(int taskID, double progress) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onProgressChange(taskID, progress);
                }
            }

            @Override
            public void onError(int taskID, TrimExportError errorInfo) {
                if (trimDownloadCallback != null) {
                    // The error object is split into its code and description for the album
                    // callback.
                    trimDownloadCallback.onError(taskID, errorInfo.getErrorCode(), errorInfo.getErrorDesc());
                }
            }

            @Override
            public void onComplete(int taskID, ArrayList<String> fileList, long fileSize) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onComplete(taskID, fileList, fileSize);
                }
            }

            @Override
            public void onCanceled(int taskID) {
                if (trimDownloadCallback != null) {
                    trimDownloadCallback.onCanceled(taskID);
                }
            }
        });
        // The returned task id is the handle that stopTrimDownload needs later.
        return TrimDownloader.getInstance().startDownload(builder.build());
    }

    @Override
    public void stopTrimDownload(int taskID) {
        // Cancels the trim task with the id that startTrimDownload returned.
        TrimDownloader.getInstance().cancle(taskID);
    }

    @Override
    public String getAnalyticsLocal() {
        // Gives null until the application has a location result. After that it gives the country
        // from that result.
        if (EvoApplication.getInstance().mFetchLocationResultData == null) {
            return null;
        }
        return EvoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public int getWifiConnectIcon() {
        // The icon follows whether the camera is ready, not which connect method is in use.
        return EvoCamera.getInstance().isReady() ? R.drawable.album_wifi_connect_icon : R.drawable.album_wifi_disconnect_icon;
    }

    private FileManager.FileLocation getWorkLocation(AlbumLocation albumLocation) {
        // PHONE and CAMERA map one to one, and any other value gives null. A null albumLocation
        // makes the switch throw NullPointerException.
        switch (albumLocation) {
            case PHONE:
                return FileManager.FileLocation.PHONE;
            case CAMERA:
                return FileManager.FileLocation.CAMERA;
        }
        return null;
    }

    private FileManager.FileType getWorkType(AlbumType albumType) {
        // Maps the three album types to the FileManager types, and gives null for any other.
        switch (albumType) {
            case PHOTO:
                return FileManager.FileType.PHOTO;
            case VIDEO:
                return FileManager.FileType.VIDEO;
            case BULLET_TIME:
                return FileManager.FileType.BULLET_TIME;
        }
        return null;
    }

    private SampleManager.FileType getSampleType(AlbumType albumType) {
        // The same mapping as getWorkType, but to SampleManager's own enum.
        switch (albumType) {
            case PHOTO:
                return SampleManager.FileType.PHOTO;
            case VIDEO:
                return SampleManager.FileType.VIDEO;
            case BULLET_TIME:
                return SampleManager.FileType.BULLET_TIME;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Only this event id is handled. The status is then read from the camera singleton, not
        // from the event.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (EvoCamera.getInstance().getCameraStatus()) {
                // READY is sent on every status event while the camera is ready, even if it was
                // already ready before.
                case READY:
                    for (int i = 0; i < mCameraStateChangeListeners.size(); i++) {
                        mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.READY);
                    }
                    break;
                default:
                    // 从就绪状态变为其他状态时，通知相机已断开
                    if (event.getOldCameraStatus() == EvoCamera.CameraStatus.READY) {
                        for (int i = 0; i < mCameraStateChangeListeners.size(); i++) {
                            mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.ABSENT);
                        }
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED) {
            // Listeners hear only a successful storage event with card state 1, and it always goes
            // out as STOR_CS_NOCARD.
            if (event.getErrorCode() == 0 && EvoCamera.getInstance().getStorageCardState() == 1) {
                for (int i = 0; i < mCameraStorageStateChangeListeners.size(); i++) {
                    mCameraStorageStateChangeListeners.get(i).onCameraStorageStateChange(CameraCardState.STOR_CS_NOCARD);
                }
            }
        }
    }


    /**
     * Used by share, play and trim before anything is launched.
     */
    private boolean hasExtraData(IWork workInCamera) {
        if (workInCamera.hasExtraData()) {
            return true;
        }
        return false;
    }

    /**
     * Stops at the first work without extra data. An empty list returns true.
     */
    private boolean hasExtraData(List<IWork> workList) {
        for (int i = 0; i < workList.size(); i++) {
            if (!workList.get(i).hasExtraData()) {
                return false;
            }
        }
        return true;
    }


}
