package com.melsatra.insta360evo.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * The phone's membership of the camera's Wi-Fi P2P group. The camera is always the group owner and
 * the phone joins as a client, so once connected the camera's address is the group owner address
 * (EvoCameraDetector.getWifiP2pIp reads it from the same broadcast).
 * <p>
 * The status follows the system's WIFI_P2P_CONNECTION_CHANGED_ACTION broadcast for as long as the
 * process lives: a group joined as a client is CONNECTED, anything else DISCONNECTED. Only a join
 * started by connect reports to the callback, on the main thread, once: success when the group is
 * formed, failure with an EvoAppConstants.ErrorCode when the request fails or times out.
 * disconnect never reports.
 */
public class EvoCameraWifiP2pManager {

    private static final Logger sLogger = Logger.getLogger(EvoCameraWifiP2pManager.class);

    /**
     * From connect until the group is formed: group negotiation plus the camera's DHCP.
     */
    private static final int CONNECT_TIME_OUT_TIME = 20 * 1000;

    private static EvoCameraWifiP2pManager sInstance;

    /**
     * Created lazily on first call, from any thread: everything it runs goes to the main looper.
     */
    public static synchronized EvoCameraWifiP2pManager getInstance() {
        if (sInstance == null) {
            sInstance = new EvoCameraWifiP2pManager();
        }
        return sInstance;
    }

    public enum ConnectStatus {
        DISCONNECTED, // 未加入相机的 P2P 组
        CONNECTING, // 正在加入
        CONNECTED, // 已作为 client 加入，相机是 group owner
    }

    public interface IWifiP2pConnectCallback {
        void onWifiP2pConnectSuccess();

        /**
         * @param reason CAMERA_WIFI_P2P_CONNECT_ERROR or CAMERA_WIFI_P2P_CONNECT_TIME_OUT
         */
        void onWifiP2pConnectFailure(int reason);
    }

    private final Context mContext;
    private final Handler mHandler;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private ConnectStatus mConnectStatus;
    private IWifiP2pConnectCallback mWifiP2pConnectCallback;

