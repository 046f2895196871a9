/*
 * Joins a work's camera-side and phone-side versions behind the single IWork interface and lets
 * the user copy the camera version to the phone. Almost every IWork method forwards to work(),
 * which picks the LocalWork when one is set and the CameraWork otherwise, so reads and edits move
 * to the phone copy as soon as it exists. The download runs as a chain of callbacks. The extra
 * data is loaded first, then a OneWorkDownloader fetches the files. The thumbnail, gyro segment,
 * exposure times and GPS are then loaded in turn and written into the files on a worker thread,
 * and the main handler attaches the new LocalWork. A session counter shared by all these steps
 * lets a stop or restart silence the older chain, and results, progress, validity and saves are
 * reported through the default EventBus.
 */
package com.melsatra.insta360evo.model.work;

import android.location.Location;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.rajawali3d.math.Matrix4;

/**
 * One work of the album as the user sees it: the file(s) on the camera's card (CameraWork), their
 * copy on the phone (LocalWork), or both when a camera work was downloaded. The phone copy, when
 * there is one, answers everything about the work and takes the edits; otherwise the camera work
 * does. The id stays the same for the instance, which FileManager keeps across refreshes.
 */
public class OneWork implements IWork {

    /**
     * Logger used when there is no camera work to download and for each save result.
     */
    private static final Logger sLogger = Logger.getLogger(OneWork.class);

    /**
     * Taken once from FrameworksApplication's getEventId when the object is built and final, so it
     * does not change when setCameraWork or setLocalWork swap the sources.
     */
    private final int mId = FrameworksApplication.getInstance().getEventId();
    /**
     * Card-side source; null for a work that exists only on the phone. containCameraWork and the
     * download read it directly rather than through work().
     */
    private CameraWork mCameraWork;
    /**
     * Phone-side source; when non-null it wins over mCameraWork in work(). The download sets it on
     * the main handler once the extras are written.
     */
    private LocalWork mLocalWork;
    /**
     * Starts true; only setValid changes it, and a change to false also stops a running download.
     */
    private boolean mIsValid = true;

    /**
     * True from the start of a download until finishDownload or stopDownloadCameraWork clears it;
     * while true, further startDownloadCameraWork calls return without posting anything.
     */
    private boolean mIsDownloading;
    /**
     * Last percentage from the downloader; reset to 0 when a download starts and ignored by
     * getDownloadCameraWorkProgress once mLocalWork is set.
     */
    private int mDownloadProgress;
    /**
     * Downloader of the running session, created only after the extra data loads, so it is still
     * null while that load is pending; stopDownloadCameraWork checks for that.
     */
    private OneWorkDownloader mDownloader;
    /** Counts downloads; steps of a stopped download find a newer count and give up. */
    private int mDownloadSession;

    public CameraWork getCameraWork() {
        return mCameraWork;
    }

    /**
     * Only stores the reference and posts no event; the download callbacks read mCameraWork when
     * they run, not when the download starts.
     */
    public void setCameraWork(CameraWork cameraWork) {
        mCameraWork = cameraWork;
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    /**
     * Setting a LocalWork makes work() answer from it and getDownloadCameraWorkProgress report
     * 100; it posts no event.
     */
    public void setLocalWork(LocalWork localWork) {
        mLocalWork = localWork;
    }

    /** The work that answers: the phone copy if any, else the camera work. */
    private Work work() {
        // If both sources are null this returns null and every forwarding method throws a
        // NullPointerException, so one of them must be set before use.
        return mLocalWork != null ? mLocalWork : mCameraWork;
    }

    @Override
    public String toString() {
        // Either source may print as null.
        return "OneWork{local: " + mLocalWork + ", camera: " + mCameraWork + "}";
    }

    // region identity and sources

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        // Like every forwarding getter, the answer switches from the camera file to the phone copy
        // when a download completes.
        return work().getName();
    }

    @Override
    public String getUrlForParse() {
        return work().getUrlForParse();
    }

    @Override
    public String[] getUrls() {
        return work().getUrls();
    }

    @Override
    public String[] getUrlsForPlay() {
        // Play URLs point at the phone files once the copy is attached.
        return work().getUrlsForPlay();
    }

