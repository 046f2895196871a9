package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.arcompose.GyroType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.statistic.camera.EvoCameraUmengAnalytics;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps one OneCamera connection and receives its callbacks. It tracks connection status, the
 * current working type and status, and the preview state, and reports changes through a single
 * status-change listener.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

	private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

	private OneCamera mOneCamera = null;

	/**
	 * The status is volatile so that a write on one thread is seen by readers on other threads.
	 */
	private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

	public enum CameraStatus {
		ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
	}

	private ConnectMethod mConnectMethod = ConnectMethod.NONE;

	public enum ConnectMethod {
		NONE, WIFI_AP, WIFI_P2P, ADAPTER
	}

	private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;

	public enum CameraWorkingType {
		IDLE, CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING, NORMAL_RECORD, TIMELAPSE_RECORD, BULLET_TIME, HDR_RECORD, LIVE
	}

	private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

	public enum CameraWorkingStatus {
		IDLE, STARTING, WORKING, STOPPING
	}

	private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;

	/**
	 * Both check codes start at -14033 and are restored to it on reset.
	 */
	private int mCameraCheckErrorCode = -14033;

	private int mCameraCheckSubErrorCode = -14033;

	private long mTimeCounterInMillis = 0;

	private long mLastCountTime = 0;

	private boolean mIsTimeSynced = false;

	private boolean mIsSyncedCameraStatus = false;

	private boolean nOnBatteryLevelChanged = false;

	private boolean mCameraHasOpened = false;

	private CameraStreamResolution mCameraStreamResolution = null;

	private RenderMode mRenderMode = null;

	private int mAudioCodec = -1;

	private int mPreviewNum = -1;

	private boolean mOnInnerRecordStopped = false;

	private boolean mIsTransaction = false;

	private Options mTransactionOptions = null;
	private PhotoOptions mTransactionPhotoOptionsExtraLiveStream = null;
	private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();

	private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;
	private ConcurrentHashMap<Long, IEvoCameraFileOperationResultCallback> mEvoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
	private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();

	/**
	 * Timers and timeouts posted here run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface IEvoCameraFileOperationResultCallback {
		default void onEvoCameraGetFiles(int errorCode, List<String> result) {
		}

		default void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> result) {
		}

		default void onEvoCameraDeleteFiles(int errorCode) {
		}

		default void onEvoCameraGetFileExtra(int errorCode, byte[] extra) {
		}

		default void onEvoCameraSetFileExtra(int errorCode) {
		}
	}

	private interface IEvoCameraBaseCallback {
	}

	private interface IEvoCameraGetOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraGetOptionsComplete(int errorCode, Options options);
	}

	public interface IEvoCameraSetOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraSetOptionsComplete(int errorCode);
	}

	private interface IEvoCameraGetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions);
	}

	private interface IEvoCameraSetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraSetPhotoOptionsComplete(int errorCode);
	}

	private interface IEvoCameraGetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo optionsInfo);
	}

	private interface IEvoCameraSetTimeLapseOptionsCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraSetTimeLapseOptionsComplete(int errorCode);
	}

	private interface IEvoCameraCheckAuthorizationCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraCheckAuthorizationCompleteCallback(int errorCode, int authorizationResult);
	}

	private interface IEvoCameraGetCameraStateCompleteCallback extends IEvoCameraBaseCallback {
		void onEvoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
	}

	private interface IEvoCameraGetSyncModeCallback extends IEvoCameraBaseCallback {
		void onEvoCameraGetSyncModeCallback(int errorCode, int syncMode);
	}

	/**
	 * Resets per-connection state only once the camera is CLOSING and both working type and
	 * working status are IDLE, so closing during a capture or recording keeps its state until that
	 * work ends. Each pending callback is then failed with -14009 and its map is cleared, so no
	 * caller waits forever.
	 */
	private void resetIfCloseNeeded() {
		if(mCameraStatus == CameraStatus.CLOSING && mCameraWorkingType == CameraWorkingType.IDLE && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
			mCameraCheckErrorCode = -14033;
			mCameraCheckSubErrorCode = -14033;
			mTimeCounterInMillis = 0;
			mLastCountTime = 0;
			mIsTimeSynced = false;
			mIsSyncedCameraStatus = false;
			nOnBatteryLevelChanged = false;
			mCameraStreamResolution = null;
			mRenderMode = null;
			mAudioCodec = -1;
			mPreviewNum = -1;
			mOnInnerRecordStopped = false;
			mIsTransaction = false;
			mTransactionOptions = null;
			mTransactionPhotoOptionsExtraLiveStream = null;
			mTransactionPhotoOptionsMap.clear();
			mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
			mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
			sLogger.d("do callback for camera absent");
			// Every file-operation callback gets all five methods with -14009, because the map
			// does not record which operation it was waiting for. Implementers only see the ones
			// they override, since the rest are empty defaults.
			for(Map.Entry<Long, IEvoCameraFileOperationResultCallback> entry: mEvoCameraFileOperationResultCallbackMap.entrySet()) {
				IEvoCameraFileOperationResultCallback callback = entry.getValue();
				callback.onEvoCameraGetFiles(-14009, null);
				callback.onEvoCameraGetFileInfos(-14009, null);
				callback.onEvoCameraDeleteFiles(-14009);
				callback.onEvoCameraGetFileExtra(-14009, null);
				callback.onEvoCameraSetFileExtra(-14009);
			}
			mEvoCameraFileOperationResultCallbackMap.clear();
			// This is a plain HashMap, so a callback that registers or removes an entry from
			// inside its handler would break this iteration. A callback implementing several of
			// these interfaces is called once for each.
			for (Map.Entry<Long, IEvoCameraBaseCallback> entry : mEvoCameraBaseCallbackMap.entrySet()) {
				IEvoCameraBaseCallback callback = entry.getValue();
				if (callback instanceof IEvoCameraGetOptionsCompleteCallback) {
					((IEvoCameraGetOptionsCompleteCallback) callback).onEvoCameraGetOptionsComplete(-14009, null);
				}
				if (callback instanceof IEvoCameraSetOptionsCompleteCallback) {
					((IEvoCameraSetOptionsCompleteCallback) callback).onEvoCameraSetOptionsComplete(-14009);
				}
				if (callback instanceof IEvoCameraGetPhotoOptionsCompleteCallback) {
					((IEvoCameraGetPhotoOptionsCompleteCallback) callback).onEvoCameraGetPhotoOptionsComplete(-14009, null);
				}
				if (callback instanceof IEvoCameraSetPhotoOptionsCompleteCallback) {
					((IEvoCameraSetPhotoOptionsCompleteCallback) callback).onEvoCameraSetPhotoOptionsComplete(-14009);
				}
				if (callback instanceof IEvoCameraGetTimeLapseOptionsCompleteCallback) {
					((IEvoCameraGetTimeLapseOptionsCompleteCallback) callback).onEvoCameraGetTimeLapseOptionsComplete(-14009, null);
				}
				if (callback instanceof IEvoCameraSetTimeLapseOptionsCompleteCallback) {
					((IEvoCameraSetTimeLapseOptionsCompleteCallback) callback).onEvoCameraSetTimeLapseOptionsComplete(-14009);
				}
				if (callback instanceof IEvoCameraCheckAuthorizationCompleteCallback) {
					((IEvoCameraCheckAuthorizationCompleteCallback) callback).onEvoCameraCheckAuthorizationCompleteCallback(-14009, -1);
				}
				if (callback instanceof IEvoCameraGetCameraStateCompleteCallback) {
					((IEvoCameraGetCameraStateCompleteCallback) callback).onEvoCameraGetCameraStateCompleteCallback(-14009, null);
				}
				if (callback instanceof IEvoCameraGetSyncModeCallback) {
					((IEvoCameraGetSyncModeCallback) callback).onEvoCameraGetSyncModeCallback(-14009, -1);
				}
			}
			mEvoCameraBaseCallbackMap.clear();
		}
	}

	@Override
	public void onOpenComplete() {
		sLogger.d("openComplete");
		mCameraHasOpened = true;
	}

	@Override
    public void onError(int i, int i1, String s) {
		sLogger.d("onError " + i + ": " + s);
		// Errors only change state while OPENING. In any other state they are logged and otherwise
		// ignored.
		if (mCameraStatus == CameraStatus.OPENING) {
			EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14043);
			changeCameraStatus(CameraStatus.ERROR, -14043);
			closeCamera();
		}
	}

	@Override
	public void onDetached() {
		sLogger.d("onDetached");
		// Only an adapter connection in the PLUGIN state is destroyed on detach.
		if(isPlugin()) {
			destroyCamera(ConnectMethod.ADAPTER);
		}
	}

	@Override
	public void onStillImageCaptured(int errorCode, String path) {
		sLogger.d("onStillImageCaptured, errorCode: " + errorCode + ", path: " + path);
		handleCaptureComplete(errorCode, path);
	}

	@Override
	public void onStillImageWithStorageNotify(TakePictureResponse stillImageResponse) {
		sLogger.d("onStillImageWithStorageNotify, errorCode: " + stillImageResponse.error_code + ", path: " + stillImageResponse.image.uri);
		// Only CAPTURE and HDR_CAPTURE react. For HDR, a null aeb_images array is passed on as a
		// null URI array rather than an empty one.
		switch(mCameraWorkingType) {
			case CAPTURE:
				handleCaptureComplete(stillImageResponse.error_code, stillImageResponse.image.uri);
				break;
			case HDR_CAPTURE:
				String[] imageUris = null;
				if(stillImageResponse.aeb_images != null) {
					imageUris = new String[stillImageResponse.aeb_images.length];
					for (int i = 0; i < stillImageResponse.aeb_images.length; i++) {
						imageUris[i] = stillImageResponse.aeb_images[i].uri;
					}
				}
				handleHDRCaptureComplete(stillImageResponse.error_code, imageUris);
				break;
		}
	}

	@Override
	public void onRecordComplete(RecordType recordType, String path) {
		sLogger.d("onRecordComplete, path: " + path);
		// This path always reports error code 0. Failures come through onRecordError with the
		// camera's code, and both paths use the same per-type handler. CAPTURE, INTERVAL_SHOOTING
		// and IDLE are ignored.
		switch(mCameraWorkingType) {
			case NORMAL_RECORD:
				handleRecordComplete(0, path);
				break;
			case BULLET_TIME:
				handleBulletTimeComplete(0, path);
				break;
			case TIMELAPSE_RECORD:
				handleTimelapseRecordComplete(0, path);
				break;
			case HDR_RECORD:
				handleHDRRecordComplete(0, path);
				break;
			case LIVE:
				handleLiveComplete(0, path);
				break;
		}
	}

	@Override
	public void onRecordError(int errorCode, RecordType recordType, String path) {
		sLogger.d("onRecordError, errorCode: " + errorCode + ", path: " + path);
		switch(mCameraWorkingType) {
			case NORMAL_RECORD:
				handleRecordComplete(errorCode, path);
				break;
			case BULLET_TIME:
				handleBulletTimeComplete(errorCode, path);
				break;
			case TIMELAPSE_RECORD:
				handleTimelapseRecordComplete(errorCode, path);
				break;
			case HDR_RECORD:
				handleHDRRecordComplete(errorCode, path);
				break;
			case LIVE:
				handleLiveComplete(errorCode, path);
				break;
		}
	}

	@Override
	public void onRecordVideoStateNotify(int state, VideoResult videoResult) {
		sLogger.d("onRecordVideoStateNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);
		// State 0 starts work, and only the first one while STARTING counts. States 1 to 3 all end
		// a normal, bullet-time or HDR recording. Timelapse and live endings arrive through other
		// callbacks, not here.
		switch (state) {
			case  0: {
				if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
					mCameraWorkingStatus = CameraWorkingStatus.WORKING;
					mTimeCounterInMillis = 0;

					if (mEvoCameraCallback != null) {
						// The changed type is only recorded when a listener exists, so
						// getChangedCameraWorkingType keeps returning IDLE when nobody is
						// listening.
						mChangedCameraWorkingType = mCameraWorkingType;
						mEvoCameraCallback.onEvoCameraStatusChange();
					}
					mLastCountTime = System.currentTimeMillis();
					// Elapsed time starts at zero from now, and the counter runnable first runs
					// 250 ms later on the main looper.
					mHandler.postDelayed(mTimeCounterRunnable, 250);
				}
				break;
			}
			case  1:
			case  2:
			case  3: {
				switch (mCameraWorkingType) {
					case NORMAL_RECORD:
						handleRecordComplete(videoResult.error_code, videoResult.video.uri);
						break;
					case BULLET_TIME:
						handleBulletTimeComplete(videoResult.error_code, videoResult.video.uri);
						break;
					case HDR_RECORD:
						handleHDRRecordComplete(videoResult.error_code, videoResult.video.uri);
						break;
				}
				break;
			}
			default:
                break;
		}
	}

	@Override
	public void onTimelapseNotify(int state, VideoResult result) {
		sLogger.d("onTimelapseNotify, state: " + state +
				", errorCode: " + result.error_code +
				", uri: " + result.video.uri +
				", fileSize: " + result.video.file_size +
				", totalTime: " + result.video.total_time);
		switch (state) {
			case  0: {
				// Only TIMELAPSE_RECORD drives the time counter. INTERVAL_SHOOTING also moves to
				// WORKING but gets no elapsed time.
				if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
					switch (mCameraWorkingType) {
						case TIMELAPSE_RECORD:
							mTimeCounterInMillis = 0;
							mLastCountTime = System.currentTimeMillis();
							mHandler.postDelayed(mTimeCounterRunnable, 250);
							break;
					}

					mCameraWorkingStatus = CameraWorkingStatus.WORKING;

					if (mEvoCameraCallback != null) {
						mChangedCameraWorkingType = mCameraWorkingType;
						mEvoCameraCallback.onEvoCameraStatusChange();
					}
				}
				break;
			}
			case  1:
			case  2: {
				if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING) {
					handleIntervalShootingComplete(result.error_code);
				}
				else if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD) {
					handleTimelapseRecordComplete(result.error_code, result.video.uri);
				}
				break;
			}
		}
	}

	@Override
    public void onUsbState(int state, int error) {
		sLogger.d("onUsbState, state: " + state + ", error: " + error);
		switch (state) {
			// Connection established. The open timeout is cancelled first so it cannot fire after
			// success. Wi-Fi P2P must pass authorization before syncing, while the other methods
			// sync at once.
			case 0: {
				if (mCameraStatus == CameraStatus.OPENING) {

					/*
					 * stop open time out count down.
					 */
					mHandler.removeCallbacks(mOpenTimeOutRunnable);
					SharedPreferenceUtils.setBoolean("camera_connected_in_history", true);

					if (mConnectMethod == ConnectMethod.WIFI_P2P) {
						checkAuthorization();
					} else {
						syncCamera();
					}

					// The heartbeat runs only for Wi-Fi links. The adapter connection gets none.
					if (mConnectMethod == ConnectMethod.WIFI_P2P || mConnectMethod == ConnectMethod.WIFI_AP) {
						mHeartBeatHandlerThread.startHeartBeat();
					}
				}
				break;
			}
			// Link lost after opening. The status becomes ERROR with -14044, but an adapter
			// connection is not closed here; it is torn down through onDetached.
			case  1: {
				if (isOpened()) {
					changeCameraStatus(CameraStatus.ERROR, -14044);
					if (mConnectMethod != ConnectMethod.ADAPTER) {
						closeCamera();
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Holds the id returned by the most recent startStreaming call.
	 */
	private long mStartStreamingId;

	/**
	 * Start preview stream.
	 */
	public void openPreviewStream(CameraStreamResolution previewStreamResolution,
								  CameraStreamResolution videoStreamResolution,
								  int audioCodec, RenderMode renderMode, boolean enableAudio, int previewNum, boolean isDualStream, String panoOffset) {
		if (previewStreamResolution == null) {
			sLogger.d("openPreviewStream cameraStreamResolution is null");
		} else {
			sLogger.d("openPreviewStream width=" + previewStreamResolution.mWidth + ", height=" + previewStreamResolution.mHeight);
		}

		// Opens only when the camera is READY, a preview resolution is given and the preview is
		// CLOSED, so repeated calls while OPENING do nothing. Listeners see OPENING before
		// streaming is requested.
		if (isReady() && previewStreamResolution != null && mPreviewStatus == PreviewStatus.CLOSED) {
			sLogger.d("preview status is set to OPENING");
			mPreviewStatus = PreviewStatus.OPENING;
			onPreviewStatusChanged = true;
			if (mEvoCameraCallback != null) {
				mEvoCameraCallback.onEvoCameraStatusChange();
			}
			mCameraStreamResolution = previewStreamResolution;
			mRenderMode = renderMode;
			mOneCamera.switchRenderMode(mRenderMode);
			mOneCamera.updatePanoOffset(panoOffset);
			if (enableAudio) {
				mOneCamera.setAudioSource(AudioSource.AUDIO_CAMERA);
			} else {
				mOneCamera.setAudioSource(AudioSource.AUDIO_NONE);
			}
			mOneCamera.suggestApplyGyroStabilizer(true, false);


			StartStreamingParam startStreamingParam = new StartStreamingParam();
			startStreamingParam.setDualStream(isDualStream);
			// Only VR180 and VR360 set a gyro type. Any other mode leaves the parameter's default.
			switch (getEVOMode()) {
				case VR180:
					startStreamingParam.setGyroType(GyroType.EVO3D_3D);
					break;
				case VR360:
					startStreamingParam.setGyroType(GyroType.EVO3D_Z90);
					break;
			}
			startStreamingParam.setFirstVideoParam(getVideoParam(previewStreamResolution));
			// videoStreamResolution must be non-null, because getVideoParam reads its fields.
			startStreamingParam.setSecVideoParam(getVideoParam(videoStreamResolution));

			// Codec 0 is logged as RAW and any other value as ADTS. The value itself is passed to
			// the camera unchanged.
			sLogger.d("audio codec is set to " + ( audioCodec == 0 ? "RAW" : "ADTS") );
			mAudioCodec = audioCodec;
			AudioParam audioParams = new AudioParam();
			audioParams.codec = mAudioCodec;
			if (enableAudio) {
				audioParams.enable = true;
				// With audio on, the stream uses 48000 Hz at 128000 bit/s. With audio off, only
				// the codec and the disabled flag are sent.
				audioParams.sampleRate = 48000;
				audioParams.bitrate = 128000;
			} else {
				audioParams.enable = false;
			}
			startStreamingParam.setAudioParam(audioParams);
			mPreviewNum = previewNum;
			startStreamingParam.setPreviewNum(mPreviewNum);
			mStartStreamingId = mOneCamera.startStreaming(startStreamingParam);
		}
	}

	private VideoParam getVideoParam(CameraStreamResolution resolution){
		VideoParam videoParam = new VideoParam();
		videoParam.bitrate = 0;
		videoParam.fps = resolution.mFps;
		videoParam.enableGyro = true;
		videoParam.width = resolution.mWidth;
		videoParam.height = resolution.mHeight;
		return videoParam;
	}

	/**
	 * Stop preview stream.
	 */
	public void closePreviewStream() {
		sLogger.d("closePreviewStream");
		// Any status other than CLOSED, including OPENING, stops the stream, so closing can cancel
		// an open that has not finished.
		if (mPreviewStatus != PreviewStatus.CLOSED) {
			sLogger.d("preview status is set to CLOSED");
			mPreviewStatus = PreviewStatus.CLOSED;
			onPreviewStatusChanged = true;
			if (mEvoCameraCallback != null) {
				mEvoCameraCallback.onEvoCameraStatusChange();
			}
			mOneCamera.stopStreaming(null);
		}
	}

	/**
	 * Get preview stream status.
	 * @return preview stream status.
	 */
	public PreviewStatus getPreviewStatus() {
		return mPreviewStatus;
	}

	/**
	 * Indicate preview status is changed.
	 * @return preview status changing flag.
	 */
	public boolean onPreviewStatusChanged() {
		// Read-and-clear: this returns true once per change, then false until the preview status
		// changes again.
		boolean state = onPreviewStatusChanged;
		onPreviewStatusChanged = false;
		return state;
	}

	/**
	 * Get camera working type.
	 * @return camera working type.
	 */
	public CameraWorkingType getCameraWorkingType() {
		return mCameraWorkingType;
	}

	/**
	 * Get camera working status.
	 * @return camera working status.
	 */
	public CameraWorkingStatus getCameraWorkingStatus() {
		return mCameraWorkingStatus;
	}

	/**
	 * Get changed camera working type.
	 * @return changed camera working type.
	 */
	public CameraWorkingType getChangedCameraWorkingType() {
		// Read-and-clear: this returns the last changed type once, then IDLE.
		CameraWorkingType cameraWorkingType = mChangedCameraWorkingType;
		mChangedCameraWorkingType = CameraWorkingType.IDLE;
		return cameraWorkingType;
	}

	/**
	 * Get error code.
	 * @return error code.
	 */
	public int getCameraWorkingErrorCode() {
		// Read-and-clear: the error code is reported once and then reset to 0.
		int errorCode = mCameraWorkingErrorCode;
		mCameraWorkingErrorCode = 0;
		return errorCode;
	}
}