    private final Runnable mConnectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectStatus != ConnectStatus.CONNECTING) {
                return;
            }
            sLogger.d("connect time out");
            // The half-made group is dropped before the failure is told, so the listener can
            // start again from DISCONNECTED.
            removeGroup();
            changeConnectStatus(ConnectStatus.DISCONNECTED);
            notifyFailure(EvoAppConstants.ErrorCode.CAMERA_WIFI_P2P_CONNECT_TIME_OUT);
        }
    };

    private EvoCameraWifiP2pManager() {
        mContext = FrameworksApplication.getInstance().getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mConnectStatus = ConnectStatus.DISCONNECTED;
        mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);

        // The receiver runs on the main thread, like the channel's listeners and the timeout, so
        // the status needs no lock.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                    return;
                }
                WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                sLogger.d("p2p connection changed, info: " + wifiP2pInfo + ", network: " + networkInfo);
                if (wifiP2pInfo != null) {
                    onConnectionInfo(wifiP2pInfo);
                } else if (networkInfo != null && networkInfo.isConnected()) {
                    requestConnectionInfo();
                } else {
                    onConnectionInfo(null);
                }
            }
        }, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    public void setWifiP2pConnectCallback(IWifiP2pConnectCallback wifiP2pConnectCallback) {
        mWifiP2pConnectCallback = wifiP2pConnectCallback;
    }

    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    /**
     * Joins the P2P group of the camera whose P2P device address is given, asking to be the
     * client (group owner intent 0). Ignored unless DISCONNECTED. The result comes through the
     * callback.
     */
    public void connect(String deviceAddress) {
        runOnMainThread(() -> {
            if (mConnectStatus != ConnectStatus.DISCONNECTED) {
                sLogger.d("connect ignored, status: " + mConnectStatus);
                return;
            }
            sLogger.d("connect, deviceAddress: " + deviceAddress);
            changeConnectStatus(ConnectStatus.CONNECTING);
            mHandler.postDelayed(mConnectTimeOutRunnable, CONNECT_TIME_OUT_TIME);

            if (!initChannel() || deviceAddress == null) {
                failConnecting("no p2p channel or no device address");
                return;
            }

            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = deviceAddress;
            config.groupOwnerIntent = 0;  // 相机做 group owner
            config.wps.setup = WpsInfo.PBC;
            mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    sLogger.d("connect request accepted");
                    // Accepted only; the group shows up in the connection-changed broadcast. If
                    // the phone is already in the camera's group, no broadcast follows, so the
                    // current connection is asked for as well.
                    requestConnectionInfo();
                }

                @Override
                public void onFailure(int reason) {
                    failConnecting("connect request fail, reason: " + reason);
                }
            });
        });
    }

    /**
     * Leaves the camera's group (or drops a join in progress) and sets DISCONNECTED at once. Does
     * not call the callback.
     */
    public void disconnect() {
        runOnMainThread(() -> {
            sLogger.d("disconnect, status: " + mConnectStatus);
            mHandler.removeCallbacks(mConnectTimeOutRunnable);
            if (mConnectStatus == ConnectStatus.DISCONNECTED) {
                return;
            }
            if (mConnectStatus == ConnectStatus.CONNECTING && mChannel != null) {
                mWifiP2pManager.cancelConnect(mChannel, null);
            }
            removeGroup();
            changeConnectStatus(ConnectStatus.DISCONNECTED);
        });
    }

    private boolean initChannel() {
        if (mWifiP2pManager == null) {
            return false;
        }
        if (mChannel == null) {
            mChannel = mWifiP2pManager.initialize(mContext, Looper.getMainLooper(), () -> {
                // The framework dropped the channel: a join in progress cannot finish.
                sLogger.d("p2p channel disconnected");
                mChannel = null;
                if (mConnectStatus == ConnectStatus.CONNECTING) {
                    failConnecting("channel disconnected");
                }
            });
        }
        return mChannel != null;
    }

    private void requestConnectionInfo() {
        if (!initChannel()) {
            return;
        }
        mWifiP2pManager.requestConnectionInfo(mChannel, info -> {
            // No answer while connecting means no group yet: the broadcast will tell.
            if (info != null || mConnectStatus != ConnectStatus.CONNECTING) {
                onConnectionInfo(info);
            }
        });
    }

    private void removeGroup() {
        if (mWifiP2pManager == null || mChannel == null) {
            return;
        }
        mWifiP2pManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                sLogger.d("removeGroup success");
            }

            @Override
            public void onFailure(int reason) {
                sLogger.d("removeGroup fail, reason: " + reason);
            }
        });
    }

    /**
     * A formed group with the phone as client and a known owner address means the camera is
     * reached. A group the phone owns is not the camera's: a join in progress fails on it.
     */
    private void onConnectionInfo(WifiP2pInfo info) {
        boolean isClientOfGroup = info != null && info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null;
        sLogger.d("onConnectionInfo, client of group: " + isClientOfGroup + ", status: " + mConnectStatus);

        if (isClientOfGroup) {
            ConnectStatus old = mConnectStatus;
            changeConnectStatus(ConnectStatus.CONNECTED);
            if (old == ConnectStatus.CONNECTING) {
                mHandler.removeCallbacks(mConnectTimeOutRunnable);
                sLogger.d("camera address: " + info.groupOwnerAddress.getHostAddress());
                if (mWifiP2pConnectCallback != null) {
                    mWifiP2pConnectCallback.onWifiP2pConnectSuccess();
                }
            }
        } else if (info != null && info.groupFormed && info.isGroupOwner && mConnectStatus == ConnectStatus.CONNECTING) {
            removeGroup();
            failConnecting("phone became group owner");
        } else if (mConnectStatus == ConnectStatus.CONNECTED) {
            // The group went away (camera off, out of range, removed elsewhere).
            changeConnectStatus(ConnectStatus.DISCONNECTED);
        }
    }

    private void failConnecting(String why) {
        sLogger.d("connect fail: " + why);
        mHandler.removeCallbacks(mConnectTimeOutRunnable);
        changeConnectStatus(ConnectStatus.DISCONNECTED);
        notifyFailure(EvoAppConstants.ErrorCode.CAMERA_WIFI_P2P_CONNECT_ERROR);
    }

    private void notifyFailure(int reason) {
        if (mWifiP2pConnectCallback != null) {
            mWifiP2pConnectCallback.onWifiP2pConnectFailure(reason);
        }
    }

    private void changeConnectStatus(ConnectStatus status) {
        if (mConnectStatus != status) {
            sLogger.d("p2p connect status is set to " + status + " from " + mConnectStatus);
            mConnectStatus = status;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
