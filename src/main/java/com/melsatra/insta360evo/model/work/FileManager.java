package com.melsatra.insta360evo.model.work;

import android.os.Looper;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.utils.EvoSystemUtils;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The works of the album: the phone's (the app's photo, video and bullet time folders) and the
 * camera's (its card, through EvoCamera's file list), paired into OneWorks by file name, since a
 * downloaded copy keeps the camera's name. A work keeps its OneWork instance, and so its id,
 * across refreshes. Files recorded as two streams ("_00_" and "_10_") make one work. Listeners
 * hear every change of the lists on the main thread.
 */
public class FileManager {

    private static final Logger sLogger = Logger.getLogger(FileManager.class);

    public enum FileLocation {
        PHONE,
        CAMERA
    }

    public enum FileType {
        PHOTO,
        VIDEO,
        BULLET_TIME
    }

    public interface IOneWorkRefreshListener {
        /** 0, or the camera's error code when its list could not be read (the phone's works are still listed). */
        void onOneWorkRefreshResult(int resultCode);
    }

    public interface IOneWorkUpdateListener {
        void onOneWorkUpdate();
    }

    private static FileManager sInstance;

    private final List<OneWork> mOneWorkList = new ArrayList<>();
    private final List<IOneWorkUpdateListener> mOneWorkUpdateListeners = new ArrayList<>();

