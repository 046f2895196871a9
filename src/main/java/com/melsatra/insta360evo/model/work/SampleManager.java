/*
 * Keeps one process-wide cache of sample works built from Realm records, hands out filtered views
 * of it, and deletes samples from disk and from the database. A lazily created singleton holds the
 * list, one lazily opened Realm and the update listeners. querySamples fills the cache from valid
 * database rows and attaches any downloaded local folder to each sample. deleteSampleList does its
 * work on the Realm thread's looper, then reports on the main thread, where registered listeners
 * are told of the change. Deletion marks the row invalid instead of removing it, and
 * filterWithInvalidSamples drops any server sample whose row is marked that way.
 */
package com.melsatra.insta360evo.model.work;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360evo.model.dbstruct.DBEvoHelper;
import com.melsatra.insta360evo.model.dbstruct.DBSample;
import com.melsatra.insta360evo.model.dbstruct.EvoRealmLibraryModule;
import com.melsatra.insta360evo.player.newPlayer.RecordUtils;
import com.melsatra.insta360evo.request.struct.ApiSample;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SampleManager {

    private static final Logger sLogger = Logger.getLogger(SampleManager.class);

    public enum FileType {
        PHOTO,
        VIDEO,
        BULLET_TIME
    }

    public interface ISampleRefreshListener {
        void onSampleRefreshResult(int code);
    }

    public interface ISampleUpdateListener {
        void onSampleUpdate();
    }

    public interface ISampleDeleteListener {
        void onSampleDeleteResult(int code);
    }

    private static SampleManager sInstance;

    /**
     * Null until first filled; querySamples and mergeWithOldSampleList replace it, and deletion
     * removes entries from it in place.
     */
    private List<Sample> mSampleList;
    private List<ISampleUpdateListener> mSampleUpdateListenerList = new ArrayList<>();
    /**
     * Realm instances are bound to the thread that opened them, so every later caller must be on
     * the thread that first called getRealmInstance; deleteSampleList runs on the Realm thread's
     * looper.
     */
    private Realm mRealm;

    private SampleManager() {

    }

    public static SampleManager getInstance() {
        if (sInstance == null) {
            sInstance = new SampleManager();
        }
        return sInstance;
    }

    private Realm getRealmInstance() {
        if (mRealm == null) {
            // With deleteRealmIfMigrationNeeded, a schema change wipes the stored sample rows
            // instead of migrating them.
            mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("album.realm")
                    .modules(new EvoRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        return mRealm;
    }

    /**
     * For internal use; the list is neither filtered nor sorted.
     */
    List<Sample> getAllSampleList() {
        // Returns a fresh empty list when nothing is cached, but otherwise the live cache, so a
        // caller that changes it changes the cache.
        if (mSampleList == null) {
            return new ArrayList<>();
        } else {
            return mSampleList;
        }
    }

    /**
     * Builds a new list on each call, in cache order; for example, a cache of photo, video, photo
     * with PHOTO gives the two photos.
     */
    public List<Sample> getSampleList(FileType fileType) {
        if (mSampleList == null) {
            return new ArrayList<>();
        }

        List<Sample> sampleList = new ArrayList<>();
        for (Sample sample : mSampleList) {
            switch (fileType) {
                case PHOTO:
                    if (sample.isPhoto()) {
                        sampleList.add(sample);
                    }
                    break;
                case VIDEO:
                    if (sample.isVideo()) {
                        sampleList.add(sample);
                    }
                    break;
                case BULLET_TIME:
                    if (sample.isBulletTime()) {
                        sampleList.add(sample);
                    }
                    break;
            }
        }
        return sampleList;
    }


    /**
     * There is no duplicate check, so a listener registered twice is notified twice per update.
     */
    public void register(ISampleUpdateListener listener) {
        this.mSampleUpdateListenerList.add(listener);
    }

    public void unregister(ISampleUpdateListener listener) {
        this.mSampleUpdateListenerList.remove(listener);
    }

    /**
     * Reports code 0 at once, without reading the database or touching the cache.
     */
    public void refreshSamples(final ISampleRefreshListener listener) {
        if (listener != null) {
            listener.onSampleRefreshResult(0);
        }
    }

    private void querySamples(Subscriber subscriber) {

        // Only rows whose isValid is true enter the cache; invalid rows stay in Realm as markers
        // of deleted samples.
        RealmList<DBSample> dbSamples = DBEvoHelper.queryDBSamples(getRealmInstance());
        List<Sample> sampleList = new ArrayList<>();
        for (DBSample dbSample : dbSamples) {
            if (dbSample.realmGet$isValid()) {
                Sample sample = new Sample(dbSample);
                attachLocalWorkIfAvailable(sample);
                sampleList.add(sample);
            }
        }
        // Replaced wholesale, so any LocalWork held by the previous Sample instances is no longer
        // reachable from the cache.
        mSampleList = sampleList;

        // Emits only code 0 and never completes the subscriber.
        subscriber.onNext(0);
    }

    public void deleteSampleList(final List<Sample> sampleList,
            final ISampleDeleteListener sampleDeleteListener) {
        // With a null or empty list the listener is never called.
        if (sampleList == null || sampleList.size() == 0) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override public void call(Subscriber<? super Integer> subscriber) {
                // delete files. set isValid false and then delete samplelist.
                for (Sample deleteSample : sampleList) {

                    // Matched by id because the passed samples may be other instances than the
                    // cached ones; the cached one carries the LocalWork that deleteSample
                    // releases.
                    Sample existedSample = null;
                    if (mSampleList != null) {
                        for (Sample sample : mSampleList) {
                            if (sample.id == deleteSample.id) {
                                existedSample = sample;
                                break;
                            }
                        }
                    }

                    if (existedSample != null) {
                        deleteSample(existedSample);
                        // The row is kept but flagged invalid, so querySamples skips it and
                        // filterWithInvalidSamples rejects the same id coming from the server.
                        DBEvoHelper.setDBSampleValid(getRealmInstance(), existedSample.id,
                                false);

                        if (mSampleList != null) {
                            mSampleList.remove(existedSample);
                        }
                    }
                }

                // The code is always 0 here, so listeners below are always notified once the
                // delete finishes.
                subscriber.onNext(0);
            }
        })
                .subscribeOn(AndroidSchedulers
                        .from(FrameworksApplication.getInstance().getRealmThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override public void call(Integer code) {

                        if (sampleDeleteListener != null) {
                            sampleDeleteListener.onSampleDeleteResult(code);
                        }

                        if (code == 0) {
                            for (ISampleUpdateListener listener : mSampleUpdateListenerList) {
                                listener.onSampleUpdate();
                            }
                        }
                    }
                });
    }

    private void attachLocalWorkIfAvailable(Sample sample) {
        // No separator is inserted, so the download folder path must already end with one for the
        // name to form a subfolder.
        String folderPath = EvoPathUtils.getSampleDownloadFolder() + sample.getName();
        if (new File(folderPath).exists()) {
            LocalWork localWork = new LocalWork(folderPath);
            sample.setLocalWork(localWork);
        }
    }

    private void deleteSample(Sample sample) {
        String name = sample.getName();
        boolean isPhoto = sample.isPhoto();
        boolean isHDR = sample.isHDRPhoto();
        boolean isVideo = sample.isVideo();

        if (isPhoto) {
            FileUtils.fullDelete(new File(EvoPathUtils.getSeamlessUnusedFolder(name)));
            FileUtils.fullDelete(new File(EvoPathUtils.getSeamlessUsingFolder(name)));

            // HDR folders are removed only for samples that are also photos.
            if (isHDR) {
                FileUtils.fullDelete(new File(EvoPathUtils.getHDRUsingFolder(name)));
                FileUtils.fullDelete(new File(EvoPathUtils.getHDRUnusedFolder(name)));
            }
        }

        if (isVideo) {
            RecordUtils.deleteRecordFile(name);
        }

        LocalWork localWork = sample.getLocalWork();
        if (localWork != null) {
            // Only files that exist are deleted; a file that cannot be deleted is left in place
            // without any error.
            for (String url : localWork.getUrls()) {
                File file = new File(url);
                if (file.exists()) {
                    file.delete();
                }
            }
            // Frees the native AR object and the parsed metadata for the local work, then detaches
            // it so the sample no longer points at deleted files.
            ARObject.destroy(localWork.mARObject);
            ARMetadtaUtils.release(SourceFactory.create(localWork.getUrlForParse()));
            sample.setLocalWork(null);
        }
    }

    private void mergeWithOldSampleList(List<Sample> sampleList) {
        // With nothing cached, the new list is taken as is and nothing is deleted.
        if (mSampleList == null || mSampleList.size() == 0) {
            mSampleList = sampleList;
            return;
        }

        // Reuses the old Sample instance for each id found in both lists, keeping its local work,
        // and removes it from the cache; what remains in the cache afterwards are samples absent
        // from the new list. For example, old ids 1, 2, 3 and new ids 2, 4 give a list of old 2
        // and new 4, and leave 1 and 3 to be deleted.
        for (int i = 0; i < sampleList.size(); i++) {
            for (Sample oldSample : mSampleList) {
                Sample newSample = sampleList.get(i);
                if (newSample.id == oldSample.id) {
                    // Removing inside the for-each is followed at once by break, so the loop never
                    // advances on the changed list.
                    mSampleList.remove(oldSample);
                    sampleList.set(i, oldSample);
                    break;
                }
            }
        }

        for (Sample deletedSample : mSampleList) {
            deleteSample(deletedSample);
            // Unlike deleteSampleList, this removes the row outright instead of marking it
            // invalid.
            DBEvoHelper.removeDBSample(getRealmInstance(), deletedSample.id);
        }

        mSampleList = sampleList;
    }

    private List<Sample> filterWithInvalidSamples(List<ApiSample> sampleList,
            RealmList<DBSample> dbSamples) {
        List<Sample> validSampleList = new ArrayList<>();
        if (sampleList != null) {
            for (ApiSample apiSample : sampleList) {
                boolean isLegal = true;
                // A server sample is dropped only when a row with its id exists and is invalid;
                // ids with no row are kept.
                for (DBSample dbSample : dbSamples) {
                    if (dbSample.realmGet$id() == apiSample.getId()) {
                        if (!dbSample.realmGet$isValid()) {
                            isLegal = false;
                        }
                    }
                }

                if (isLegal) {
                    Sample sample = new Sample(apiSample);
                    attachLocalWorkIfAvailable(sample);
                    validSampleList.add(sample);
                }
            }
        }
        return validSampleList;
    }

}
