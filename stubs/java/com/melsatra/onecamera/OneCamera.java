/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * link to an EVO camera. The camera itself is played in-process: it keeps the options it is given,
 * takes pictures and records into a folder that stands for its SD card, serves that folder over
 * HTTP on 127.0.0.1, and answers every request asynchronously, the way the device does. Called
 * members only.
 *
 * Threads: each request returns its request id at once; the camera does the work on its own
 * worker thread, then posts the answer to the Handler of the InfoUpdateListener (requests and
 * notifications) or to the Handler given to the constructor (OneCallbacks).
 *
 * The card: the folder named by the system property "onecamera.sdcard" (default
 * <java.io.tmpdir>/onecamera-sdcard). Pictures go to /DCIM/Camera01/IMG_<date>_<time>_00_<n>.insp
 * (a small JPEG), videos to VID_..._00_<n>.insv (a small MP4 whose header holds the length). File
 * extras (metadata, GPS; a picture's metadata holds the lens offset, a video's its length and every
 * work's the camera's fold state) are kept under the hidden /.extra folder. Capacity is 64 GiB; free space is the
 * capacity less the bytes in the folder. One camera plays per card folder.
 *
 * Links: open() (USB adapter) and openWifi() to 127.0.0.1/localhost reach the camera and start its
 * HTTP server on an ephemeral port (getTunelPort()) for the adapter, on port 80 (property
 * "onecamera.wifi.http.port") for Wi-Fi: GET /<card path> returns a file, POST
 * /upload_fw stores the firmware as /firmware.bin. openWifi() to any other host fails with
 * onError and makes no connection. Pulling the camera from the adapter (the system's
 * USB_DEVICE_DETACHED broadcast) reports onUsbState(1, ...) and onDetached().
 *
 * Other system properties: "onecamera.vr180" (true: the camera is unfolded, VR180),
 * "onecamera.activeTime" (when the camera was activated, in seconds; default 0, a new camera that
 * is not activated yet) and "onecamera.bt.peripherals" (comma-separated names of the Bluetooth remotes a scan finds; none
 * by default).
 *
 * Test hook (never called by the app): setSimulatedFailure(step) makes one step fail until it is
 * set back to null. Steps: "open" (the camera does not answer), "authorization" (the user refuses
 * on the camera), "sdcard" (no card), "capture" (pictures fail), "record" (the camera stops each
 * recording by itself after a second), "options" (options can be neither read nor changed), "calibrate" (gyro
 * calibration fails), "upload" (the firmware upload is answered 500).
 */
package com.melsatra.onecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Network;
import android.os.Handler;
import android.util.Log;

