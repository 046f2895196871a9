/*
 * Robolectric tests of the photo player, the trim screen and the VR view, all against a simulated
 * camera whose card starts with one 12-second MP4. setUp resets the EvoCamera singleton, writes
 * the video, opens the camera and starts MainActivity. openPhoto takes a picture on
 * CaptureActivity and then opens it from the camera's photo album, so each photo test runs on a
 * freshly captured photo. The trim test sends the trim screen's result back to MainActivity and
 * measures the downloaded segment's header with movieLength. tearDown destroys the camera and
 * waits until it is ABSENT.
 */
package com.melsatra.insta360evo.player.normalPlayer;

import com.melsatra.insta360evo.Phone;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.album.AlbumFragment;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.Waits;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.player.trim.PlayerTrimActivity;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.view.newplayer.TrimNewPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPlayerTest {

    /**
     * The only file on the card at the start; photos exist only after openPhoto captures one.
     */
    private static final String VIDEO = "VID_20261201_100000_00_001.insv";

    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes getInstance build a new camera for this test.
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        File card = Files.createTempDirectory("sdcard").toFile();
        File folder = new File(card, "DCIM/Camera01");
        folder.mkdirs();
        // The video is written before the camera opens, so the camera's album lists it.
        writeVideo(new File(folder, VIDEO));
        System.setProperty("onecamera.sdcard", card.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());
        // No album tab is chosen here; each test or openPhoto picks its own.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void perspectiveButtonCyclesThePhotosView() {
        PlayerActivity player = openPhoto();
        TextView name = player.findViewById(R.id.player_perspective_text);
        String first = name.getText().toString();
        player.findViewById(R.id.player_perspective).performClick();
        // Each press is given half a second to apply before the label is read.
        idle(500);
        String second = name.getText().toString();
        assertNotEquals(first, second);
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.player_perspective).performClick();
            idle(500);
        }
        // four presses: fish-eye, perspective, little star, magic ball and back to the first
        assertEquals(first, name.getText().toString());
    }

    @Test
    public void seamlessStitchingWritesANewPhoto() {
        PlayerActivity player = openPhoto();
        // The work shown is read from the activity's field, so its URLs can be checked later.
        IWork work = ReflectionHelpers.getField(player, "mWork");
        player.findViewById(R.id.player_settings).performClick();
        // The settings menu is a popup window, reached through the activity's field.
        PopupWindow settings = ReflectionHelpers.getField(player, "mPlayerSettingPopupWindow");
        View seamless = settings.getContentView().findViewById(R.id.player_setting_popup_seamless);
        // the player fetches the camera's photo to the phone first; the switch waits for it to load,
        // and a tap while the player loads is ignored
        waitFor(() -> work.containLocalWork() && seamless.isEnabled() && !player.mPlayer.isLoadingSource());
        seamless.performClick();
        // The test waits until the seamless URL names an existing file.
        waitFor(() -> work.getSeamlessUrl() != null && new File(work.getSeamlessUrl()).isFile());
        // The stitched photo must be a separate file from the source the player parsed.
        assertNotEquals(work.getUrlForParse(), work.getSeamlessUrl());
        assertTrue(new File(work.getSeamlessUrl()).length() > 0);
    }

    @Test
    public void trimmedSegmentOfACameraVideoIsDownloaded() throws IOException {
        mMain.findViewById(R.id.album_tab_camera).performClick();
        mMain.findViewById(R.id.album_type_video).performClick();
        // One long-clickable item means the video is listed and ready for its menu.
        waitFor(() -> ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildCount() == 1
                && ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildAt(0).isLongClickable());
        ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The second item of the long-press menu leads to PlayerTrimActivity, which the next line
        // waits for.
        shadowOf(menu).clickOnItem(1);
        PlayerTrimActivity trim = Waits.startNext(PlayerTrimActivity.class);
        View bar = trim.findViewById(R.id.activity_player_trim_pb_bar);
        TrimNewPlayerView video = ReflectionHelpers.getField(trim, "mPlayerView");
        // 12000 ms is the duration written in the video's header.
        waitFor(() -> bar.isShown() && video.getVideoTotalDuration() == 12000);
        idle(500);
        // the marker picked below follows the strip: the in point three seconds on, the out point four back
        trim.findViewById(R.id.activity_player_trim_btn_begin).performClick();
        touch(bar, -tiles(3));
        trim.findViewById(R.id.activity_player_trim_btn_end).performClick();
        touch(bar, tiles(4));
        trim.findViewById(R.id.activity_player_trim_iv_finish).performClick();
        // Finishing sets RESULT_CODE_TRIM_FINISH, with the begin and end of the cut as extras.
        assertEquals(PlayerTrimActivity.RESULT_CODE_TRIM_FINISH, shadowOf(trim).getResultCode());
        Intent result = shadowOf(trim).getResultIntent();
        // The cut's length is end minus begin, in ms, and must be shorter than the whole 12000.
        long length = result.getLongExtra(PlayerTrimActivity.KEY_TRIM_END, 0) - result.getLongExtra(PlayerTrimActivity.KEY_TRIM_BEGIN, 0);
        assertTrue(length + " ms", length > 0 && length < 12000);
        // The trim result is handed to MainActivity as the reply to REQUEST_CODE_TRIM, which leads
        // to the segment appearing in the video folder under the same file name.
        shadowOf(mMain).callOnActivityResult(AlbumFragment.REQUEST_CODE_TRIM, shadowOf(trim).getResultCode(), result);
        File segment = new File(EvoPathUtils.getVideoFolder(), VIDEO);
        waitFor(segment::isFile);
        // The downloaded file's header must give exactly the trimmed length.
        assertEquals(length, movieLength(segment));
    }

    @Test
    public void vrViewOpensAndClosesBackToThePhotoPlayer() {
        PlayerActivity player = openPhoto();
        // the player shows one view; VR shows the two eyes' halves side by side
        waitFor(() -> eyes(player.mPlayer) == 1);
        player.findViewById(R.id.player_vr_mode).performClick();
        VRImageActivity vr = Waits.startNext(VRImageActivity.class);
        waitFor(() -> eyes(vr.mPlayerView) == 2);
        vr.findViewById(R.id.player_vr_image_back).performClick();
        // Back finishes VR with RESULT_OK.
        assertTrue(vr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vr).getResultCode());
        // VR's result code and intent are passed back to the player, as happens on return, with
        // request code 1007.
        shadowOf(player).callOnActivityResult(1007, Activity.RESULT_OK, shadowOf(vr).getResultIntent());
        idle(500);
        assertFalse(player.isFinishing());
        // The player stays open and its container is shown again.
        assertTrue(player.findViewById(R.id.player_player_container).isShown());
    }

    /**
     * Counts the layers of the render screen; it returns 0 while the renderer or its screen is
     * still null, so waitFor can poll it before rendering starts.
     */
    private static int eyes(View playerView) {
        Insta360PanoRenderer renderer = ReflectionHelpers.getField(playerView, "mRenderer");
        return renderer == null || renderer.getRenderScreen() == null ? 0 : renderer.getRenderScreen().getLayers().size();
    }

    /** Takes a picture on the capture screen and opens it from the camera's photos. */
    private PlayerActivity openPhoto() {
        mMain.findViewById(R.id.main_tab_capture).performClick();
        // The capture tab starts CaptureActivity, and the shutter is pressed only once the preview
        // has opened.
        CaptureActivity capture = Waits.startNext(CaptureActivity.class);
        waitFor(() -> EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED);
        capture.findViewById(R.id.capture_shutter).performClick();
        // The capture is done once the camera has stopped capturing and the shutter is enabled
        // again.
        waitFor(() -> !EvoCamera.getInstance().isCapturing() && capture.findViewById(R.id.capture_shutter).isEnabled());
        capture.finish();
        // the capture screen goes back to the main screen, which is already up here
        idle(100);
        // Drops the activities started so far, so Waits.startNext below sees only the player.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        mMain.findViewById(R.id.album_tab_camera).performClick();
        mMain.findViewById(R.id.album_type_photo).performClick();
        // One long-clickable photo means the capture has reached the camera's album.
        waitFor(() -> ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildCount() == 1
                && ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildAt(0).isLongClickable());
        ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildAt(0).performClick();
        PlayerActivity player = Waits.startNext(PlayerActivity.class);
        // the camera's photo is copied to the phone first, then played
        waitFor(() -> player.findViewById(R.id.player_bottom_bar).isShown()
                && ReflectionHelpers.getField(player, "mSupportPerspective") != null);
        return player;
    }

    /** A finger down on the view's centre, moved by dx pixels, rested, then lifted. */
    private static void touch(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The loop always sends a down and twelve moves, even when dx is 0: the first ten step by
        // dx/10 and the last two rest at dx for 200 ms each.
        for (int i = 0; i <= 12; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10, y, 0));
            idle(i < 10 ? 16 : 200);
        }
        // The finger lifts at the end point, then the looper runs 500 ms so the strip settles.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(500);
    }

    /** An MP4 with a header and data: 12 000 ms at timescale 1000. */
    private static void writeVideo(File file) throws IOException {
        // In the 100-byte mvhd payload, offset 12 holds the timescale 1000 and offset 16 the
        // duration 12000, which gives 12 s.
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 12000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1)));
            out.write(box("moov", box("mvhd", mvhd.array())));
            // 12000 zero bytes of mdat give the file data beyond its header.
            out.write(box("mdat", new byte[12000]));
        }
    }

    /** The length in ms in the movie header, the first box of the moov after the ftyp. */
    private static long movieLength(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // The first four bytes give the ftyp's size, which skips it; then 8 bytes of moov
            // header, 8 of mvhd header and 12 into the mvhd payload reach the timescale.
            raf.seek(raf.readInt() + 8 + 8 + 12);
            long timescale = raf.readInt();
            // The duration times 1000 over the timescale gives ms, for example 12000 * 1000 / 1000
            // = 12000; the 1000L makes the product a long, so it cannot overflow an int.
            return raf.readInt() * 1000L / timescale;
        }
    }

    private static byte[] box(String type, byte[] payload) {
        // The size field counts the 8-byte header, so a 12000-byte mdat makes a 12008-byte box.
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length)
                .put(type.getBytes(StandardCharsets.ISO_8859_1)).put(payload).array();
    }

    /** The width of n tiles of the progress strip, a second of video each. */
    private static float tiles(int n) {
        // Each tile is 48 dp, so at density 2, tiles(3) is 288 px.
        return n * 48 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls the condition for up to 15 000 ms.
        Waits.waitFor(condition, 15000);
    }
}
