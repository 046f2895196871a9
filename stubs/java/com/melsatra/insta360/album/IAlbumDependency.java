/*
 * Stand-in for the maker's album module: what the album asks of the app that hosts it (the works
 * and samples, the camera's state, playing, trimming, sharing, thumbnails, downloads), and the
 * album's own small types that it hands the app through these calls. Called members only: the
 * ones the app implements (AlbumDependencyImpl) and the ones the album stand-in (AlbumFragment)
 * and the app call.
 */
package com.melsatra.insta360.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

public interface IAlbumDependency {

    /** Where the works of an album live. */
    enum AlbumLocation {PHONE, CAMERA}

    /** Which kind of works an album list shows. */
    enum AlbumType {PHOTO, VIDEO, BULLET_TIME}

    /** Whether a trim is for one work (SINGLE) or one of several selected (MULTIPLE). */
    enum AlbumSelectMode {SINGLE, MULTIPLE}

    /** How the camera is reached, as far as the album cares. */
    enum CameraConnectedState {NONE, WIFI, ADAPTER}

    /** The camera, as far as the album cares: ready to serve its works, or gone. */
    enum CameraStatus {READY, ABSENT}

    /** The state of the camera's storage card that the album is told of: no card. */
    enum CameraCardState {STOR_CS_NOCARD}

    // region listeners the album hands the app

    interface IRefreshWorkListListener {
        /** 0 when the phone's and the camera's works were read again. */
        void onRefreshResult(int resultCode);
    }

    interface IWorkListUpdatedListener {
        void onWorkUpdated();
    }

    interface IRefreshSampleListListener {
        void onRefreshResult(int resultCode);
    }

    interface ISampleListUpdatedListener {
        void onSampleUpdated();
    }

    interface IOnShareTargetSelectListener {
        void onShareTargetSelected(String targetType, String targetName);
    }

    interface IOnShareListener {
        /** 0 when the work can be shared and sharing starts; otherwise it stops here. */
        void onPrepareResult(int resultCode);

        void onCheckSupportShareResult(int checkResultCode, String shareTargetName, String checkFailMessage);

        void onLoginResult(int loginResultCode, String shareTargetName, String requestUrl);

        void onShareResult(int shareResultCode, String shareTargetName, String shareRequestId, String requestUrl);
    }

    interface IOnShareAlbumResultListener {
        void onPrepareResult(int resultCode);
    }

    interface IOnPlayResultListener {
        /** 0 when the player opens; otherwise (e.g. the work's data is not loaded) it does not. */
        void onPrepareResult(int resultCode);
    }

    interface IOnTrimPlayResultListener {
        void onPrepareResult(int resultCode);
    }

    /** A view the album shows in its list when a list is empty. */
    interface IEmptyView {
        RecyclerView.ViewHolder getViewHolder();
    }

    interface IAppendARObjectInfoListener {
        void onAppendARObjectInfoProgress(int downloaded, int total);

        void onAppendARObjectInfoResult(int errorCode);
    }

    interface IExportThumbnailCallback {
        void exportThumbnailSuccess(String originPath, String exportPath);

        void exportThumbnailError(String originPath, String exportPath, int errorCode);

        void exportThumbnailCancel(String originPath, String exportPath);
    }

    interface IOnCameraStateChangeListener {
        void onCameraStateChangeListener(CameraStatus cameraStatus);
    }

    interface IOnCameraStorageStateChangeListener {
        void onCameraStorageStateChange(CameraCardState cameraCardState);
    }

    interface ILoadExtraDataListener {
        void onExtraDataLoadFinish(IWork work, int errorCode, byte[] extraData);
    }

    interface ILoadThumbnailListener {
        void onSuccess(IWork work);

        void onFail(IWork work);
    }

    interface IOneWorkDownloadCallback {
        void onProgress(IWork work, ArrayList<String> paths, int progress);

        void onComplete(IWork work, ArrayList<String> paths);

        void onError(IWork work, ArrayList<String> paths, int errorCode);
    }

    interface ITrimDownloadCallback {
        void onProgressChange(int taskID, double progress);

        void onError(int taskID, int errorCode, String errorDesc);

        void onComplete(int taskID, ArrayList<String> fileList, long fileSize);

        void onCanceled(int taskID);
    }

    // endregion

    // region works and samples

    /** Reads the phone's and the camera's works again; the listener hears once. */
    void refreshWorkList(IRefreshWorkListListener refreshWorkListListener);

