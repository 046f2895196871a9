package com.melsatra.insta360evo.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.model.FetchIPResultData;
import com.melsatra.insta360.frameworks.model.FetchLocationResultData;
import com.melsatra.insta360.frameworks.model.UpdateWebPagesResultData;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraDetector;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.camera.request.data.FirmwareUpgradeResultData;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360evo.camera.request.EvoCameraRequest;
import com.melsatra.insta360evo.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The application: the app-wide state that screens and dialogs share.
 */
public class EvoApplication extends FrameworksApplication {

    /** A camera check that failed, kept until a screen can show it (EvoFrameworksConfig). */
    public EvoCameraCheck mCameraCheckFailStep;
    /** The phone's public address, its country and the web pages' addresses, when known. */
    public FetchIPResultData mFetchIPResultData;
    public FetchLocationResultData mFetchLocationResultData;
    public UpdateWebPagesResultData mUpdateWebPagesResultData;
    /** The latest firmware answer from the server, or null before one came. */
    public FirmwareUpgradeResultData mFirmwareUpgradeResultData;
    /** A forced firmware update is waiting to be told. */
    public boolean mIsFirmwareUpgradeNeedNotify;
    /** A normal firmware update is waiting to be told (red dot in the settings). */
    public boolean mIsFirmwareNormalUpgradeNeedNotify;
    /** The normal-update dialog may still be shown this run. */
    public boolean mIsNeedNormalUpgradeNeedShowDialog = true;
    /** The activation dialog is on screen. */
    public boolean mIsShowActivationDialog;

    public static EvoApplication getInstance() {
        return (EvoApplication) FrameworksApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiFactory.getInstance().init();
        EvoCameraDetector.init(this);
        EventBus.getDefault().register(this);
        // Joining or leaving the camera's Wi-Fi opens or closes the camera over it.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectManager.getInstance().checkConnect();
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCheckStatusChangeEvent(CameraCheckStatusChangeEvent event) {
        if (EvoCamera.getInstance().getCameraCheckErrorCode() != 0) {
            mCameraCheckFailStep = event.mEvoCameraCheck;
        }
    }

    /**
     * Once a camera is ready, the server is asked once per run for its latest firmware; the
     * screens then tell the person about a later version.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (EvoCamera.getInstance().isReady() && mFirmwareUpgradeResultData == null) {
            RxNetworkHelper.pack(EvoCameraRequest.upgradeFirmware(getFrameworksConfig().getFirmwareNameForRequest()),
                    FirmwareUpgradeResultData.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new InstaApiSubscriber<FirmwareUpgradeResultData>() {
                        @Override
                        public void onApiSuccess(FirmwareUpgradeResultData data) {
                            mFirmwareUpgradeResultData = data;
                            mIsFirmwareUpgradeNeedNotify = true;
                            mIsFirmwareNormalUpgradeNeedNotify = true;
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                        }
                    });
        }
    }

    @Override
    protected FrameworksConfig createFrameworksConfig() {
        return new EvoFrameworksConfig();
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }
}
