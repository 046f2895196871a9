/*
 * Runs the player's per-work image settings as RxJava chains: seamless blending, three-image HDR
 * merging, stitch-offset optimization, shell lens offset conversion and stereo self-calibration.
 * The caller sets a work and a result listener, then calls one of the public open/close/try
 * methods; each turns the requested change into a list of OffsetConvertState values plus a bit
 * flag set and hands both to doOptimized or doCalibrateStereo. Heavy steps run on computation
 * threads, and results are applied and reported on the main thread. The single field
 * mCurOptimizedBundle holds the state of the running operation, which cancelOptimized marks and
 * each stage checks before and after its blocking work.
 */
package com.melsatra.insta360evo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.melsatra.algorithm.EVOCalibrate;
import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.ExtraMetadata.ExtraUserOptions.OffsetConvertState;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.hdr.Hdr;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.export.EvoExportManager;
import com.melsatra.insta360evo.export.ExportParams;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoFileUtils;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds one work and one listener at a time; the operation methods assume setWork was called
 * first, because every one of them dereferences mWork without a null check.
 */
public class PlayerSettingHelper {

    static final Logger sLogger = Logger.getLogger(PlayerSettingHelper.class);

    /**
     * Bits combined by getSettingFlag and the open/close methods. For example, a non-empty state
     * list with HDR on and seamless off gives 0x1 | 0x4 = 0x5.
     */
    private static final int FLAG_SETTING_OFFSET_OPTIMIZED = 0x1;
    private static final int FLAG_SETTING_PHOTO_SEAMLESS = 0x2;
    private static final int FLAG_SETTING_PHOTO_HDR = 0x4;

    /**
     * onCancelFinish posts through this handler, so cancel cleanup and the listener's
     * onCancelFinish run on the main thread even when a computation thread notices the cancel.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first tryOpenShellStitch and reused after that; its click listener is
     * replaced on every call.
     */
    private PlayerShellStitchConfirmDialog mPlayerShellStitchConfirmDialog;

    /**
     * Read by every operation and helper, including inside lambdas that run later on other
     * threads.
     */
    IWork mWork;
    /**
     * Optional; every callback in this class is guarded by a null check, so with no listener the
     * operations still run but report nothing.
     */
    IPlayerSettingOperationResultListener mPlayerSettingOperationResultListener;
    /**
     * State of the running operation. It is null when idle, created at the start of doOptimized
     * and of the video branch of doCalibrateStereo, and set back to null on completion, error or
     * cancel. Stage observables read it to decide whether to go on.
     */
    OptimizedBundle mCurOptimizedBundle;

    public void setWork(IWork work) {
        mWork = work;
    }

    public void setPlayerSettingOperationResultListener(IPlayerSettingOperationResultListener playerSettingOperationResultListener) {
        mPlayerSettingOperationResultListener = playerSettingOperationResultListener;
    }

    /**
     * Clears only the work reference; the listener, dialog and any chain already running are left
     * as they are.
     */
    public void destroy() {
        mWork = null;
    }