    public static synchronized FileManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileManager();
        }
        return sInstance;
    }

    private FileManager() {
    }

    // region listeners

    public void register(IOneWorkUpdateListener listener) {
        if (listener != null && !mOneWorkUpdateListeners.contains(listener)) {
            mOneWorkUpdateListeners.add(listener);
        }
    }

    public void unregister(IOneWorkUpdateListener listener) {
        mOneWorkUpdateListeners.remove(listener);
    }

    private void notifyOneWorkUpdate() {
        // The listeners are screens; a delete may run on a thread of its own (the player's).
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Work.sMainHandler.post(this::notifyOneWorkUpdate);
            return;
        }
        for (IOneWorkUpdateListener listener : new ArrayList<>(mOneWorkUpdateListeners)) {
            listener.onOneWorkUpdate();
        }
    }

    // endregion

    // region lists

    /** Every work, in no particular order (a new list). */
    public synchronized ArrayList<OneWork> getAllOneWorkList() {
        return new ArrayList<>(mOneWorkList);
    }

    /** The works with a part at location, of that type, newest first (a new list). */
    public synchronized List<OneWork> getOneWorkList(FileLocation location, FileType type) {
        List<OneWork> list = new ArrayList<>();
        for (OneWork work : mOneWorkList) {
            boolean there = location == FileLocation.PHONE ? work.containLocalWork() : work.containCameraWork();
            if (there && getFileType(work, location) == type) {
                list.add(work);
            }
        }
        sort(list);
        return list;
    }

    /** Newest first. */
    public static void sort(List<OneWork> list) {
        Collections.sort(list);
    }

    /**
     * A phone copy has the type of its folder; a camera work is a photo, a bullet time (once its
     * extra data was loaded) or a video.
     */
    private static FileType getFileType(OneWork work, FileLocation location) {
        if (location == FileLocation.PHONE) {
            File parent = new File(work.getLocalWork().getUrlForParse()).getAbsoluteFile().getParentFile();
            if (parent.equals(new File(EvoPathUtils.getBulletTimeFolder()).getAbsoluteFile())) {
                return FileType.BULLET_TIME;
            }
            if (parent.equals(new File(EvoPathUtils.getVideoFolder()).getAbsoluteFile())) {
                return FileType.VIDEO;
            }
            if (parent.equals(new File(EvoPathUtils.getPhotoFolder()).getAbsoluteFile())) {
                return FileType.PHOTO;
            }
        }
        Work part = location == FileLocation.PHONE ? work.getLocalWork() : work.getCameraWork();
        return part.isPhoto() ? FileType.PHOTO : part.isBulletTime() ? FileType.BULLET_TIME : FileType.VIDEO;
    }

    // endregion

    // region refresh

    /**
     * Lists the phone's folders (on an IO thread) and the camera's card (when the camera is ready),
     * then updates the works. Without a ready camera the camera parts are dropped; when a ready
     * camera fails to answer they are kept as they were.
     */
    public void refreshOneWorkList(final IOneWorkRefreshListener listener) {
        Observable.fromCallable(FileManager::listPhoneWorks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localWorks -> listCameraWorks((errorCode, cameraWorks) -> {
                    update(localWorks, cameraWorks);
                    notifyOneWorkUpdate();
                    if (listener != null) {
                        listener.onOneWorkRefreshResult(errorCode);
                    }
                }), throwable -> {
                    sLogger.e("refresh failed: " + throwable);
                    if (listener != null) {
                        listener.onOneWorkRefreshResult(-18028);
                    }
                });
    }

    private static List<LocalWork> listPhoneWorks() {
        List<LocalWork> works = new ArrayList<>();
        for (String folder : new String[]{EvoPathUtils.getPhotoFolder(), EvoPathUtils.getVideoFolder(), EvoPathUtils.getBulletTimeFolder()}) {
            List<String> paths = new ArrayList<>();
            File[] files = new File(folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                if (file.isFile() && file.length() > 0 && !name.startsWith(".")
                        && (FrameworksSystemUtils.isJpegOrInspOrPng(name) || FrameworksSystemUtils.isMp4OrInsv(name))) {
                    paths.add(file.getAbsolutePath());
                }
            }
            for (String[] group : group(paths)) {
                works.add(new LocalWork(group));
            }
        }
        return works;
    }

    private interface CameraWorksCallback {
        void onCameraWorks(int errorCode, List<CameraWork> cameraWorks);
    }

    /** null works: a ready camera did not answer, so its works stay as they are. */
    private static void listCameraWorks(final CameraWorksCallback callback) {
        if (!EvoCamera.getInstance().isReady()) {
            callback.onCameraWorks(0, new ArrayList<>());
            return;
        }
        EvoCamera.getInstance().getFileInfoList(new EvoCamera.IEvoCameraFileOperationResultCallback() {
            @Override
            public void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {
                Work.sMainHandler.post(() -> {
                    if (errorCode != 0 || fileInfos == null) {
                        sLogger.e("camera file list failed: " + errorCode);
                        callback.onCameraWorks(errorCode, null);
                        return;
                    }
                    Map<String, FileInfo> infos = new HashMap<>();
                    List<String> paths = new ArrayList<>();
                    for (FileInfo fileInfo : fileInfos) {
                        if (fileInfo.uri != null) {
                            infos.put(fileInfo.uri, fileInfo);
                            paths.add(fileInfo.uri);
                        }
                    }
                    List<CameraWork> works = new ArrayList<>();
                    for (String[] group : group(paths)) {
                        CameraWork work = new CameraWork(group);
                        FileInfo first = infos.get(group[0]);
                        work.setFileInfo(first.file_size, first.total_time);
                        works.add(work);
                    }
                    callback.onCameraWorks(0, works);
                });
            }
        });
    }

    /** Pairs the two streams of a dual-stream recording; every other file is a work of its own. */
    private static List<String[]> group(List<String> paths) {
        Collections.sort(paths);
        Set<String> grouped = new HashSet<>();
        List<String[]> groups = new ArrayList<>();
        for (String path : paths) {
            String[] urls = EvoSystemUtils.getUrlsFromRepresentativeFileUrl(path);
            if (urls.length > 1 && paths.contains(urls[0])) {
                groups.add(urls);
                grouped.addAll(Arrays.asList(urls));
            }
        }
        for (String path : paths) {
            if (!grouped.contains(path)) {
                groups.add(new String[]{path});
            }
        }
        return groups;
    }

    /**
     * A part already held keeps all of its files while they are all listed: the listing pairs only
     * dual streams, so the three pictures of an HDR shot (and their download) come back one by one.
     */
    private <W extends Work> List<W> keepHeldGroups(List<W> listed, Func1<OneWork, W> part) {
        Map<String, W> byUrl = new HashMap<>();
        for (W work : listed) {
            for (String url : work.getUrls()) {
                byUrl.put(url, work);
            }
        }
        List<W> kept = new ArrayList<>(listed);
        for (OneWork work : mOneWorkList) {
            W held = part.call(work);
            if (held == null || held.getUrls().length < 2 || !byUrl.keySet().containsAll(Arrays.asList(held.getUrls()))
                    || held.equals(byUrl.get(held.getUrls()[0]))) {
                continue;
            }
            W first = byUrl.get(held.getUrls()[0]);
            for (String url : held.getUrls()) {
                kept.remove(byUrl.get(url));
            }
            if (held instanceof CameraWork) {
                ((CameraWork) held).setFileInfo(((CameraWork) first).getSize(), ((CameraWork) first).getDurationInMs());
            }
            kept.add(held);
        }
        return kept;
    }

    /** Puts the listed parts into the works with the same name, making works for new names. */
    private synchronized void update(List<LocalWork> localWorks, List<CameraWork> cameraWorks) {
        localWorks = keepHeldGroups(localWorks, OneWork::getLocalWork);
        if (cameraWorks != null) {
            cameraWorks = keepHeldGroups(cameraWorks, OneWork::getCameraWork);
        }
        Map<String, OneWork> byName = new HashMap<>();
        for (OneWork work : mOneWorkList) {
            byName.put(work.getName(), work);
        }
        Map<String, LocalWork> locals = new HashMap<>();
        for (LocalWork localWork : localWorks) {
            locals.put(localWork.getName(), localWork);
        }
        Map<String, CameraWork> cameras = new HashMap<>();
        if (cameraWorks != null) {
            for (CameraWork cameraWork : cameraWorks) {
                cameras.put(cameraWork.getName(), cameraWork);
            }
        }
        Set<String> names = new HashSet<>(locals.keySet());
        names.addAll(cameras.keySet());
        if (cameraWorks == null) {
            for (OneWork work : mOneWorkList) {
                if (work.containCameraWork()) {
                    names.add(work.getName());
                }
            }
        }

        List<OneWork> updated = new ArrayList<>();
        for (String name : names) {
            OneWork work = byName.remove(name);
            if (work == null) {
                work = new OneWork();
            }
            LocalWork localWork = locals.get(name);
            // Equal parts keep their instance, and with it what they loaded.
            if (localWork == null || !localWork.equals(work.getLocalWork())) {
                work.setLocalWork(localWork);
            }
            if (cameraWorks != null) {
                CameraWork cameraWork = cameras.get(name);
                if (cameraWork == null || !cameraWork.equals(work.getCameraWork())) {
                    work.setCameraWork(cameraWork);
                } else {
                    work.getCameraWork().setFileInfo(cameraWork.getSize(), cameraWork.getDurationInMs());
                }
            }
            if (work.containLocalWork() || work.containCameraWork()) {
                updated.add(work);
            }
        }
        mOneWorkList.clear();
        mOneWorkList.addAll(updated);
        // Works whose files are gone.
        for (OneWork gone : byName.values()) {
            gone.setValid(false);
        }
    }

    // endregion

    // region add and delete

    /**
     * Adds a work just made (a capture, a download), or gives its parts to the work of the same
     * name already listed, then tells the listeners.
     */
    public synchronized void addOrRefreshOneWork(OneWork oneWork) {
        if (oneWork == null || (!oneWork.containLocalWork() && !oneWork.containCameraWork())) {
            return;
        }
        OneWork existing = findSame(oneWork);
        if (existing == null) {
            mOneWorkList.add(oneWork);
        } else if (existing != oneWork) {
            if (oneWork.containCameraWork()) {
                existing.setCameraWork(oneWork.getCameraWork());
            }
            if (oneWork.containLocalWork()) {
                existing.setLocalWork(oneWork.getLocalWork());
            }
        }
        notifyOneWorkUpdate();
    }

    private OneWork findSame(OneWork oneWork) {
        for (OneWork work : mOneWorkList) {
            if (work == oneWork || work.getName().equals(oneWork.getName())) {
                return work;
            }
        }
        return null;
    }

    /**
     * Deletes the phone copies (files and cached thumbnails) and/or the camera's files of the works.
     * A work left with no part leaves the lists and becomes invalid.
     */
    public synchronized void deleteOneWorkList(List<OneWork> oneWorkList, boolean deleteLocal, boolean deleteCamera) {
        if (oneWorkList == null || oneWorkList.isEmpty()) {
            return;
        }
        List<String> cardPaths = new ArrayList<>();
        for (OneWork oneWork : new ArrayList<>(oneWorkList)) {
            OneWork listed = findSame(oneWork);
            OneWork work = listed != null ? listed : oneWork;
            LocalWork localWork = work.getLocalWork();
            CameraWork cameraWork = work.getCameraWork();
            boolean removeLocal = deleteLocal && localWork != null;
            boolean removeCamera = deleteCamera && cameraWork != null;
            if (removeLocal) {
                for (String url : localWork.getUrls()) {
                    FileUtils.fullDelete(new File(url));
                }
                FileUtils.fullDelete(new File(localWork.getThumbnailUrl()));
            }
            if (removeCamera) {
                cardPaths.addAll(Arrays.asList(cameraWork.getUrlsInCamera()));
                FileUtils.fullDelete(new File(cameraWork.getThumbnailUrl()));
            }
            boolean keepsLocal = localWork != null && !removeLocal;
            boolean keepsCamera = cameraWork != null && !removeCamera;
            if (!keepsLocal && !keepsCamera) {
                // The parts stay on the instance, so whoever still holds it can read it.
                mOneWorkList.remove(work);
                work.setValid(false);
                if (work != oneWork) {
                    oneWork.setValid(false);
                }
            } else {
                if (removeLocal) {
                    work.setLocalWork(null);
                }
                if (removeCamera) {
                    work.setCameraWork(null);
                }
            }
        }
        if (!cardPaths.isEmpty()) {
            EvoCamera.getInstance().deleteFileList(new EvoCamera.IEvoCameraFileOperationResultCallback() {
                @Override
                public void onEvoCameraDeleteFiles(int errorCode) {
                    sLogger.d("delete camera files: " + cardPaths + ", result: " + errorCode);
                }
            }, cardPaths);
        }
        notifyOneWorkUpdate();
    }

    // endregion
}
