/*
 * Connects the app to the camera over its Wi-Fi AP and drives the UI around that connection.
 * checkConnect opens or tears down the WIFI_AP camera depending on whether the phone is on the
 * camera's access point. tryConnect routes a user's tap by connect method and camera status, after
 * checkConfiguration confirms that Wi-Fi, Bluetooth and location are on. The lazily created
 * singleton registers itself in its constructor as the auto-connect listener and as an EventBus
 * subscriber, so it receives callbacks for the life of the process. Two pieces of state are
 * shared: mInstaToastMap holds per-activity snackbars, which the dot runnable and progress
 * callbacks update and which success, failure or cancel clear; mShowLoadingActivity holds the
 * activity whose loading tryConnect shows, until a READY or ERROR status event hides it.
 */
package com.melsatra.insta360evo.camera.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraBindNetworkManager;
import com.melsatra.insta360evo.camera.EvoCameraDetector;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.statistic.camera.EvoCameraUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectManager implements AutoConnectWifiManager.IAutoConnectListener {

    /**
     * Created on the first getInstance call, which also triggers the listener and EventBus
     * registration in the constructor.
     */
    private static ConnectManager sInstance;

    public static ConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectManager();
        }
        return sInstance;
    }

    /**
     * Only the constant's name() is used, as the analytics label for where the connect button was
     * pressed.
     */
    public enum EnterPage {
        CaptureActivity, AlbumFragment, SettingFragment, FirmwareDialog
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance; it
     * drives mDocCountRunnable.
     */
    private Handler mHandler;
    /**
     * Soft reference to the activity that showed loading in tryConnect, so the singleton does not
     * keep a finished activity strongly reachable.
     */
    private SoftReference<FrameworksActivity> mShowLoadingActivity;

    private ConnectManager() {
        AutoConnectWifiManager.getInstance().registerAutoConnectListener(this);
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }

    public void openConnectTutorial(Context context) {
        ConnectCameraWifiAPInfoActivity.launch(context);
    }

    /**
     * 通过WiFi AP连上相机时打开相机，否则解除网络绑定并销毁相机
     */
    public void checkConnect() {
        if (EvoCameraDetector.isConnectCameraWithWifiAP()) {
            // With forced Wi-Fi mode off, the camera opens at once; with it on, opening waits for
            // the bindNetwork callback.
            if (!SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false)) {
                // 非强制绑定的情况，直接认为相机已经插上
                EvoCamera.getInstance().init(EvoCamera.ConnectMethod.WIFI_AP);
                EvoCamera.getInstance().openCamera();
            } else {
                // Any callback value other than CAMERA_ALREADY_BINDING_WIFI_NETWORK goes on to
                // init and open the camera.
                EvoCameraBindNetworkManager.getInstance().bindNetwork((error) -> {
                    // 绑定被取消时不打开相机
                    if (error != EvoAppConstants.ErrorCode.CAMERA_ALREADY_BINDING_WIFI_NETWORK) {
                        Handler handler = new Handler(Looper.getMainLooper());  // 回调切到主线程中
                        handler.post(() -> {
                            EvoCamera.getInstance().init(EvoCamera.ConnectMethod.WIFI_AP);
                            EvoCamera.getInstance().openCamera();
                        });
                    }
                });
                // Runs right after the bind request, without waiting for its callback.
                EvoCameraBindNetworkManager.getInstance().notifyChildProcessBind(true);
            }
        } else {
            // Not on the camera AP: unbind, tell the child process, then destroy only the WIFI_AP
            // camera.
            EvoCameraBindNetworkManager.getInstance().unbindNetwork();
            EvoCameraBindNetworkManager.getInstance().notifyChildProcessBind(false);
            EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.WIFI_AP);
        }
    }

    public void tryConnect(FrameworksActivity activity, EnterPage enterPage) {
        // This check comes first, so an adapter-connected camera gets the info toast even when
        // Wi-Fi or Bluetooth is off.
        if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER) {
            activity.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.already_connect_camera_by_adapter));
            return;
        }

        if (!checkConfiguration(activity)) {
            return;
        }

        // ABSENT and any status other than PLUGIN or READY-over-WIFI_AP open the manual screen
        // with analytics; READY over WIFI_AP opens it without analytics; PLUGIN opens the camera
        // in place.
        if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.ABSENT) {
            // 未插相机，手动连接
            EvoCameraUmengAnalytics.Connection_ClickConnectWifiBtn(enterPage.name());
            ConnectCameraActivity.launch(activity);

        } else {
            if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.PLUGIN) {
                EvoCameraUmengAnalytics.Connection_ClickConnectWifiBtn(enterPage.name());
                activity.showLoading();
                // Read back in onCameraStatusChangeEvent to hide this activity's loading once the
                // camera reports READY or ERROR.
                mShowLoadingActivity = new SoftReference<>(activity);
                EvoCamera.getInstance().openCamera();

            } else if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY
                    && EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
                ConnectCameraActivity.launch(activity);
                
            } else {
                // 手动连接
                EvoCameraUmengAnalytics.Connection_ClickConnectWifiBtn(enterPage.name());
                ConnectCameraActivity.launch(activity);
            }
        }
    }

    /**
     * Stops at the first failing check in the order Wi-Fi, Bluetooth, location, shows a warning
     * toast for it and returns false.
     */
    private boolean checkConfiguration(FrameworksActivity activity) {
        // 未开启Wifi，提示开启权限
        WifiManager wifiManager = (WifiManager) EvoApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            InstaToast toast = new InstaToast();
            toast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_wifi_disable);
            activity.showToast(toast);
            return false;
        }

        // 未开启BLE，提示开启BLE
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            InstaToast toast = new InstaToast();
            toast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_open_ble);
            activity.showToast(toast);
            return false;
        }

        LocationManager locationManager = (LocationManager) EvoApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // If no LocationManager is returned, the location check is skipped and the method returns
        // true.
        if (locationManager != null) {
            // 获取所有方式
            boolean isLocationEnable = false;
            for (String s : locationManager.getAllProviders()) {
                // The passive provider does not count; for example, if only passive is enabled,
                // isLocationEnable stays false and the GPS toast is shown.
                if (locationManager.isProviderEnabled(s) && !s.equals(LocationManager.PASSIVE_PROVIDER)) {
                    isLocationEnable = true;
                    break;
                }
            }
            if (!isLocationEnable) {
                InstaToast toast = new InstaToast();
                toast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_open_gps);
                activity.showToast(toast);
                return false;
            }
        }

        return true;
    }

    private void tryAutoConnect(FrameworksActivity activity, EnterPage enterPage) {
        // 连接过，自动连接
        String lastCameraDeviceName = SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
        // With no saved device name there is nothing to reconnect to, so the manual screen opens
        // instead.
        if (lastCameraDeviceName == null) {
            ConnectCameraActivity.launch(activity);
            return;
        }

        // Reference does not override equals, so a new SoftReference never matches an existing
        // key; this loop compares the referents to stop a second toast for the same activity.
        for (SoftReference<FrameworksActivity> reference : mInstaToastMap.keySet()) {
            if (reference.get() != null && reference.get() == activity) {
                return;
            }
        }
        SoftReference<FrameworksActivity> activitySoftReference = new SoftReference<>(activity);

        InstaToast toast = new InstaToast();
        // Both the manual button and cancel clear every toast and cancel auto-connect; only the
        // manual button also opens the connect screen.
        toast.setType(InstaToast.Type.Snackbar).setInfoText(R.string.connect_camera_auto_search_camera).setOperationText(R.string.connect_camera_toast_manual).setOnOperationClicked(() -> {
            EvoCameraUmengAnalytics.Connection_ClickConnectMentally(enterPage.name());
            clearAllToast();
            AutoConnectWifiManager.getInstance().cancelAutoConnect();
            ConnectCameraActivity.launch(activity);
        }).setOnCancelListener(() -> {
            clearAllToast();
            AutoConnectWifiManager.getInstance().cancelAutoConnect();
        });
        activity.showToast(toast);
        // Resets the dot count and removes any pending run before posting, so one runnable chain
        // ticks, first after 500 ms.
        mCurDocCount = 0;
        mHandler.removeCallbacks(mDocCountRunnable);
        mHandler.postDelayed(mDocCountRunnable, 500);

        mInstaToastMap.put(activitySoftReference, toast);

        // A second activity joins an attempt already in progress instead of starting another; 0 is
        // passed straight through.
        if (!AutoConnectWifiManager.getInstance().isConnecting()) {
            AutoConnectWifiManager.getInstance().autoConnectCamera(0);
        }
    }

    /**
     * Cycles through 0, 1, 2, 3, the number of dots appended to the search text.
     */
    private int mCurDocCount;
    /**
     * Every 500 ms, reposts itself and rewrites each live toast; for example, counts go 1, 2, 3,
     * 0, giving ".", "..", "..." and then no dots. It stops only when clearAllToast or
     * onAutoConnectStepChange removes it.
     */
    private Runnable mDocCountRunnable = new Runnable() {
        @Override
        public void run() {
            mCurDocCount = (mCurDocCount + 1) % 4;
            StringBuilder stringBuilder = new StringBuilder(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_auto_search_camera));
            for (int i = 0; i < mCurDocCount; i++) {
                stringBuilder.append(".");
            }
            for (SoftReference<FrameworksActivity> reference : mInstaToastMap.keySet()) {
                InstaToast toast = mInstaToastMap.get(reference);
                if (reference.get() != null && toast != null) {
                    toast.setInfoText(stringBuilder.toString());
                    reference.get().refreshToast(toast);
                }
            }
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * One snackbar per activity; entries whose activity has been reclaimed are skipped when
     * iterated and dropped on the next clear.
     */
    private Map<SoftReference<FrameworksActivity>, InstaToast> mInstaToastMap = new HashMap<>();

    /**
     * Hides each toast whose activity is still reachable, empties the map and stops the dot
     * animation.
     */
    private void clearAllToast() {
        for (SoftReference<FrameworksActivity> reference : mInstaToastMap.keySet()) {
            InstaToast toast = mInstaToastMap.get(reference);
            if (reference.get() != null && toast != null) {
                reference.get().hideToast(toast);
            }
        }
        mInstaToastMap.clear();
        mHandler.removeCallbacks(mDocCountRunnable);
    }

    @Override
    public void onAutoConnectSuccess() {
        clearAllToast();
    }

    @Override
    public void onAutoConnectFailure(int reason) {
        // Failures with any of these three codes are not sent to analytics; the toasts are cleared
        // either way.
        if (reason != EvoAppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL
                && reason != EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL
                && reason != EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL) {
            EvoCameraUmengAnalytics.Connection_Failed(EvoCamera.ConnectMethod.WIFI_AP, reason);
        }

        clearAllToast();
        FrameworksActivity activity = EvoApplication.getInstance().getForegroundActivity();
        // The error toast appears only over MainActivity or CaptureActivity; other foreground
        // screens only lose the search toasts.
        if (activity != null && (activity instanceof MainActivity || activity instanceof CaptureActivity)) {
            // Hides whatever toast is showing before the five-second error toast, which carries
            // the failure code and a manual-connect button.
            activity.hideToast();

            InstaToast errorToast = new InstaToast();
            errorToast.setInfoText(R.string.connect_camera_connect_error)
                    .setType(InstaToast.Type.Error)
                    .setDisappearType(InstaToast.DisappearType.Future)
                    .setErrorCode(reason)
                    .setOperationText(R.string.connect_camera_toast_manual)
                    .setDuration(5000L)
                    .setOnOperationClicked(() -> {
                        AutoConnectWifiManager.getInstance().cancelAutoConnect();
                        ConnectCameraActivity.launch(activity);
                    });
            activity.showToast(errorToast);
        }
    }

    @Override
    public void onAutoConnectProgress(int progress) {
        // Progress is ignored while the step is at or before CONNECT_BLE; afterwards the text
        // becomes the connect string plus the percent, for example 40 gives "...40%".
        if (AutoConnectWifiManager.getInstance().getCurAutoStep().ordinal() <= AutoConnectWifiManager.AutoStep.CONNECT_BLE.ordinal()) {
            return;
        }
        String connectCameraText = FrameworksStringUtils.getInstance().getString(R.string.connect_camera_auto_connect_camera) + progress + "%";
        for (SoftReference<FrameworksActivity> reference : mInstaToastMap.keySet()) {
            InstaToast toast = mInstaToastMap.get(reference);
            if (reference.get() != null && toast != null) {
                toast.setInfoText(connectCameraText);
                reference.get().refreshToast(toast);
            }
        }
    }

    @Override
    public void onAutoConnectStepChange(AutoConnectWifiManager.AutoStep step) {
        // Stops the dot animation at the same step threshold where progress text begins, so the
        // two do not overwrite each other.
        if (step.ordinal() > AutoConnectWifiManager.AutoStep.CONNECT_BLE.ordinal()) {
            mHandler.removeCallbacks(mDocCountRunnable);
        }
    }

    /**
     * Runs on the main thread, so loading and screen changes are safe; the status comes from
     * EvoCamera, not the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent changeEvent) {
        if (changeEvent.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            FrameworksActivity activity = null;
            if (mShowLoadingActivity != null) {
                activity = mShowLoadingActivity.get();
            }
            // Statuses other than READY and ERROR keep the reference for a later event.
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case READY:
                    if (activity != null && !activity.isFinishing()) {
                        activity.hideLoading();
                    }
                    mShowLoadingActivity = null;
                    break;
                case ERROR:
                    // 打开相机失败时，打开连接教程
                    if (activity != null && !activity.isFinishing()) {
                        activity.hideLoading();
                        openConnectTutorial(activity);
                    }
                    // Cleared even when the activity is gone or finishing, in which case no
                    // tutorial opens.
                    mShowLoadingActivity = null;
                    break;
                default:
                    break;
            }
        }
    }
}
