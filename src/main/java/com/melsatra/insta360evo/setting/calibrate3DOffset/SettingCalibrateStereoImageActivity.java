/*
 * Runs the stereo offset calibration for a camera in VR180 mode and lets the user reset that
 * offset. The start button checks that the camera is ready, in VR180 mode and has usable storage,
 * then opens a preview stream. The status callback starts a capture once the preview opens. When
 * the capture finishes, the callback downloads the captured file to a local cache path, and
 * `calibrate3DOffset` computes a new offset from it. The activity registers itself as the camera
 * callback in `onCreateByFrameworks` and clears that registration in `onDestroyByFrameworks`. An
 * EventBus handler closes the screen if the camera stops being ready.
 */
package com.melsatra.insta360evo.setting.calibrate3DOffset;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.melsatra.algorithm.EVOCalibrate;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.utils.ErrorCodeException;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.onecamera.render.RenderMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own camera status callback, so it receives each preview and capture state change.
 */
public class SettingCalibrateStereoImageActivity extends FrameworksActivity
        implements EvoCamera.IEvoCameraStatusChangeCallback {

    private static final Logger sLogger = Logger.getLogger(SettingCalibrateStereoImageActivity.class);

    private TextView mStartBtn;
    private TextView mResetBtn;

    /**
     * Holds the id of the latest download and is -1 before the first one. A new capture replaces
     * it, so the listener ignores callbacks from an older download.
     */
    private int mDownloadEventId = -1;

    public static void launch(Context from) {
        from.startActivity(new Intent(from, SettingCalibrateStereoImageActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_setting_calibrate_stereo_image);

        ((TextView) findViewById(R.id.setting_calibrate_stereo_image_tip)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.setting_calibrate_stereo_image_tip));
        ((TextView) findViewById(R.id.setting_calibrate_stereo_image_tip_description)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.setting_calibrate_stereo_image_tip_description));
        ((TextView) findViewById(R.id.setting_calibrate_stereo_reset)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.setting_calibrate_stereo_image_reset_offset));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(
                FrameworksStringUtils.getInstance().getString(R.string.setting_calibrate_stereo_image_title));
        mStartBtn = (TextView) findViewById(R.id.setting_calibrate_stereo_image_btn);
        mStartBtn.setText(
                FrameworksStringUtils.getInstance().getString(R.string.setting_calibrate_stereo_image_start));
        // Does nothing when the camera is not ready. If the camera is ready but not in VR180 mode,
        // it only shows a hint.
        mStartBtn.setOnClickListener(v -> {
            if (EvoCamera.getInstance().isReady()) {
                if (EvoCamera.getInstance().getEVOMode() != EvoCamera.EvoStatusMode.VR180) {
                    showToast(new InstaToast()
                            .setType(InstaToast.Type.Info)
                            .setInfoText(R.string.setting_calibrate_stereo_image_switch_to_vr180));
                } else {
                    // `checkStorage` shows its own warning when it fails, so nothing more is
                    // needed here.
                    if (checkStorage()) {
                        startCalibrate();
                    }
                }
            }
        });

        mResetBtn = (TextView) findViewById(R.id.setting_calibrate_stereo_reset);
        // Writes back the offset saved by `onNext` in `calibrate3DOffset` before the first
        // calibrated offset overwrote it.
        mResetBtn.setOnClickListener(v -> {
            if (EvoCamera.getInstance().isReady()) {
                showLoading();
                EvoCamera.getInstance().setMediaOffset3D(EvoCamera.getInstance().getOriginOffset3D(),
                        new EvoCamera.IEvoCameraSetOptionsCompleteCallback() {
                            @Override
                            public void onEvoCameraSetOptionsComplete(int errorCode) {
                                hideLoading();
                                // An error code of 0 means the camera accepted the offset; any
                                // other value is passed into the error toast.
                                if (errorCode == 0) {
                                    showToast(new InstaToast()
                                            .setType(InstaToast.Type.Info)
                                            .setInfoText(R.string.setting_calibrate_stereo_image_reset_offset_success));
                                } else {
                                    showToast(new InstaToast()
                                            .setType(InstaToast.Type.Error)
                                            .setInfoText(R.string.setting_calibrate_stereo_image_reset_offset_fail)
                                            .setErrorCode(errorCode));
                                }
                            }
                        });
            }
        });
        // Without this registration `onEvoCameraStatusChange` is never called, and the capture
        // step never starts.
        EvoCamera.getInstance().setEvoCameraCallback(this);
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();

        // Closes any preview opened by `startCalibrate` in case the screen is destroyed mid-flow,
        // then unregisters so later camera changes no longer reach this activity.
        EvoCamera.getInstance().closePreviewStream();
        EvoCamera.getInstance().setEvoCameraCallback(null);
    }

    /**
     * Maps the card state to a yes/no decision. Only 0 lets calibration start. Codes 1 to 5 each
     * show a matching storage warning, and any other value returns false with no toast.
     */
    private boolean checkStorage() {
        int result = EvoCamera.getInstance().getStorageCardState();
        switch (result) {
            case 0:
                return true;

            case 1:
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_sd_card)));
                return false;

            case 2:
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_space)));
                return false;

            case 3:
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_invalid_format)));
                return false;

            case 4:
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_write_protected)));
                return false;

            case 5:
                showToast(new InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_other_error)));
                return false;

            default:
                return false;
        }
    }

    /**
     * Only opens a 1088P preview stream with direct decoding. The capture itself starts later in
     * `onEvoCameraStatusChange`. The loading indicator shown here stays up until the capture,
     * download or calculation step ends and hides it.
     */
    private void startCalibrate() {
        showLoading();

        EvoCamera.getInstance().openPreviewStream(
                CameraStreamResolution.CAMERA_STREAM_1088P,
                CameraStreamResolution.CAMERA_STREAM_1088P,
                0, RenderMode.directDecoding(), false, 0, false, null);
    }

    /**
     * Handles two independent checks on each status change: the preview state, which starts the
     * capture, and the capture state, which collects the result.
     */
    @Override
    public void onEvoCameraStatusChange() {
        if (EvoCamera.getInstance().onPreviewStatusChanged()) {
            switch (EvoCamera.getInstance().getPreviewStatus()) {
                case OPENED: {
                    // Takes the shot as soon as the preview reports OPENED, so the capture always
                    // follows the stream opened by `startCalibrate`.
                    EvoCamera.getInstance().startCapture(0, new byte[0]);
                }
                break;
            }
        }

        // Acts only when the state that changed belongs to a capture and the camera is back to
        // IDLE, meaning the shot has finished or failed.
        if (EvoCamera.getInstance().getChangedCameraWorkingType() == EvoCamera.CameraWorkingType.CAPTURE) {
            switch (EvoCamera.getInstance().getCameraWorkingStatus()) {
                case IDLE: {
                    int errorCode = EvoCamera.getInstance().getCameraWorkingErrorCode();
                    if (errorCode == 0) {
                        String path = EvoCamera.getInstance().getCapturePath();

                        // Checks the mode again because it may have changed after the start button
                        // was pressed. The capture is then dropped with a hint instead of being
                        // calibrated.
                        if (EvoCamera.getInstance().getEVOMode() != EvoCamera.EvoStatusMode.VR180) {
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Info)
                                    .setInfoText(R.string.setting_calibrate_stereo_image_switch_to_vr180));
                            hideLoading();
                            return;
                        }

                        if (path != null) {
                            // Joins host, port and path with no separators added, so each value
                            // must already carry its own delimiters.
                            String url = EvoCamera.getInstance().getCameraHost() + EvoCamera.getInstance().getPort() + path;
                            // Keeps the last separator and the file name. For example, a path
                            // `/DCIM/a.jpg` gives `/a.jpg`, which names the file in the
                            // calibration cache directory.
                            String filePath = path.substring(path.lastIndexOf(File.separatorChar));
                            String targetPath = EvoPathUtils.getWorkCalibrate3DOffsetCachePath(filePath);

                            DownloadParams params = new DownloadParams();
                            params.mUri = Uri.parse(url);
                            params.mFilePath = targetPath;

                            // Takes a fresh event id for each download, so `completed` and `error`
                            // can tell their own download from others.
                            mDownloadEventId = EvoApplication.getInstance().getEventId();
                            DownloadManager2.getInstance().startDownload(mDownloadEventId, params, new DownloadManager2.OnDownloadListener() {
                                @Override
                                public void progress(int eventId, long downloaded, long total) {
                                }

                                @Override
                                public void completed(int eventId) {
                                    if (eventId == mDownloadEventId) {
                                        // Moves straight to the calculation. The loading indicator
                                        // stays shown until `calibrate3DOffset` reports back.
                                        calibrate3DOffset(targetPath);
                                    }
                                }

                                @Override
                                public void error(int eventId, int errorCode) {
                                    if (eventId == mDownloadEventId) {
                                        hideLoading();
                                        showToast(new InstaToast()
                                                .setType(InstaToast.Type.Error)
                                                .setInfoText(R.string.setting_calibrate_stereo_image_capture_fail)
                                                .setErrorCode(errorCode));
                                    }
                                }
                            });
                        } else {
                            // A finished capture with no path is treated as a failed capture. The
                            // error code shown is still the capture's code of 0.
                            hideLoading();
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Error)
                                    .setInfoText(R.string.setting_calibrate_stereo_image_capture_fail)
                                    .setErrorCode(errorCode));
                        }
                    } else {
                        hideLoading();
                        showToast(new InstaToast()
                                .setType(InstaToast.Type.Error)
                                .setInfoText(R.string.setting_calibrate_stereo_image_capture_fail)
                                .setErrorCode(errorCode));
                    }
                    // Closes the preview after the capture result has been handled, whether the
                    // download started or an error was shown.
                    EvoCamera.getInstance().closePreviewStream();
                }
                break;
            }
        }
    }

    /**
     * Runs `EVOCalibrate.selfCalibrate` on the computation scheduler, using the downloaded file
     * and the current offset. Results are delivered on the main thread. If no result arrives
     * within 3 × 60 × 1000 = 180000 ms (three minutes), the timeout emits an `ErrorCodeException`
     * carrying the time-out code.
     */
    private void calibrate3DOffset(String filepath) {
        Single.create((Single.OnSubscribe<String>) singleSubscriber -> {
            sLogger.d("start calibrate3DOffset");
            String result = EVOCalibrate.selfCalibrate(filepath, EvoCamera.getInstance().getMediaOffset3D());
            sLogger.d("selfCalibrate finish, offset: " + result);
            // The result may be null, and `onNext` treats null as a failed calculation.
            singleSubscriber.onSuccess(result);
        }).subscribeOn(Schedulers.computation())
                .timeout(3 * 60 * 1000, TimeUnit.MILLISECONDS,
                        Single.error(new ErrorCodeException(EvoAppConstants.ErrorCode.PLAYER_CALIBRATE_STEREO_FAIL_FOR_TIME_OUT, "time out")))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Skips UI work if the activity is already closing when the result
                        // arrives.
                        if (isFinishing()) {
                            return;
                        }

                        sLogger.e(e.toString());
                        hideLoading();

                        // Shows the exception's own code when it has one, which includes the
                        // time-out. Any other throwable is reported with the unknown-error code.
                        if (e instanceof ErrorCodeException) {
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Error)
                                    .setInfoText(R.string.setting_calibrate_stereo_image_calculate_fail)
                                    .setErrorCode(((ErrorCodeException) e).getErrorCode()));
                        } else {
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Error)
                                    .setInfoText(R.string.setting_calibrate_stereo_image_calculate_fail)
                                    .setErrorCode(EvoAppConstants.ErrorCode.PLAYER_OPTIMIZED_UNKNOWED_ERROR));
                        }
                    }

                    @Override
                    public void onNext(String offset) {

                        // Same closing guard as in `onError`, because the calculation can outlast
                        // the screen.
                        if (isFinishing()) {
                            return;
                        }

                        sLogger.d("calibrate finish, offset: " + offset);
                        hideLoading();
                        if (offset != null) {
                            // Saves the starting offset only once, so repeated calibrations keep
                            // the first value and reset always returns to the offset from before
                            // any calibration.
                            if (EvoCamera.getInstance().getOriginOffset3D() == null) {
                                EvoCamera.getInstance().setOriginOffset3D(EvoCamera.getInstance().getMediaOffset3D());
                            }
                            EvoCamera.getInstance().setMediaOffset3D(offset);
                            // Shows the success message for 10000 ms (ten seconds).
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Info)
                                    .setInfoText(R.string.setting_calibrate_stereo_image_success)
                                    .setDuration(10000L));
                        } else {
                            // A null offset gets the calculation-failure message with no error
                            // code.
                            showToast(new InstaToast()
                                    .setType(InstaToast.Type.Error)
                                    .setInfoText(R.string.setting_calibrate_stereo_image_calculate_fail));
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread by EventBus. Only the camera-status event id is handled, and
     * the screen closes when the camera is no longer ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            // camera not ready
            if (!EvoCamera.getInstance().isReady()) {
                finish();
            }
        }
    }
}