    /** The works at that place of that kind, newest first; a list the album may change. */
    List<IWork> getWorkList(AlbumLocation location, AlbumType type);

    void registerWorkUpdatedListener(IWorkListUpdatedListener workListUpdatedListener);

    void unregisterWorkUpdatedListener(IWorkListUpdatedListener workListUpdatedListener);

    void refreshSampleList(IRefreshSampleListListener refreshSampleListListener);

    List<IWork> getSampleList(AlbumType type);

    void registerSampleUpdatedListener(ISampleListUpdatedListener sampleListUpdatedListener);

    void unregisterSampleUpdatedListener(ISampleListUpdatedListener sampleListUpdatedListener);

    void deleteWorkList(List<IWork> list, boolean deleteLocal, boolean deleteRemote);

    List<IWork> getWorkListById(int[] workIds);

    void addWork(IWork work);

    IWork createWork(String[] workFilePaths);

    boolean isSample(IWork work);

    String getPhoneAlbumDir(AlbumType albumType);

    // endregion

    // region share, play, trim, preview

    void selectShareTarget(FrameworksActivity activity, IWork work, String shareTarget,
                           IOnShareTargetSelectListener onShareTargetSelectListener);

    void share(FrameworksActivity activity, IWork work, String shareTarget, IOnShareListener shareListener);

    void shareAlbum(FrameworksActivity activity, List<IWork> workList, List<IWork> selectedTrackList,
                    IOnShareAlbumResultListener listener);

    /** Opens the player on the work, with workList to page through; context must be an Activity. */
    void play(Context context, int requestCode, AlbumLocation location, IWork work, List<IWork> workList,
              IOnPlayResultListener listener);

    void startTrim(FrameworksActivity activity, IWork work, long startTime, long endTime,
                   AlbumSelectMode albumSelectMode, int requestCode, IOnTrimPlayResultListener listener);

    void previewForResult(FrameworksActivity activity, IWork work, List<IWork> workList, List<IWork> selectedList,
                          int requestCode, int referer);

    // endregion

    // region empty views

    IEmptyView getPhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup rootView);

    IEmptyView getCameraConnectEmptyView(AlbumType albumType);

    IEmptyView getCameraDisconnectEmptyView(FrameworksActivity activity);

    IEmptyView getAlbumSampleEmptyView();

    // endregion

    // region thumbnails and work data

    boolean isAlbumThumbnailExist(IWork work);

    String getAlbumThumbnailPath(IWork work);

    void startExportThumbnail(IWork work, String exportDir, IExportThumbnailCallback generateThumbnailCallback);

    void stopExportThumbnail(IWork work);

    void startLoadThumbnail(IWork work, ILoadThumbnailListener loadThumbnailListener);

    void stopLoadThumbnail(IWork work);

    void loadExtraData(IWork work, ILoadExtraDataListener loadExtraDataListener);

    void startAppendARObjectInfo(IWork workInCamera, IWork workDownloaded, long[] trimData, long firstTimeStamp,
                                 IAppendARObjectInfoListener appendARObjectInfoListener);

    void stopAppendARObjectInfo(IWork workInCamera);

    /** {"lat": …, "lng": …} of the work, or null without GPS. */
    JSONObject getWorkGpsJsonObject(IWork work);

    // endregion

    // region downloads from the camera

    void startFullDownload(IWork work, ArrayList<String> workFileList, IOneWorkDownloadCallback oneWorkDownloadCallback);

    void stopFullDownloadCameraWork();

    String getTrimDownloadCacheDir();

    /** Starts a trimmed download and returns its task id, for stopTrimDownload. */
    int startTrimDownload(ArrayList<String> originPaths, ArrayList<String> exportPaths, long startTime, long endTime,
                          ITrimDownloadCallback trimDownloadCallback);

    void stopTrimDownload(int taskID);

    // endregion

    // region camera

    CameraConnectedState getCameraConnectedState();

    boolean isCameraReady();

    void tryConnectCamera(FrameworksActivity activity);

    void registerCameraStateChangeListener(IOnCameraStateChangeListener onCameraStateChangeListener);

    void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener onCameraStateChangeListener);

    void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener onCameraStorageStateChangeListener);

    void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener onCameraStorageStateChangeListener);

    /** The drawable resource of the camera-connection icon. */
    int getWifiConnectIcon();

    // endregion

    // region account and analytics

    /** The signed-in account, or null while nobody is signed in. */
    Object getAccountEmail();

    /** The country the analytics are counted under, or null while unknown. */
    String getAnalyticsLocal();

    // endregion
}
