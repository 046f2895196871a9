package com.melsatra.insta360evo.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.api.services.youtube.YouTube;
import com.google.gson.Gson;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.live.liveinfo.LiveInfo;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360evo.live.platform.LivePlatform;

/**
 * One live session of the capture screen: which platform the capture mode streams to, the steps
 * of the session (LivePlatform.LivePlatformStatus) and the outcome of the last step.
 *
 * startLive asks the platform for the push address and reports OK with getRtmpUrl(); the capture
 * screen then starts the push (EvoCamera.startLive in LIVE mode, the player otherwise) and moves
 * the status on as the camera reports. On YouTube the manager then waits for the stream and makes
 * the broadcast live (LIVE_SUCCESS_FOR_YOUTUBE). Every outcome reaches the LiveListener on the main
 * thread; answers of a session that was stopped meanwhile are dropped.
 *
 * The platform and its set-up are kept per capture mode in the preferences (LiveChoiceActivity
 * writes them with setPlatform and setLiveInfo).
 */
public class LiveManager {

    private static final Logger sLogger = Logger.getLogger(LiveManager.class);

    private static final String KEY_PLATFORM = "live_platform_";
    private static final String KEY_LIVE_INFO = "live_info_";
    /** A custom RTMP server until the user picks another platform. */
    private static final int DEFAULT_PLATFORM = LivePlatform.RTMP;
    private static final int REQUEST_AUTHORIZATION = 1301;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CaptureActivity.CaptureMode mCaptureMode;
    private LivePlatform mPlatform;
    private LivePlatform.LivePlatformStatus mLiveStatus = LivePlatform.LivePlatformStatus.STATUS_INIT;
    private LivePlatform.LiveError mError;
    private LiveListener mLiveListener;
    private String mRtmpUrl;
    private boolean mIsProgressing;
    /** Counts sessions; an answer carrying an older count is dropped. */
    private int mSession;

    public LiveManager(Activity activity, CaptureActivity.CaptureMode captureMode) {
        mActivity = activity;
        switchPlatform(captureMode);
    }

    // region platform and set-up per capture mode

