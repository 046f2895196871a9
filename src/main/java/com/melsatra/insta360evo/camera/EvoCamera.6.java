package com.melsatra.insta360evo.camera;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.options.ButtonPressOptions;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Wraps a OneCamera and keeps local state for connection, preview and work status. Camera options
 * are read from mOptionsCache, overridden by values set in this session in mUpdatedCache. Async
 * option writes are tracked by task id in mEvoCameraBaseCallbackMap.
 */
public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,                  // 打开中
        AUTHORIZATION,            // 授权中
        SYNCING,                  // 同步中
        CHECKING,
        READY,                    // 就绪，可以获取预览流
        ERROR,                    // 错误状态
        CLOSING,                  // 关闭中
    }

    public enum CameraWorkingStatus {
        IDLE,                    // 空闲
        STARTING,                // 开始工作中
        WORKING,                 // 正在工作
        STOPPING,                // 停止中
    }

    public enum PreviewStatus {
        CLOSED,                  // 关闭
        OPENING,                 // 打开中
        OPENED,                  // 打开
    }

    public enum ConnectMethod {
        NONE,              // 未开始连接
        WIFI_AP,           // 以WIFI模式连接
        WIFI_P2P,          // 以P2P模式连接
        ADAPTER,           // 以转接器方式连接
    }

    public enum EvoStatusMode {
        VR360,    // VR360形态
        VR180     // VR180形态
    }

    private interface IEvoCameraSetPhotoOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetPhotoOptionsComplete(int errorCode);
    }

    public interface IEvoCameraSetOptionsCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraSetOptionsComplete(int errorCode);
    }

    private OneCamera mOneCamera = null;

    /**
     * This is volatile so status reads see the latest value across threads. The other status
     * fields are plain fields.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

    /**
     * This is the last full option set known from the camera. Getters fall back to it when
     * mUpdatedCache has no entry for a key.
     */
    private Options mOptionsCache = null;
    /**
     * -1 means no sync mode has been set in this session.
     */
    private int mSyncModeCache = -1;
    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;

    // 记录更新的属性
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    // 异步设置任务ID对应的回调
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();

    /**
     * STARTING already counts as working, so callers are blocked while a start is still in
     * progress.
     */
    public boolean isCameraWorking() {
        return mCameraWorkingStatus == CameraWorkingStatus.STARTING ||
                mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }

    /**
     * 获取相机的状态
     */
    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    public ConnectMethod getConnectMethod() {
        return mConnectMethod;
    }

    public CameraStreamResolution getCameraStreamResolution() {
        return mCameraStreamResolution;
    }

    public int getAudioCodec() {
        return mAudioCodec;
    }

    /**
     * 获取流的数量个数
     */
    public int getPreviewNum() {
        return mPreviewNum;
    }

    /**
     * 获取RenderMode
     */
    public RenderMode getRenderMode() {
        return mRenderMode;
    }

    /**
     * 切换RenderMode
     */
    public void setRenderMode(RenderMode renderMode) {
        if (!isReady()) return;
        // The field is only changed when the switch is actually sent, so it matches the last mode
        // given to the camera.
        mRenderMode = renderMode;
        mOneCamera.switchRenderMode(renderMode);
    }

    /**
     * 设置输出surface
     */
    public void setCameraSurface(Object outputSurface) {
        if (!isReady()) return;
        mOneCamera.setSurface(outputSurface);
    }

    /**
     * 设置输出surface
     */
    public void setCameraSurface(Object surface1, Object surface2) {
        if (!isReady()) return;
        mOneCamera.setSurface(surface1, surface2);
    }

    public void releaseSurface() {
        // This requires only a USB attachment, not READY. Both the single-surface and dual-surface
        // outputs are cleared, so neither keeps a stale surface.
        if (!isUsbAttached()) return;
        if (mOneCamera != null) {
            mOneCamera.setSurface(null);
            mOneCamera.setSurface(null, null);
        }
    }

    /**
     * 获取最新的IDR帧
     */
    public OneLatestIDR getLatestIDRFrame() {
        if (!isReady()) return null;
        // A frame is returned only once preview is OPENED. Otherwise, and when the camera is not
        // ready, the result is null.
        if (mPreviewStatus != PreviewStatus.OPENED) return null;
        return mOneCamera.getLatestIDRFrame();
    }

    /**
     * 获得相机mediaOffset
     */
    public String getMediaOffset() {
        // A value set in this session wins over the camera's reported options. Null means neither
        // source has a value.
        Object mediaOffset = mUpdatedCache.get("MEDIA_OFFSET");
        if (mediaOffset != null) {
            return (String)mediaOffset;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getMediaOffset();
        }
        return null;
    }

    /**
     * 设置mediaOffset
     */
    public void setMediaOffset(String mediaOffset, boolean applyNow) {
        // Offset setters require only a USB attachment. Mute, quality, triple-click and overheat
        // settings require READY. Time settings require an opened camera.
        if (!isUsbAttached()) return;
        String mediaOffsetOld = (String)mUpdatedCache.get("MEDIA_OFFSET");
        mUpdatedCache.put("MEDIA_OFFSET", mediaOffset);

        Options options = new Options();
        options.setMediaOffset(mediaOffset);
        long taskId = mOneCamera.setOptionsAsync(options);
        // The completion is matched to this request by the task id that setOptionsAsync returned.
        // The cache already holds the new value, and a failure restores the previous override. If
        // that override was null, the getter falls back to mOptionsCache again.
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode == 0){
                    // The pano offset is updated only when the camera accepted the value and the
                    // caller asked for it. With applyNow false, only the cached value and the
                    // camera option change.
                    if (applyNow) {
                        mOneCamera.updatePanoOffset(mediaOffset);
                    }
                }else {
                    sLogger.e("setMediaOffset fail");
                    mUpdatedCache.put("MEDIA_OFFSET", mediaOffsetOld);
                    sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
                }
            }
        });
    }

    /**
     * 获得相机originOffset
     */
    public String getOriginOffset() {
        Object originOffset = mUpdatedCache.get("ORIGIN_OFFSET");
        if (originOffset != null) {
            return (String)originOffset;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getOriginOffset();
        }
        return null;
    }

    /**
     * 设置originOffset
     */
    public void setOriginOffset(String originOffset) {
        if (!isUsbAttached()) return;
        String originOffsetOld = (String)mUpdatedCache.get("ORIGIN_OFFSET");
        mUpdatedCache.put("ORIGIN_OFFSET", originOffset);

        Options options = new Options();
        options.setOriginOffset(originOffset);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setOriginOffset fail");
                    mUpdatedCache.put("ORIGIN_OFFSET", originOffsetOld);
                    sendCameraOperationFailEvent(errorCode, "setOriginOffset fail");
                }
            }
        });
    }

    /**
     * 获得标定offset
     */
    public String getCalibrationOffset() {
        Object calibrationOffset = mUpdatedCache.get("CALIBRATION_OFFSET");
        if (calibrationOffset != null) {
            return (String)calibrationOffset;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getCalibrationOffset();
        }
        return null;
    }

    /**
     * 设置标定offset
     */
    public void setCalibrationOffset(String calibrationOffset) {
        if (!isUsbAttached()) return;
        String calibrationOffsetOld = (String)mUpdatedCache.get("CALIBRATION_OFFSET");
        mUpdatedCache.put("CALIBRATION_OFFSET", calibrationOffset);

        Options options = new Options();
        options.setCalibrationOffset(calibrationOffset);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setCalibrationOffset fail");
                    mUpdatedCache.put("CALIBRATION_OFFSET", calibrationOffsetOld);
                    sendCameraOperationFailEvent(errorCode, "setCalibrationOffset fail");
                }
            }
        });
    }

    /**
     * 获得3DmediaOffset
     */
    public String getMediaOffset3D() {
        Object mediaOffset3D = mUpdatedCache.get("MEDIA_OFFSET_3D");
        if (mediaOffset3D != null) {
            return (String)mediaOffset3D;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getMediaOffset3D();
        }
        return null;
    }

    /**
     * 设置mediaOffset3D
     */
    public void setMediaOffset3D(String mediaOffset3D) {
        setMediaOffset3D(mediaOffset3D, null);
    }

    /**
     * 设置mediaOffset3D
     */
    public void setMediaOffset3D(String mediaOffset3D, IEvoCameraSetOptionsCompleteCallback setOptionsCompleteCallback) {
        if (!isUsbAttached()) return;
        String mediaOffset3DOld = (String)mUpdatedCache.get("MEDIA_OFFSET_3D");
        mUpdatedCache.put("MEDIA_OFFSET_3D", mediaOffset3D);

        Options options = new Options();
        options.setMediaOffset3D(mediaOffset3D);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                // The caller's callback runs before the rollback below, so on failure
                // getMediaOffset3D() still returns the rejected value while that callback is
                // running.
                if (setOptionsCompleteCallback != null) {
                    setOptionsCompleteCallback.onEvoCameraSetOptionsComplete(errorCode);
                }
                if (errorCode != 0){
                    sLogger.e("setMediaOffset3D fail");
                    mUpdatedCache.put("MEDIA_OFFSET_3D", mediaOffset3DOld);
                    sendCameraOperationFailEvent(errorCode, "setMediaOffset3D fail");
                }
            }
        });
    }

    /**
     * 获得3D originOffset
     */
    public String getOriginOffset3D() {
        Object originOffset3D = mUpdatedCache.get("ORIGIN_OFFSET_3D");
        if (originOffset3D != null) {
            return (String)originOffset3D;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getOriginOffset3D();
        }
        return null;
    }

    /**
     * 设置 3D originOffset
     */
    public void setOriginOffset3D(String originOffset3D) {
        if (!isUsbAttached()) return;
        String originOffset3DOld = (String)mUpdatedCache.get("ORIGIN_OFFSET_3D");
        mUpdatedCache.put("ORIGIN_OFFSET_3D", originOffset3D);

        Options options = new Options();
        options.setOriginOffset3D(originOffset3D);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setOriginOffset3D fail");
                    mUpdatedCache.put("ORIGIN_OFFSET_3D", originOffset3DOld);
                    sendCameraOperationFailEvent(errorCode, "setOriginOffset3D fail");
                }
            }
        });
    }

    /**
     * 获得3D 标定offset
     */
    public String getCalibrationOffset3D() {
        Object calibrationOffset3D = mUpdatedCache.get("CALIBRATION_OFFSET_3D");
        if (calibrationOffset3D != null) {
            return (String)calibrationOffset3D;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getCalibrateOffset3D();
        }
        return null;
    }

    /**
     * 设置 3D 标定offset
     */
    public void setCalibrationOffset3D(String calibrationOffset3D) {
        if (!isUsbAttached()) return;
        String calibrationOffset3DOld = (String)mUpdatedCache.get("CALIBRATION_OFFSET_3D");
        mUpdatedCache.put("CALIBRATION_OFFSET_3D", calibrationOffset3D);

        Options options = new Options();
        options.setCalibrateOffset3D(calibrationOffset3D);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setCalibrationOffset3D fail");
                    mUpdatedCache.put("CALIBRATION_OFFSET_3D", calibrationOffset3DOld);
                    sendCameraOperationFailEvent(errorCode, "setCalibrationOffset3D fail");
                }
            }
        });
    }

    /**
     * 获得相机当前相机形态：VR360、VR180
     */
    public EvoStatusMode getEVOMode(){
        if (!isUsbAttached()) return null;
        if (mOptionsCache != null) {
            int evoStatus = mOptionsCache.getEVOStatusMode();
            // Only the value 1 maps to VR180, and every other value is treated as VR360. Null
            // means no USB attachment or no options received yet.
            return evoStatus == 1 ? EvoStatusMode.VR180 : EvoStatusMode.VR360;
        }
        return null;
    }

    /**
     * 获取设置同步模式
     */
    public int getSyncCaptureMode() {
        // This gives -1 whenever the camera is not ready, even if a mode was cached earlier.
        if (!isReady()) return -1;
        return mSyncModeCache;
    }

    /**
     * 设置同步模式
     */
    public void setSyncCaptureMode(int mode) {
        if (!isReady()) return;
        // The cache is updated right after the synchronous call, with no error check or rollback.
        mOneCamera.setSyncCaptureMode(mode);
        mSyncModeCache = mode;
    }

    /**
     * 获取固件版本
     */
    public String getFWVersion() {
        Object fwVersion = mUpdatedCache.get("FW_VERSION");
        if (fwVersion != null) {
            return (String)fwVersion;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getFWVersion();
        }
        return null;
    }

    /**
     * 获取设备SN
     */
    public String getSerial() {
        Object sn = mUpdatedCache.get("SERIAL");
        if (sn != null) {
            return (String)sn;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getSN();
        }
        return null;
    }

    /**
     * 获取设备Host
     */
    public String getCameraHost() {
        String host = null;
        switch (mConnectMethod){
            case ADAPTER:
                host = "http://127.0.0.1:";
                break;
            case WIFI_AP:
                host = "http://192.168.42.1:";
                break;
            case WIFI_P2P:
                String ip = EvoCameraDetector.getWifiP2pIp();
                host = "http://" + ip + ":";
                break;
            default:
                break;
        }
        return host;
    }

    /**
     * 获取相机连接的端口
     */
    public int getPort() {
        // Only ADAPTER uses a variable port. The order is the cached PORT override, then the
        // tunnel port while ready, then 8080. Every other connect method, including NONE, gets 80.
        int port = -1;
        switch (mConnectMethod){
            case ADAPTER:
                Object Port = mUpdatedCache.get("PORT");
                if (Port != null) {
                    // The cached PORT entry must be an Integer, or this unboxing cast throws.
                    port = (int)Port;
                } else if (isReady()) {
                    port = mOneCamera.getTunelPort();
                } else {
                    port = 8080;
                }
                break;
            default:
                port = 80;
                break;
        }
        return port;
    }

    /**
     * 设置当前相机系统时间
     */
    private void setLocalTime(final long time, final TimeZone timeZone) {
        if (!isOpened()) return;
        // The new time is not written to the cache first. On failure the previous LOCAL_TIME
        // entry, possibly null, is restored.
        final Long timeOld = (Long) mUpdatedCache.get("LOCAL_TIME");
        Options options = new Options();
        options.setLocalTime(time);
        // getRawOffset() is in milliseconds and ignores daylight saving, while the option takes
        // seconds. For example, UTC+8 gives 28800000 / 1000 = 28800.
        options.setTimezoneSecodeFromGMT(timeZone.getRawOffset() / 1000);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                sLogger.i("setLocalTime errorCode " + errorCode);
                if (errorCode != 0){
                    sLogger.e("setLocalTime fail");
                    mUpdatedCache.put("LOCAL_TIME", timeOld);
                    sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
                }
            }
        });
    }

    /**
     * 获取相机活动时长（Active_time）
     */
    public long getActiveTime() {
        Object activeTime = mUpdatedCache.get("ACTIVE_TIME");
        if (activeTime != null) {
            return (long)activeTime;
        } else if (mOptionsCache != null) {
            return (long)mOptionsCache.getActiveTime();
        }
        // -1 means no active time is known from either source.
        return -1;
    }

    /**
     * 设置相机活动时长（Active_time）
     */
    public void setActiveTime(long time) {
        if (!isOpened()) return;
        // The old value comes from getActiveTime(), not straight from the cache. A rollback can
        // therefore write the options value or -1 into the cache instead of clearing the override.
        final Long timeOld = getActiveTime();
        mUpdatedCache.put("ACTIVE_TIME", time);
        Options options = new Options();
        options.setActiveTime(time);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setActiveTime fail");
                    mUpdatedCache.put("ACTIVE_TIME", timeOld);
                    sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
                }
            }
        });
    }

    /**
     * 设置相机AdoptionSystem
     */
    private void setAdoptionSystem(int systemType) {
        if (!isOpened()) return;
        Options options = new Options();
        options.setAdoptionSystem(systemType);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                // The result is only logged. No cached value or failure event depends on this
                // call.
                sLogger.d("setAdoptionSystem, errorCode: " + errorCode);
            }
        });
    }

    /**
     * 获取当前陀螺仪矩阵，失败时返回null
     */
    @Deprecated
    public float[] getCurrentGyroMatrix() {
        try {
            // Any exception from the camera, including a missing OneCamera, turns into null.
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取三击模式
     */
    public int getTripleClickMode() {
        Object tripleClickMode = mUpdatedCache.get("TRIPLE_CLICK_MODE");
        if (tripleClickMode != null) {
            return (Integer)tripleClickMode;
        } else if (mOptionsCache != null) {
            // The cached options hold the whole button-press set, but only the triple-click field
            // is read here.
            return mOptionsCache.getButtonPressOption().triple_click;
        }
        // -1 means the mode is unknown.
        return -1;
    }

    /**
     * 设置三击模式
     */
    public void setTripleClickMode(final int triple_click) {
        if (!isReady()) return;
        final Integer tripleClickModeOld = (Integer)mUpdatedCache.get("TRIPLE_CLICK_MODE");
        mUpdatedCache.put("TRIPLE_CLICK_MODE", triple_click);

        Options options = new Options();
        // A fresh ButtonPressOptions is sent with only triple_click assigned.
        ButtonPressOptions buttonPressOptions = new ButtonPressOptions();
        buttonPressOptions.triple_click = triple_click;
        options.setButtonPressOption(buttonPressOptions);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setTripleClickMode fail");
                    mUpdatedCache.put("TRIPLE_CLICK_MODE", tripleClickModeOld);
                    sendCameraOperationFailEvent(errorCode, "setTripleClickMode fail");
                }
            }
        });
    }

    /**
     * 获取设备是否静音
     */
    public boolean isMute() {
        Object isMute = mUpdatedCache.get("IS_MUTE");
        if (isMute != null) {
            return (boolean)isMute;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getMute();
        }
        // False is returned both for "not muted" and for "no data yet".
        return false;
    }

    /**
     * 设置设备静音
     */
    public void setMute(final boolean enable) {
        if (!isReady()) return;
        final Boolean isMuteOld = (Boolean)mUpdatedCache.get("IS_MUTE");
        mUpdatedCache.put("IS_MUTE", enable);

        Options options = new Options();
        options.setMute(enable);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setMute fail");
                    mUpdatedCache.put("IS_MUTE", isMuteOld);
                    sendCameraOperationFailEvent(errorCode, "setMute fail");
                }
            }
        });
    }

    /**
     * 获取视频Quality设置
     */
    public int getQuality() {
        Object quality = mUpdatedCache.get("QUALITY_SETTING");
        if (quality != null) {
            // The QUALITY_SETTING entry is stored as an Integer by setQuality, so this unboxing
            // cast holds for values written here.
            return (int)quality;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getQualitySetting();
        }
        return -1;
    }

    /**
     * 设置视频Quality
     */
    public void setQuality(final int quality) {
        if (!isReady()) return;
        final Integer qualityOld = (Integer) mUpdatedCache.get("QUALITY_SETTING");
        mUpdatedCache.put("QUALITY_SETTING", quality);

        Options options = new Options();
        options.setQualitySetting(quality);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setQuality fail");
                    mUpdatedCache.put("QUALITY_SETTING", qualityOld);
                    sendCameraOperationFailEvent(errorCode, "setQuality fail");
                }
            }
        });
    }

    /**
     * 获取过热保护设置
     */
    public boolean getOverHeatProtection() {
        Object overHeartProtection = mUpdatedCache.get("OVER_HEAT_PROTECTION");
        if (overHeartProtection != null) {
            return (boolean)overHeartProtection;
        } else if (mOptionsCache != null) {
            return mOptionsCache.getOverHeartProtection();
        }
        return false;
    }

    /**
     * 设置过热保护开关
     */
    public void setOverHeatProtection(final boolean enable) {
        if (!isReady()) return;
        final Boolean enableOld = (Boolean) mUpdatedCache.get("OVER_HEAT_PROTECTION");
        mUpdatedCache.put("OVER_HEAT_PROTECTION", enable);

        Options options = new Options();
        options.setOverHeartProtection(enable);
        long taskId = mOneCamera.setOptionsAsync(options);
        // The rollback and failure event live in the set-photo-options callback method of this
        // entry.
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetPhotoOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetPhotoOptionsComplete(int errorCode) {
                if (errorCode != 0){
                    sLogger.e("setOverHeatProtection fail");
                    mUpdatedCache.put("OVER_HEAT_PROTECTION", enableOld);
                    sendCameraOperationFailEvent(errorCode, "setOverHeatProtection fail");
                }
            }
        });
    }

    private void setAuthorizationID(String id){
        if (!isUsbAttached()) return;
        Options options = new Options();
        options.setAuthorizationID(id);
        long taskId = mOneCamera.setOptionsAsync(options);
        mEvoCameraBaseCallbackMap.put(taskId, new IEvoCameraSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraSetOptionsComplete(int errorCode) {
                // The result is only logged. Nothing is cached or rolled back for the
                // authorization ID.
                sLogger.d("setAuthorizationID, errorCode: " + errorCode);
            }
        });
    }

}
