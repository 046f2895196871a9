package com.melsatra.insta360evo.live.platform;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.live.liveinfo.LiveInfo;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A live-streaming platform: where the camera's RTMP push goes and what the platform needs before
 * and after it. Platforms are numbered as the capture screen shows them: 0 Facebook, 1 YouTube,
 * 2 Weibo, 3 a custom RTMP server. Facebook, Weibo and a custom server take the push at the RTMP
 * address the user copied from the platform (RtmpPlatform). YouTube makes a stream for the
 * broadcast chosen in LiveChoiceActivity, binds it, and is told to go live once the stream
 * arrives (YouTubePlatform, through the YouTube Data API).
 */
public abstract class LivePlatform {

    public static final int FACEBOOK = 0;
    public static final int YOUTUBE = 1;
    public static final int WEIBO = 2;
    public static final int RTMP = 3;

    /** The steps of a live session, as LiveManager reports them. */
    public enum LivePlatformStatus {
        /** No session; the shutter starts one. */
        STATUS_INIT,
        /** The platform is asked for the push address. */
        STATE_PREPARING,
        /** The address is known and the push starts; on YouTube, until the broadcast is live. */
        STATE_PUSHING,
        STATE_LIVING,
        /** Live, with the live time held (YouTube). */
        STATUS_PAUSE,
        /** The push is being stopped. */
        STATE_STOPPING
    }

    public enum LiveAvailableStatus {
        /** The platform has what it needs to go live. */
        AVAILABLE,
        /** The platform must be set up first (LiveChoiceActivity). */
        ERROR
    }

    /**
     * The outcome of a step. The constants below are the only instances, so outcomes are compared
     * by identity. Negative codes are failures and carry a message.
     */
    public static final class LiveError {

        private final int mCode;
        private final int mMsgResId;

        private LiveError(int code, int msgResId) {
            mCode = code;
            mMsgResId = msgResId;
        }

        public int getCode() {
            return mCode;
        }

        /** 0 when there is nothing to tell the user. */
        public int getMsgResId() {
            return mMsgResId;
        }

        public boolean isFailure() {
            return mCode < 0;
        }

        @Override
        public String toString() {
            return "LiveError{" + mCode + "}";
        }
    }

    /** The push address is ready (LiveManager.getRtmpUrl()). */
    public static final LiveError OK = new LiveError(0, 0);
    /** The YouTube broadcast went live after the stream arrived. */
    public static final LiveError LIVE_SUCCESS_FOR_YOUTUBE = new LiveError(1, 0);
    public static final LiveError PAUSE_SUCCESS = new LiveError(2, 0);
    public static final LiveError RESUME_SUCCESS = new LiveError(3, 0);
    public static final LiveError NOT_SET_UP = new LiveError(-1, R.string.live_error_not_set_up);
    public static final LiveError NETWORK_ERROR = new LiveError(-2, R.string.live_error_network);
    public static final LiveError AUTHORIZATION_NEEDED = new LiveError(-3, R.string.live_error_authorization);
    public static final LiveError PLATFORM_REFUSED = new LiveError(-4, R.string.live_error_platform_refused);
    public static final LiveError STREAM_NOT_RECEIVED = new LiveError(-5, R.string.live_error_stream_not_received);

    /** The answer of an asynchronous step; it may come on a worker thread. */
    public interface Callback {
        void onResult(LiveError error, String rtmpUrl);
    }

    /** The platform numbered platform, set up with info (null: nothing set up yet). */
    public static LivePlatform create(int platform, LiveInfo info) {
        if (platform == YOUTUBE) {
            return new YouTubePlatform(info instanceof YtLiveInfo ? (YtLiveInfo) info : new YtLiveInfo());
        }
        return new RtmpPlatform(platform, info != null ? info : new LiveInfo());
    }

    /** rtmp:// or rtmps:// with something after it. */
    public static boolean isRtmpUrl(String url) {
        if (url == null) {
            return false;
        }
        String trimmed = url.trim();
        return (trimmed.startsWith("rtmp://") && trimmed.length() > 7)
                || (trimmed.startsWith("rtmps://") && trimmed.length() > 8);
    }

    private final int mPlatform;

