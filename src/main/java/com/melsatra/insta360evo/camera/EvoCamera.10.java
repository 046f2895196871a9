package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;

public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult {

    private class EvoCameraUpdateInfoListener implements InfoUpdateListener {
    }

    /**
     * Sends a heart beat every 500 ms on its own looper while started.
     */
    private class HeartBeatHandlerThread extends HandlerThread {

        private static final int MSG_SEND_HEART_BEAT = 111;
        private HeartBeatHandler mHeartBeatHandler;
        private boolean mIsStartHeartBeat = false;

        private HeartBeatHandlerThread(String name) {
            super(name);
        }

        /**
         * Runs on the new looper thread. It shares a lock with startHeartBeat, so a start
         * requested before the looper existed is picked up here and the first beat goes out at
         * once.
         */
        @Override
        protected synchronized void onLooperPrepared() {
            mHeartBeatHandler = new HeartBeatHandler(getLooper());
            if (mIsStartHeartBeat) {
                sendHeartBeatIfNeed();
                postNextHeartBeat();
            }
            super.onLooperPrepared();
        }

        private synchronized void startHeartBeat() {
            mIsStartHeartBeat = true;
            // the looper is not ready yet; onLooperPrepared starts the beat
            if (mHeartBeatHandler == null) {
                return;
            }
            sendHeartBeatIfNeed();
            postNextHeartBeat();
        }

        private synchronized void stopHeartBeat() {
            mIsStartHeartBeat = false;
            if (mHeartBeatHandler == null) {
                return;
            }
            // Drops the queued beat. A beat already being handled will not reschedule, because
            // postNextHeartBeat checks the cleared flag under the same lock.
            mHeartBeatHandler.removeMessages(MSG_SEND_HEART_BEAT);
        }

        /**
         * Only reached once mHeartBeatHandler is set. The 500 ms delay starts after each send, so
         * beats are 500 ms plus send time apart.
         */
        private synchronized void postNextHeartBeat() {
            if (mIsStartHeartBeat) {
                mHeartBeatHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, 500L);
            }
        }

        private class HeartBeatHandler extends Handler {

            private HeartBeatHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_HEART_BEAT:
                        // Each beat schedules the next, so the chain runs until stopHeartBeat
                        // clears the flag.
                        sendHeartBeatIfNeed();
                        postNextHeartBeat();
                        break;
                }
            }
        }
    }

    public enum EvoStatusMode { VR360, VR180 }

    public enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER
    }

    public enum CameraWorkingStatus {
        IDLE, STARTING, WORKING, STOPPING
    }

    public enum CameraWorkingType {
        IDLE, CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING, NORMAL_RECORD, TIMELAPSE_RECORD, BULLET_TIME, HDR_RECORD, LIVE
    }

    public enum PreviewStatus {
        CLOSED, OPENING, OPENED
    }

    public enum CameraStatus {
        ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
    }
}