import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetSyncCaptureModeResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.options.ButtonPressOptions;
import com.melsatra.onecamera.render.RenderMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class OneCamera {

    private static final String TAG = "OneCamera";

    // Types of InfoUpdateListener.onCameraInfoNotify.
    private static final int TYPE_FIRMWARE_UPGRADE_COMPLETE = 0;
    private static final int TYPE_BATTERY_UPDATE = 2;
    private static final int TYPE_RECORD_STOPPED = 8;
    private static final int TYPE_BT_DISCOVER_PERIPHERAL = 12;
    private static final int TYPE_BT_CONNECTED_TO_PERIPHERAL = 13;
    private static final int TYPE_BT_DISCONNECTED_PERIPHERAL = 14;
    private static final int TYPE_START_LIVE_STREAM = 50;
    private static final int TYPE_STOP_LIVE_STREAM = 51;
    private static final int TYPE_SET_OPTIONS = 53;
    private static final int TYPE_GET_OPTIONS = 54;
    private static final int TYPE_SET_PHOTOGRAPHY_OPTIONS = 55;
    private static final int TYPE_GET_PHOTOGRAPHY_OPTIONS = 56;
    private static final int TYPE_GET_FILE_EXTRA = 57;
    private static final int TYPE_DELETE_FILE_LIST = 58;
    private static final int TYPE_GET_FILE_LIST = 59;
    private static final int TYPE_SET_FILE_EXTRA = 60;
    private static final int TYPE_GET_TIMELAPSE_OPTIONS = 61;
    private static final int TYPE_SET_TIMELAPSE_OPTIONS = 62;
    private static final int TYPE_ERASE_SD_CARD = 64;
    private static final int TYPE_CALIBRATE_GYRO = 65;
    private static final int TYPE_GET_CURRENT_CAPTURE_STATUS = 72;
    private static final int TYPE_GET_FILEINFO_LIST = 76;
    private static final int TYPE_CAMERA_STATUS_NOTIFY = 77;
    private static final int TYPE_CHECK_AUTHORIZATION = 78;
    private static final int TYPE_NOTIFY_TIMELAPSE_STATUS_UPDATE = 81;
    private static final int TYPE_SET_SYNC_CAPTURE_MODE = 93;
    private static final int TYPE_GET_SYNC_CAPTURE_MODE = 94;

    // The camera's error codes (also the reason phrase of a failed firmware upload).
    private static final int ERROR_CONNECT = -1;
    private static final int ERROR_BUSY = -2;
    private static final int ERROR_NO_CARD = -3;
    private static final int ERROR_CARD_FULL = -4;
    private static final int ERROR_CARD = -5;
    private static final int ERROR_NOT_FOUND = -6;
    private static final int ERROR_BAD_REQUEST = -7;
    private static final int ERROR_NOT_WORKING = -8;
    private static final int ERROR_REFUSED = -9;
    private static final int ERROR_HARDWARE = -10;
    private static final int ERROR_LINK_LOST = -11;

    // What the camera is doing (CameraCaptureStatus.state).
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORD = 1;
    private static final int STATE_TIMELAPSE = 2;
    private static final int STATE_INTERVAL = 3;
    private static final int STATE_CAPTURE = 4;
    private static final int STATE_HDR_CAPTURE = 5;
    private static final int STATE_LIVE = 6;
    private static final int STATE_BULLET_TIME = 7;
    private static final int STATE_HDR_RECORD = 9;

    // Kinds of file extra (GetFileExtra.extra_type).
    private static final int EXTRA_METADATA = 1;
    private static final int EXTRA_THUMBNAIL = 2;
    private static final int EXTRA_GYRO = 3;
    private static final int EXTRA_EXPOSURE = 4;
    private static final int EXTRA_EXT_THUMBNAIL = 5;
    private static final int EXTRA_GPS = 7;
    /** The width the camera scales a picture's thumbnail to. */
    private static final int THUMBNAIL_WIDTH = 256;

    /** The function modes the camera keeps photography options for. */
    private static final int[] FUNCTION_MODES = {1, 2, 3, 4, 6, 7, 8, 9};
    private static final int USB_VENDOR_ID = 0x2E1A;
    private static final long CARD_CAPACITY = 64L << 30;
    /** A full-size picture of the real sensor, to count the pictures that still fit. */
    private static final long PICTURE_BYTES = 6L << 20;
    private static final String CAMERA_DIR = "DCIM/Camera01";
    private static final String EXTRA_DIR = ".extra";
    private static final int TIMELAPSE_OUTPUT_FPS = 30;
    private static final long GYRO_SAMPLE_MS = 10;

    // How long the camera takes.
    private static final long OPEN_MS = 100;
    private static final long USER_CONFIRM_MS = 300;
    private static final long SHOT_MS = 300;
    private static final long PUSH_CONNECT_MS = 300;
    private static final long SCAN_MS = 2000;
    private static final long PAIR_MS = 1000;
    private static final long SELF_STOP_MS = 1000;
    private static final long BATTERY_STEP_MS = 60000;

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Map<String, Device> sDevices = new HashMap<>();
    private static final AtomicLong sRequestIds = new AtomicLong();
    private static volatile String sSimulatedFailure;

    private final Context mContext;
    private final OneCallbacks mCallbacks;
    private final Handler mHandler;
    private final Device mDevice;
    private volatile Handler mInfoHandler;
    private volatile InfoUpdateListener mInfoListener;
    private volatile boolean mOpen;
    private volatile boolean mReleased;
    private volatile Tunnel mTunnel;
    private volatile boolean mStreaming;
    private volatile StartStreamingParam mStreamingParam;
    private volatile RenderMode mRenderMode;
    private volatile String mPanoOffset;
    private volatile int mAudioSource = AudioSource.AUDIO_CAMERA;
    private volatile boolean mGyroStabilizer;
    private volatile long mPreviewDeltaNs;
    private volatile Object mSurface;
    private volatile Object mSecondSurface;
    private volatile long mLastHeartBeat;
    private BroadcastReceiver mUsbReceiver;
    // Touched on the camera's worker thread only.
    private ScheduledFuture<?> mBatteryTimer;
    private ScheduledFuture<?> mPendingAuthorization;

    /** Test hook: makes one step fail (see the top of this file); null: nothing fails. */
    public static void setSimulatedFailure(String step) {
        sSimulatedFailure = step;
    }

    /** Callbacks are posted to handler. */
    public OneCamera(Context context, OneCallbacks callbacks, Handler handler) {
        mContext = context;
        mCallbacks = callbacks;
        mHandler = handler;
        String card = System.getProperty("java.io.tmpdir") + "/onecamera-sdcard";
        mDevice = device(new File(System.getProperty("onecamera.sdcard", card)).getAbsoluteFile());
    }

    public void setInfoUpdateListener(Handler handler, InfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoListener = listener;
    }

    /** How far apart the preview's frame times may be before it drops frames. */
    public void setPreviewDeltaNs(long deltaNs) {
        // This value is only stored and shown by toString. This stub decodes and draws no preview,
        // so no frames are ever dropped.
        mPreviewDeltaNs = deltaNs;
    }

    //region Link

    /** Opens the camera on the USB adapter (device null: the camera that is plugged in). */
    public void open(UsbDevice device) {
        // The device argument is ignored. No USB device is opened, and the camera is played
        // in-process for the card folder, with its HTTP server bound to the loopback interface.
        watchUsbDetach();
        onCamera(OPEN_MS, () -> connect("the USB adapter", 0));
    }

    /** Opens the camera over Wi-Fi; only a camera on this machine (127.0.0.1) can be reached. */
    public void openWifi(Network network, int timeoutMs, String host, int port) {
        // network and timeoutMs are ignored. A host that is not a loopback address fails at once
        // with onError, and no connection is attempted.
        if (host == null || !(host.startsWith("127.") || host.equals("localhost") || host.equals("::1"))) {
            String message = "no camera reachable at " + host + ":" + port;
            onCamera(0, () -> callback(() -> mCallbacks.onError(ERROR_CONNECT, 0, message)));
            return;
        }
        // On its own access point the camera's web server answers on port 80, as on the device.
        onCamera(OPEN_MS, () -> connect(host + ":" + port, Integer.getInteger("onecamera.wifi.http.port", 80)));
    }

    /** Closes the link; onClosed (may be null) runs on the callback Handler when done. */
    public void close(Runnable onClosed) {
        mOpen = false;
        onCamera(0, () -> {
            disconnect();
            if (onClosed != null) {
                callback(onClosed);
            }
        });
    }

    /** Closes the link and delivers nothing more. */
    public void release() {
        mOpen = false;
        if (mUsbReceiver != null) {
            try {
                appContext().unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "receiver already gone", e);
            }
            mUsbReceiver = null;
        }
        mReleased = true;
        onCamera(0, this::disconnect);
    }

    /** Keeps a Wi-Fi link alive; the camera notes the time. */
    public void sendHeartBeat() {
        mLastHeartBeat = System.currentTimeMillis();
    }

    /** The port of the camera's HTTP server on 127.0.0.1, -1 while the link is closed. */
    public int getTunelPort() {
        Tunnel tunnel = mTunnel;
        return tunnel == null ? -1 : tunnel.port();
    }

    /** The link as the camera sees it, for logs. */
    @Override
    public String toString() {
        StartStreamingParam stream = mStreamingParam;
        return "OneCamera{card=" + mDevice.card + ", open=" + mOpen + ", port=" + getTunelPort()
                + ", streaming=" + mStreaming + (stream != null && stream.firstVideoParam != null
                ? " " + stream.firstVideoParam.width + "x" + stream.firstVideoParam.height : "")
                + ", renderMode=" + mRenderMode + ", panoOffset=" + mPanoOffset + ", audioSource=" + mAudioSource
                + ", gyroStabilizer=" + mGyroStabilizer + ", previewDeltaNs=" + mPreviewDeltaNs
                + ", surfaces=" + mSurface + "/" + mSecondSurface + ", lastHeartBeat=" + mLastHeartBeat + "}";
    }

    private void connect(String where, int httpPort) {
        if (mOpen) {
            return;
        }
        if (fails("open")) {
            callback(() -> mCallbacks.onError(ERROR_CONNECT, 0, "the camera does not answer on " + where));
            return;
        }
        try {
            Runnable upgraded = () -> whileOpen(0, () -> notifyInfo(TYPE_FIRMWARE_UPGRADE_COMPLETE, 0, null));
            mTunnel = new Tunnel(mDevice.card, upgraded, httpPort);
        } catch (IOException e) {
            callback(() -> mCallbacks.onError(ERROR_CONNECT, 0, "the camera's server did not start: " + e));
            return;
        }
        // The camera serves one phone at a time: the link it had is lost.
        OneCamera previous = mDevice.link;
        if (previous != null && previous != this) {
            previous.disconnect();
            previous.callback(() -> previous.mCallbacks.onUsbState(1, ERROR_LINK_LOST));
        }
        mDevice.link = this;
        mOpen = true;
        mBatteryTimer = mDevice.worker.scheduleAtFixedRate(this::drainBattery, BATTERY_STEP_MS, BATTERY_STEP_MS,
                TimeUnit.MILLISECONDS);
        callback(mCallbacks::onOpenComplete);
        callback(() -> mCallbacks.onUsbState(0, 0));
    }

    /** On the worker: ends this link's work and stops its server. */
    private void disconnect() {
        mOpen = false;
        mStreaming = false;
        Job job = mDevice.job;
        if (job != null && job.link == this) {
            endJob(job, null);
        }
        if (mBatteryTimer != null) {
            mBatteryTimer.cancel(false);
            mBatteryTimer = null;
        }
        if (mPendingAuthorization != null) {
            mPendingAuthorization.cancel(false);
            mPendingAuthorization = null;
        }
        Tunnel tunnel = mTunnel;
        mTunnel = null;
        if (tunnel != null) {
            tunnel.close();
        }
        if (mDevice.link == this) {
            mDevice.link = null;
        }
    }

    /** The system tells when the camera leaves the adapter. */
    private void watchUsbDetach() {
        if (mUsbReceiver != null || mContext == null) {
            return;
        }
        mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.getVendorId() != USB_VENDOR_ID) {
                    return;
                }
                boolean wasOpen = mOpen;
                mOpen = false;
                onCamera(0, OneCamera.this::disconnect);
                if (wasOpen) {
                    callback(() -> mCallbacks.onUsbState(1, ERROR_LINK_LOST));
                }
                callback(mCallbacks::onDetached);
            }
        };
        appContext().registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    private Context appContext() {
        Context app = mContext.getApplicationContext();
        return app != null ? app : mContext;
    }

    private void drainBattery() {
        if (mOpen && (mStreaming || mDevice.job != null) && mDevice.battery > 1) {
            mDevice.battery--;
            notifyInfo(TYPE_BATTERY_UPDATE, 0, null);
        }
    }

    //endregion

    //region Options

    public long getAllOptionsAsync() {
        long id = sRequestIds.incrementAndGet();
        whileOpen(0, () -> {
            int result = fails("options") ? ERROR_REFUSED : 0;
            notifyInfo(TYPE_GET_OPTIONS, result, new GetOptionsResp(id, result, result == 0 ? snapshot() : null));
        });
        return id;
    }

    /** Stores the options set on the given object; the others keep their values. */
    public long setOptionsAsync(Options options) {
        long id = sRequestIds.incrementAndGet();
        Options change = merge(new Options(), options);
        whileOpen(0, () -> {
            int result = fails("options") ? ERROR_REFUSED : 0;
            if (result == 0) {
                if (change.localTime != null) {
                    mDevice.clockOffsetMs = change.localTime * 1000 - System.currentTimeMillis();
                }
                merge(mDevice.options, change);
            }
            notifyInfo(TYPE_SET_OPTIONS, result, new SetOptionsResp(id, result));
        });
        return id;
    }

    public long getPhotoOptionsAsync(int funcMode) {
        long id = sRequestIds.incrementAndGet();
        whileOpen(0, () -> {
            PhotoOptions stored = mDevice.photoOptions.get(funcMode);
            PhotoOptions result = stored == null ? null : merge(new PhotoOptions(), stored);
            int error = stored == null ? ERROR_BAD_REQUEST : 0;
            notifyInfo(TYPE_GET_PHOTOGRAPHY_OPTIONS, error, new GetPhotographyOptionsResp(id, result));
        });
        return id;
    }

    public long setPhotoOptionsAsync(int funcMode, PhotoOptions photoOptions) {
        long id = sRequestIds.incrementAndGet();
        PhotoOptions change = merge(new PhotoOptions(), photoOptions);
        whileOpen(0, () -> {
            PhotoOptions stored = mDevice.photoOptions.get(funcMode);
            int result = stored == null ? ERROR_BAD_REQUEST : fails("options") ? ERROR_REFUSED : 0;
            if (result == 0) {
                merge(stored, change);
            }
            notifyInfo(TYPE_SET_PHOTOGRAPHY_OPTIONS, result, new SetPhotographyOptionsResp(id, result));
        });
        return id;
    }

    public long getTimelapseOptionsAsync(GetTimelapseOptions request) {
        long id = sRequestIds.incrementAndGet();
        int mode = request.mode;
        whileOpen(0, () -> {
            TimelapseOptionsInfo stored = mDevice.timelapseOptions.get(mode);
            TimelapseOptionsInfo result = stored == null ? null : timelapse(stored.durationS, stored.lapseTimeMs);
            int error = stored == null ? ERROR_BAD_REQUEST : 0;
            notifyInfo(TYPE_GET_TIMELAPSE_OPTIONS, error, new GetTimelapseOptionsResp(id, result));
        });
        return id;
    }

    public long setTimelapseOptionsAsync(SetTimelapseOptions request) {
        long id = sRequestIds.incrementAndGet();
        int mode = request.mode;
        TimelapseOptionsInfo given = request.timelapse_options;
        TimelapseOptionsInfo change = given == null ? null : timelapse(given.durationS, given.lapseTimeMs);
        whileOpen(0, () -> {
            boolean valid = change != null && change.lapseTimeMs > 0 && change.durationS >= 0
                    && mDevice.timelapseOptions.containsKey(mode);
            int result = !valid ? ERROR_BAD_REQUEST : fails("options") ? ERROR_REFUSED : 0;
            if (result == 0) {
                mDevice.timelapseOptions.put(mode, change);
            }
            notifyInfo(TYPE_SET_TIMELAPSE_OPTIONS, result, new SetTimelapseOptionsResp(id, result));
        });
        return id;
    }

    /** What the camera's button does (1 picture, 2 video, 3/4 HDR picture/video, 5 interval, 6 timelapse). */
    public long getSyncCaptureMode() {
        long id = sRequestIds.incrementAndGet();
        whileOpen(0, () -> notifyInfo(TYPE_GET_SYNC_CAPTURE_MODE, 0,
                new GetSyncCaptureModeResp(id, 0, mDevice.syncCaptureMode)));
        return id;
    }

    public void setSyncCaptureMode(int mode) {
        whileOpen(0, () -> {
            mDevice.syncCaptureMode = mode;
            notifyInfo(TYPE_SET_SYNC_CAPTURE_MODE, 0, null);
        });
    }

    /** The phone asks to be let in; the user confirms on the camera unless it knows the phone. */
    public long checkAuthorization(CheckAuthorization request) {
        long id = sRequestIds.incrementAndGet();
        String phone = request.uniqueId;
        whileOpen(0, () -> {
            boolean known = phone != null && phone.equals(mDevice.options.authorizationID);
            if (mPendingAuthorization != null) {
                mPendingAuthorization.cancel(false);
            }
            mPendingAuthorization = whileOpen(known ? 0 : USER_CONFIRM_MS, () -> {
                mPendingAuthorization = null;
                int state = fails("authorization") ? 2 : 0;
                if (state == 0) {
                    mDevice.options.authorizationID = phone;
                }
                notifyInfo(TYPE_CHECK_AUTHORIZATION, 0, new CheckAuthorizationResp(id, 0, state));
            });
        });
        return id;
    }

    /** Takes back a pending authorization request; the camera stops asking the user. */
    public void cancelAuthorization() {
        whileOpen(0, () -> {
            if (mPendingAuthorization != null) {
                mPendingAuthorization.cancel(false);
                mPendingAuthorization = null;
            }
        });
    }

    public long syncCaptureStatus() {
        long id = sRequestIds.incrementAndGet();
        whileOpen(0, () -> notifyInfo(TYPE_GET_CURRENT_CAPTURE_STATUS, 0,
                new GetCurrentCaptureStatusResp(id, 0, status())));
        return id;
    }

    private CameraCaptureStatus status() {
        Job job = mDevice.job;
        if (job == null) {
            return new CameraCaptureStatus(STATE_IDLE, 0);
        }
        int seconds = (int) ((System.currentTimeMillis() - job.start) / 1000);
        return new CameraCaptureStatus(job.state, job.state == STATE_INTERVAL ? job.count : seconds);
    }

    /** The camera's options as it answers them: what it was given, and its state. */
    private Options snapshot() {
        Options options = merge(new Options(), mDevice.options);
        options.batteryLevel = mDevice.battery;
        options.localTime = (System.currentTimeMillis() + mDevice.clockOffsetMs) / 1000;
        int state = cardState();
        boolean usable = state != 1 && state != 5;
        long free = usable ? freeBytes() : 0;
        // About 0.2 bit per pixel: 5760x2880 at 30 fps records at 100 Mbit/s.
        long pixelsPerSecond = (long) options.getVideoWidth() * options.videoHeight * options.getVideoFPS();
        long bitsPerSecond = Math.max(1L, pixelsPerSecond / 5);
        options.storageCardState = state;
        options.storageTotalSpace = usable ? CARD_CAPACITY : 0;
        options.storageFreeSpace = free;
        options.remainPictures = free / PICTURE_BYTES;
        options.remainCaptureTime = free * 8 / bitsPerSecond;
        return options;
    }

    /**
     * Copies every option that is set on from (not null) onto to. Options and PhotoOptions keep
     * each option in one field, so this is done field by field.
     */
    private static <T> T merge(T to, T from) {
        for (Field field : to.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                Object value = field.get(from);
                if (value instanceof WifiInfo) {
                    value = wifi((WifiInfo) field.get(to), (WifiInfo) value);
                } else if (value instanceof ButtonPressOptions) {
                    ButtonPressOptions copy = new ButtonPressOptions();
                    copy.triple_click = ((ButtonPressOptions) value).triple_click;
                    value = copy;
                }
                if (value != null) {
                    field.set(to, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return to;
    }

    /** A name or password left out of a change keeps its value. */
    private static WifiInfo wifi(WifiInfo old, WifiInfo change) {
        WifiInfo wifi = new WifiInfo();
        wifi.setMode(change.getMode());
        wifi.setChannel(change.getChannel());
        wifi.setSsid(change.getSsid() != null || old == null ? change.getSsid() : old.getSsid());
        wifi.setPwd(change.getPwd() != null || old == null ? change.getPwd() : old.getPwd());
        return wifi;
    }

    private static TimelapseOptionsInfo timelapse(int durationS, int lapseTimeMs) {
        TimelapseOptionsInfo info = new TimelapseOptionsInfo();
        info.durationS = durationS;
        info.lapseTimeMs = lapseTimeMs;
        return info;
    }

    //endregion

    //region Preview stream

    public long startStreaming(StartStreamingParam param) {
        long id = sRequestIds.incrementAndGet();
        whileOpen(0, () -> {
            mStreamingParam = param;
            mStreaming = true;
            notifyInfo(TYPE_START_LIVE_STREAM, 0, new StartStreamResp(id));
        });
        return id;
    }

    /** onStopped (may be null) runs on the callback Handler once the stream stopped. */
    public void stopStreaming(Runnable onStopped) {
        whileOpen(0, () -> {
            mStreaming = false;
            notifyInfo(TYPE_STOP_LIVE_STREAM, 0, null);
            if (onStopped != null) {
                callback(onStopped);
            }
        });
    }

    public void switchRenderMode(RenderMode renderMode) {
        // The render mode, the lens offset, the audio source, the stabiliser choice and the
        // surfaces are only kept for toString. This stub renders and stitches no stream, so none
        // of them changes any output.
        mRenderMode = renderMode;
    }

    /** The lens offset the stitching of the stream uses. */
    public void updatePanoOffset(String offset) {
        mPanoOffset = offset;
    }

    /** One of AudioSource's values. */
    public void setAudioSource(int audioSource) {
        mAudioSource = audioSource;
    }

    /**
     * force is ignored, and apply is only stored. No stabilisation is applied to anything.
     */
    public void suggestApplyGyroStabilizer(boolean apply, boolean force) {
        mGyroStabilizer = apply;
    }

    /** The surface the decoded stream is drawn on (null: none). */
    public void setSurface(Object surface) {
        mSurface = surface;
    }

    /** The surfaces of the first and the second stream (null: none). */
    public void setSurface(Object surface, Object secondSurface) {
        mSurface = surface;
        mSecondSurface = secondSurface;
    }

    /** Null: this camera streams no video frames, so it has no key frame to give. */
    public OneLatestIDR getLatestIDRFrame() {
        return null;
    }

    /** The camera's orientation as a 4x4 matrix while it streams; it lies still, so no rotation. */
    public float[] getCurrentGyroMatrix() {
        if (!mStreaming) {
            return null;
        }
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    //endregion

    //region Capture

    /** A picture, or one picture per aeb_ev_bias value (HDR). */
    public void captureStillImage(TakePicture takePicture) {
        int[] bias = takePicture.aeb_ev_bias == null ? null : takePicture.aeb_ev_bias.clone();
        byte[] metadata = copy(takePicture.extra_metadata);
        whileOpen(0, () -> {
            int error = canStart(true);
            if (error == 0 && fails("capture")) {
                error = ERROR_HARDWARE;
            }
            if (error != 0) {
                TakePictureResponse failed = new TakePictureResponse(error, new FileInfo(null, 0, 0), null);
                callback(() -> mCallbacks.onStillImageWithStorageNotify(failed));
                return;
            }
            Job job = startJob(bias == null ? STATE_CAPTURE : STATE_HDR_CAPTURE, bias == null ? 6 : 8);
            int count = bias == null ? 1 : bias.length;
            whileOpen(SHOT_MS * count, () -> {
                if (mDevice.job != job) {
                    return;
                }
                mDevice.job = null;
                TakePictureResponse response;
                try {
                    FileInfo[] pictures = new FileInfo[count];
                    for (int i = 0; i < count; i++) {
                        pictures[i] = writePicture(job.funcMode, bias == null ? 0 : bias[i], metadata);
                    }
                    response = new TakePictureResponse(0, pictures[0], bias == null ? null : pictures);
                } catch (IOException e) {
                    Log.w(TAG, "picture not written", e);
                    response = new TakePictureResponse(ERROR_CARD, new FileInfo(null, 0, 0), null);
                }
                TakePictureResponse done = response;
                callback(() -> mCallbacks.onStillImageWithStorageNotify(done));
            });
        });
    }

    public void startRecord() {
        startVideo(STATE_RECORD, 7);
    }

    /** Stops a recording, or the live stream (extraData null). */
    public void stopRecord(byte[] extraData) {
        stopVideo(STATE_RECORD, extraData);
    }

    public void startBulletTime() {
        startVideo(STATE_BULLET_TIME, 4);
    }

    public void stopBulletTime(byte[] extraData) {
        stopVideo(STATE_BULLET_TIME, extraData);
    }

    /** Starts an HDR video. */
    public void startHdrCapture() {
        startVideo(STATE_HDR_RECORD, 9);
    }

    public void stopHdrCapture(byte[] extraData) {
        stopVideo(STATE_HDR_RECORD, extraData);
    }

    /** Ends whatever the camera records, keeping what it recorded; onReset (may be null) runs when done. */
    public void resetRecord(Runnable onReset) {
        whileOpen(0, () -> {
            Job job = mDevice.job;
            if (job != null && job.state != STATE_CAPTURE && job.state != STATE_HDR_CAPTURE) {
                endJob(job, null);
            }
            if (onReset != null) {
                callback(onReset);
            }
        });
    }

    /** Starts a timelapse video (mode 1) or interval pictures (mode 2) with the mode's options. */
    public void startTimeplapse(StartTimelapse request) {
        int mode = request.mode;
        byte[] metadata = copy(request.extraData);
        whileOpen(0, () -> {
            TimelapseOptionsInfo options = mDevice.timelapseOptions.get(mode);
            int error = options == null ? ERROR_BAD_REQUEST : canStart(true);
            if (error != 0) {
                VideoResult failed = new VideoResult(error, new FileInfo(null, 0, 0));
                callback(() -> mCallbacks.onTimelapseNotify(2, failed));
                return;
            }
            boolean interval = mode == 2;
            Job job = startJob(interval ? STATE_INTERVAL : STATE_TIMELAPSE, interval ? 3 : 2);
            job.lapseMs = options.lapseTimeMs;
            if (interval) {
                job.timer = mDevice.worker.scheduleAtFixedRate(() -> shootInterval(job, metadata), 0, job.lapseMs,
                        TimeUnit.MILLISECONDS);
            } else if (!beginVideoFile(job)) {
                return;
            }
            VideoResult started = new VideoResult(0, new FileInfo(job.uri, 0, 0));
            callback(() -> mCallbacks.onTimelapseNotify(0, started));
            if (options.durationS > 0) {
                whileOpen(options.durationS * 1000L, () -> {
                    if (mDevice.job == job) {
                        FileInfo file = endJob(job, metadata);
                        VideoResult ended = new VideoResult(file.uri == null && !interval ? ERROR_CARD : 0, file);
                        callback(() -> mCallbacks.onTimelapseNotify(2, ended));
                        notifyInfo(TYPE_CAMERA_STATUS_NOTIFY, 0, status());
                    }
                });
            }
        });
    }

    public void stopTimeplapse(StopTimelapse request) {
        int state = request.mode == 2 ? STATE_INTERVAL : STATE_TIMELAPSE;
        byte[] metadata = copy(request.extraData);
        whileOpen(0, () -> {
            Job job = mDevice.job;
            if (job == null || job.state != state) {
                VideoResult failed = new VideoResult(ERROR_NOT_WORKING, new FileInfo(null, 0, 0));
                callback(() -> mCallbacks.onTimelapseNotify(2, failed));
                return;
            }
            FileInfo file = endJob(job, metadata);
            int error = file.uri == null && state == STATE_TIMELAPSE ? ERROR_CARD : 0;
            VideoResult stopped = new VideoResult(error, file);
            callback(() -> mCallbacks.onTimelapseNotify(1, stopped));
        });
    }

    /**
     * A live stream pushed to request.path or written to a phone file. An rtmp:// address gets a
     * plain TCP push for as long as the stream lasts: the URL path as a first line, then an FLV
     * header and a block of bytes every 200 ms (no RTMP handshake, no video).
     */
    public void startRecordWithoutStorage(StartCaptureWithoutStorage request) {
        String path = request.path;
        int fps = request.fps;
        RecordType recordType = request.mRecordType == null ? RecordType.ReEncoded : request.mRecordType;
        whileOpen(0, () -> {
            int error = path == null ? ERROR_BAD_REQUEST : mDevice.job != null ? ERROR_BUSY : 0;
            // A push address is not connected to; a phone path gets the file.
            String file = path == null ? null : path.startsWith("file://") ? path.substring(7)
                    : path.startsWith("/") ? path : null;
            if (error == 0 && file != null) {
                try {
                    // An FLV header: signature, version 1, audio and video, header size 9, first tag size 0.
                    write(new File(file), new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
                } catch (IOException e) {
                    error = ERROR_BAD_REQUEST;
                }
            }
            if (error != 0) {
                int failed = error;
                callback(() -> mCallbacks.onRecordError(failed, recordType, path));
                return;
            }
            Job job = startJob(STATE_LIVE, 1);
            job.uri = path;
            job.recordType = recordType;
            toListener(listener -> listener.onRecordFpsUpdate(fps));
            if (file == null && path.startsWith("rtmp://")) {
                push(job, path);
            }
            if (file == null) {
                whileOpen(PUSH_CONNECT_MS, () -> {
                    if (mDevice.job == job) {
                        toListener(listener -> listener.onLivePushStarted(path));
                    }
                });
            }
        });
    }

    private void push(Job job, String url) {
        Thread pusher = new Thread(() -> {
            java.net.URI uri = java.net.URI.create(url);
            try (java.net.Socket socket = new java.net.Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935);
                 java.io.OutputStream out = socket.getOutputStream()) {
                // An RTMP server expects the protocol's handshake as the first bytes on the
                // connection. This path line, FLV header and zero blocks are therefore not a
                // stream such a server accepts as live video.
                out.write((uri.getRawPath() + "\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                out.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
                while (mDevice.job == job) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException | IllegalArgumentException e) {
                Log.w(TAG, "live push to " + url + " ended", e);
            }
        }, "onecamera-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    public void setGPSData(byte[] data) {
        byte[] gps = copy(data);
        if (gps == null) {
            return;
        }
        whileOpen(0, () -> {
            mDevice.gps = gps;
            Job job = mDevice.job;
            if (job != null) {
                job.gps.write(gps, 0, gps.length);
            }
        });
    }

    private void startVideo(int state, int funcMode) {
        whileOpen(0, () -> {
            int error = canStart(true);
            if (error != 0) {
                callback(() -> mCallbacks.onRecordError(error, RecordType.Camera, null));
                return;
            }
            Job job = startJob(state, funcMode);
            if (!beginVideoFile(job)) {
                return;
            }
            VideoResult started = new VideoResult(0, new FileInfo(job.uri, 0, 0));
            callback(() -> mCallbacks.onRecordVideoStateNotify(0, started));
            int fps = mDevice.options.getVideoFPS();
            toListener(listener -> listener.onRecordFpsUpdate(fps));
            if (fails("record")) {
                whileOpen(SELF_STOP_MS, () -> {
                    if (mDevice.job == job) {
                        FileInfo file = endJob(job, null);
                        NotificationCaptureStopped stopped = new NotificationCaptureStopped(ERROR_HARDWARE, file);
                        notifyInfo(TYPE_RECORD_STOPPED, ERROR_HARDWARE, stopped);
                    }
                });
            }
        });
    }

    private void stopVideo(int state, byte[] extraData) {
        byte[] metadata = copy(extraData);
        whileOpen(0, () -> {
            Job job = mDevice.job;
            if (job != null && job.state == STATE_LIVE && state == STATE_RECORD) {
                endJob(job, null);
                callback(() -> mCallbacks.onRecordComplete(job.recordType, job.uri));
                return;
            }
            if (job == null || job.state != state) {
                callback(() -> mCallbacks.onRecordError(ERROR_NOT_WORKING, RecordType.Camera, null));
                return;
            }
            FileInfo file = endJob(job, metadata);
            boolean written = file.uri != null;
            VideoResult stopped = new VideoResult(written ? 0 : ERROR_CARD, file);
            callback(() -> mCallbacks.onRecordVideoStateNotify(written ? 1 : 2, stopped));
        });
    }

    /** The camera records into a file from the start; false (and told) if the card refuses it. */
    private boolean beginVideoFile(Job job) {
        try {
            job.file = newFile("VID", ".insv");
            job.uri = uri(job.file);
            writeVideo(job.file, 0);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "video not started", e);
            mDevice.job = null;
            VideoResult failed = new VideoResult(ERROR_CARD, new FileInfo(null, 0, 0));
            if (job.state == STATE_TIMELAPSE) {
                callback(() -> mCallbacks.onTimelapseNotify(2, failed));
            } else {
                callback(() -> mCallbacks.onRecordError(ERROR_CARD, RecordType.Camera, null));
            }
            return false;
        }
    }

    private void shootInterval(Job job, byte[] metadata) {
        if (!mOpen || mDevice.job != job) {
            return;
        }
        try {
            if (cardState() != 0) {
                throw new IOException("card state " + cardState());
            }
            job.last = writePicture(job.funcMode, 0, metadata);
            job.count++;
            notifyInfo(TYPE_NOTIFY_TIMELAPSE_STATUS_UPDATE, 0, new NotifyTimelapseState(job.count));
        } catch (IOException e) {
            Log.w(TAG, "interval shooting ends", e);
            FileInfo file = endJob(job, null);
            VideoResult ended = new VideoResult(ERROR_CARD_FULL, file);
            callback(() -> mCallbacks.onTimelapseNotify(2, ended));
            notifyInfo(TYPE_CAMERA_STATUS_NOTIFY, 0, status());
        }
    }

    private int canStart(boolean needsCard) {
        if (mDevice.job != null) {
            return ERROR_BUSY;
        }
        int state = needsCard ? cardState() : 0;
        return state == 0 ? 0 : state == 1 ? ERROR_NO_CARD : state == 2 ? ERROR_CARD_FULL : ERROR_CARD;
    }

    private Job startJob(int state, int funcMode) {
        Job job = new Job(this, state, funcMode);
        mDevice.job = job;
        return job;
    }

    /** Ends the work and writes what it made; the file it ends with (uri null: none). */
    private FileInfo endJob(Job job, byte[] metadata) {
        if (mDevice.job == job) {
            mDevice.job = null;
        }
        if (job.timer != null) {
            job.timer.cancel(false);
        }
        long elapsed = System.currentTimeMillis() - job.start;
        switch (job.state) {
            case STATE_INTERVAL:
                return job.last != null ? job.last : new FileInfo(null, 0, 0);
            case STATE_TIMELAPSE:
                return finishVideo(job, metadata, (elapsed / job.lapseMs + 1) * 1000 / TIMELAPSE_OUTPUT_FPS);
            case STATE_RECORD:
            case STATE_BULLET_TIME:
            case STATE_HDR_RECORD:
                return finishVideo(job, metadata, elapsed);
            default:
                return new FileInfo(job.uri, 0, 0);
        }
    }

    /** The camera notes its own fold state (360 or 180 degrees) in a work's metadata. */
    private static byte[] withEvoStatus(byte[] metadata) {
        return withEvoStatus(metadata, -1);
    }

    /** The same, and for a video its length in whole seconds. */
    private static byte[] withEvoStatus(byte[] metadata, long videoLengthMs) {
        try {
            com.melsatra.extradata.protobuf.ExtraMetadata fields = com.melsatra.extradata.protobuf.ExtraMetadata.ADAPTER.decode(metadata);
            if (videoLengthMs >= 0) {
                fields.totalTime = (int) (videoLengthMs / 1000);
            }
            fields.evoStatusMode = Boolean.getBoolean("onecamera.vr180")
                    ? com.melsatra.extradata.protobuf.ExtraMetadata.EvoStatusMode.DEGREE180
                    : com.melsatra.extradata.protobuf.ExtraMetadata.EvoStatusMode.DEGREE360;
            return com.melsatra.extradata.protobuf.ExtraMetadata.ADAPTER.encode(fields);
        } catch (IOException | RuntimeException e) {
            return metadata;
        }
    }

    private FileInfo finishVideo(Job job, byte[] metadata, long lengthMs) {
        try {
            writeVideo(job.file, lengthMs);
            if (metadata != null) {
                write(extraFile(job.uri, EXTRA_METADATA), withEvoStatus(metadata, lengthMs));
            }
            if (job.gps.size() > 0) {
                write(extraFile(job.uri, EXTRA_GPS), job.gps.toByteArray());
            }
            return new FileInfo(job.uri, job.file.length(), lengthMs);
        } catch (IOException e) {
            Log.w(TAG, "video not written", e);
            return new FileInfo(null, 0, 0);
        }
    }

    //endregion

    //region Other camera work

    /** The camera averages gyro_count samples while it lies still. */
    public void calibrateGyro(CalibrateGyro request) {
        int samples = Math.max(1, request.gyro_count);
        whileOpen(0, () -> {
            if (mDevice.job != null) {
                notifyInfo(TYPE_CALIBRATE_GYRO, ERROR_BUSY, new CalibrateGyroResp());
                return;
            }
            // No gyro samples are read; the camera only waits gyro_count times GYRO_SAMPLE_MS. For
            // example, 100 samples answer after 1000 ms, with success unless the "calibrate" step
            // is set to fail.
            whileOpen(samples * GYRO_SAMPLE_MS, () -> {
                int error = fails("calibrate") ? ERROR_HARDWARE : 0;
                notifyInfo(TYPE_CALIBRATE_GYRO, error, new CalibrateGyroResp());
            });
        });
    }

    /** Finds the remotes named in "onecamera.bt.peripherals"; with none, nothing is reported. */
    public void scanBleDevice(ScanBTPeripheral request) {
        int type = request.peripheral_type;
        whileOpen(SCAN_MS, () -> {
            List<BTPeripheral> found = new ArrayList<>();
            for (String name : System.getProperty("onecamera.bt.peripherals", "").split(",")) {
                if (type == 1 && !name.trim().isEmpty()) {
                    BTPeripheral peripheral = mDevice.peripherals.get(name.trim());
                    if (peripheral == null) {
                        peripheral = new BTPeripheral(name.trim());
                        mDevice.peripherals.put(name.trim(), peripheral);
                    }
                    found.add(peripheral);
                }
            }
            if (!found.isEmpty()) {
                BTPeripheral[] peripherals = found.toArray(new BTPeripheral[0]);
                notifyInfo(TYPE_BT_DISCOVER_PERIPHERAL, 0, new NotificatoinDiscoverBTPeripheral(peripherals));
            }
        });
    }

    /** Pairs with a peripheral a scan found; an unknown one never answers. */
    public void connectBleDevice(ConnectToBTPeripheral request) {
        BTPeripheral peripheral = request.peripheral;
        whileOpen(PAIR_MS, () -> {
            if (peripheral == null || !mDevice.peripherals.containsValue(peripheral)) {
                return;
            }
            if (mDevice.paired != null && mDevice.paired != peripheral) {
                NotificatoinDisconnectedPeripheral gone = new NotificatoinDisconnectedPeripheral(mDevice.paired);
                notifyInfo(TYPE_BT_DISCONNECTED_PERIPHERAL, 0, gone);
            }
            mDevice.paired = peripheral;
            notifyInfo(TYPE_BT_CONNECTED_TO_PERIPHERAL, 0, null);
        });
    }

    public void eraseSDCard() {
        whileOpen(0, () -> {
            int error = mDevice.job != null ? ERROR_BUSY : cardState() == 1 ? ERROR_NO_CARD : 0;
            if (error == 0) {
                File[] children = mDevice.card.listFiles();
                for (File child : children == null ? new File[0] : children) {
                    delete(child);
                }
                mDevice.fileNumber = 0;
            }
            notifyInfo(TYPE_ERASE_SD_CARD, error, null);
        });
    }

    //endregion

    //region Files

    /** Card paths of the pictures and videos, in the order they were taken. */
    public long getFileList(GetFileList request) {
        long id = sRequestIds.incrementAndGet();
        int type = request.media_type;
        int start = Math.max(0, request.start);
        int limit = request.limit;
        whileOpen(0, () -> {
            List<String> uris = new ArrayList<>();
            int error = cardState() == 1 ? ERROR_NO_CARD : 0;
            List<File> files = error == 0 ? mediaFiles(type) : Collections.<File>emptyList();
            for (int i = start; i < files.size() && uris.size() < limit; i++) {
                uris.add(uri(files.get(i)));
            }
            notifyInfo(TYPE_GET_FILE_LIST, error, new GetFileListResp(id, uris));
        });
        return id;
    }

    public long getFileInfoList() {
        long id = sRequestIds.incrementAndGet();
        whileOpen(0, () -> {
            List<FileInfo> infos = new ArrayList<>();
            int error = cardState() == 1 ? ERROR_NO_CARD : 0;
            if (error == 0) {
                for (File file : mediaFiles(0)) {
                    infos.add(new FileInfo(uri(file), file.length(), videoLength(file)));
                }
            }
            notifyInfo(TYPE_GET_FILEINFO_LIST, error, new GetFileInfoListResp(id, infos));
        });
        return id;
    }

    public long deleteFileList(DeleteFiles request) {
        long id = sRequestIds.incrementAndGet();
        List<String> uris = new ArrayList<>();
        if (request.mDeleteUris != null) {
            uris.addAll(request.mDeleteUris);
        }
        whileOpen(0, () -> {
            int error = 0;
            Job job = mDevice.job;
            for (String uri : uris) {
                File file = cardFile(mDevice.card, uri);
                boolean recording = job != null && job.file != null && job.file.equals(file);
                if (file == null || !file.isFile() || recording || !file.delete()) {
                    error = ERROR_NOT_FOUND;
                } else {
                    File[] extras = extraFile(uri, 0).getParentFile().listFiles();
                    for (File extra : extras == null ? new File[0] : extras) {
                        if (extra.getName().startsWith(file.getName() + ".")) {
                            extra.delete();
                        }
                    }
                }
            }
            notifyInfo(TYPE_DELETE_FILE_LIST, error, new DeleteFilesResp(id));
        });
        return id;
    }

    public long getFileExtra(GetFileExtra request) {
        long id = sRequestIds.incrementAndGet();
        String uri = request.uri;
        int type = request.extra_type;
        long start = request.mGyroOptionTimeRange == null ? 0 : request.mGyroOptionTimeRange.start;
        long duration = request.mGyroOptionTimeRange == null ? 0 : request.mGyroOptionTimeRange.duration;
        whileOpen(0, () -> {
            File file = cardFile(mDevice.card, uri);
            byte[] data = null;
            int error = ERROR_NOT_FOUND;
            if (file != null && file.isFile()) {
                try {
                    data = extra(file, uri, type, start, duration);
                    error = data == null ? ERROR_BAD_REQUEST : 0;
                } catch (IOException e) {
                    error = ERROR_CARD;
                }
            }
            notifyInfo(TYPE_GET_FILE_EXTRA, error, new GetFileExtraResp(id, data));
        });
        return id;
    }

    public long setFileExtra(SetFileExtra request) {
        long id = sRequestIds.incrementAndGet();
        String uri = request.uri;
        int type = request.extra_type;
        byte[] data = copy(request.data);
        whileOpen(0, () -> {
            File file = cardFile(mDevice.card, uri);
            int error = file == null || !file.isFile() ? ERROR_NOT_FOUND : data == null ? ERROR_BAD_REQUEST : 0;
            if (error == 0) {
                try {
                    write(extraFile(uri, type), data);
                } catch (IOException e) {
                    error = ERROR_CARD;
                }
            }
            notifyInfo(TYPE_SET_FILE_EXTRA, error, new SetFileExtraResp(id));
        });
        return id;
    }

    /** What was stored for the file, or what the camera makes of it (thumbnails, gyro, exposure). */
    private byte[] extra(File file, String uri, int type, long start, long duration) throws IOException {
        File stored = extraFile(uri, type);
        if (stored.isFile()) {
            return read(stored);
        }
        long length = videoLength(file);
        switch (type) {
            case EXTRA_METADATA:
            case EXTRA_GPS:
                return new byte[0];
            case EXTRA_THUMBNAIL:
            case EXTRA_EXT_THUMBNAIL:
                return thumbnail(file);
            case EXTRA_GYRO: {
                // Samples every 10 ms: time (ms), accelerometer (g) and gyro (rad/s) on x, y, z.
                // The camera lies still, so it feels only gravity.
                long end = duration > 0 ? Math.min(length, start + duration) : length;
                int count = (int) Math.min(100000, Math.max(1, (end - start) / GYRO_SAMPLE_MS + 1));
                ByteBuffer samples = ByteBuffer.allocate(count * 32).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < count; i++) {
                    samples.putLong(start + i * GYRO_SAMPLE_MS).putFloat(0).putFloat(0).putFloat(-1);
                    samples.putFloat(0).putFloat(0).putFloat(0);
                }
                return samples.array();
            }
            case EXTRA_EXPOSURE: {
                // One entry per frame: time (ms) and exposure (s); auto exposure uses half a frame.
                int fps = Math.max(1, mDevice.options.getVideoFPS());
                int count = (int) Math.min(100000, Math.max(1, length * fps / 1000));
                ByteBuffer frames = ByteBuffer.allocate(count * 16).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < count; i++) {
                    frames.putLong(i * 1000L / fps).putDouble(0.5 / fps);
                }
                return frames.array();
            }
            default:
                return null;
        }
    }

    /**
     * A picture scaled down to at most THUMBNAIL_WIDTH pixels wide, as a JPEG; a video (its file
     * holds no frames) or a picture that cannot be decoded gets a plain frame.
     */
    private static byte[] thumbnail(File file) {
        Bitmap picture = file.getName().toLowerCase(Locale.US).endsWith(".insp") ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (picture == null) {
            return jpeg("thumbnail of " + file.getName());
        }
        float scale = Math.min(1f, THUMBNAIL_WIDTH / (float) picture.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    private File extraFile(String uri, int type) {
        return new File(mDevice.card, EXTRA_DIR + uri + "." + type);
    }

    /** The pictures (type 1), videos (2) or both (0) under /DCIM, oldest first. */
    private List<File> mediaFiles(int type) {
        List<File> files = new ArrayList<>();
        collect(new File(mDevice.card, "DCIM"), type, files);
        Collections.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private static void collect(File dir, int type, List<File> files) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, type, files);
            } else if ((type != 2 && name.endsWith(".insp")) || (type != 1 && name.endsWith(".insv"))) {
                files.add(child);
            }
        }
    }

    /** A new file in /DCIM/Camera01, named after the camera's clock and a running number. */
    private File newFile(String prefix, String extension) throws IOException {
        File dir = new File(mDevice.card, CAMERA_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        if (mDevice.fileNumber < 0) {
            mDevice.fileNumber = 0;
            for (File file : mediaFiles(0)) {
                String name = file.getName();
                int at = name.lastIndexOf("_00_");
                int dot = name.lastIndexOf('.');
                if (at >= 0 && dot > at + 4) {
                    try {
                        int number = Integer.parseInt(name.substring(at + 4, dot));
                        mDevice.fileNumber = Math.max(mDevice.fileNumber, number);
                    } catch (NumberFormatException ignored) {
                        // not one of the camera's names
                    }
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        format.setTimeZone(new SimpleTimeZone(mDevice.options.timezoneSecondsFromGMT * 1000, "camera"));
        String time = format.format(new Date(System.currentTimeMillis() + mDevice.clockOffsetMs));
        int number = ++mDevice.fileNumber;
        return new File(dir, String.format(Locale.US, "%s_%s_00_%03d%s", prefix, time, number, extension));
    }

    private FileInfo writePicture(int funcMode, int evBias, byte[] metadata) throws IOException {
        File file = newFile("IMG", ".insp");
        Options options = mDevice.options;
        write(file, jpeg("Insta360 EVO " + options.serial + " " + options.fwVersion + " EV " + evBias / 10.0));
        String uri = uri(file);
        // the camera records the lens offset it stitched with in each picture's metadata
        com.melsatra.extradata.protobuf.ExtraMetadata extra = metadata == null ? new com.melsatra.extradata.protobuf.ExtraMetadata()
                : com.melsatra.extradata.protobuf.ExtraMetadata.ADAPTER.decode(metadata);
        if (extra.originalOffset == null || extra.originalOffset.isEmpty()) {
            extra.originalOffset = options.mediaOffset;
            metadata = com.melsatra.extradata.protobuf.ExtraMetadata.ADAPTER.encode(extra);
        }
        if (metadata != null) {
            write(extraFile(uri, EXTRA_METADATA), withEvoStatus(metadata));
        }
        if (mDevice.gps != null) {
            write(extraFile(uri, EXTRA_GPS), mDevice.gps);
        }
        PhotoOptions photoOptions = mDevice.photoOptions.get(funcMode);
        if (options.getTakeRawPicture() || (photoOptions != null && photoOptions.getRawCaptureType() != 0)) {
            // The raw picture next to it: a TIFF header and an empty directory.
            write(new File(file.getParentFile(), file.getName().replace(".insp", ".dng")),
                    new byte[]{'I', 'I', 42, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        return new FileInfo(uri, file.length(), 0);
    }

    private String uri(File file) {
        String path = file.getAbsolutePath().substring(mDevice.card.getAbsolutePath().length());
        return path.replace(File.separatorChar, '/');
    }

    /** The file a card path names, or null if it leads out of the card. */
    private static File cardFile(File card, String uri) {
        if (uri == null || !uri.startsWith("/")) {
            return null;
        }
        try {
            File file = new File(card, uri).getCanonicalFile();
            return file.getPath().startsWith(card.getCanonicalPath() + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** 0: ready, 1: no card, 2: full, 4: write protected, 5: unusable. */
    private int cardState() {
        File card = mDevice.card;
        if (fails("sdcard")) {
            return 1;
        }
        if (!card.isDirectory() && !card.mkdirs()) {
            return 5;
        }
        if (!card.canWrite()) {
            return 4;
        }
        return freeBytes() < PICTURE_BYTES ? 2 : 0;
    }

    private long freeBytes() {
        return Math.max(0, CARD_CAPACITY - size(mDevice.card));
    }

    private static long size(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    private static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    private static void write(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * A 16x8 grey baseline JPEG with a comment: every 8x8 block has only a zero DC difference, so
     * one Huffman code ("0") for DC and one (end of block) for AC encode the whole picture.
     */
    private static byte[] jpeg(String comment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] text = comment.getBytes(LATIN1);
        bytes(out, 0xFF, 0xD8, 0xFF, 0xFE, (text.length + 2) >> 8, (text.length + 2) & 0xFF);
        out.write(text, 0, text.length);
        bytes(out, 0xFF, 0xDB, 0x00, 0x43, 0x00);
        for (int i = 0; i < 64; i++) {
            out.write(1);
        }
        bytes(out, 0xFF, 0xC0, 0x00, 0x0B, 0x08, 0x00, 0x08, 0x00, 0x10, 0x01, 0x01, 0x11, 0x00);
        for (int tableClass : new int[]{0x00, 0x10}) {
            bytes(out, 0xFF, 0xC4, 0x00, 0x14, tableClass, 0x01);
            for (int i = 0; i < 16; i++) {
                out.write(0);
            }
        }
        bytes(out, 0xFF, 0xDA, 0x00, 0x08, 0x01, 0x01, 0x00, 0x00, 0x3F, 0x00, 0x0F, 0xFF, 0xD9);
        return out.toByteArray();
    }

    private static void bytes(ByteArrayOutputStream out, int... values) {
        for (int value : values) {
            out.write(value);
        }
    }

    /** A small MP4: file type, a movie header with the length (ms), and 64 bytes of data per second. */
    private static void writeVideo(File file, long lengthMs) throws IOException {
        int data = (int) Math.min(1 << 20, 64 + lengthMs * 64 / 1000);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt((int) lengthMs);
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            for (int value : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
                out.writeInt(value);
            }
            out.write(new byte[24]);
            out.writeInt(1);
            out.writeInt(8 + data);
            out.writeBytes("mdat");
            for (int i = 0; i < data; i++) {
                out.write(i);
            }
        }
    }

    /** The length in ms from a video's movie header; 0 for a picture. */
    private static long videoLength(File file) {
        if (!file.getName().toLowerCase(Locale.US).endsWith(".insv")) {
            return 0;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            in.skipBytes(20 + 8 + 8 + 12);
            int timescale = in.readInt();
            long duration = in.readInt() & 0xFFFFFFFFL;
            return timescale > 0 ? duration * 1000 / timescale : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    //endregion

    //region Delivery

    private static boolean fails(String step) {
        return step.equals(sSimulatedFailure);
    }

    /** Runs work on the camera's worker thread after delayMs. */
    private ScheduledFuture<?> onCamera(long delayMs, Runnable work) {
        return mDevice.worker.schedule(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera work failed", e);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** As onCamera, but only while the link is open: nothing reaches a camera that is not connected. */
    private ScheduledFuture<?> whileOpen(long delayMs, Runnable work) {
        return onCamera(delayMs, () -> {
            if (mOpen) {
                work.run();
            }
        });
    }

    private void callback(Runnable call) {
        if (!mReleased) {
            mHandler.post(call);
        }
    }

    private void notifyInfo(int type, int errorCode, Object info) {
        toListener(listener -> listener.onCameraInfoNotify(type, errorCode, info));
    }

    private interface ListenerCall {
        void call(InfoUpdateListener listener);
    }

    private void toListener(ListenerCall call) {
        Handler handler = mInfoHandler;
        InfoUpdateListener listener = mInfoListener;
        if (handler != null && listener != null && !mReleased) {
            handler.post(() -> call.call(listener));
        }
    }

    //endregion

    //region The camera

    private static Device device(File card) {
        synchronized (sDevices) {
            Device device = sDevices.get(card.getPath());
            if (device == null) {
                device = new Device(card);
                sDevices.put(card.getPath(), device);
            }
            return device;
        }
    }

    /** The camera itself: what it keeps between links. Touched on its worker thread only. */
    private static final class Device {
        final File card;
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "OneCamera");
            thread.setDaemon(true);
            return thread;
        });
        final Options options = new Options();
        final Map<Integer, PhotoOptions> photoOptions = new HashMap<>();
        final Map<Integer, TimelapseOptionsInfo> timelapseOptions = new HashMap<>();
        final Map<String, BTPeripheral> peripherals = new LinkedHashMap<>();
        OneCamera link;
        Job job;
        int syncCaptureMode = 1;
        int battery = 90;
        long clockOffsetMs;
        int fileNumber = -1;
        byte[] gps;
        BTPeripheral paired;

        Device(File card) {
            this.card = card;
            options.serial = "IEVO000000001";
            options.fwVersion = "V1.18.1";
            options.evoStatusMode = Boolean.getBoolean("onecamera.vr180") ? 1 : 0;
            options.activeTime = Long.getLong("onecamera.activeTime", 0L);
            options.adoptionSystem = 0;
            options.buttonPressOption = new ButtonPressOptions();
            options.logMode = false;
            options.mute = false;
            options.overHeartProtection = true;
            options.qualitySetting = 0;
            options.selfTimer = 0;
            options.subPhotoMode = 0;
            options.subVideoMode = 0;
            options.takeRawPicture = false;
            options.timezoneSecondsFromGMT = 0;
            options.setVideoResolution(30, 5760, 2880);
            options.secondStreamRes = 4;
            options.wifiChannelCountry = "US";
            // Each lens's circle in the 5760x2880 dual fisheye picture: centre, radius, then yaw.
            options.mediaOffset = lensOffset(5760, 2880, 180);
            options.mediaOffset3D = lensOffset(5760, 2880, 0);
            WifiInfo wifi = new WifiInfo();
            wifi.setMode(0);
            wifi.setSsid("EVO " + options.serial.substring(options.serial.length() - 6) + ".OSC");
            wifi.setPwd("88888888");
            wifi.setChannel(6);
            options.wifiInfo = wifi;
            for (int mode : FUNCTION_MODES) {
                PhotoOptions photo = new PhotoOptions();
                photo.setExposureBias(0);
                photo.setLogModeEnable(false);
                photo.setPreviewSportModeModeEnable(false);
                photo.setRawCaptureType(0);
                photo.setStillExposureOption(0, 100, 1 / 120.0);
                photo.setVideoExposureOption(0, 100, 1 / 120.0);
                photo.setVideoISOTopLimit(3200);
                photo.setWhiteBalance(0);
                photoOptions.put(mode, photo);
            }
            timelapseOptions.put(1, timelapse(0, 2000));
            timelapseOptions.put(2, timelapse(0, 3000));
        }

        private static String lensOffset(int width, int height, int secondLensYaw) {
            float r = height / 2f;
            String lens = "%.3f_%.3f_%.3f_%d.000_0.000_0.000_";
            return String.format(Locale.US, "2_" + lens + lens + "%d_%d",
                    width / 4f, r, r, 0, width * 3 / 4f, r, r, secondLensYaw, width, height);
        }
    }

    /** Work in progress: a picture, a recording, a timelapse, interval pictures or a live stream. */
    private static final class Job {
        final OneCamera link;
        final int state;
        final int funcMode;
        final long start = System.currentTimeMillis();
        final ByteArrayOutputStream gps = new ByteArrayOutputStream();
        File file;
        String uri;
        int count;
        int lapseMs = 1000;
        FileInfo last;
        RecordType recordType;
        ScheduledFuture<?> timer;

        Job(OneCamera link, int state, int funcMode) {
            this.link = link;
            this.state = state;
            this.funcMode = funcMode;
        }
    }

    /**
     * The camera's HTTP server on 127.0.0.1: GET (and HEAD) /<card path> with byte ranges, and
     * POST /upload_fw with the firmware as a multipart file or as the raw body.
     */
    private static final class Tunnel implements Runnable {
        private final ServerSocket mServer;
        private final File mCard;
        private final Runnable mOnFirmware;

        Tunnel(File card, Runnable onFirmware, int port) throws IOException {
            mServer = new ServerSocket();
            mServer.setReuseAddress(true);
            mServer.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
            mCard = card;
            mOnFirmware = onFirmware;
            Thread thread = new Thread(this, "OneCamera-http-" + port());
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return mServer.getLocalPort();
        }

        void close() {
            try {
                mServer.close();
            } catch (IOException e) {
                Log.w(TAG, "server close", e);
            }
        }

        @Override
        public void run() {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    Thread thread = new Thread(() -> serve(socket), "OneCamera-http");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket connection) {
            try (Socket socket = connection) {
                socket.setSoTimeout(60000);
                InputStream in = new BufferedInputStream(socket.getInputStream());
                OutputStream out = new BufferedOutputStream(socket.getOutputStream());
                String[] request = line(in).split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String header = line(in); !header.isEmpty(); header = line(in)) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        String name = header.substring(0, colon).trim().toLowerCase(Locale.US);
                        headers.put(name, header.substring(colon + 1).trim());
                    }
                }
                if (request.length < 2) {
                    respond(out, 400, String.valueOf(ERROR_BAD_REQUEST), null);
                } else if (request[0].equals("POST") && request[1].equals("/upload_fw")) {
                    upload(in, out, headers);
                } else if (request[0].equals("GET") || request[0].equals("HEAD")) {
                    String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
                    get(out, path, headers.get("range"), request[0].equals("HEAD"));
                } else {
                    respond(out, 405, "Method Not Allowed", null);
                }
                out.flush();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "http request failed", e);
            }
        }

        private void get(OutputStream out, String path, String range, boolean headOnly) throws IOException {
            File file = path.contains("/.") ? null : cardFile(mCard, path);
            if (file == null || !file.isFile()) {
                respond(out, 404, "Not Found", null);
                return;
            }
            long length = file.length();
            long from = 0;
            long to = length - 1;
            boolean partial = range != null && range.startsWith("bytes=") && range.indexOf('-') > 0;
            if (partial) {
                String[] bounds = range.substring(6).split("-", 2);
                if (bounds[0].isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(bounds[1]));
                } else {
                    from = Long.parseLong(bounds[0]);
                    to = bounds[1].isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(bounds[1]));
                }
                if (from > to) {
                    respond(out, 416, "Range Not Satisfiable", null);
                    return;
                }
            }
            String name = file.getName();
            String type = name.endsWith(".insp") ? "image/jpeg"
                    : name.endsWith(".insv") ? "video/mp4" : "application/octet-stream";
            String head = "HTTP/1.1 " + (partial ? "206 Partial Content" : "200 OK") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + (to - from + 1) + "\r\nAccept-Ranges: bytes\r\n"
                    + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n" : "")
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(LATIN1));
            if (headOnly) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(from);
                byte[] buffer = new byte[65536];
                for (long left = to - from + 1; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        }

        private void upload(InputStream in, OutputStream out, Map<String, String> headers) throws IOException {
            String lengthHeader = headers.get("content-length");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            long left = lengthHeader == null ? Long.MAX_VALUE : Long.parseLong(lengthHeader);
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                body.write(buffer, 0, n);
                left -= n;
            }
            byte[] firmware = body.toByteArray();
            String type = headers.get("content-type");
            if (type != null && type.contains("boundary=")) {
                String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0];
                boundary = boundary.replace("\"", "").trim();
                firmware = part(firmware, boundary);
            }
            if (firmware == null || firmware.length == 0) {
                respond(out, 400, String.valueOf(ERROR_BAD_REQUEST), null);
                return;
            }
            if (fails("upload")) {
                respond(out, 500, String.valueOf(ERROR_HARDWARE), null);
                return;
            }
            try {
                write(new File(mCard, "firmware.bin"), firmware);
            } catch (IOException e) {
                respond(out, 500, String.valueOf(ERROR_CARD), null);
                return;
            }
            respond(out, 200, "OK", "OK");
            // The firmware is only stored as /firmware.bin, and nothing checks or installs it.
            // TYPE_FIRMWARE_UPGRADE_COMPLETE is posted right after the 200 answer, and only while
            // the link is still open.
            mOnFirmware.run();
        }

        /** The content of the first part of a multipart body, or null. */
        private static byte[] part(byte[] body, String boundary) {
            int start = indexOf(body, ("--" + boundary).getBytes(LATIN1), 0);
            int content = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
            int end = content < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(LATIN1), content + 4);
            return end < 0 ? null : Arrays.copyOfRange(body, content + 4, end);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static void respond(OutputStream out, int code, String reason, String body) throws IOException {
            byte[] content = body == null ? new byte[0] : body.getBytes(LATIN1);
            out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/plain\r\nContent-Length: "
                    + content.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
            out.write(content);
        }

        private static String line(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }
    }

    //endregion
}