    /**
     * Photo path: parse the work, pick the final offset (VR180 keeps the given one, the offset
     * flag runs conversion/optimization, otherwise the original offset), blend seamless images,
     * gather HDR inputs, merge HDR, then on the main thread move result files between the "using"
     * and "unused" folders and update the work. Video path only computes the offset, extracting a
     * frame when optimization is requested. On error the listener receives the caller's old offset
     * and old states so it can keep the previous setting.
     */
    private void doOptimized(int settingFlag, String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates, ArrayList<OffsetConvertState> newOffsetConvertStates, final OperationType operationType) {
        if (mPlayerSettingOperationResultListener != null) {
            sLogger.d("start optimized");
            // needDialog is true here; doCalibrateStereo reports false instead.
            mPlayerSettingOperationResultListener.onDoOptimizedStart(operationType, true);
        }
        if (mWork.isPhoto()) {
            // Old HDR and seamless URLs are recorded before any work starts, so that onNext can
            // later move the files they point to into the unused folder.
            mCurOptimizedBundle = new OptimizedBundle();
            if (mWork.isHDRPhotoOn()) {
                mCurOptimizedBundle.mOldHdrUsingUrl = mWork.getHDRUrl();
            }
            if (mWork.isSeamlessOn()) {
                mCurOptimizedBundle.mOldSeamlessUsingUrl = mWork.getSeamlessUrl();
            }
            // Parsing must finish first because getUrlForParse, the source image for every later
            // step, is read only after loadExtraData succeeds.
            getParseWorkObservable(mWork).observeOn(Schedulers.computation()).map((Func1<IWork, OptimizedBundle>) work -> {
                mCurOptimizedBundle.mImagePathForOptimizedOffset = work.getUrlForParse();
                return mCurOptimizedBundle;
            }).concatMap((Func1<OptimizedBundle, Observable<OptimizedBundle>>) bundle -> {
                // VR180 photos skip optimization and conversion entirely and keep the offset the
                // caller passed.
                if (mWork.isVR180()) {
                    bundle.mFinalOffset = offset;
                    return Observable.just(bundle);
                }
                // The offset flag is set by getSettingFlag whenever the new state list is
                // non-empty, so any shell or optimization state sends the offset through
                // getOffsetOptimizedObservable.
                if ((settingFlag & FLAG_SETTING_OFFSET_OPTIMIZED) != 0) {
                    return getOffsetOptimizedObservable(bundle.mImagePathForOptimizedOffset, newOffsetConvertStates, oldOffsetConvertStates, offset)
                            .map((Func1<String, OptimizedBundle>) offset1 -> {
                                bundle.mFinalOffset = offset1;
                                return bundle;
                            });
                }
                // With an empty state list the offset returns to the unconverted original from
                // getConvertedOriginalOffset.
                bundle.mFinalOffset = getConvertedOriginalOffset();
                return Observable.just(bundle);
            }).doOnNext(bundle -> {
                // When HDR is requested on an HDR photo, every bracketed image is blended so the
                // HDR merge can take blended inputs; otherwise only the parse image is blended.
                if (mWork.isHDRPhoto() && (settingFlag & FLAG_SETTING_PHOTO_HDR) != 0) {
                    bundle.mImagesPathForSeamless = mWork.getUrls();
                } else {
                    bundle.mImagesPathForSeamless = new String[]{mWork.getUrlForParse()};
                }
            }).concatMap((Func1<OptimizedBundle, Observable<OptimizedBundle>>) bundle -> {
                if ((settingFlag & FLAG_SETTING_PHOTO_SEAMLESS) != 0) {
                    // One worker is shared by all images of this run and stored on the bundle so
                    // cancelOptimized can call cancelBlend on it and the error and cancel paths
                    // can release it.
                    mCurOptimizedBundle.mSeamlessWorker = new SeamlessWorker();
                    mCurOptimizedBundle.mSeamlessWorker.setEnabled(true);
                    // The worker is initialised with the final offset from the previous stage, so
                    // blending uses the converted or optimized stitching.
                    mCurOptimizedBundle.mSeamlessWorker.init(mWork.getWidth(), mWork.getHeight(), bundle.mFinalOffset);
                    return Observable.from(bundle.mImagesPathForSeamless)
                            .concatMap((Func1<String, Observable<String>>) imagePath -> {
                                // Builds a suffix from the new states' protobuf values joined by
                                // "-"; values 3 then 1 give "3-1", and an empty list gives "". The
                                // suffix makes each state combination map to its own cached file.
                                StringBuilder optionSeamlessBuffer = new StringBuilder();
                                for (int i = 0; i < newOffsetConvertStates.size(); i++) {
                                    if (i > 0) {
                                        optionSeamlessBuffer.append("-");
                                    }
                                    optionSeamlessBuffer.append(newOffsetConvertStates.get(i).getValue());
                                }
                                // The same file name is looked up in the unused folder and in the
                                // using folder, so a result made earlier for the same states is
                                // reused instead of being blended again.
                                String newSeamlessUnusedName = EvoFileUtils.getFileName(EvoFileUtils.getFileNameFromPath(imagePath), optionSeamlessBuffer.toString());
                                String unusedPath = EvoPathUtils.getSeamlessUnusedPath(mWork.getName(), newSeamlessUnusedName);
                                String usingPath = EvoPathUtils.getSeamlessUsingPath(mWork.getName(), newSeamlessUnusedName);
                                if (new File(unusedPath).exists()) {
                                    // Only the parse image's result becomes the work's new
                                    // seamless URL; results for the other bracketed images only
                                    // feed the HDR merge.
                                    if (imagePath.equals(mWork.getUrlForParse())) {
                                        bundle.mNewSeamlessUrl = unusedPath;
                                    }
                                    return Observable.just(unusedPath);
                                }
                                if (new File(usingPath).exists()) {
                                    if (imagePath.equals(mWork.getUrlForParse())) {
                                        bundle.mNewSeamlessUrl = usingPath;
                                    }
                                    return Observable.just(usingPath);
                                }
                                // The parse image is blended with blendImage and any other image
                                // with blendImageWithNotSetImage; both write to the unused path
                                // first.
                                if (imagePath.equals(mWork.getUrlForParse())) {
                                    return getSeamlessObservable(imagePath, unusedPath, true, mCurOptimizedBundle.mSeamlessWorker)
                                            .doOnNext(outPutPath -> bundle.mNewSeamlessUrl = outPutPath);
                                }
                                return getSeamlessObservable(imagePath, unusedPath, false, mCurOptimizedBundle.mSeamlessWorker);
                            }).collect(() -> new ArrayList<String>(), (list, s) -> list.add(s))
                            .doOnNext(e -> {
                                // The worker is released once all images are done and cleared so
                                // that a later cancel or error does not touch it again.
                                mCurOptimizedBundle.mSeamlessWorker.release();
                                mCurOptimizedBundle.mSeamlessWorker = null;
                            }).map(paths -> {
                                // Blended paths replace the HDR inputs only when HDR is requested;
                                // otherwise mImagePathsForHDR stays null.
                                if ((settingFlag & FLAG_SETTING_PHOTO_HDR) != 0) {
                                    bundle.mImagePathsForHDR = paths.toArray(new String[0]);
                                }
                                return bundle;
                            });
                }
                return Observable.just(bundle);
            }).concatMap((Func1<OptimizedBundle, Observable<OptimizedBundle>>) bundle -> {
                // Reached when HDR is requested but no seamless stage supplied inputs. VR360 works
                // convert each raw file to a panoramic JPEG with the final offset; other works
                // pass their raw URLs straight through.
                if (bundle.mImagePathsForHDR == null && (settingFlag & FLAG_SETTING_PHOTO_HDR) != 0) {
                    if (mWork.isVR360()) {
                        return Observable.from(mWork.getUrls())
                                .concatMap((Func1<String, Observable<String>>) imagePath -> {
                                    StringBuilder optionHDRBuffer = new StringBuilder();
                                    // The name is the setting flag, "~", then the state values;
                                    // flag 5 with one state of value 1 gives "5~1".
                                    optionHDRBuffer.append(settingFlag).append("~");
                                    for (int i = 0; i < newOffsetConvertStates.size(); i++) {
                                        if (i != 0) {
                                            optionHDRBuffer.append("-");
                                        }
                                        optionHDRBuffer.append(newOffsetConvertStates.get(i).getValue());
                                    }
                                    String newHDRStitchName = EvoFileUtils.getFileName(EvoFileUtils.getFileNameFromPath(imagePath), optionHDRBuffer.toString());
                                    return getInsp2JpgObservable(imagePath, EvoPathUtils.getHDRStitchPath(newHDRStitchName), mCurOptimizedBundle.mFinalOffset, mWork.getWidth(), mWork.getHeight());
                                }).collect(() -> new ArrayList<String>(), (list, s) -> list.add(s))
                                .map(paths -> {
                                    bundle.mImagePathsForHDR = paths.toArray(new String[0]);
                                    return bundle;
                                });
                    } else {
                        bundle.mImagePathsForHDR = mWork.getUrls();
                        return Observable.just(bundle);
                    }
                }
                return Observable.just(bundle);
            }).concatMap((Func1<OptimizedBundle, Observable<OptimizedBundle>>) bundle -> {
                // The HDR stage runs only with the HDR flag; without it the bundle passes through
                // unchanged and onNext demotes any old HDR file.
                if ((settingFlag & FLAG_SETTING_PHOTO_HDR) != 0) {
                    // An error is raised only when the work is not an HDR photo and the input
                    // count is not exactly three; getOpenHDRObservable reads indexes 0 to 2.
                    if (!mWork.isHDRPhoto() && bundle.mImagePathsForHDR.length != 3) {
                        return Observable.create(subscriber -> subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_OPEN_HDR_FILE_DAMAGED, "file is not hdr file or count of image isn't 3")));
                    } else {
                        // Putting the flag in the name keeps merges made with and without seamless
                        // apart: flag 7 and flag 5 for the same states give different files.
                        StringBuilder optionHDRBuffer = new StringBuilder();
                        optionHDRBuffer.append(settingFlag).append("~");
                        for (int i = 0; i < newOffsetConvertStates.size(); i++) {
                            if (i != 0) {
                                optionHDRBuffer.append("-");
                            }
                            optionHDRBuffer.append(newOffsetConvertStates.get(i).getValue());
                        }
                        String newHdrUnusedName = EvoFileUtils.getFileName(EvoFileUtils.getFileNameFromPath(mWork.getUrlForParse()), optionHDRBuffer.toString());
                        String unusedPath = EvoPathUtils.getHDRUnusedPath(mWork.getName(), newHdrUnusedName);
                        String usingPath = EvoPathUtils.getHDRUsingPath(mWork.getName(), newHdrUnusedName);
                        // Same cache lookup as for seamless: an existing file in either folder is
                        // reused and the merge is skipped.
                        if (new File(unusedPath).exists()) {
                            bundle.mNewHdrUrl = unusedPath;
                            return Observable.just(bundle);
                        }
                        if (new File(usingPath).exists()) {
                            bundle.mNewHdrUrl = usingPath;
                            return Observable.just(bundle);
                        }
                        // A new merge writes into the unused folder; onNext later renames it into
                        // the using folder.
                        return getOpenHDRObservable(bundle.mImagePathsForHDR, unusedPath, bundle.mFinalOffset, newOffsetConvertStates, mWork.isVR360())
                                .map(outPutPath -> {
                                    bundle.mNewHdrUrl = outPutPath;
                                    return bundle;
                                });
                    }
                }
                return Observable.just(bundle);
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OptimizedBundle>() {
                @Override
                public void onCompleted() {
                    mCurOptimizedBundle = null;
                }

                @Override
                public void onError(Throwable e) {
                    sLogger.e(e.toString());
                    // An error may come in the middle of seamless blending, before the worker was
                    // released, so it is released here.
                    if (mCurOptimizedBundle != null && mCurOptimizedBundle.mSeamlessWorker != null) {
                        mCurOptimizedBundle.mSeamlessWorker.release();
                        mCurOptimizedBundle.mSeamlessWorker = null;
                    }
                    mCurOptimizedBundle = null;
                    StackTraceElement[] stackTraceElements = e.getStackTrace();
                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        sLogger.e(stackTraceElement.toString());
                    }
                    if (mPlayerSettingOperationResultListener != null) {
                        if (e instanceof ErrorCodeException) {
                            // Errors carrying a code pass that code on; any other throwable is
                            // reported as the unknown-error code. Both report the offset and
                            // states from before the operation.
                            mPlayerSettingOperationResultListener.onDoOptimizedFinish(((ErrorCodeException) e).mErrorCode, offset, oldOffsetConvertStates, operationType);
                        } else {
                            mPlayerSettingOperationResultListener.onDoOptimizedFinish(EvoAppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR, offset, oldOffsetConvertStates, operationType);
                        }
                    }
                }

                @Override
                public void onNext(OptimizedBundle bundle) {
                    sLogger.d("finish optimized");
                    // If the new seamless result is a different file from the old one, the old
                    // file is renamed into the unused folder under the same name, and the new one
                    // is renamed into the using folder and set on the work. If they are the same,
                    // no file moves.
                    if ((settingFlag & FLAG_SETTING_PHOTO_SEAMLESS) != 0) {
                        if (!TextUtils.equals(mCurOptimizedBundle.mNewSeamlessUrl, mCurOptimizedBundle.mOldSeamlessUsingUrl)) {
                            if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldSeamlessUsingUrl)) {
                                String newUsedNamed = EvoFileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldSeamlessUsingUrl);
                                String oldSeamlessUnusedPath = EvoPathUtils.getSeamlessUnusedPath(mWork.getName(), newUsedNamed);
                                new File(mCurOptimizedBundle.mOldSeamlessUsingUrl).renameTo(new File(oldSeamlessUnusedPath));
                            }
                            String newSeamlessUsedName = EvoFileUtils.getFileNameFromPath(mCurOptimizedBundle.mNewSeamlessUrl);
                            String newSeamlessUsedPath = EvoPathUtils.getSeamlessUsingPath(mWork.getName(), newSeamlessUsedName);
                            new File(mCurOptimizedBundle.mNewSeamlessUrl).renameTo(new File(newSeamlessUsedPath));
                            mWork.setSeamlessUrl(newSeamlessUsedPath);
                        }
                    } else {
                        // Seamless is now off: the file in use, if any, is moved back to the
                        // unused folder where a later open can find it, and the work's seamless
                        // URL is cleared.
                        if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldSeamlessUsingUrl)) {
                            String newFileName = EvoFileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldSeamlessUsingUrl);
                            String oldSeamlessUnusedPath = EvoPathUtils.getSeamlessUnusedPath(mWork.getName(), newFileName);
                            new File(mCurOptimizedBundle.mOldSeamlessUsingUrl).renameTo(new File(oldSeamlessUnusedPath));
                        }
                        mWork.setSeamlessUrl(null);
                    }
                    if ((settingFlag & FLAG_SETTING_PHOTO_HDR) != 0) {
                        // Same promote/demote swap as for seamless, applied to the HDR files.
                        if (!TextUtils.equals(mCurOptimizedBundle.mNewHdrUrl, mCurOptimizedBundle.mOldHdrUsingUrl)) {
                            if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldHdrUsingUrl)) {
                                String newFileName = EvoFileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldHdrUsingUrl);
                                String oldHdrUnusedPath = EvoPathUtils.getHDRUnusedPath(mWork.getName(), newFileName);
                                new File(mCurOptimizedBundle.mOldHdrUsingUrl).renameTo(new File(oldHdrUnusedPath));
                            }
                            String newFileName = EvoFileUtils.getFileNameFromPath(mCurOptimizedBundle.mNewHdrUrl);
                            String newHdrUsingPath = EvoPathUtils.getHDRUsingPath(mWork.getName(), newFileName);
                            new File(mCurOptimizedBundle.mNewHdrUrl).renameTo(new File(newHdrUsingPath));
                            mWork.setHDRUrl(newHdrUsingPath);
                        }
                    } else {
                        // HDR is now off, so its current file goes back to the unused folder and
                        // the work's HDR URL is cleared.
                        if (!TextUtils.isEmpty(mCurOptimizedBundle.mOldHdrUsingUrl)) {
                            String newFileName = EvoFileUtils.getFileNameFromPath(mCurOptimizedBundle.mOldHdrUsingUrl);
                            String oldHdrUnusedPath = EvoPathUtils.getHDRUnusedPath(mWork.getName(), newFileName);
                            new File(mCurOptimizedBundle.mOldHdrUsingUrl).renameTo(new File(oldHdrUnusedPath));
                        }
                        mWork.setHDRUrl(null);
                    }

                    if (mPlayerSettingOperationResultListener != null) {
                        // Success is reported with error code 0, the computed offset and the new
                        // state list.
                        mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, bundle.mFinalOffset, newOffsetConvertStates, operationType);
                    }
                }
            });
        } else if (mWork.isVideo()) {
            mCurOptimizedBundle = new OptimizedBundle();
            getParseWorkObservable(mWork).concatMap((Func1<IWork, Observable<OptimizedBundle>>) work -> {
                // 当且仅当需要对视频进行OffsetOptimized操作时，生成IFrame
                if (newOffsetConvertStates.contains(OffsetConvertState.StitchOptimization)) {
                    // Passing null makes getVideoIFrameObservable pick a random frame position.
                    return getVideoIFrameObservable(null)
                            .doOnNext(videoIFrameName -> mCurOptimizedBundle.mVideoIFrame = videoIFrameName)
                            .map(iFrame -> {
                                mCurOptimizedBundle.mImagePathForOptimizedOffset = iFrame;
                                return mCurOptimizedBundle;
                            });
                } else {
                    return Observable.just(mCurOptimizedBundle);
                }
            }).subscribeOn(Schedulers.computation()).concatMap((Func1<OptimizedBundle, Observable<OptimizedBundle>>) bundle -> {
                // When StitchOptimization is absent, the frame path is null here; conversion-only
                // steps never read the path, so only the optimization step needs a frame.
                if ((settingFlag & FLAG_SETTING_OFFSET_OPTIMIZED) != 0) {
                    return getOffsetOptimizedObservable(bundle.mImagePathForOptimizedOffset, newOffsetConvertStates, oldOffsetConvertStates, offset)
                            .map((Func1<String, OptimizedBundle>) offset1 -> {
                                bundle.mFinalOffset = offset1;
                                return bundle;
                            });
                }
                bundle.mFinalOffset = getConvertedOriginalOffset();
                return Observable.just(bundle);
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OptimizedBundle>() {
                @Override
                public void onCompleted() {
                    mCurOptimizedBundle = null;
                }

                @Override
                public void onError(Throwable e) {
                    sLogger.e(e.toString());
                    StackTraceElement[] stackTraceElements = e.getStackTrace();
                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        sLogger.e(stackTraceElement.toString());
                    }
                    // The extracted frame is a temporary file and is deleted whether the operation
                    // fails or succeeds.
                    if (mCurOptimizedBundle.mVideoIFrame != null) {
                        File iFrameFile = new File(mCurOptimizedBundle.mVideoIFrame);
                        if (iFrameFile.exists()) {
                            iFrameFile.delete();
                        }
                    }
                    mCurOptimizedBundle = null;
                    if (mPlayerSettingOperationResultListener != null) {
                        if (e instanceof ErrorCodeException) {
                            mPlayerSettingOperationResultListener.onDoOptimizedFinish(((ErrorCodeException) e).mErrorCode, offset, oldOffsetConvertStates, operationType);
                        } else {
                            mPlayerSettingOperationResultListener.onDoOptimizedFinish(EvoAppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR, offset, oldOffsetConvertStates, operationType);
                        }
                    }
                }

                @Override
                public void onNext(OptimizedBundle bundle) {
                    sLogger.d("finish optimized");
                    if (mCurOptimizedBundle.mVideoIFrame != null) {
                        File iFrameFile = new File(mCurOptimizedBundle.mVideoIFrame);
                        if (iFrameFile.exists()) {
                            iFrameFile.delete();
                        }
                    }
                    if (mPlayerSettingOperationResultListener != null) {
                        mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, bundle.mFinalOffset, newOffsetConvertStates, operationType);
                    }
                }
            });
        }
    }

    /**
     * Runs EVOCalibrate.selfCalibrate on the photo or on a video frame using the unconverted
     * original offset, and reports the resulting offset with an empty state list. A null result is
     * reported with its own error code, and the current work offset is sent back on failure.
     */
    private void doCalibrateStereo(Long seekTime) {
        if (mPlayerSettingOperationResultListener != null) {
            // needDialog is false for calibration, unlike doOptimized.
            mPlayerSettingOperationResultListener.onDoOptimizedStart(OperationType.CALIBRATE_STEREO, false);
        }
        if (mWork.isPhoto()) {
            // defer puts the already-calibrated check at subscription time on the computation
            // thread. An optimized photo (media offset differs from original) is rejected with its
            // own error code before any calibration runs.
            Observable.defer(() -> {
                if (isOffsetOptimized(mWork)) {
                    return Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_ALREADY_CALIBRATED, "already calibrate done"));
                } else {
                    return Observable.just(mWork.getUrlForParse());
                }
            }).subscribeOn(Schedulers.computation())
                    .map(imageForSeamlessFile -> {
                        // selfCalibrate blocks; the timeout that follows replaces the result with
                        // a time-out error after 3 * 60 * 1000 = 180000 ms.
                        sLogger.d("do selfCalibrate, path: " + imageForSeamlessFile + ", offset: " + getConvertedOriginalOffset());
                        String result = EVOCalibrate.selfCalibrate(imageForSeamlessFile, getConvertedOriginalOffset());
                        sLogger.d("selfCalibrate finish, result: " + result);
                        return result;
                    }).timeout(3 * 60 * 1000, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_TIME_OUT, "time out")))
                    .doOnNext(result -> {
                        // When the photo has an HDR file, the new offset is also written into that
                        // file's metadata so the HDR image matches the calibrated photo.
                        if (result != null && mWork.getHDRUrl() != null) {
                            ARObject hdrArObject = ARObject.create(mWork.getHDRUrl());
                            hdrArObject.setMediaOffset(result);
                            hdrArObject.commit(3);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            sLogger.e(e.toString());
                            StackTraceElement[] stackTraceElements = e.getStackTrace();
                            for (StackTraceElement stackTraceElement : stackTraceElements) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (mPlayerSettingOperationResultListener != null) {
                                if (e instanceof ErrorCodeException) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(((ErrorCodeException) e).mErrorCode, mWork.getOffset(), new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                } else {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(EvoAppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR, mWork.getOffset(), new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                }
                            }
                        }

                        @Override
                        public void onNext(String offset) {
                            sLogger.d("calibrate stereo finish");
                            // A null offset from selfCalibrate is treated as failure with its own
                            // error code, and the current work offset is reported back.
                            if (offset == null) {
                                if (mPlayerSettingOperationResultListener != null) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_RESULT_NULL, mWork.getOffset(), new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                }
                            } else {
                                if (mPlayerSettingOperationResultListener != null) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, offset, new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                }
                            }
                        }
                    });
        } else {
            // Unlike the photo branch, the video branch does no already-calibrated check. The
            // bundle is kept here so the frame file can be deleted on error, on success or on
            // cancel.
            mCurOptimizedBundle = new OptimizedBundle();
            // The frame is taken at the given seek time; 5000 ms in a 20000 ms video gives
            // position 0.25.
            Observable.just(mCurOptimizedBundle).flatMap(bundle -> getVideoIFrameObservable(seekTime).map(iFrame ->
            {
                sLogger.d("video IFrame: " + iFrame);
                bundle.mVideoIFrame = iFrame;
                return bundle;
            })).doOnNext(bundle -> {
                // Runs on the computation thread that getVideoIFrameObservable observes on; the
                // result may be null and is checked in onNext.
                sLogger.d("do selfCalibrate, path: " + bundle.mVideoIFrame + ", offset: " + getConvertedOriginalOffset());
                String offsetResult = EVOCalibrate.selfCalibrate(bundle.mVideoIFrame, getConvertedOriginalOffset());
                sLogger.d("selfCalibrate finish, result: " + offsetResult);
                bundle.mFinalOffset = offsetResult;
            }).timeout(3 * 60 * 1000, TimeUnit.MILLISECONDS, Observable.error(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_TIME_OUT, "time out")))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<OptimizedBundle>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            sLogger.e(e.toString());
                            StackTraceElement[] stackTraceElements = e.getStackTrace();
                            for (StackTraceElement stackTraceElement : stackTraceElements) {
                                sLogger.e(stackTraceElement.toString());
                            }
                            if (mCurOptimizedBundle.mVideoIFrame != null) {
                                File iFrameFile = new File(mCurOptimizedBundle.mVideoIFrame);
                                if (iFrameFile.exists()) {
                                    iFrameFile.delete();
                                }
                            }
                            if (mPlayerSettingOperationResultListener != null) {
                                if (e instanceof ErrorCodeException) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(((ErrorCodeException) e).mErrorCode, mWork.getOffset(), new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                } else {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(EvoAppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR, mWork.getOffset(), new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                }
                            }
                            mCurOptimizedBundle = null;
                        }

                        @Override
                        public void onNext(OptimizedBundle bundle) {
                            sLogger.d("calibrate stereo finish");
                            if (mCurOptimizedBundle.mVideoIFrame != null) {
                                File iFrameFile = new File(mCurOptimizedBundle.mVideoIFrame);
                                if (iFrameFile.exists()) {
                                    iFrameFile.delete();
                                }
                            }
                            if (bundle.mFinalOffset == null) {
                                if (mPlayerSettingOperationResultListener != null) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_RESULT_NULL, mWork.getOffset(), new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                }
                            } else {
                                if (mPlayerSettingOperationResultListener != null) {
                                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, bundle.mFinalOffset, new ArrayList<>(), OperationType.CALIBRATE_STEREO);
                                }
                            }
                            mCurOptimizedBundle = null;
                        }
                    });
        }
    }

    /**
     * Called by a stage that finds the operation cancelled. That stage emits nothing afterwards,
     * so the chain's onNext and onError never run, and the listener's onCancelFinish is the final
     * signal instead. Cleanup releases the seamless worker, deletes any frame file and clears the
     * bundle.
     */
    final void onCancelFinish() {
        mMainHandler.post(() -> {
            sLogger.d("onCancelFinish");
            if (mCurOptimizedBundle.mSeamlessWorker != null) {
                mCurOptimizedBundle.mSeamlessWorker.release();
            }
            if (mCurOptimizedBundle.mVideoIFrame != null) {
                File iFrameFile = new File(mCurOptimizedBundle.mVideoIFrame);
                if (iFrameFile.exists()) {
                    iFrameFile.delete();
                }
            }
            mCurOptimizedBundle = null;

            if (mPlayerSettingOperationResultListener != null) {
                mPlayerSettingOperationResultListener.onCancelFinish();
            }
        });
    }

    /**
     * Picks the starting offset and the states to apply. If the old list is a strict prefix of the
     * new one, only the added tail is applied on top of oldOffset. Example: old [WaterProof] and
     * new [WaterProof, StitchOptimization] apply only StitchOptimization; old [StitchOptimization]
     * and new [WaterProof] have equal sizes, so all new states are applied starting from the
     * original offset.
     */
    private Observable<String> getOffsetOptimizedObservable(String path, ArrayList<OffsetConvertState> newOffsetConvertStates, ArrayList<OffsetConvertState> oldOffsetConvertStates, String oldOffset) {
        // Copied because prefix entries are removed below, while the caller's list is still
        // reported to the listener.
        ArrayList<OffsetConvertState> newStates2Convert = new ArrayList<>(newOffsetConvertStates);
        boolean isAdditionSetting = true;
        // 判定是否为递增
        if (oldOffsetConvertStates.size() < newStates2Convert.size()) {
            for (int i = 0; i < oldOffsetConvertStates.size(); i++) {
                if (oldOffsetConvertStates.get(i) != newStates2Convert.get(i)) {
                    // 顺序不一致，非递增
                    isAdditionSetting = false;
                }
            }
        } else {
            isAdditionSetting = false;
        }

        Observable<String> cm2ConvertedOffsetObservable;
        if (isAdditionSetting) {
            // 递增设置，只要配置差值
            for (int i = 0; i < oldOffsetConvertStates.size(); i++) {
                // Removing index 0 once per old state drops exactly the matching prefix.
                newStates2Convert.remove(0);
            }
            cm2ConvertedOffsetObservable = Observable.just(oldOffset);
        } else {
            // 非递增设置，要配置所有值
            cm2ConvertedOffsetObservable = Observable.just(getConvertedOriginalOffset());
        }

        // flatMap chains the steps in list order, each one taking the offset the previous step
        // produced. doShellStitch puts the shell state at index 0, so the lens conversion runs
        // before any optimization.
        for (final OffsetConvertState offsetConvertState : newStates2Convert) {
            cm2ConvertedOffsetObservable = cm2ConvertedOffsetObservable.flatMap((Func1<String, Observable<String>>) offset -> getOnceOptimizedOffsetObservableForOffsetConvertState(offsetConvertState, path, offset));
        }
        return cm2ConvertedOffsetObservable;
    }

    /**
     * Reads lens 0 of the current offset to get its lens version and offset version, which choose
     * the source lens type for conversion or optimization.
     */
    private Observable<String> getOnceOptimizedOffsetObservableForOffsetConvertState(OffsetConvertState offsetConvertState, String path, String offset) {
        IFishEyeLens curIFishEyeLens = FishEyeMode.parseOffset(offset).getLens(0);
        FishEyeMode.parseOffset(getConvertedOriginalOffset()).getLens(0);
        switch (offsetConvertState) {
            case StitchOptimization:
                return getImageOptimizedOffsetObservable(path, offset, getLensTypeForVersion(curIFishEyeLens.getLenVersion()), curIFishEyeLens.getOffsetVersion());

            case DivingAir:
                return getOffsetConvertObservable(offset, getLensTypeForVersion(curIFishEyeLens.getLenVersion()), LENSTYPE.ONEXDIVING_AIR);

            case WaterProof:
                return getOffsetConvertObservable(offset, getLensTypeForVersion(curIFishEyeLens.getLenVersion()), LENSTYPE.ONEXWATERPROOF);

            case DivingWater:
                return getOffsetConvertObservable(offset, getLensTypeForVersion(curIFishEyeLens.getLenVersion()), LENSTYPE.ONEXDIVING_WATER);

            // States with no case here leave the offset unchanged.
            default:
                return Observable.create(subscriber -> {
                    subscriber.onNext(offset);
                    subscriber.onCompleted();
                });
        }
    }

    /**
     * Blends one image on the calling computation thread. The cancel flag is checked before and
     * after the blocking blend. On success the output receives the parse image's metadata with its
     * offsets and convert states reset, then emits outPath.
     */
    private Observable<String> getSeamlessObservable(String imagePath, String outPath, boolean needSetOriginalImage, SeamlessWorker worker) {
        return Observable.<String>create(subscriber -> {
            File imageForSeamlessFile = new File(outPath);
            ARObject originalArObject = ARObject.create(mWork.getUrlForParse());

            sLogger.d("start build seamless, imagePath: " + imagePath + ", outputPath: " + outPath);
            if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                onCancelFinish();
            } else {
                int result;
                if (needSetOriginalImage) {
                    result = worker.blendImage(imagePath, outPath, mWork.getWidth(), mWork.getHeight());
                } else {
                    result = worker.blendImageWithNotSetImage(imagePath, outPath, mWork.getWidth(), mWork.getHeight());
                }
                // cancelBlend may interrupt the blend, so a cancel seen afterwards deletes the
                // partial output before cleanup.
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    if (imageForSeamlessFile.exists()) {
                        imageForSeamlessFile.delete();
                    }
                    onCancelFinish();
                } else {
                    // A negative worker result counts as failure; the partial file is removed so
                    // later cache lookups in doOptimized, which only check existence, do not pick
                    // it up.
                    if (result < 0) {
                        if (imageForSeamlessFile.exists()) {
                            imageForSeamlessFile.delete();
                        }
                        subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_CREATE_SEAMLESS_FAIL, "open seamless for photo, but create seamless fail"));
                    } else {
                        // Metadata is read from the parse image and copied into the blended file,
                        // so the output keeps the source's other metadata.
                        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(originalArObject);
                        ARObject newArObject = ARObject.create(outPath);
                        ARObject.readFromExtraMetadata(extraMetadata, newArObject);
                        // 清空从原图复制的MediaOffset、OriginalOffset和OffsetConvertStates
                        newArObject.setMediaOffset(null);
                        newArObject.setOriginalOffset(null);
                        newArObject.setOffsetConvertStates(new ArrayList<>());
                        newArObject.commit(3);
                        sLogger.d("seamless success, imagePath: " + imagePath + ", outputPath: " + outPath);
                        subscriber.onNext(outPath);
                        subscriber.onCompleted();
                    }
                }
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Conversion happens only from the plain ONEX lens; any other source, or an unlisted target,
     * returns the offset unchanged. For example, an offset whose lens is already ONEXWATERPROOF
     * passes through when DivingAir is requested.
     */
    private Observable<String> getOffsetConvertObservable(String oldOffset, LENSTYPE oldLensType, LENSTYPE newLensType) {
        int convertType = -1;
        if (oldLensType == LENSTYPE.ONEX && newLensType == LENSTYPE.ONEXWATERPROOF) {
            convertType = 5;
        } else if (oldLensType == LENSTYPE.ONEX && newLensType == LENSTYPE.ONEXDIVING_AIR) {
            convertType = 7;
        } else if (oldLensType == LENSTYPE.ONEX && newLensType == LENSTYPE.ONEXDIVING_WATER) {
            convertType = 6;
        }
        if (convertType > -1) {
            final int cType = convertType;
            return Observable.create(subscriber -> {
                sLogger.d("start convert, convertType: " + cType + ", oldOffset: " + oldOffset);
                String newOffset = Offset.convertOffset(cType, oldOffset);
                sLogger.d("convert success, newOffset: " + newOffset);
                subscriber.onNext(newOffset);
                subscriber.onCompleted();
            });
        } else {
            return Observable.just(oldOffset);
        }
    }

    /**
     * Exports one unstitched panoramic thumbnail frame to the work's offset-optimized path and
     * emits that path, not the path given to onComplete. Export starts on the main thread, and
     * results are delivered on a computation thread. With null seekTime the position is 0.3 +
     * nextFloat() * 0.4, which lies in [0.3, 0.7); nextFloat 0.5 gives 0.5.
     */
    private Observable<String> getVideoIFrameObservable(Long seekTime) {
        return Observable.<String>create(subscriber -> {
            sLogger.d("start get video iFrame");
            Random rand = new Random();
            final String outputPath = EvoPathUtils.getOffsetOptimizedPath(mWork.getName());
            ExportParams params = new ExportParams();
            params.mWidth = mWork.getWidth();
            params.mHeight = mWork.getHeight();
            params.mTargetPath = outputPath;
            params.mIsNeedGyro = false;
            params.mIsNeedStitch = false;
            params.mOriginDuration = mWork.getDurationInMs();
            params.mSeekPosition = seekTime == null ? 0.3f + rand.nextFloat() * 0.4f : (float) seekTime / mWork.getDurationInMs();
            params.mSourcePath = mWork.getUrls();
            params.mIsPanoOutput = true;
            params.mImageModeType = 0;
            params.mLutFilter = LutFilterOriginal.getInstance();
            params.mStyleFilter = StyleFilterOriginal.getInstance();
            params.mExportType = ExportParams.ExportType.VIDEO_THUMB;
            params.mInputGyroBySegment = mWork.inputGyroBySegment();
            EvoExportManager.getInstance().startExport(EvoApplication.getInstance().getEventId(), params, new EvoExportManager.ExportListener() {
                @Override
                public void onProgress(int id, int pos) {

                }

                @Override
                public void onComplete(int id, String path) {
                    sLogger.d("get video iFrame success");
                    subscriber.onNext(outputPath);
                    subscriber.onCompleted();
                }

                @Override
                public void onCancel(int id) {
                    subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_VIDEO_GET_IFRAME_FAIL, "get iFrame cancel"));
                }

                @Override
                public void onError(int id, int code, String msg) {
                    subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_VIDEO_GET_IFRAME_FAIL, "get iFrame error"));
                }

                @Override
                public void onFileSizeChanged(int id, String path, long size) {

                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * Runs AutoStitcher on one image to refine the offset for the given lens type and offset
     * version. The stitcher is stored on the bundle while start runs so cancelOptimized can reach
     * it. A result or error is passed to the subscriber only when the operation was not cancelled;
     * otherwise onCancelFinish runs.
     */
    private Observable<String> getImageOptimizedOffsetObservable(String path, final String oldOffset, final LENSTYPE oldLensType, int oldOffsetVersion) {
        return Observable.<String>create(subscriber -> {
            if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                onCancelFinish();
            } else {
                mCurOptimizedBundle.mAutoStitcher = new AutoStitcher.Builder()
                        .setOffset(oldOffset)
                        .setVersion(oldOffsetVersion)
                        .setLensType(oldLensType)
                        .addImage(path)
                        .build();
                sLogger.d("start offset optimized, imagePath: " + path + ", curOffset: " + oldOffset + ", lensType: " + oldLensType + ", offsetVersion: " + oldOffsetVersion);
                mCurOptimizedBundle.mAutoStitcher.start(EvoApplication.getInstance(), new AutoStitcher.Callback() {
                    @Override
                    public void onResult(String result, double time, float percent) {
                        sLogger.d("get optimized offset for image, new offset: " + result + ", matcherTime: " + time + ", score:" + percent);
                        if (mCurOptimizedBundle != null && !mCurOptimizedBundle.mIsCancel) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } else {
                            onCancelFinish();
                        }
                    }

                    @Override
                    public void onError(String detail) {
                        // A failed calculation becomes an error carrying its own code with the
                        // stitcher's detail text, unless the run was cancelled.
                        sLogger.e("get optimized offset for image, but calculate offset fail: " + detail);
                        if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                            onCancelFinish();
                        } else {
                            subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_GET_OPTIMIZED_OFFSET_FOR_PHOTO_FAIL_FOR_CALCULATE_OFFSET_FAIL, detail));
                        }
                    }
                });
                mCurOptimizedBundle.mAutoStitcher = null;
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Merges the first three paths into outPath with Hdr.doHdr, checking the cancel flag before
     * and after the blocking merge. Non-panoramic output then gets the offset, the parse image's
     * original offset, the states, the camera type and a 180 or 360 mode written into its
     * metadata; panoramic output gets no metadata here.
     */
    private Observable<String> getOpenHDRObservable(String[] imagePaths, String outPath, String offset, ArrayList<OffsetConvertState> curOffsetConvertStates, boolean pano) {
        return Observable.<String>create(subscriber -> {
            sLogger.d("start hdr, imagePaths: " + Arrays.toString(imagePaths) + ", isPano: " + pano);
            File outputFile = new File(outPath);
            // The merge starts with no file at outPath.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                onCancelFinish();
            } else {
                // Stored so cancelOptimized can call cancel on the running merge.
                mCurOptimizedBundle.mHdr = new Hdr();
                boolean result = mCurOptimizedBundle.mHdr.doHdr(imagePaths[0], imagePaths[1], imagePaths[2], outPath, pano);
                if (mCurOptimizedBundle == null || mCurOptimizedBundle.mIsCancel) {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    onCancelFinish();
                } else {
                    // errorCode stays 0 only when the merge succeeded, which is the only case that
                    // emits outPath.
                    int errorCode = 0;
                    if (!result) {
                        errorCode = EvoAppConstants.ErrorCode.PLAYER_OPEN_HDR_PHOTO_FAIL_FOR_CREATE_HDR_FAIL;
                        subscriber.onError(new ErrorCodeException(errorCode, "open hdr fail for create mHdr file fail"));
                    } else if (!pano) {
                        ARObject arObject = ARObject.create(outPath);
                        arObject.setMediaOffset(offset);
                        arObject.setOriginalOffset(ARObject.create(mWork.getUrlForParse()).getOriginalOffset());
                        arObject.setOffsetConvertStates(curOffsetConvertStates);
                        arObject.setCameraType(mWork.getCameraType());
                        if (mWork.isVR180()) {
                            arObject.setEVOStatusMode(ExtraMetadata.EvoStatusMode.DEGREE180);
                        } else {
                            arObject.setEVOStatusMode(ExtraMetadata.EvoStatusMode.DEGREE360);
                        }

                        arObject.commit(3);
                    }
                    if (errorCode == 0) {
                        sLogger.d("hdr success, outputFilePath: " + outPath);
                        subscriber.onNext(outPath);
                        subscriber.onCompleted();
                    }
                }
            }
        }).doOnNext(e -> mCurOptimizedBundle.mHdr = null)
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Exports one source file to a panoramic JPEG at outputPath using the given offset and size.
     * Callbacks for other event ids are ignored, so only this export's events end the observable;
     * a cancel or error becomes an error with the HDR-stitch conversion code.
     */
    private Observable<String> getInsp2JpgObservable(String inspPath, String outputPath, String offset, int width, int height) {
        return Observable.<String>create(subscriber -> {
            ExportParams params = new ExportParams();
            params.mSourcePath = new String[]{inspPath};
            params.mTargetPath = outputPath;
            params.mWidth = width;
            params.mHeight = height;
            params.mFov = -1;
            params.mDistance = -1;
            params.mQuality = 100;
            params.mExportType = ExportParams.ExportType.PANO_PHOTO;
            params.mModel = "OneAndroid.Panorama.Photo";
            params.mImageModeType = 100;
            params.mNeedPanoInfo = true;
            params.mNeedWatermark = false;
            params.mLutFilter = LutFilterOriginal.getInstance();
            params.mStyleFilter = StyleFilterOriginal.getInstance();
            params.mOffset = offset;
            // Read once so every callback compares against the same id.
            final int eventId = EvoApplication.getInstance().getEventId();
            sLogger.d("start insp to jpg: inspPath = [" + inspPath + "], outputPath = [" + outputPath + "]");
            EvoExportManager.getInstance().startExport(eventId, params, new EvoExportManager.ExportListener() {
                @Override
                public void onProgress(int id, int pos) {

                }

                @Override
                public void onComplete(int id, String path) {
                    if (eventId == id) {
                        subscriber.onNext(path);
                        subscriber.onCompleted();
                        sLogger.d("insp to jpg complete");
                    }
                }

                @Override
                public void onCancel(int id) {
                    if (eventId == id) {
                        subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL, "hdr insp to jpg export cancel"));
                    }
                }

                @Override
                public void onError(int id, int code, String msg) {
                    if (eventId == id) {
                        subscriber.onError(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL, "hdr insp to jpg export error"));
                    }
                }

                @Override
                public void onFileSizeChanged(int id, String path, long size) {

                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.computation());
    }

    /**
     * loadExtraData is started on the main thread. A zero code emits the work; any other code
     * becomes an error carrying that code, which the listener then receives as it is.
     */
    private Observable<IWork> getParseWorkObservable(IWork work) {
        return Observable.<IWork>create(subscriber -> {
            sLogger.d("start parse work info");
            work.loadExtraData((errorCode, arObject) -> {
                if (errorCode == 0) {
                    sLogger.d("parse work info success");
                    subscriber.onNext(work);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new ErrorCodeException(errorCode, "work load extra data fail"));
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
    }

    /**
     * Marks the run as cancelled and interrupts whichever HDR merge, blend or stitcher is active.
     * Repeat calls, or calls with no run, return early. Final cleanup and onCancelFinish come
     * later, when a stage sees the flag.
     */
    public void cancelOptimized() {
        if (mCurOptimizedBundle == null) {
            return;
        }
        if (mCurOptimizedBundle.mIsCancel) {
            return;
        }
        sLogger.d("cancelOptimized");
        mCurOptimizedBundle.mIsCancel = true;

        if (mCurOptimizedBundle.mHdr != null) {
            mCurOptimizedBundle.mHdr.cancel();
        }
        if (mCurOptimizedBundle.mSeamlessWorker != null) {
            mCurOptimizedBundle.mSeamlessWorker.cancelBlend();
        }
        if (mCurOptimizedBundle.mAutoStitcher != null) {
            mCurOptimizedBundle.mAutoStitcher.cancel();
        }
        if (mPlayerSettingOperationResultListener != null) {
            mPlayerSettingOperationResultListener.onCanceling();
        }
    }

    //
    // For Player Setting Logic
    //

    public void openPhotoSeamless(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        // States stay the same; only the seamless bit is added to the current flags. With states
        // empty and HDR on, 0x4 | 0x2 = 0x6.
        ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        doOptimized(getSettingFlag(newOffsetConvertStates) | FLAG_SETTING_PHOTO_SEAMLESS, offset, oldOffsetConvertStates, newOffsetConvertStates, OperationType.OPEN_SEAMLESS);
    }

    public void closePhotoSeamless(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        // Clears the seamless bit, e.g. 0x7 & ~0x2 = 0x5, which makes onNext move the seamless
        // file back to the unused folder.
        doOptimized(getSettingFlag(newOffsetConvertStates) & ~FLAG_SETTING_PHOTO_SEAMLESS, offset, oldOffsetConvertStates, newOffsetConvertStates, OperationType.CLOSE_SEAMLESS);
    }

    /**
     * Adds StitchOptimization at the end and removes shell states. Old [WaterProof] becomes
     * [StitchOptimization], which is not a prefix extension, so the offset is rebuilt from the
     * original.
     */
    public void openVideoOffsetOptimized(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        newOffsetConvertStates.add(OffsetConvertState.StitchOptimization);
        newOffsetConvertStates.remove(OffsetConvertState.WaterProof);
        newOffsetConvertStates.remove(OffsetConvertState.DivingWater);
        newOffsetConvertStates.remove(OffsetConvertState.DivingAir);
        doOptimized(getSettingFlag(newOffsetConvertStates), offset, oldOffsetConvertStates, newOffsetConvertStates, OperationType.OPEN_VIDEO_OFFSET_OPTIMIZE);
    }

    public void closeVideoOffsetOptimized(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        // ArrayList.remove(Object) removes the first match; if the list becomes empty, the offset
        // flag drops and the original offset is restored.
        newOffsetConvertStates.remove(OffsetConvertState.StitchOptimization);
        doOptimized(getSettingFlag(newOffsetConvertStates), offset, oldOffsetConvertStates, newOffsetConvertStates, OperationType.CLOSE_VIDEO_OFFSET_OPTIMIZE);
    }

    /**
     * Maps the chosen lens to its state and operation type, puts the state first, removes
     * StitchOptimization and reruns doOptimized. Old [StitchOptimization] becomes [WaterProof].
     * Videos have the seamless bit cleared.
     */
    private void doShellStitch(LENSTYPE newLensType, String originalOffset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        OperationType operationType = null;
        OffsetConvertState offsetConvertState = null;
        switch (newLensType) {
            case ONEXWATERPROOF:
                offsetConvertState = OffsetConvertState.WaterProof;
                operationType = OperationType.OPEN_WATERPROOF_STITCH;
                break;
            case ONEXDIVING_WATER:
                offsetConvertState = OffsetConvertState.DivingWater;
                operationType = OperationType.OPEN_DIVING_WATER_STITCH;
                break;
            case ONEXDIVING_AIR:
                offsetConvertState = OffsetConvertState.DivingAir;
                operationType = OperationType.OPEN_DIVING_AIR_STITCH;
                break;
        }

        final ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        newOffsetConvertStates.add(0, offsetConvertState);
        newOffsetConvertStates.remove(OffsetConvertState.StitchOptimization);
        int settingFlag = getSettingFlag(newOffsetConvertStates);
        if (mWork.isVideo()) {
            settingFlag = settingFlag & ~FLAG_SETTING_PHOTO_SEAMLESS;
        }
        doOptimized(settingFlag, originalOffset, oldOffsetConvertStates, newOffsetConvertStates, operationType);
    }

    /**
     * Removes every shell state present. When more than one is removed, the last match in the
     * order WaterProof, DivingWater, DivingAir sets the operation type; when none is present it
     * stays null.
     */
    public void closeShellStitch(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        final ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        OperationType operationType = null;
        if (newOffsetConvertStates.remove(OffsetConvertState.WaterProof)) {
            operationType = OperationType.CLOSE_WATERPROOF_STITCH;
        }
        if (newOffsetConvertStates.remove(OffsetConvertState.DivingWater)) {
            operationType = OperationType.CLOSE_DIVING_WATER_STITCH;
        }
        if (newOffsetConvertStates.remove(OffsetConvertState.DivingAir)) {
            operationType = OperationType.CLOSE_DIVING_AIR_STITCH;
        }
        doOptimized(getSettingFlag(newOffsetConvertStates), offset, oldOffsetConvertStates, newOffsetConvertStates, operationType);
    }

    /**
     * Adds the HDR bit to the current flags without changing states.
     */
    public void openHDR(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        doOptimized(getSettingFlag(newOffsetConvertStates) | FLAG_SETTING_PHOTO_HDR, offset, oldOffsetConvertStates, newOffsetConvertStates, OperationType.OPEN_HDR);
    }

    /**
     * Clears the HDR bit, e.g. 0x5 & ~0x4 = 0x1, so onNext demotes the current HDR file.
     */
    public void closeHDR(String offset, ArrayList<OffsetConvertState> oldOffsetConvertStates) {
        ArrayList<OffsetConvertState> newOffsetConvertStates = new ArrayList<>(oldOffsetConvertStates);
        doOptimized(getSettingFlag(newOffsetConvertStates) & ~FLAG_SETTING_PHOTO_HDR, offset, oldOffsetConvertStates, newOffsetConvertStates, OperationType.CLOSE_HDR);
    }

    /**
     * Non-VR180 works return without any listener callback.
     */
    public void tryCalibrateStereo(Long seekTime) {
        if (!mWork.isVR180()) {
            return;
        }
        doCalibrateStereo(seekTime);
    }

    /**
     * The dialog has two pages: choosing waterproof runs the conversion, while choosing
     * submersible switches to a second page that asks in-water or out-of-water. The listener is
     * reset on each call so the lambdas use this call's offset and states. The dialog is shown
     * only through the result listener.
     */
    public void tryOpenShellStitch(String offset, ArrayList<OffsetConvertState> curOffsetConvertStates) {
        if (mPlayerShellStitchConfirmDialog == null) {
            mPlayerShellStitchConfirmDialog = new PlayerShellStitchConfirmDialog();
        }
        mPlayerShellStitchConfirmDialog.setShellStitchConfirmListener(new PlayerShellStitchConfirmDialog.IShellStitchConfirmListener() {
                @Override
                public void onWaterproofConfirmClick() {
                    doShellStitch(LENSTYPE.ONEXWATERPROOF, offset, curOffsetConvertStates);
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onSubmersibleConfirmClick() {
                    // Switches the same dialog to its second page instead of dismissing it.
                    mPlayerShellStitchConfirmDialog.setType(PlayerShellStitchConfirmDialog.Type.SELECTED_SUBMERSIBLE_TYPE);
                }

                @Override
                public void onSubmersibleOutOfWaterConfirmClick() {
                    doShellStitch(LENSTYPE.ONEXDIVING_AIR, offset, curOffsetConvertStates);
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onSubmersibleInWaterConfirmClick() {
                    doShellStitch(LENSTYPE.ONEXDIVING_WATER, offset, curOffsetConvertStates);
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    mPlayerShellStitchConfirmDialog.dismiss();
                }
            });
        if (mPlayerSettingOperationResultListener != null) {
            mPlayerShellStitchConfirmDialog.setType(PlayerShellStitchConfirmDialog.Type.SELECTED_SHELL_TYPE);
            mPlayerSettingOperationResultListener.onShowShellStitchConfirmDialog(mPlayerShellStitchConfirmDialog);
        }
    }

    /**
     * Offset bit comes from the state list; HDR and seamless bits come from the work's current
     * state, so open and close callers change only their own bit. States [WaterProof] with HDR on
     * and seamless off give 0x1 | 0x4 = 5.
     */
    private int getSettingFlag(ArrayList<OffsetConvertState> offsetConvertStates) {
        int settingFlag = 0;
        if (!offsetConvertStates.isEmpty()) {
            settingFlag |= FLAG_SETTING_OFFSET_OPTIMIZED;
        }
        if (mWork.isHDRPhotoOn()) {
            settingFlag |= FLAG_SETTING_PHOTO_HDR;
        }
        if (mWork.isSeamlessOn()) {
            settingFlag |= FLAG_SETTING_PHOTO_SEAMLESS;
        }
        return settingFlag;
    }

    public boolean isSeamlessOn() {
        return mWork.isSeamlessOn();
    }

    public boolean isOffsetOptimizedOn(ArrayList<OffsetConvertState> offsetConvertStates) {
        return offsetConvertStates.contains(OffsetConvertState.StitchOptimization);
    }

    /**
     * True when any of the three shell states is in the list.
     */
    public boolean isShellStitchOpen(ArrayList<OffsetConvertState> offsetConvertStates) {
        return offsetConvertStates.contains(OffsetConvertState.DivingAir)
                || offsetConvertStates.contains(OffsetConvertState.DivingWater)
                || offsetConvertStates.contains(OffsetConvertState.WaterProof);
    }

    /**
     * Any nonzero code gives the failure toast, and 0 gives the info toast.
     */
    public InstaToast getWaterproofCaseStitchResultToast(Context context, int errorCode) {
        if (errorCode != 0) {
            return new InstaToast().setType(InstaToast.Type.Error).setErrorCode(R.string.setting_waterproof_stitch_fail);
        } else {
            return new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.waterproof_stitch_finish);
        }
    }

    /**
     * Gives the starting offset for conversions and calibration. For an unoptimized work this is
     * getOffset; otherwise it is the work's converted original offset, falling back to getOffset
     * when that is null or empty.
     */
    private String getConvertedOriginalOffset() {
        String result;
        if (!isOffsetOptimized(mWork)) {
            result = mWork.getOffset();
        } else {
            result = mWork.getConvertedOriginalOffset();
            if (result == null || result.isEmpty()) {
                result = mWork.getOffset();
            }
        }
        return result;
    }

    /**
     * True only when the media offset is non-empty, the original offset is non-null, and the two
     * differ; media "A" with original "A" gives false.
     */
    private boolean isOffsetOptimized(IWork work) {
        String newOffset = work.getMediaOffset();
        String oldOffset = work.getOriginalOffset();
        if (oldOffset == null || newOffset == null || newOffset.isEmpty()) {
            return false;
        } else if (newOffset.equals(oldOffset)) {
            return false;
        }
        return true;
    }

    /**
     * Linear search over LENSTYPE by type code; an unknown version falls back to ONEX, the only
     * source lens that getOffsetConvertObservable converts.
     */
    private LENSTYPE getLensTypeForVersion(int version) {
        LENSTYPE[] lensTypes = LENSTYPE.values();
        for (LENSTYPE lensType : lensTypes) {
            if (lensType.getType() == version) {
                return lensType;
            }
        }
        return LENSTYPE.ONEX;
    }

    /**
     * True when either the unused or the using HDR folder for this work exists and holds at least
     * one entry.
     */
    public boolean isHDRGenerated() {
        File unusedHdrFolder = new File(EvoPathUtils.getHDRUnusedFolder(mWork.getName()));
        File usingHdrFolder = new File(EvoPathUtils.getHDRUsingFolder(mWork.getName()));
        boolean isUnusedHdrGenerated = unusedHdrFolder.exists() && unusedHdrFolder.isDirectory() && unusedHdrFolder.listFiles().length != 0;
        boolean isUsingHdrGenerated = usingHdrFolder.exists() && usingHdrFolder.isDirectory() && usingHdrFolder.listFiles().length != 0;
        return isUnusedHdrGenerated || isUsingHdrGenerated;
    }

    /**
     * The creation time uses English formatting unless the current language is Simplified Chinese.
     * The message lists date, size, resolution and play paths, one per line, and the close button
     * has no listener, so pressing it just dismisses the dialog.
     */
    public AlertDialog getFileInfoAlert(Activity activity) {
        String creationTimeStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(mWork.getCreationTime());
        if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
            creationTimeStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(mWork.getCreationTime());
        }
        String message =
                FrameworksStringUtils.getInstance().getString(R.string.live_date) + ":" + creationTimeStr + "\n"
                        + FrameworksStringUtils.getInstance().getString(R.string.player_file_info_size) + ":" + FrameworksSystemUtils.formatFileSize(mWork.getSize()) + "\n"
                        + FrameworksStringUtils.getInstance().getString(R.string.resolution) + ":" + mWork.getWidth() + "x" + mWork.getHeight() + "\n"
                        + FrameworksStringUtils.getInstance().getString(R.string.player_file_info_path) + ":" + Arrays.toString(mWork.getUrlsForPlay()) + "\n";
        AlertDialog alert = new AlertDialog.Builder(activity, R.style.PlayerFileInfoDialog)
                .setTitle(R.string.player_set_file_info)
                .setMessage(message)
                .setPositiveButton(R.string.close_btn, null)
                .create();
        return alert;
    }

    /**
     * Each operation first gets onDoOptimizedStart, then either onDoOptimizedFinish or, when
     * cancelled, onCanceling followed by onCancelFinish.
     */
    public interface IPlayerSettingOperationResultListener {

        void onDoOptimizedStart(PlayerSettingHelper.OperationType operationType, boolean needDialog);

        /**
         * errorCode 0 means success; the offset and states are the values the caller should now
         * apply, which on failure are the values from before the operation.
         */
        void onDoOptimizedFinish(int errorCode, String offset, ArrayList<OffsetConvertState> offsetConvertStates, OperationType operationType);

        void onCanceling();

        void onCancelFinish();

        void onShowShellStitchConfirmDialog(DialogFragment waterproofStitchTypeConfirmDialog);

    }

    /**
     * Carries an app error code through the Rx error path; subscribers unwrap it, and every other
     * throwable is reported as the unknown-error code.
     */
    class ErrorCodeException extends Exception {

        int mErrorCode;

        ErrorCodeException(int errorCode, String name) {
            super(name);
            mErrorCode = errorCode;
        }
    }

    /**
     * Per-run state shared by the stages of one chain, its subscriber, cancelOptimized and
     * onCancelFinish.
     */
    class OptimizedBundle {

        /**
         * Path of the temporary video frame; it is deleted on success, error and cancel.
         */
        private String mVideoIFrame;

        /**
         * Set by cancelOptimized and read by the stage observables before and after their blocking
         * calls.
         */
        boolean mIsCancel;

        /**
         * Kept while running so cancelOptimized can interrupt the blend, merge or stitch.
         */
        private SeamlessWorker mSeamlessWorker;
        private Hdr mHdr;
        private AutoStitcher mAutoStitcher;

        /**
         * File paths in use before the run; onNext moves them into the unused folder when they are
         * replaced or turned off.
         */
        String mOldHdrUsingUrl;
        String mOldSeamlessUsingUrl;

        /**
         * Result paths, which may be cached files in either folder or new output in the unused
         * folder.
         */
        String mNewHdrUrl;
        String mNewSeamlessUrl;

        /**
         * Offset computed by the offset stage; it feeds the seamless and HDR stages and is
         * reported on success.
         */
        String mFinalOffset;

        /**
         * Source for optimization: the parse image for photos, the extracted frame for videos.
         */
        private String mImagePathForOptimizedOffset;
        private String[] mImagesPathForSeamless;
        /**
         * Inputs for the HDR merge; it stays null unless the seamless stage fills it or the HDR
         * input stage gathers it.
         */
        private String[] mImagePathsForHDR;
    }

    /**
     * Passed through to the listener unchanged so the caller can tell which setting a start or
     * finish event belongs to.
     */
    public enum OperationType {
        OPEN_SEAMLESS,
        CLOSE_SEAMLESS,
        OPEN_VIDEO_OFFSET_OPTIMIZE,
        CLOSE_VIDEO_OFFSET_OPTIMIZE,
        OPEN_HDR,
        CLOSE_HDR,
        OPEN_WATERPROOF_STITCH,
        OPEN_DIVING_WATER_STITCH,
        OPEN_DIVING_AIR_STITCH,
        CLOSE_WATERPROOF_STITCH,
        CLOSE_DIVING_WATER_STITCH,
        CLOSE_DIVING_AIR_STITCH,
        CALIBRATE_STEREO
    }
}
