/*
 * Robolectric tests that drive the live-streaming screens against a local YouTubeApiServer. setUp
 * starts a new server, points the app at it through the youtube.api.root property and stores
 * YouTube live info for LIVE mode. The broadcast tests then create or edit a broadcast through
 * BroadcastActivity and read the result back from the server. The camera test streams to the
 * server's RTMP address from CaptureActivity and checks the byte count kept for its key. Screens,
 * server and camera all answer asynchronously, so each step polls with waitFor, bounded at 20
 * seconds.
 */
package com.melsatra.insta360evo.live;

import android.content.Intent;
import android.widget.EditText;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.Waits;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.live.liveinfo.LiveInfo;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360evo.live.platform.LivePlatform;
import com.melsatra.insta360evo.live.ui.BroadcastActivity;
import com.melsatra.youtubeserver.YouTubeApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * A new server for each test; the tests judge what the app sent by its stored broadcasts and
     * by the bytes it received per stream key.
     */
    private YouTubeApiServer mServer;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        mServer = new YouTubeApiServer();
        mServer.start();
        // The running server's root URL goes into the youtube.api.root property, and tearDown
        // clears it again so no later test reaches a stopped server.
        System.setProperty("youtube.api.root", mServer.getRootUrl());
        YtLiveInfo info = new YtLiveInfo();
        info.accountName = Phone.GOOGLE_ACCOUNT.name;
        info.accountType = Phone.GOOGLE_ACCOUNT.type;
        // The live info carries the Google account from Phone, so BroadcastActivity opened in LIVE
        // mode has an account to create and edit broadcasts with.
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LivePlatform.YOUTUBE, info);
    }

    @After
    public void tearDown() {
        // The edit-failure test stops the server on its own, and this stop still runs after it;
        // the next setUp always starts a fresh one.
        mServer.stop();
        System.clearProperty("youtube.api.root");
    }

    @Test
    public void broadcastIsCreatedThenEdited() {
        // createBroadcast returns only once the server holds exactly one broadcast, so index 0
        // here is the one just made.
        String id = createBroadcast("Morning ride");
        assertEquals("Morning ride", mServer.getBroadcasts().get(0).getSnippet().getTitle());

        // A non-empty id opens the screen on that existing broadcast instead of a blank one to
        // create.
        BroadcastActivity edit = broadcastScreen(id);
        EditText title = edit.findViewById(R.id.ed_yt_title);
        // The title is filled in from the server some time after the screen opens, so the test
        // waits for it; otherwise the late load could overwrite the new text set below.
        waitFor(() -> "Morning ride".equals(title.getText().toString()));
        title.setText("Evening ride");
        edit.findViewById(R.id.yt_confirm).performClick();
        waitFor(() -> "Evening ride".equals(mServer.getBroadcasts().get(0).getSnippet().getTitle()));
        // The count stays at one, which shows that the confirm updated the broadcast and did not
        // add a second one.
        assertEquals(1, mServer.getBroadcasts().size());
    }

    @Test
    public void editThatCannotReachTheServerShowsTheNetworkError() {
        BroadcastActivity edit = broadcastScreen(createBroadcast("Morning ride"));
        waitFor(() -> "Morning ride".equals(((EditText) edit.findViewById(R.id.ed_yt_title)).getText().toString()));

        // The server is stopped only after the title has loaded, so the load succeeds and only the
        // request sent by confirm fails.
        mServer.stop();
        edit.findViewById(R.id.yt_confirm).performClick();
        // Waits.findText searches the whole window, so the message is found wherever the screen
        // shows it.
        waitFor(() -> Waits.findText(edit.getWindow().getDecorView(), edit.getString(R.string.network_error)) != null);
    }

    @Test
    public void aBroadcastWithoutTitleIsNotSent() {
        // The empty id opens the create screen, and its title field is left blank.
        BroadcastActivity create = broadcastScreen("");
        create.findViewById(R.id.yt_confirm).performClick();
        // This is checked at once with no wait, so the message must be on screen by the time the
        // click returns.
        assertNotNull(Waits.findText(create.getWindow().getDecorView(), create.getString(R.string.no_youtube_title)));
        assertTrue(mServer.getBroadcasts().isEmpty());
    }

    @Test
    public void liveStartsAndStopsOnTheCamera() throws Exception {
        // Clearing the singleton makes getInstance build a new camera for this test rather than
        // reuse one left by an earlier test.
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        // An empty temporary directory serves as the camera's card for this test.
        System.setProperty("onecamera.sdcard", Files.createTempDirectory("sdcard").toString());
        System.setProperty("onecamera.activeTime", "1600000000");
        // The camera is plugged in, then initialised for the adapter, then opened; the live flow
        // below needs it ready first.
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());
        LiveInfo rtmp = new LiveInfo();
        // The stream key my-key goes at the end of the RTMP address, and the server counts the
        // bytes it receives under that key.
        rtmp.rtmpUrl = mServer.getRtmpAddress() + "/my-key";
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LivePlatform.RTMP, rtmp);
        // Selecting RTMP makes the shutter stream to this address rather than use the YouTube info
        // stored in setUp.
        LiveManager.setPlatform(CaptureActivity.CaptureMode.LIVE, LivePlatform.RTMP);
        try {
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().windowFocusChanged(true).get();
            // The live mode is chosen only after the preview has opened.
            waitFor(() -> EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED);
            capture.findViewById(R.id.capture_mode_live).performClick();
            capture.findViewById(R.id.capture_shutter).performClick();
            // not on Wi-Fi: streaming over mobile data is confirmed first
            waitFor(() -> mobileDataDialog() != null);
            // button1 is the dialog's positive button, so this click agrees to stream over mobile
            // data.
            mobileDataDialog().findViewById(android.R.id.button1).performClick();
            // The first bytes arriving under the key show that the stream reached the server.
            waitFor(() -> mServer.getReceivedBytes("my-key") > 0);

            // the shutter asks before the live ends
            capture.findViewById(R.id.capture_shutter).performClick();
            waitFor(() -> capture.getSupportFragmentManager().findFragmentByTag("showExitLiveDialog") != null);
            ((android.support.v4.app.DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("showExitLiveDialog"))
                    .getDialog().findViewById(android.R.id.button1).performClick();
            // The camera returning to IDLE marks the end of the live.
            waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE);
            // The count is taken once the camera is idle; after half a second of real time it must
            // be unchanged, which shows that nothing is still being sent.
            long received = mServer.getReceivedBytes("my-key");
            Thread.sleep(500);
            assertEquals(received, mServer.getReceivedBytes("my-key"));
        } finally {
            // This runs in finally so the camera is destroyed, and confirmed ABSENT, even when an
            // assertion fails.
            EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
            waitFor(() -> EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.ABSENT);
            System.clearProperty("onecamera.activeTime");
        }
    }

    /**
     * Returns the first shown dialog that is still open and has a visible positive button, or
     * null, so waitFor can poll it until the mobile-data prompt appears.
     */
    private static android.app.Dialog mobileDataDialog() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.view.View go = dialog.findViewById(android.R.id.button1);
            if (dialog.isShowing() && go != null && go.getVisibility() == android.view.View.VISIBLE) {
                return dialog;
            }
        }
        return null;
    }

    /** Creates a broadcast with this title through the screen and returns its id. */
    private String createBroadcast(String title) {
        // An empty id opens the screen for a new broadcast.
        BroadcastActivity create = broadcastScreen("");
        ((EditText) create.findViewById(R.id.ed_yt_title)).setText(title);
        create.findViewById(R.id.yt_confirm).performClick();
        // The screen finishing together with a single broadcast on the server means the create
        // went through; the server is assumed empty when this starts.
        waitFor(() -> mServer.getBroadcasts().size() == 1 && create.isFinishing());
        return mServer.getBroadcasts().get(0).getId();
    }

    /**
     * An empty id opens a new broadcast and any other id an existing one; the LIVE capture mode
     * matches the live info stored in setUp.
     */
    private static BroadcastActivity broadcastScreen(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class);
        intent.putExtra(BroadcastActivity.CAPTURE_MODE, CaptureActivity.CaptureMode.LIVE);
        intent.putExtra("id", id);
        return Robolectric.buildActivity(BroadcastActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls the condition for up to 20 000 ms.
        Waits.waitFor(condition, 20000);
    }
}