    /** The platform number (LivePlatform.FACEBOOK ... RTMP) that the capture mode streams to. */
    /**
     * Where the YouTube requests go: the system property "youtube.api.root" (a local stand-in of the
     * API), else YouTube's own address.
     */
    public static String getYouTubeRootUrl() {
        return System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL);
    }

    public static int getPlatform(CaptureActivity.CaptureMode captureMode) {
        return SharedPreferenceUtils.getInt(KEY_PLATFORM + captureMode, DEFAULT_PLATFORM);
    }

    public static void setPlatform(CaptureActivity.CaptureMode captureMode, int platform) {
        SharedPreferenceUtils.setInt(KEY_PLATFORM + captureMode, platform);
    }

    /** The platform's set-up for the capture mode (a YtLiveInfo for YouTube), or null. */
    public static LiveInfo getLiveInfo(CaptureActivity.CaptureMode captureMode, int platform) {
        String json = SharedPreferenceUtils.getString(KEY_LIVE_INFO + captureMode + "_" + platform, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, platform == LivePlatform.YOUTUBE ? YtLiveInfo.class : LiveInfo.class);
        } catch (RuntimeException e) {
            sLogger.e("unreadable live info: " + e);
            return null;
        }
    }

    public static void setLiveInfo(CaptureActivity.CaptureMode captureMode, int platform, LiveInfo liveInfo) {
        String key = KEY_LIVE_INFO + captureMode + "_" + platform;
        if (liveInfo == null) {
            SharedPreferenceUtils.remove(key);
        } else {
            SharedPreferenceUtils.setString(key, new Gson().toJson(liveInfo));
        }
    }

    /** Loads the platform chosen for the capture mode; called while no session runs. */
    public void switchPlatform(CaptureActivity.CaptureMode captureMode) {
        mCaptureMode = captureMode;
        int platform = getPlatform(captureMode);
        mPlatform = LivePlatform.create(platform, getLiveInfo(captureMode, platform));
        sLogger.d("switch platform, mode: " + captureMode + ", platform: " + platform);
    }

    public LivePlatform.LiveAvailableStatus checkLive() {
        return mPlatform.checkLive();
    }

    // endregion

    // region session

    public void startLive(LiveListener liveListener) {
        mLiveListener = liveListener;
        mSession++;
        mError = null;
        mRtmpUrl = null;
        mIsProgressing = false;
        mLiveStatus = LivePlatform.LivePlatformStatus.STATE_PREPARING;
        sLogger.d("start live, platform: " + mPlatform.getPlatform());
        prepare();
    }

    private void prepare() {
        final int session = mSession;
        mPlatform.prepare(mActivity, (error, rtmpUrl) -> mHandler.post(() -> {
            if (session != mSession || mLiveStatus != LivePlatform.LivePlatformStatus.STATE_PREPARING) {
                return;
            }
            if (error == LivePlatform.AUTHORIZATION_NEEDED && mPlatform.getAuthorizationIntent() != null
                    && !mActivity.isFinishing()) {
                // The answer comes back through onResult.
                mActivity.startActivityForResult(mPlatform.getAuthorizationIntent(), REQUEST_AUTHORIZATION);
                return;
            }
            if (error == LivePlatform.OK) {
                mRtmpUrl = rtmpUrl;
                mLiveStatus = LivePlatform.LivePlatformStatus.STATE_PUSHING;
                if (mPlatform.needsGoLive()) {
                    goLive();
                }
            }
            // On a failure the status stays PREPARING, so the capture screen's stopLive cancels.
            report(error);
        }));
    }

    private void goLive() {
        final int session = mSession;
        mPlatform.goLive((error, rtmpUrl) -> mHandler.post(() -> {
            if (session != mSession) {
                return;
            }
            if (error == LivePlatform.LIVE_SUCCESS_FOR_YOUTUBE) {
                mLiveStatus = LivePlatform.LivePlatformStatus.STATE_LIVING;
            }
            report(error);
        }));
    }

    /**
     * Ends the session on the platform's side; the push itself is stopped by the caller, which
     * reads the status afterwards (this leaves it as it is). force is the user's own stop: a YouTube
     * broadcast that went live is then completed and forgotten, so the next session needs a new one.
     */
    public void stopLive(boolean force, long liveTimeMillis) {
        sLogger.d("stop live, force: " + force + ", status: " + mLiveStatus + ", live time: " + liveTimeMillis + " ms");
        mSession++;
        mIsProgressing = false;
        if (mPlatform.stop(force) && mPlatform.getPlatform() == LivePlatform.YOUTUBE) {
            YtLiveInfo info = (YtLiveInfo) getLiveInfo(mCaptureMode, LivePlatform.YOUTUBE);
            if (info != null) {
                info.broadcastId = null;
                info.title = null;
                setLiveInfo(mCaptureMode, LivePlatform.YOUTUBE, info);
            }
            switchPlatform(mCaptureMode);
        }
    }

    /**
     * Holds the live time while the push goes on (the capture screen offers it on YouTube only;
     * YouTube has no pause of its own, so the broadcast keeps showing what the camera sends).
     */
    public void pause() {
        changeLiving(LivePlatform.LivePlatformStatus.STATE_LIVING, LivePlatform.LivePlatformStatus.STATUS_PAUSE,
                LivePlatform.PAUSE_SUCCESS);
    }

    public void resume() {
        changeLiving(LivePlatform.LivePlatformStatus.STATUS_PAUSE, LivePlatform.LivePlatformStatus.STATE_LIVING,
                LivePlatform.RESUME_SUCCESS);
    }

    private void changeLiving(LivePlatform.LivePlatformStatus from, LivePlatform.LivePlatformStatus to,
                              LivePlatform.LiveError outcome) {
        if (mLiveStatus != from || mIsProgressing) {
            return;
        }
        mIsProgressing = true;
        final int session = mSession;
        mHandler.post(() -> {
            if (session != mSession) {
                return;
            }
            mIsProgressing = false;
            mLiveStatus = to;
            report(outcome);
        });
    }

    private void report(LivePlatform.LiveError error) {
        sLogger.d("live status: " + mLiveStatus + ", outcome: " + error);
        mError = error;
        if (mLiveListener != null) {
            mLiveListener.onStatusChanged();
        }
    }

    /** The result of the account screen opened for YouTube's authorization. */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZATION || mLiveStatus != LivePlatform.LivePlatformStatus.STATE_PREPARING) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            prepare();
        } else {
            report(LivePlatform.AUTHORIZATION_NEEDED);
        }
    }

    // endregion

    // region state

    public LivePlatform.LivePlatformStatus getLiveStatus() {
        return mLiveStatus;
    }

    /** Set by the capture screen as the push starts, goes live and stops. */
    public void setLiveStatus(LivePlatform.LivePlatformStatus liveStatus) {
        mLiveStatus = liveStatus;
        if (liveStatus == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            mIsProgressing = false;
        }
    }

    /** The outcome of the last step, or null before the first. */
    public LivePlatform.LiveError getError() {
        return mError;
    }

    public String getRtmpUrl() {
        return mRtmpUrl;
    }

    public String getPlayUrl() {
        return mPlatform.getPlayUrl();
    }

    /** True while a pause or resume is on its way. */
    public boolean isProgressing() {
        return mIsProgressing;
    }

    /** The line under the shutter: the step under way, or why the last session failed. */
    public String getMsg() {
        int resId;
        switch (mLiveStatus) {
            case STATE_PREPARING:
                resId = R.string.live_msg_preparing;
                break;
            case STATE_PUSHING:
                resId = R.string.live_msg_pushing;
                break;
            case STATUS_PAUSE:
                resId = R.string.live_msg_paused;
                break;
            case STATE_STOPPING:
                resId = R.string.live_msg_stopping;
                break;
            case STATUS_INIT:
                resId = mError != null && mError.isFailure() ? mError.getMsgResId() : 0;
                break;
            default:
                resId = 0;
                break;
        }
        return resId == 0 ? "" : mActivity.getString(resId);
    }

    // endregion
}
