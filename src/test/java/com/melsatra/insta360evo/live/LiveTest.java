package com.melsatra.insta360evo.live;

import android.content.Intent;
import android.widget.EditText;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.Waits;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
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

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private YouTubeApiServer mServer;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        mServer = new YouTubeApiServer();
        mServer.start();
        System.setProperty("youtube.api.root", mServer.getRootUrl());
        YtLiveInfo info = new YtLiveInfo();
        info.accountName = Phone.GOOGLE_ACCOUNT.name;
        info.accountType = Phone.GOOGLE_ACCOUNT.type;
        LiveManager.setLiveInfo(CaptureActivity.CaptureMode.LIVE, LivePlatform.YOUTUBE, info);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("youtube.api.root");
    }

    @Test
    public void broadcastIsCreatedThenEdited() {
        BroadcastActivity create = broadcastScreen("");
        ((EditText) create.findViewById(R.id.ed_yt_title)).setText("Morning ride");
        create.findViewById(R.id.yt_confirm).performClick();
        waitFor(() -> mServer.getBroadcasts().size() == 1 && create.isFinishing());
        String id = mServer.getBroadcasts().get(0).getId();
        assertEquals("Morning ride", mServer.getBroadcasts().get(0).getSnippet().getTitle());

        BroadcastActivity edit = broadcastScreen(id);
        EditText title = edit.findViewById(R.id.ed_yt_title);
        waitFor(() -> "Morning ride".equals(title.getText().toString()));
        title.setText("Evening ride");
        edit.findViewById(R.id.yt_confirm).performClick();
        waitFor(() -> "Evening ride".equals(mServer.getBroadcasts().get(0).getSnippet().getTitle()));
        assertEquals(1, mServer.getBroadcasts().size());
    }

    @Test
    public void aBroadcastWithoutTitleIsNotSent() {
        BroadcastActivity create = broadcastScreen("");
        create.findViewById(R.id.yt_confirm).performClick();
        assertNotNull(Waits.findText(create.getWindow().getDecorView(), create.getString(R.string.no_youtube_title)));
        assertTrue(mServer.getBroadcasts().isEmpty());
    }

    private static BroadcastActivity broadcastScreen(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroadcastActivity.class);
        intent.putExtra(BroadcastActivity.CAPTURE_MODE, CaptureActivity.CaptureMode.LIVE);
        intent.putExtra("id", id);
        return Robolectric.buildActivity(BroadcastActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 20000);
    }
}