    @Override
    public String[] getUrlsForThumbnail() {
        return work().getUrlsForThumbnail();
    }

    @Override
    public String getThumbnailUrl() {
        return work().getThumbnailUrl();
    }

    @Override
    public boolean isThumbnailExist() {
        return work().isThumbnailExist();
    }

    @Override
    public String getIdenticalKey() {
        return work().getIdenticalKey();
    }

    @Override
    public boolean containCameraWork() {
        // Reads the field, not work(), so it stays true after a download attaches the phone copy;
        // a downloaded work reports both sources.
        return mCameraWork != null;
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /** Posts a change event on every call; marking the work invalid also stops its download. */
    @Override
    public void setValid(boolean isValid) {
        mIsValid = isValid;
        // Only an invalidation stops the download; making the work valid again does not restart
        // it.
        if (!isValid) {
            stopDownloadCameraWork();
        }
        // The event carries this OneWork rather than the inner source.
        WorkValidChangeEvent event = new WorkValidChangeEvent(-111);
        event.setWork(this);
        EventBus.getDefault().post(event);
    }

    /** Saves the edits; a successful save is posted as a WorkUpdateEvent. */
    @Override
    public void save() {
        // The save goes to the phone copy when there is one, else the camera work; the callback's
        // work argument is that inner source, which is why the event is given OneWork.this.
        work().save((work, errorCode) -> {
            sLogger.d("work save result, work: " + work + ", errorCode: " + errorCode);
            // Only error code 0 posts the update; any other code is logged and nothing else
            // happens.
            if (errorCode == 0) {
                WorkUpdateEvent event = new WorkUpdateEvent(-110);
                event.setWork(OneWork.this);
                EventBus.getDefault().post(event);
            }
        });
    }

    /** Newest first. */
    @Override
    public int compareTo(@Nonnull IWork another) {
        // Arguments are swapped: with this at 200 and another at 100, Long.compare(100, 200) is
        // negative, so this sorts first. Equal times give 0.
        return Long.compare(another.getCreationTime(), getCreationTime());
    }

    // endregion

    // region camera download

    /**
     * Copies the camera work to the phone (photos, videos or bullet time folder, under the camera's
     * file names) with its extras (metadata, thumbnail, gyro, exposure times, GPS), then makes the
     * copy this work's LocalWork. Progress and result are posted as WorkDownloadProgressEvent (-108)
     * and WorkDownloadResultEvent (-109); a work already on the phone reports 0 at once.
     */
    @Override
    public void startDownloadCameraWork() {
        // Order of checks matters: a missing camera work fails, an existing phone copy succeeds at
        // once, and only then is a running download detected, which returns with no event at all.
        if (mCameraWork == null) {
            sLogger.e("no camera work to download");
            sendDownloadResultEvent(-18027);
            return;
        }
        if (mLocalWork != null) {
            sendDownloadResultEvent(0);
            return;
        }
        if (mIsDownloading) {
            return;
        }
        // The flag is raised before the asynchronous load so a second call made while the extra
        // data loads is ignored.
        mIsDownloading = true;
        mDownloadProgress = 0;
        // The pre-incremented value is this download's session, and every callback below compares
        // it with mDownloadSession. Example: start takes session 1, a stop raises the counter to
        // 2, and the pending extra data callback sees 1 != 2 and returns.
        final int session = ++mDownloadSession;
        // The extra data first: it tells whether the work is bullet time, which has its own folder.
        mCameraWork.loadExtraData((errorCode, extraData) -> {
            // A stopped or restarted download ends here without creating a downloader.
            if (session != mDownloadSession) {
                return;
            }
            // Photo is tested before bullet time, so a work flagged as both goes to the photo
            // folder.
            String folder = mCameraWork.isPhoto() ? EvoPathUtils.getPhotoFolder()
                    : mCameraWork.isBulletTime() ? EvoPathUtils.getBulletTimeFolder() : EvoPathUtils.getVideoFolder();
            ArrayList<String> outputPaths = new ArrayList<>();
            // One output path per camera URL, named by the camera's own file name for that index;
            // two URLs give two paths in the same folder.
            for (int i = 0; i < mCameraWork.getUrls().length; i++) {
                outputPaths.add(folder + mCameraWork.getName(i));
            }
            mDownloader = new OneWorkDownloader(this, outputPaths, new OneWorkDownloader.IOneWorkDownloadCallback() {
                @Override
                public void onProgress(IWork work, ArrayList<String> paths, int progress) {
                    // Progress is stored before posting so getDownloadCameraWorkProgress already
                    // returns it to subscribers.
                    mDownloadProgress = progress;
                    sendDownloadProgressEvent(progress);
                }

                @Override
                public void onComplete(IWork work, ArrayList<String> paths) {
                    // Interval shots download their first file only.
                    List<String> downloaded = paths.subList(0, isIntervalShooting() ? 1 : paths.size());
                    // errorCode is the one captured from the extra data load; when that load
                    // failed, null is passed and the files get no metadata from this step.
                    appendCameraExtras(session, downloaded.toArray(new String[0]), errorCode == 0 ? extraData : null);
                }

                @Override
                public void onError(IWork work, ArrayList<String> paths, int code) {
                    // A downloader error ends the session with its code; no phone copy is attached
                    // and no extras are loaded.
                    finishDownload(session, code);
                }
            });
            // The field is set before starting so stopDownloadCameraWork can reach the downloader
            // while files transfer.
            mDownloader.startDownload();
        });
    }

    /** Loads the camera's extras one after the other and writes them into the first downloaded file. */
    private void appendCameraExtras(final int session, final String[] paths, final byte[] extraData) {
        // The four loads are nested so each starts in the callback of the one before; only the
        // gyro step's code is checked, and the other results are passed to the write as they
        // arrive.
        mCameraWork.loadThumbnail((thumbnailCode, thumbnail) ->
                mCameraWork.loadGyroSegment(new ILoadGyroSegmentListener() {
                    @Override
                    public boolean onGyroSegmentLoadProgress(int downloaded, int total) {
                        // Returns false as soon as stopDownloadCameraWork or a new download has
                        // advanced the counter.
                        return session == mDownloadSession;
                    }

                    @Override
                    public void onGyroSegmentLoadFinish(int gyroCode, String gyroPath) {
                        mCameraWork.loadExposureTime((exposureCode, exposure) ->
                                mCameraWork.loadGps((gpsCode, gps) -> new Thread(() -> {
                                    for (int i = 0; i < paths.length; i++) {
                                        // Every file gets the metadata; the other extras belong to the first.
                                        boolean first = i == 0;
                                        // For three files, index 0 gets metadata, the gyro path
                                        // (when gyroCode is 0), thumbnail, exposure and GPS, while
                                        // indexes 1 and 2 get the metadata with nulls for the
                                        // rest.
                                        ARObject.write(paths[i], extraData, first && gyroCode == 0 ? gyroPath : null,
                                                first ? thumbnail : null, first ? exposure : null, null, null,
                                                first ? gps : null, 3);
                                    }
                                    // Results return through Work.sMainHandler so the fields are
                                    // changed on the thread that handler serves, not on the
                                    // worker.
                                    Work.sMainHandler.post(() -> {
                                        // A stop during the write leaves the files written but
                                        // attaches no phone copy and posts no result.
                                        if (session != mDownloadSession) {
                                            return;
                                        }
                                        // The copy is attached before finishDownload so result
                                        // subscribers already see containLocalWork true and
                                        // progress 100.
                                        mLocalWork = new LocalWork(paths);
                                        finishDownload(session, 0);
                                        // The album is refreshed last, after the result event.
                                        FileManager.getInstance().addOrRefreshOneWork(OneWork.this);
                                    });
                                }, "work-append-extras").start()));
                    }
                }));
    }

    private void finishDownload(int session, int errorCode) {
        // Late callbacks of a stopped session are dropped here, so they cannot clear the flag or
        // downloader of a newer download.
        if (session != mDownloadSession) {
            return;
        }
        mIsDownloading = false;
        mDownloader = null;
        // The result is posted for success and failure alike, with 0 or the downloader's code.
        sendDownloadResultEvent(errorCode);
    }

    @Override
    public void stopDownloadCameraWork() {
        // So setValid(false) on an idle work does nothing here.
        if (!mIsDownloading) {
            return;
        }
        // Raising the counter first invalidates every callback of the current chain, including
        // steps that have no handle to cancel, such as the extra data load or the file writing
        // thread.
        mDownloadSession++;
        mIsDownloading = false;
        if (mDownloader != null) {
            // Stopping posts no result event.
            mDownloader.stopDownload();
            mDownloader = null;
        }
    }

    @Override
    public boolean isDownloadingCameraWork() {
        return mIsDownloading;
    }

    @Override
    public int getDownloadCameraWorkProgress() {
        // A phone copy counts as complete even if it existed before any download.
        return mLocalWork != null ? 100 : mDownloadProgress;
    }

    private void sendDownloadProgressEvent(int progress) {
        WorkDownloadProgressEvent event = new WorkDownloadProgressEvent(-108);
        event.setWork(this);
        event.setProgress(progress);
        // Progress events always carry error code 0; failures go through the result event.
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void sendDownloadResultEvent(int errorCode) {
        // Posted for every outcome: 0 on success or an existing copy, the downloader's code, or
        // the code for a missing camera work.
        WorkDownloadResultEvent event = new WorkDownloadResultEvent(-109);
        event.setWork(this);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    // endregion

    // region asynchronous loads

    @Override
    public boolean isLoadingExtraData() {
        // Loading state comes from whichever source answers now, so a load started on the camera
        // work is no longer seen here once the phone copy is attached.
        return work().isLoadingExtraData();
    }

    @Override
    public boolean hasExtraData() {
        return work().hasExtraData();
    }

    @Override
    public byte[] getExtraData() {
        return work().getExtraData();
    }

    @Override
    public void loadExtraData(ILoadExtraDataListener listener) {
        // The listener is handed to the current source; after a download, loads read the phone
        // copy's files.
        work().loadExtraData(listener);
    }

    @Override
    public boolean isLoadingThumbnail() {
        return work().isLoadingThumbnail();
    }

    @Override
    public void loadThumbnail(ILoadThumbnailListener listener) {
        work().loadThumbnail(listener);
    }

    @Override
    public boolean isLoadingExtThumbnail() {
        return work().isLoadingExtThumbnail();
    }

    @Override
    public void loadExtThumbnail(ILoadExtThumbnailListener listener) {
        work().loadExtThumbnail(listener);
    }

    @Override
    public boolean isLoadingExposureTime() {
        return work().isLoadingExposureTime();
    }

    @Override
    public void loadExposureTime(ILoadExposureTimeListener listener) {
        work().loadExposureTime(listener);
    }

    @Override
    public boolean isLoadingGyro() {
        return work().isLoadingGyro();
    }

    @Override
    public void loadGyro(ILoadGyroListener listener) {
        work().loadGyro(listener);
    }

    @Override
    public boolean isLoadingGyroSegment() {
        return work().isLoadingGyroSegment();
    }

    @Override
    public void loadGyroSegment(ILoadGyroSegmentListener listener) {
        work().loadGyroSegment(listener);
    }

    @Override
    public boolean inputGyroBySegment() {
        return work().inputGyroBySegment();
    }

    @Override
    public boolean isLoadingTimeLapseTimeStamp() {
        return work().isLoadingTimeLapseTimeStamp();
    }

    @Override
    public void loadTimeLapseTimeStamp(ILoadTimeLapseTimeStampListener listener) {
        work().loadTimeLapseTimeStamp(listener);
    }

    @Override
    public boolean isLoadingGps() {
        return work().isLoadingGps();
    }

    @Override
    public void loadGps(ILoadGpsListener listener) {
        work().loadGps(listener);
    }

    // endregion

    // region kind of work

    @Override
    public boolean isVideo() {
        return work().isVideo();
    }

    @Override
    public boolean isPhoto() {
        return work().isPhoto();
    }

    @Override
    public boolean isUnPanorama() {
        return work().isUnPanorama();
    }

    @Override
    public boolean isRaw() {
        return work().isRaw();
    }

    @Override
    public boolean isLog() {
        return work().isLog();
    }

    @Override
    public boolean is50Fps() {
        return work().is50Fps();
    }

    @Override
    public boolean is100Fps() {
        return work().is100Fps();
    }

    @Override
    public boolean isBulletTime() {
        return work().isBulletTime();
    }

    @Override
    public boolean is5p7K() {
        return work().is5p7K();
    }

    @Override
    public boolean isDualStream() {
        return work().isDualStream();
    }

    @Override
    public boolean isVR360() {
        return work().isVR360();
    }

    @Override
    public boolean isVR180() {
        return work().isVR180();
    }

    @Override
    public boolean isHDRPhoto() {
        return work().isHDRPhoto();
    }

    @Override
    public boolean isHDRVideo() {
        return work().isHDRVideo();
    }

    @Override
    public boolean isIntervalShooting() {
        // Read by the download's onComplete through work(), which is still the camera work at that
        // point because mLocalWork is set only at the end.
        return work().isIntervalShooting();
    }

    @Override
    public boolean isTimeLapse() {
        return work().isTimeLapse();
    }

    @Override
    public boolean isWaterProofOn() {
        return work().isWaterProofOn();
    }

    // endregion

    // region HDR and seamless results

    @Override
    public boolean isSeamlessOn() {
        return work().isSeamlessOn();
    }

    @Override
    public void setSeamlessUrl(String url) {
        // Stored on the answering source, so a URL set before a download stays on the camera work
        // and is not seen afterwards.
        work().setSeamlessUrl(url);
    }

    @Override
    public String getSeamlessUrl() {
        return work().getSeamlessUrl();
    }

    @Override
    public boolean isHDRPhotoOn() {
        return work().isHDRPhotoOn();
    }

    @Override
    public void setHDRUrl(String url) {
        work().setHDRUrl(url);
    }

    @Override
    public String getHDRUrl() {
        return work().getHDRUrl();
    }

    // endregion

    // region media facts

    @Override
    public long getSize() {
        return work().getSize();
    }

    @Override
    public int getWidth() {
        return work().getWidth();
    }

    @Override
    public int getHeight() {
        return work().getHeight();
    }

    @Override
    public int getBitrate() {
        return work().getBitrate();
    }

    @Override
    public int getFps() {
        return work().getFps();
    }

    @Override
    public long getDurationInS() {
        return work().getDurationInS();
    }

    @Override
    public long getDurationInMs() {
        return work().getDurationInMs();
    }

    @Override
    public float getSpeedFactor() {
        return work().getSpeedFactor();
    }

    @Override
    public int getTimeLapseInterval() {
        return work().getTimeLapseInterval();
    }

    @Override
    public long getCreationTime() {
        // Also the sort key of compareTo.
        return work().getCreationTime();
    }

    @Override
    public IWork setCreationTime(long creationTime) {
        // Setters return this OneWork, not the inner source, so chained calls keep going through
        // work().
        work().setCreationTime(creationTime);
        return this;
    }

    @Override
    public String getSerial() {
        return work().getSerial();
    }

    @Override
    public IWork setSerial(String serial) {
        work().setSerial(serial);
        return this;
    }

    @Override
    public String getCameraType() {
        return work().getCameraType();
    }

    @Override
    public IWork setCameraType(String cameraType) {
        work().setCameraType(cameraType);
        return this;
    }

    @Override
    public IWork setIP(String ip) {
        work().setIP(ip);
        return this;
    }

    @Override
    public String getFwVersion() {
        return work().getFwVersion();
    }

    @Override
    public IWork setFwVersion(String fwVersion) {
        work().setFwVersion(fwVersion);
        return this;
    }

    @Override
    public ExtraMetadata.WindowCropInfo getWindowCropInfo() {
        return work().getWindowCropInfo();
    }

    @Override
    public boolean useCustomizedRollingShutterParams() {
        return work().useCustomizedRollingShutterParams();
    }

    @Override
    public double getRollingShutterTime() {
        return work().getRollingShutterTime();
    }

    @Override
    public double getGyroTimestamp() {
        return work().getGyroTimestamp();
    }

    // endregion

    // region GPS

    @Override
    public Gps getGps() {
        return work().getGps();
    }

    @Override
    public IWork setGps(Location gps) {
        work().setGps(gps);
        return this;
    }

    @Override
    public long getFirstGpsTimeStamp() {
        return work().getFirstGpsTimeStamp();
    }

    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList) {
        return work().getFirstGpsTimeStampFormatted(gpsDataList);
    }

    // endregion

    // region stitching offsets

    @Override
    public boolean hasOffset() {
        return work().hasOffset();
    }

    @Override
    public boolean hasOffsetForPlay() {
        return work().hasOffsetForPlay();
    }

    @Override
    public String getOffset() {
        return work().getOffset();
    }

    @Override
    public String getOffsetForPlay() {
        return work().getOffsetForPlay();
    }

    @Override
    public String getConvertedOriginalOffset() {
        return work().getConvertedOriginalOffset();
    }

    @Override
    @Deprecated
    public IWork setOffset(String offset) {
        // Still forwarded; it writes to the same source as the other offset setters.
        work().setOffset(offset);
        return this;
    }

    @Override
    public String getMediaOffset() {
        return work().getMediaOffset();
    }

    @Override
    public IWork setMediaOffset(String offset) {
        work().setMediaOffset(offset);
        return this;
    }

    @Override
    public String getOriginalOffset() {
        return work().getOriginalOffset();
    }

    @Override
    public IWork setOriginalOffset(String offset) {
        work().setOriginalOffset(offset);
        return this;
    }

    @Override
    public ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> getOffsetConvertStates() {
        return work().getOffsetConvertStates();
    }

    @Override
    public IWork setOffsetConvertStates(List<ExtraMetadata.ExtraUserOptions.OffsetConvertState> states) {
        work().setOffsetConvertStates(states);
        return this;
    }

    // endregion

    // region edits

    @Override
    public boolean isGyroAutoEnabled() {
        return work().isGyroAutoEnabled();
    }

    @Override
    public IWork setGyroAutoEnabled(boolean enabled) {
        // Edits go to the same source that save() later uses, so setting and saving must happen
        // while the same source answers; a download finishing in between sends the save to the
        // phone copy without the edit.
        work().setGyroAutoEnabled(enabled);
        return this;
    }

    @Override
    public Matrix4 getGyroAutoMatrix() {
        return work().getGyroAutoMatrix();
    }

    @Override
    public IWork setEuler(Euler euler) {
        work().setEuler(euler);
        return this;
    }

    @Override
    public Matrix4 getEulerMatrix() {
        return work().getEulerMatrix();
    }

    @Override
    public boolean isEulerEnabled() {
        return work().isEulerEnabled();
    }

    @Override
    public boolean isLogoEnabled() {
        return work().isLogoEnabled();
    }

    @Override
    public IWork setLogoEnabled(boolean enabled) {
        work().setLogoEnabled(enabled);
        return this;
    }

    @Override
    public LutFilter getLutFilter() {
        return work().getLutFilter();
    }

    @Override
    public IWork setLutFilter(LutFilter lutFilter) {
        work().setLutFilter(lutFilter);
        return this;
    }

    @Override
    public StyleFilter getStyleFilter() {
        return work().getStyleFilter();
    }

    @Override
    public IWork setStyleFilter(StyleFilter styleFilter) {
        work().setStyleFilter(styleFilter);
        return this;
    }

    @Override
    public int getBeautyFilterLevel() {
        return work().getBeautyFilterLevel();
    }

    @Override
    public IWork setBeautyFilterLevel(int level) {
        work().setBeautyFilterLevel(level);
        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        return work().isAntiShakeEnabled();
    }

    @Override
    public AntiShakeMode getAntiShakeMode() {
        return work().getAntiShakeMode();
    }

    @Override
    public IWork setAntiShakeMode(AntiShakeMode mode) {
        work().setAntiShakeMode(mode);
        return this;
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        return work().isRemovePurpleBoundary();
    }

    @Override
    public IWork setRemovePurpleBoundary(boolean enabled) {
        // Like the other setters, returns this for chaining and posts no WorkUpdateEvent; only a
        // successful save() does.
        work().setRemovePurpleBoundary(enabled);
        return this;
    }

    // endregion
}