    protected LivePlatform(int platform) {
        mPlatform = platform;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public abstract LiveAvailableStatus checkLive();

    /** Asks for the address the camera pushes to; the callback gets OK and the address, or a failure. */
    public abstract void prepare(Context context, Callback callback);

    /**
     * Whether the platform must be told to go live once the push is up (goLive). Otherwise the
     * push alone makes the session live.
     */
    public boolean needsGoLive() {
        return false;
    }

    /** Waits for the pushed stream and makes the broadcast live; the callback gets LIVE_SUCCESS_FOR_YOUTUBE or a failure. */
    public void goLive(Callback callback) {
        callback.onResult(LIVE_SUCCESS_FOR_YOUTUBE, null);
    }

    /**
     * Ends the session on the platform's side. Returns true when the platform's broadcast is over
     * and cannot be used again.
     */
    public boolean stop(boolean force) {
        return false;
    }

    /** After AUTHORIZATION_NEEDED: the screen where the user grants access, or null. */
    public Intent getAuthorizationIntent() {
        return null;
    }

    /** Where viewers watch, or null when the app does not know. */
    public String getPlayUrl() {
        return null;
    }

    /** Facebook, Weibo or a custom server: the push goes to the RTMP address the user gave. */
    public static class RtmpPlatform extends LivePlatform {

        private final LiveInfo mInfo;

        public RtmpPlatform(int platform, LiveInfo info) {
            super(platform);
            mInfo = info;
        }

        @Override
        public LiveAvailableStatus checkLive() {
            return isRtmpUrl(mInfo.rtmpUrl) ? LiveAvailableStatus.AVAILABLE : LiveAvailableStatus.ERROR;
        }

        @Override
        public void prepare(Context context, Callback callback) {
            if (isRtmpUrl(mInfo.rtmpUrl)) {
                callback.onResult(OK, mInfo.rtmpUrl.trim());
            } else {
                callback.onResult(NOT_SET_UP, null);
            }
        }
    }

    /**
     * YouTube: a new RTMP stream is made and bound to the chosen broadcast at each start. Once the
     * stream reports active (the camera's push arrived), the broadcast goes live, through
     * "testing" first when YouTube asks for it (monitor stream on). A forced stop completes the
     * broadcast. Every request runs on a thread of its own.
     */
    public static class YouTubePlatform extends LivePlatform {

        private static final Logger sLogger = Logger.getLogger(YouTubePlatform.class);
        public static final List<String> SCOPES = Arrays.asList("profile", "https://www.googleapis.com/auth/youtube");
        private static final long POLL_INTERVAL_MS = 2000;
        private static final int POLL_TIMES = 30;

        private final YtLiveInfo mInfo;
        private YouTube mYouTube;
        private volatile Intent mAuthorizationIntent;
        private volatile String mStreamId;
        private volatile boolean mWentLive;
        private volatile boolean mStopped;
        private volatile boolean mForceStopped;

        public YouTubePlatform(YtLiveInfo info) {
            super(YOUTUBE);
            mInfo = info;
        }

        @Override
        public LiveAvailableStatus checkLive() {
            return !TextUtils.isEmpty(mInfo.accountName) && !TextUtils.isEmpty(mInfo.broadcastId)
                    ? LiveAvailableStatus.AVAILABLE : LiveAvailableStatus.ERROR;
        }

        @Override
        public void prepare(Context context, Callback callback) {
            if (checkLive() != LiveAvailableStatus.AVAILABLE) {
                callback.onResult(NOT_SET_UP, null);
                return;
            }
            mStopped = false;
            mForceStopped = false;
            mWentLive = false;
            mAuthorizationIntent = null;
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(), SCOPES);
            credential.setSelectedAccount(new Account(mInfo.accountName, mInfo.accountType));
            mYouTube = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                    .setRootUrl(LiveManager.getYouTubeRootUrl())
                    .setApplicationName(context.getPackageName())
                    .build();
            run(callback, () -> {
                LiveStreamSnippet snippet = new LiveStreamSnippet();
                snippet.setTitle(TextUtils.isEmpty(mInfo.title) ? "Insta360 EVO" : mInfo.title);
                CdnSettings cdn = new CdnSettings();
                cdn.setIngestionType("rtmp");
                cdn.setResolution("variable");
                cdn.setFrameRate("variable");
                LiveStream stream = new LiveStream();
                stream.setSnippet(snippet);
                stream.setCdn(cdn);
                LiveStream inserted = mYouTube.liveStreams().insert("snippet,cdn", stream).execute();
                mStreamId = inserted.getId();
                mYouTube.liveBroadcasts().bind(mInfo.broadcastId, "id,contentDetails").setStreamId(mStreamId).execute();
                IngestionInfo ingestion = inserted.getCdn().getIngestionInfo();
                callback.onResult(OK, ingestion.getIngestionAddress() + "/" + ingestion.getStreamName());
            });
        }

        @Override
        public boolean needsGoLive() {
            return true;
        }

        @Override
        public void goLive(Callback callback) {
            run(callback, () -> {
                if (!waitFor(() -> {
                    LiveStreamListResponse streams = mYouTube.liveStreams().list("status").setId(mStreamId).execute();
                    return !streams.getItems().isEmpty()
                            && "active".equals(streams.getItems().get(0).getStatus().getStreamStatus());
                })) {
                    callback.onResult(mStopped ? PLATFORM_REFUSED : STREAM_NOT_RECEIVED, null);
                    return;
                }
                try {
                    transition("live");
                } catch (GoogleJsonResponseException e) {
                    // With the monitor stream on, YouTube wants "testing" before "live".
                    sLogger.d("go live refused, trying testing first: " + e.getStatusCode());
                    transition("testing");
                    if (!waitFor(() -> {
                        LiveBroadcastListResponse broadcasts = mYouTube.liveBroadcasts().list("status")
                                .setId(mInfo.broadcastId).execute();
                        return !broadcasts.getItems().isEmpty()
                                && "testing".equals(broadcasts.getItems().get(0).getStatus().getLifeCycleStatus());
                    })) {
                        callback.onResult(mStopped ? PLATFORM_REFUSED : STREAM_NOT_RECEIVED, null);
                        return;
                    }
                    transition("live");
                }
                synchronized (this) {
                    mWentLive = true;
                }
                if (mForceStopped) {
                    stop(true);
                }
                callback.onResult(mStopped ? PLATFORM_REFUSED : LIVE_SUCCESS_FOR_YOUTUBE, null);
            });
        }

        @Override
        public synchronized boolean stop(boolean force) {
            mStopped = true;
            if (force) {
                mForceStopped = true;
            }
            if (!force || !mWentLive || mYouTube == null) {
                return false;
            }
            mWentLive = false;
            new Thread(() -> {
                try {
                    transition("complete");
                } catch (Exception | LinkageError e) {
                    sLogger.e("complete broadcast failed: " + e);
                }
            }, "live-youtube-complete").start();
            return true;
        }

        @Override
        public Intent getAuthorizationIntent() {
            return mAuthorizationIntent;
        }

        @Override
        public String getPlayUrl() {
            return TextUtils.isEmpty(mInfo.broadcastId) ? null : "https://www.youtube.com/watch?v=" + mInfo.broadcastId;
        }

        private LiveBroadcast transition(String status) throws IOException {
            return mYouTube.liveBroadcasts().transition(status, mInfo.broadcastId, "status").execute();
        }

        /** Asks until the condition holds, the platform stops, or POLL_TIMES tries passed. */
        private boolean waitFor(Condition condition) throws IOException, InterruptedException {
            for (int i = 0; i < POLL_TIMES && !mStopped; i++) {
                if (condition.holds()) {
                    return true;
                }
                Thread.sleep(POLL_INTERVAL_MS);
            }
            return false;
        }

        /** Runs the requests on a thread of their own; a failure goes to the callback. */
        private void run(Callback callback, Request request) {
            new Thread(() -> {
                try {
                    request.run();
                } catch (UserRecoverableAuthIOException e) {
                    mAuthorizationIntent = e.getIntent();
                    callback.onResult(AUTHORIZATION_NEEDED, null);
                } catch (GoogleJsonResponseException e) {
                    sLogger.e("youtube refused: " + e.getStatusCode() + " " + e.getMessage());
                    callback.onResult(PLATFORM_REFUSED, null);
                } catch (IOException | InterruptedException e) {
                    sLogger.e("youtube request failed: " + e);
                    callback.onResult(NETWORK_ERROR, null);
                } catch (RuntimeException | LinkageError e) {
                    // The Google account token comes from Google Play services; without them the
                    // account cannot be authorized.
                    sLogger.e("youtube authorization unavailable: " + e);
                    callback.onResult(AUTHORIZATION_NEEDED, null);
                }
            }, "live-youtube").start();
        }

        private interface Request {
            void run() throws IOException, InterruptedException;
        }

        private interface Condition {
            boolean holds() throws IOException;
        }
    }
}
