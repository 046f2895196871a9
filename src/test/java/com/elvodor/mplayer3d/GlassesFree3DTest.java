/*
 * Tests the glasses-free 3D feature's display-parameter storage and the path into its player, all
 * inside Robolectric. The provider tests go through the app's ContentResolver with the PARAMETERS
 * URI. The upgrade test writes a version-1 database file itself before DatabaseManager opens it.
 * The playback test drives real screens from capture through the album to the 3D player: every
 * ActivityController it builds goes into sScreens so the finally block can tear them down, and
 * startNext turns each pending started intent into a built activity. The camera singleton, system
 * properties and preferences are set before the camera is opened, and the camera and two of the
 * properties are reset at the end.
 */
package com.elvodor.mplayer3d;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elvodor.mplayer3d.contentprovider.DatabaseManager;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.Waits;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360evo.player.nakedEye.HoloFrameIntroduceActivity;
import com.melsatra.insta360evo.player.nakedEye.VideoNakedEyePlayerActivity;
import com.melsatra.insta360evo.player.newPlayer.PlayerActivity;
import com.melsatra.insta360evo.player.newPlayer.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlassesFree3DTest {

    /**
     * The provider's table URI; a single row is addressed by appending its numeric id to it.
     */
    private static final Uri PARAMETERS =
            Uri.parse("content://com.melsatra.insta360evo.contentprovider.ParametersContentProvider/parameters");

    @Test
    public void displayParametersAreInsertedReadBackAndUpdatedThroughTheProvider() {
        // The resolver is the app's own, so these calls reach the provider registered for that
        // authority, not a mock.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("theta", 12.5);
        values.put("offset", 0.25);
        // The insert answers with the new row's URI, which every later step of this test
        // addresses.
        Uri row = resolver.insert(PARAMETERS, values);
        // Cutting the row URI at its last '/' must give back the table URI, so ".../parameters/1"
        // becomes ".../parameters"; any other shape fails here.
        assertEquals(PARAMETERS, Uri.parse(row.toString().substring(0, row.toString().lastIndexOf('/'))));

        // The values still hold offset 0.25, so the update writes offset again unchanged while
        // theta becomes 13.0.
        values.put("theta", 13.0);
        // An update addressed to one row's URI must report exactly one changed row.
        assertEquals(1, resolver.update(row, values, null, null));
        // try-with-resources closes the cursor even when an assertion inside throws.
        try (Cursor cursor = resolver.query(row, new String[]{"theta", "offset"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Both columns come back as doubles, so they are compared with a tolerance of 1e-9
            // rather than exactly.
            assertEquals(13.0, cursor.getDouble(0), 1e-9);
            assertEquals(0.25, cursor.getDouble(1), 1e-9);
        }
        // The id one past the inserted row does not exist in this fresh database, so the query
        // must give an empty cursor, not another row.
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(PARAMETERS, ContentUris.parseId(row) + 1),
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    /**
     * Builds the database file as the first schema left it, then checks that DatabaseManager still
     * reads the old values and fills in defaults for the columns added later.
     */
    @Test
    public void parametersSavedByTheFirstVersionAreReadAfterTheUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        // The same file name DatabaseManager opens, so it finds this file already at version 1.
        File file = app.getDatabasePath("MappingParameters.db");
        // The databases directory may not exist yet in a fresh sandbox, and openOrCreateDatabase
        // fails without it.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase first = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // The version-1 table: seven decimal columns after _id and none of the later dx, dy or
            // sub columns.
            first.execSQL("CREATE TABLE parameters (_id INTEGER PRIMARY KEY AUTOINCREMENT, theta decimal(10,4),"
                    + " eye decimal(10,4), offset decimal(10,4), k decimal(10,4), lp decimal(10,4),"
                    + " gn decimal(10,4), spsize decimal(10,4))");
            ContentValues values = new ContentValues();
            values.put("theta", 12.5);
            values.put("offset", 0.25);
            first.insert("parameters", null, values);
            // The version number is what marks the file as old. The try-with-resources closes the
            // file before the manager opens it.
            first.setVersion(1);
        }
        // The returned array follows the column order: theta at 0, offset at 2, dx at 7 and sub at
        // 9, going by the indices asserted below.
        double[] params = new DatabaseManager(app).getParametersFromDatabase();
        assertEquals(12.5, params[0], 1e-9);
        assertEquals(0.25, params[2], 1e-9);
        // dx and dy start at 0, sub at 2
        assertEquals(0.0, params[7], 1e-9);
        assertEquals(2.0, params[9], 1e-9);
    }

    /**
     * Records a VR180 video, opens it from the album, walks into the 3D view and expects it to
     * stop with a NullPointerException inside GLVideoView.setDControl.
     */
    @Test
    public void playbackFromTheVideoPlayerStopsAtTheExpiryCheck() throws Exception {
        Phone.setUp();
        // Clearing EvoCamera's singleton makes getInstance build a fresh camera for this test
        // instead of returning an earlier one.
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        // A new temporary directory each run holds the recordings, so the album lists only the one
        // video this test records.
        System.setProperty("onecamera.sdcard", Files.createTempDirectory("sdcard").toString());
        System.setProperty("onecamera.activeTime", "1600000000");
        System.setProperty("onecamera.vr180", "true");
        // The camera device must be plugged in before init and openCamera look for it.
        Phone.plugCamera();
        // a phone the 3D table lists, whose display was tuned before
        ShadowBuild.setModel("SM-G960F");
        // These preferences are written before any screen opens, so the player reads them as an
        // earlier run would have left them.
        SharedPreferenceUtils.setBoolean("new_player_has_correct_naked_eye_setting", true);
        SharedPreferenceUtils.setBoolean("new_player_is_first_enter_naked_eye", false);
        // init with the adapter connection comes before openCamera, and isReady is polled before
        // any screen is built.
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        try {
            waitFor(() -> EvoCamera.getInstance().isReady());
            // a VR180 video shot with the unfolded camera
            org.robolectric.android.controller.ActivityController<MainActivity> mainController =
                    Robolectric.buildActivity(MainActivity.class).setup();
            // Registered at once, so the finally block destroys the main screen even when a later
            // step throws.
            sScreens.add(mainController);
            MainActivity main = mainController.get();
            // The capture tab starts CaptureActivity through an intent, which startNext takes and
            // builds.
            main.findViewById(R.id.main_tab_capture).performClick();
            CaptureActivity capture = startNext(CaptureActivity.class);
            waitFor(() -> EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED);
            // Record mode, then the first shutter press starts recording (WORKING) and the second
            // stops it (IDLE), leaving one video file.
            capture.findViewById(R.id.capture_mode_record).performClick();
            waitFor(() -> capture.findViewById(R.id.capture_shutter).isEnabled());
            capture.findViewById(R.id.capture_shutter).performClick();
            waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.WORKING);
            capture.findViewById(R.id.capture_shutter).performClick();
            waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE);
            // back to the album (the main screen, still there under the capture screen)
            capture.onBackPressed();
            // Drops any intent the back press left pending, so the next startNext does not pick it
            // up.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

            main.findViewById(R.id.album_tab_camera).performClick();
            main.findViewById(R.id.album_type_video).performClick();
            ViewGroup list = main.findViewById(R.id.album_list);
            // Waits until the single video is listed and its row has a click listener; clicking
            // before that would do nothing.
            waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).hasOnClickListeners());
            ((ViewGroup) main.findViewById(R.id.album_list)).getChildAt(0).performClick();
            // With no expected class, either the player's introduction screen or the player itself
            // may come first.
            Activity next = startNext(null);
            if (next instanceof PlayerIntroduceActivity) {
                next.findViewById(R.id.player_introduce_got_it).performClick();
                next = startNext(PlayerActivity.class);
            }
            // The player's UI lives in the PlayerFragment held in fl_player_rootview.
            PlayerFragment player = (PlayerFragment) ((PlayerActivity) next).getSupportFragmentManager()
                    .findFragmentById(R.id.fl_player_rootview);
            // The naked-eye button is only checked once the player has its work object and has
            // finished loading the source.
            waitFor(() -> player.getPlayerWork() != null && !player.isLoadingSource());
            assertEquals(View.VISIBLE, player.getView().findViewById(R.id.new_player_naked_eye).getVisibility());
            player.getView().findViewById(R.id.new_player_naked_eye).performClick();
            startNext(HoloFrameIntroduceActivity.class).findViewById(R.id.holo_frame_introduce_next).performClick();
            // the left/right file is exported, then the 3D view refuses to play past 2005
            try {
                // startNext itself builds and sets up the 3D activity, so the crash is expected
                // while this line runs.
                VideoNakedEyePlayerActivity nakedEye = startNext(VideoNakedEyePlayerActivity.class);
                waitFor(nakedEye::isFinishing);
                // Reached only if the 3D screen finishes without the crash; fail throws an
                // AssertionError, which the catch below does not take.
                fail("the 3D view played");
            } catch (NullPointerException expected) {
                // getStackTraceString includes the causes, so the crash is recognised even when
                // wrapped in another exception.
                assertTrue(Log.getStackTraceString(expected).contains("GLVideoView.setDControl"));
            }
        } finally {
            // the screens go, so that none of them goes on hearing the app's events
            for (org.robolectric.android.controller.ActivityController<?> screen : sScreens) {
                // Each screen is torn down in its own try, so one broken screen does not keep the
                // rest alive.
                try {
                    screen.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // a screen the crash left half set up
                }
            }
            // sScreens is static, so it is emptied here or its controllers would reach the next
            // test.
            sScreens.clear();
            EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
            // Waiting for ABSENT lets the camera finish closing before another test creates one.
            waitFor(() -> EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.ABSENT);
            System.clearProperty("onecamera.activeTime");
            System.clearProperty("onecamera.vr180");
        }
    }

    /**
     * Shared by the test and startNext: each activity built is added here in the order it was
     * started.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> sScreens = new java.util.ArrayList<>();

    /**
     * Takes the next started intent that names a component, builds its activity, and checks it is
     * of the given class unless type is null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startNext(Class<T> type) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the intent out.
        Intent[] next = {null};
        // a screen's own activity; what the system would answer (no component) is passed over
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        Class<T> started;
        try {
            // The unchecked cast is only checked by the assertEquals below when a type is given.
            started = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (type != null) {
            assertEquals(type, started);
        }
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(started, next[0]);
        sScreens.add(controller);
        // windowFocusChanged(true) follows setup as a device gives a shown window the focus.
        T activity = controller.setup().windowFocusChanged(true).get();
        // it opens over the main screen, which stays the root of the task
        shadowOf(activity).setIsTaskRoot(false);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class uses the same limit of 20000, passed to Waits.waitFor.
        Waits.waitFor(condition, 20000);
    }

    /**
     * The provider must reject a column outside its projection map and a path that matches none of
     * its URIs.
     */
    @Test
    public void unknownColumnsAndPathsAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // "password" is not a column of the parameters table, so the query must throw before
            // reading anything.
            resolver.query(PARAMETERS, new String[]{"password"}, null, null, null);
            fail("a column outside the projection map was read");
        } catch (IllegalArgumentException expected) {
            // the strict query builder refuses it
        }
        try {
            // "latest" is not a numeric id, so the appended path matches no URI pattern and the
            // update must throw.
            resolver.update(Uri.withAppendedPath(PARAMETERS, "latest"), new ContentValues(), null, null);
            fail("an unknown path was updated");
        } catch (IllegalArgumentException expected) {
            // Only the start of the message is checked, so any text the provider appends after it
            // is allowed.
            assertTrue(expected.getMessage().startsWith("Unknow URI"));
        }
    }
}
