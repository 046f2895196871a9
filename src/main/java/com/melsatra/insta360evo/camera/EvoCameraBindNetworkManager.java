package com.melsatra.insta360evo.camera;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * Keeps the app's traffic on the camera's Wi-Fi. The camera's access point has no internet, so the
 * system would otherwise route sockets over mobile data, or leave the network. A Wi-Fi request
 * without the internet capability keeps the network up, and the process is bound to it until
 * unbindNetwork.
 * <p>
 * A binding only holds for the process that makes it; notifyChildProcessBind tells the app's other
 * processes to bind or unbind themselves.
 */
public class EvoCameraBindNetworkManager {

    private static final Logger sLogger = Logger.getLogger(EvoCameraBindNetworkManager.class);

    /**
     * How long a bind waits for the system to offer the Wi-Fi network.
     */
    private static final int BIND_NETWORK_TIME_OUT_TIME = 10 * 1000;

    /**
     * Broadcast to the app's own package by notifyChildProcessBind, with EXTRA_BIND true to bind and
     * false to unbind.
     */
    public static final String ACTION_CHILD_PROCESS_BIND_NETWORK = "com.melsatra.insta360evo.action.CHILD_PROCESS_BIND_NETWORK";
    public static final String EXTRA_BIND = "bind";

    private static EvoCameraBindNetworkManager sInstance;

    public static synchronized EvoCameraBindNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new EvoCameraBindNetworkManager();
        }
        return sInstance;
    }

    public interface IBindNetworkCallback {
        /**
         * Called once per bindNetwork, on the system's network thread or the main thread.
         *
         * @param errorCode 0 when the process is bound to the Wi-Fi network;
         *                  CAMERA_ALREADY_BINDING_WIFI_NETWORK when another bind is already waiting
         *                  or this one was cancelled by unbindNetwork;
         *                  CAMERA_BIND_NETWORK_FAIL when no network came or binding failed
         */
        void onBindNetworkResult(int errorCode);
    }

    private final Context mContext;
    private final Handler mHandler;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private IBindNetworkCallback mPendingBindCallback;
    private Network mBoundNetwork;

    private final Runnable mBindTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            IBindNetworkCallback callback;
            synchronized (EvoCameraBindNetworkManager.this) {
                if (mPendingBindCallback == null) {
                    return;
                }
                sLogger.d("bind network time out");
                callback = mPendingBindCallback;
                mPendingBindCallback = null;
                releaseNetworkRequest();
            }
            callback.onBindNetworkResult(EvoAppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL);
        }
    };

    private EvoCameraBindNetworkManager() {
        mContext = FrameworksApplication.getInstance().getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Asks the system for the Wi-Fi network and binds the process to it when it comes. If the
     * process is already bound, the callback gets 0 at once.
     */
    public void bindNetwork(IBindNetworkCallback callback) {
        int result;
        synchronized (this) {
            if (mPendingBindCallback != null) {
                sLogger.d("bindNetwork, already binding");
                result = EvoAppConstants.ErrorCode.CAMERA_ALREADY_BINDING_WIFI_NETWORK;
            } else if (mBoundNetwork != null) {
                sLogger.d("bindNetwork, already bound to " + mBoundNetwork);
                result = 0;
            } else {
                ConnectivityManager connectivityManager = getConnectivityManager();
                if (connectivityManager == null) {
                    result = EvoAppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL;
                } else {
                    releaseNetworkRequest();
                    NetworkRequest request = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)  // 相机热点没有外网
                            .build();
                    mNetworkCallback = new BindNetworkCallback();
                    mPendingBindCallback = callback;
                    try {
                        sLogger.d("bindNetwork, request wifi network");
                        connectivityManager.requestNetwork(request, mNetworkCallback);
                        mHandler.postDelayed(mBindTimeOutRunnable, BIND_NETWORK_TIME_OUT_TIME);
                        return;
                    } catch (RuntimeException e) {
                        // A missing permission or too many requests.
                        sLogger.e("requestNetwork fail: " + e);
                        mNetworkCallback = null;
                        mPendingBindCallback = null;
                        result = EvoAppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onBindNetworkResult(result);
        }
    }

    /**
     * Drops the network request and the process binding. A bind still waiting gets
     * CAMERA_ALREADY_BINDING_WIFI_NETWORK, so its caller does not go on.
     */
    public void unbindNetwork() {
        IBindNetworkCallback cancelled;
        synchronized (this) {
            sLogger.d("unbindNetwork, bound: " + mBoundNetwork);
            cancelled = mPendingBindCallback;
            mPendingBindCallback = null;
            releaseNetworkRequest();
            if (mBoundNetwork != null) {
                bindProcess(null);
                mBoundNetwork = null;
            }
        }
        if (cancelled != null) {
            cancelled.onBindNetworkResult(EvoAppConstants.ErrorCode.CAMERA_ALREADY_BINDING_WIFI_NETWORK);
        }
    }

    /**
     * Tells the app's other processes to bind (true) or unbind (false) themselves, by a broadcast
     * limited to this package.
     */
    public void notifyChildProcessBind(boolean bind) {
        sLogger.d("notifyChildProcessBind, bind: " + bind);
        Intent intent = new Intent(ACTION_CHILD_PROCESS_BIND_NETWORK);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_BIND, bind);
        mContext.sendBroadcast(intent);
    }

    private class BindNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            IBindNetworkCallback callback;
            boolean bound;
            synchronized (EvoCameraBindNetworkManager.this) {
                // A request released by unbind or a timeout may still answer.
                if (mNetworkCallback != this) {
                    return;
                }
                bound = bindProcess(network);
                sLogger.d("onAvailable, network: " + network + ", bound: " + bound);
                mBoundNetwork = bound ? network : null;
                callback = mPendingBindCallback;
                mPendingBindCallback = null;
                mHandler.removeCallbacks(mBindTimeOutRunnable);
                if (!bound && callback != null) {
                    releaseNetworkRequest();
                }
            }
            // A later onAvailable (the network came back) only rebinds.
            if (callback != null) {
                callback.onBindNetworkResult(bound ? 0 : EvoAppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL);
            }
        }

        @Override
        public void onLost(Network network) {
            synchronized (EvoCameraBindNetworkManager.this) {
                if (mNetworkCallback != this || !network.equals(mBoundNetwork)) {
                    return;
                }
                sLogger.d("onLost, network: " + network);
                // The request stays, so the process is bound again when the network comes back.
                bindProcess(null);
                mBoundNetwork = null;
            }
        }
    }

    private void releaseNetworkRequest() {
        mHandler.removeCallbacks(mBindTimeOutRunnable);
        if (mNetworkCallback == null) {
            return;
        }
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException e) {
                sLogger.e("unregisterNetworkCallback fail: " + e);
            }
        }
        mNetworkCallback = null;
    }

    @SuppressWarnings("deprecation")
    private boolean bindProcess(Network network) {
        ConnectivityManager connectivityManager = getConnectivityManager();
        if (connectivityManager == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return connectivityManager.bindProcessToNetwork(network);
            }
            return ConnectivityManager.setProcessDefaultNetwork(network);
        } catch (RuntimeException e) {
            sLogger.e("bind process to network fail: " + e);
            return false;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
