/*
 * Robolectric tests of the video player against a simulated camera whose card holds two
 * header-only MP4s of 12 seconds each. setUp resets the EvoCamera singleton, writes the videos,
 * deletes any saved project files for their names, opens the camera and waits until MainActivity's
 * camera video album lists both. Each test opens the first item through openFirstWork and drives
 * the player with clicks and with synthetic drags from touch. It then checks the playback
 * position, edits kept across a reopen, or a deletion. tiles turns seconds of the progress strip
 * into pixels, and tearDown waits until the camera is ABSENT so the next reset starts from no
 * camera.
 */
package com.melsatra.insta360evo.player.newPlayer;

import com.melsatra.insta360evo.Phone;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melsatra.insta360.frameworks.ui.player.INewPlayerView.PlayerParams;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.Waits;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.player.base.IPlayerPageView.TimeStampType;
import com.melsatra.insta360evo.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.view.bgm.MusicChooseWindow;
import com.melsatra.insta360evo.view.popupwindow.BasePopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * FIRST is the file the album lists at index 0 and SECOND the one after it; the tests compare
     * the player's work names with these.
     */
    private static final String FIRST = "VID_20261201_103000_00_003.insv";
    private static final String SECOND = "VID_20261201_102000_00_002.insv";

    /**
     * Kept so the delete test can check which files remain on the card.
     */
    private File mCameraFolder;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        // Each test gets its own temporary card, so files deleted in one test do not affect
        // another.
        File card = Files.createTempDirectory("sdcard").toFile();
        mCameraFolder = new File(card, "DCIM/Camera01");
        mCameraFolder.mkdirs();
        // two 12 s videos the camera recorded before it was plugged in; the newest is listed first
        writeVideo(new File(mCameraFolder, SECOND));
        writeVideo(new File(mCameraFolder, FIRST));
        // edits an earlier test saved for these names are not theirs
        new File(EvoPathUtils.getProjectPath(FIRST)).delete();
        new File(EvoPathUtils.getProjectPath(SECOND)).delete();
        // The card's path is set before the camera is plugged in and opened.
        System.setProperty("onecamera.sdcard", card.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());

        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.album_tab_camera).performClick();
        mMain.findViewById(R.id.album_type_video).performClick();
        // Two children in the list means both videos from the card are listed.
        waitFor(() -> ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildCount() == 2);
    }

    @After
    public void tearDown() {
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        // Waiting for ABSENT lets the next test's setUp build a new camera on a released one.
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void videoFromTheAlbumPlaysSeeksAndGoesOnToTheNextWork() {
        // Each test's first open passes through the how-to screen; the later reopens pass false
        // and skip it.
        PlayerFragment player = openFirstWork(true);
        assertEquals(FIRST, player.getPlayerWork().getName());
        // Tapping the tip starts playback; the test waits until more than 1000 ms of media time
        // has played.
        player.getView().findViewById(R.id.new_player_tap_to_play_tip).performClick();
        waitFor(() -> player.isPlaying() && player.getVideoCurrentPosition(TimeStampType.MEDIA) > 1000);
        // A drag of 0 is a plain tap, and tapping the player view pauses it.
        touch(player.getView().findViewById(R.id.new_player_player_view), 0);
        waitFor(() -> !player.isPlaying());
        long paused = player.getVideoCurrentPosition(TimeStampType.MEDIA);
        // A full second of main-looper time passes, and the position must not move while paused.
        idle(1000);
        assertEquals(paused, player.getVideoCurrentPosition(TimeStampType.MEDIA));
        // moving the strip left by two tiles (a second each) seeks two seconds on
        touch(player.getView().findViewById(R.id.new_player_progress_bar), -tiles(2));
        // touch has already idled 500 ms after lifting, so the seek has been applied by the time
        // this is read.
        long seeked = player.getVideoCurrentPosition(TimeStampType.MEDIA);
        // Two tiles are two seconds, with half a second of slack either way; for example, paused
        // at 1300 the seek must land between 2800 and 3800.
        assertTrue(seeked + " after " + paused, seeked > paused + 1500 && seeked < paused + 2500);
        // The progress bar's time must match the player's position to within 50 ms.
        assertEquals(seeked, player.getProgressBarTime(), 50);
        player.getView().findViewById(R.id.new_player_next).performClick();
        // The 12000 ms duration confirms that SECOND's header has loaded, not only that its name
        // has changed.
        waitFor(() -> player.getPlayerWork() != null && SECOND.equals(player.getPlayerWork().getName())
                && player.getVideoTotalDuration(TimeStampType.MEDIA) == 12000);
        // On the last work, previous shows and next is gone.
        waitFor(() -> player.getView().findViewById(R.id.new_player_previous).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.getView().findViewById(R.id.new_player_next).getVisibility());
    }

    @Test
    public void filterAndSpeedSectionAreKeptWhenTheWorkIsOpenedAgain() {
        PlayerFragment player = openFirstWork(true);
        View view = player.getView();
        view.findViewById(R.id.new_player_edit).performClick();
        view.findViewById(R.id.new_player_edit_filter).performClick();
        idle(100);
        // The filter list lives in a popup window, so it is reached through the player's field
        // rather than the fragment's view.
        BasePopupWindow filters = ReflectionHelpers.getField(player, "mStyleFilterPopupWindow");
        View hefe = Waits.findText(filters.getContentView(), "Hefe");
        // Climbs from the Hefe label up its parents to the first view that takes clicks.
        while (!hefe.isClickable()) {
            hefe = (View) hefe.getParent();
        }
        hefe.performClick();
        view.findViewById(R.id.new_player_edit_speed).performClick();
        // While paused, this sets a section with the speed at index 0 over two seconds of the
        // strip.
        drawSpeedSection(player, 0, -tiles(2));
        view.findViewById(R.id.new_player_edit_done).performClick();
        // Done makes the player load its source again, and the test waits for the load to finish
        // before closing.
        waitFor(() -> !player.isLoadingSource() && player.getVideoTotalDuration(TimeStampType.MEDIA) > 0);
        // Finishing the activity means the reopen below starts a new PlayerActivity that reads the
        // saved edits.
        player.getActivity().finish();
        PlayerFragment reopened = openFirstWork(false);
        // The filter name is lower-cased before comparing, so its capitalisation does not matter.
        assertEquals("hefe", reopened.getStyleFilter().getFilterName().toLowerCase());
        // the speed list shows the progress in the source's time: the section covers 0 to 2 s
        reopened.getView().findViewById(R.id.new_player_edit).performClick();
        reopened.getView().findViewById(R.id.new_player_edit_speed).performClick();
        PlayerContract.Presenter presenter = ReflectionHelpers.getField(reopened, "mPresenter");
        // At 1000 ms, inside the saved section, the presenter reports that section's speed, 0.25;
        // at 3000 ms, past its end, it reports -1.
        reopened.updateProgress(1000, true);
        assertEquals(0.25f, presenter.getCurrentSpeed(), 0.001f);
        reopened.updateProgress(3000, true);
        assertEquals(-1f, presenter.getCurrentSpeed(), 0.001f);
    }

    @Test
    public void deleteFromTheMoreMenuRemovesTheWorkAndPlaysTheNextOne() {
        PlayerFragment player = openFirstWork(true);
        player.getView().findViewById(R.id.new_player_more).performClick();
        // The More menu is a popup window, reached through the player's field.
        PopupWindow more = ReflectionHelpers.getField(player, "mPlayerSettingPopupWindow");
        more.getContentView().findViewById(R.id.player_setting_popup_delete).performClick();
        // The confirmation dialog is found by its fragment tag.
        waitFor(() -> player.getFragmentManager().findFragmentByTag("dialog_delete_tag") != null);
        DialogFragment confirm = (DialogFragment) player.getFragmentManager().findFragmentByTag("dialog_delete_tag");
        // button1 is the dialog's positive button, which confirms the delete.
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        // The file goes from the simulated card, not only from the album list.
        waitFor(() -> !new File(mCameraFolder, FIRST).exists());
        waitFor(() -> player.getPlayerWork() != null && SECOND.equals(player.getPlayerWork().getName()));
        // SECOND stays on the card, and the player stays open and moves on to it.
        assertTrue(new File(mCameraFolder, SECOND).exists());
        assertFalse(player.getActivity().isFinishing());
    }

    @Test
    public void newSpeedSectionStopsAtTheEndOfTheOneBeforeIt() {
        PlayerFragment player = openFirstWork(true);
        View view = player.getView();
        view.findViewById(R.id.new_player_edit).performClick();
        view.findViewById(R.id.new_player_edit_speed).performClick();
        // The first section starts at the paused position and spans two tiles; firstEnd is where
        // the strip rests after it is saved.
        drawSpeedSection(player, 0, -tiles(2));
        long firstEnd = player.getProgressBarTime();
        assertTrue(firstEnd > 1500);
        // two seconds on, a 2x section drawn back over the first stops where the first ends
        touch(view.findViewById(R.id.new_player_progress_bar), -tiles(2));
        // After the drag the playhead sits more than a second and a half past the first section's
        // end.
        assertTrue(player.getProgressBarTime() > firstEnd + 1500);
        // The speed at index 2 is drawn four tiles back, which would pass over the first section;
        // the strip instead stops at firstEnd. For example, with firstEnd near 2000 and the
        // playhead near 4000, it rests at 2000, not near 0.
        drawSpeedSection(player, 2, tiles(4));
        assertEquals(firstEnd, player.getProgressBarTime());
    }

    @Test
    public void musicPickedInThePanelIsKeptWithTheVideo() {
        PlayerFragment player = openFirstWork(true);
        player.getView().findViewById(R.id.new_player_edit).performClick();
        player.getView().findViewById(R.id.new_player_edit_music).performClick();
        // The music panel is a popup window, reached through the player's field; Tone A4 is picked
        // by its visible text.
        MusicChooseWindow panel = ReflectionHelpers.getField(player, "mMusicChooseWindow");
        Waits.findText(panel.getContentView(), "Tone A4").performClick();
        panel.getContentView().findViewById(R.id.music_choose_window_ok).performClick();
        player.getView().findViewById(R.id.new_player_edit_done).performClick();
        // The test waits until the edited source has loaded before finishing the activity.
        waitFor(() -> !player.isLoadingSource() && player.getVideoTotalDuration(TimeStampType.MEDIA) > 0);
        player.getActivity().finish();

        PlayerFragment reopened = openFirstWork(false);
        // The background music URL is read from the player view's own parameters.
        PlayerParams params = ReflectionHelpers.getField(ReflectionHelpers.getField(reopened, "mPlayerView"), "mPlayerParams");
        // The URL must end in the tone's file name and point to a non-empty file.
        assertTrue(params.getBgmUrl(), params.getBgmUrl().endsWith("tone_a4.wav") && new File(params.getBgmUrl()).length() > 0);
        reopened.getView().findViewById(R.id.new_player_edit).performClick();
        reopened.getView().findViewById(R.id.new_player_edit_music).performClick();
        MusicChooseWindow again = ReflectionHelpers.getField(reopened, "mMusicChooseWindow");
        // The panel opened again on the reopened work shows the same tone as selected.
        assertTrue(Waits.findText(again.getContentView(), "Tone A4").isSelected());
    }

    /** Taps the first work of the camera album; the first time through the player's how-to. */
    private PlayerFragment openFirstWork(boolean introduced) {
        ((ViewGroup) mMain.findViewById(R.id.album_list)).getChildAt(0).performClick();
        // Only a first open passes through the how-to, whose got-it button leads on to the player.
        if (introduced) {
            Activity intro = Waits.startNext(PlayerIntroduceActivity.class);
            intro.findViewById(R.id.player_introduce_got_it).performClick();
        }
        PlayerActivity activity = Waits.startNext(PlayerActivity.class);
        // The player fragment sits in fl_player_rootview of the started PlayerActivity.
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_player_rootview);
        // The player is ready once it has a work, has finished loading, knows the duration and
        // shows the progress bar.
        waitFor(() -> player.getPlayerWork() != null && !player.isLoadingSource()
                && player.getVideoTotalDuration(TimeStampType.MEDIA) > 0
                && player.getView().findViewById(R.id.new_player_progress_bar).isShown());
        return player;
    }

    /** Picks the speed at index in the list and moves the strip by dx pixels, then saves it. */
    private void drawSpeedSection(PlayerFragment player, int index, float dx) {
        // Lets the speed list lay out its items before they are read by index.
        idle(100);
        ViewGroup speeds = player.getView().findViewById(R.id.recyclerView_player_speed);
        // The index counts only the list's current children.
        speeds.getChildAt(index).performClick();
        touch(player.getView().findViewById(R.id.new_player_progress_bar), dx);
        View save = player.getView().findViewById(R.id.new_player_speed_save);
        // Save must be enabled after the drag, and that is checked before it is clicked.
        assertTrue(save.isEnabled());
        save.performClick();
    }

    /** A finger down on the view's centre, moved by dx pixels, then lifted (no move: a tap). */
    private static void touch(View view, float dx) {
        // The centre is taken in window coordinates, and events go to the root view so they are
        // routed as a real touch would be.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // ten steps, then the finger rests before it is lifted, so the strip does not fling on
        for (int i = 0; i <= (dx == 0 ? 0 : 12); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x + dx * Math.min(i, 10) / 10, y, 0));
            // Moves are 16 ms apart, and the two rests last 200 ms each.
            idle(i < 10 ? 16 : 200);
        }
        // The finger lifts at the end point, then the looper runs 500 ms so the strip settles.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(500);
    }

    /** An MP4 with only a header: 12 000 ms at timescale 1000. */
    private static void writeVideo(File file) throws IOException {
        // In the 100-byte mvhd payload, offset 12 holds the timescale 1000 and offset 16 the
        // duration 12000, which gives 12000 / 1000 = 12 s.
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 12000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ftyp comes first, then a moov holding only the mvhd, then 1024 zero bytes of mdat.
            out.write(box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1)));
            out.write(box("moov", box("mvhd", mvhd.array())));
            out.write(box("mdat", new byte[1024]));
        }
    }

    private static byte[] box(String type, byte[] payload) {
        // The size field counts the 8-byte header; for example, the 100-byte mvhd becomes a
        // 108-byte box, and the moov around it 116 bytes.
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length)
                .put(type.getBytes(StandardCharsets.ISO_8859_1)).put(payload).array();
    }

    /** The width of n tiles of the progress strip, a second of video each. */
    private static float tiles(int n) {
        // Each tile is 48 dp, so at density 2 one tile is 96 px and tiles(2) is 192 px.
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
