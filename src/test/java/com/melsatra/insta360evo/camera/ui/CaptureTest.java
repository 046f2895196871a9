/*
 * Exercises CaptureActivity against a camera plugged in over the adapter, whose files land under
 * DCIM/Camera01 of a temporary card directory. setUp waits until the camera is ready and opens
 * MainActivity. It then clicks the capture tab and builds CaptureActivity from the intent that
 * click queued, waiting until the preview is open. Tests click the shutter and mode views, reach
 * private popup and camera fields through ReflectionHelpers, and count the card's files with
 * cardFiles. tearDown destroys the adapter connection and waits for ABSENT.
 */
package com.melsatra.insta360evo.camera.ui;

import com.melsatra.insta360evo.Phone;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.Waits;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.player.normalPlayer.PlayerActivity;
import com.melsatra.insta360evo.view.popupwindow.BasePopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private File mCameraFolder;
    private MainActivity mMain;
    private CaptureActivity mCapture;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        File card = Files.createTempDirectory("sdcard").toFile();
        // mCameraFolder sits under the same temporary directory passed as onecamera.sdcard, so
        // cardFiles only counts files written during this test.
        mCameraFolder = new File(card, "DCIM/Camera01");
        System.setProperty("onecamera.sdcard", card.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        // The camera must be ready before MainActivity is built, so the capture tab opens against
        // a connected camera.
        waitFor(() -> EvoCamera.getInstance().isReady());

        // the capture screen is opened from the main screen
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.main_tab_capture).performClick();
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().windowFocusChanged(true);
        mCapture = capture.get();
        // No test starts until the preview reports OPENED.
        waitFor(() -> EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED);
    }

    @After
    public void tearDown() {
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void photoAndVideoLandOnTheCameraCard() {
        mCapture.findViewById(R.id.capture_shutter).performClick();
        // Both conditions are required: one .insp file on the card and the capture flag cleared,
        // so the next step does not begin while a photo is still being taken.
        waitFor(() -> cardFiles(".insp") == 1 && !EvoCamera.getInstance().isCapturing());

        mCapture.findViewById(R.id.capture_mode_record).performClick();
        // After switching to record mode, the shutter is clicked only once it reports enabled.
        waitFor(() -> mCapture.findViewById(R.id.capture_shutter).isEnabled());
        mCapture.findViewById(R.id.capture_shutter).performClick();
        waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.WORKING);
        // The first shutter click started recording (WORKING); this second click stops it, and the
        // wait below needs both IDLE and exactly one .insv file.
        mCapture.findViewById(R.id.capture_shutter).performClick();
        waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE
                && cardFiles(".insv") == 1);
    }

    @Test
    public void exposureChosenInThePopupReachesTheCamera() {
        mCapture.findViewById(R.id.capture_setting).performClick();
        // the first "Auto" of the settings row is the exposure
        clickInPopup("mCaptureSettingPopupWindow", "Auto");
        // The exposure popup is opened by the previous click; choosing manual here must show up in
        // the camera's own photo options.
        clickInPopup("mExposurePopupWindow", mCapture.getString(R.string.exposure_manual));
        // Exposure.MANUAL.mValue is compared with the program stored in the camera device's photo
        // options, not with any UI state.
        waitFor(() -> cameraPhotoOptions().getStillExposureOptionProgram() == Exposure.MANUAL.mValue);
    }

    @Test
    public void leavingWhileRecordingAsksFirstAndStopsTheRecording() {
        mCapture.findViewById(R.id.capture_mode_record).performClick();
        waitFor(() -> mCapture.findViewById(R.id.capture_shutter).isEnabled());
        mCapture.findViewById(R.id.capture_shutter).performClick();
        waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.WORKING);

        // Pressing back while recording must neither finish the activity nor stop the camera; it
        // only brings up the leave confirmation.
        mCapture.onBackPressed();
        waitFor(() -> mCapture.getSupportFragmentManager().findFragmentByTag("dialog_leave_confirm_tag") != null);
        DialogFragment dialog = (DialogFragment) mCapture.getSupportFragmentManager().findFragmentByTag("dialog_leave_confirm_tag");
        assertFalse(mCapture.isFinishing());
        assertEquals(EvoCamera.CameraWorkingStatus.WORKING, EvoCamera.getInstance().getCameraWorkingStatus());
        // android.R.id.button2 is the standard negative button; pressing it here ends the
        // recording, keeps its file and lets the activity finish.
        dialog.getDialog().findViewById(android.R.id.button2).performClick();
        waitFor(() -> EvoCamera.getInstance().getCameraWorkingStatus() == EvoCamera.CameraWorkingStatus.IDLE);
        assertEquals(1, cardFiles(".insv"));
        waitFor(mCapture::isFinishing);
    }

    @Test
    public void hdrShotStaysOnePhotoWhoseHdrThePlayerMerges() {
        mCapture.findViewById(R.id.capture_setting).performClick();
        clickInPopup("mCaptureSettingPopupWindow", "Photo");
        clickInPopup("mModePopupWindow", "HDR");
        mCapture.findViewById(R.id.capture_shutter).performClick();
        // A single HDR shot must leave three .insp files on the card, and the wait also needs the
        // HDR capture flag cleared.
        waitFor(() -> cardFiles(".insp") == 3 && !EvoCamera.getInstance().isHDRCapturing());
        mCapture.finish();
        // the capture screen goes back to the main screen, which is already up here
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // the camera's list is read again, as a pull to refresh does: the three pictures stay one photo
        boolean[] refreshed = {false};
        // The callback sets a flag in a one-element array, since the lambda cannot assign a
        // captured local.
        FileManager.getInstance().refreshOneWorkList(code -> refreshed[0] = true);
        waitFor(() -> refreshed[0]);
        mMain.findViewById(R.id.album_tab_camera).performClick();
        mMain.findViewById(R.id.album_type_photo).performClick();
        ViewGroup album = mMain.findViewById(R.id.album_list);
        // Exactly one child means the three HDR pictures are listed as one photo; the wait also
        // requires that item to report long-clickable before it is clicked.
        waitFor(() -> album.getChildCount() == 1 && album.getChildAt(0).isLongClickable());
        album.getChildAt(0).performClick();

        // the player merges the three pictures, and offers HDR
        PlayerActivity player = Waits.startNext(PlayerActivity.class);
        IWork work = ReflectionHelpers.getField(player, "mWork");
        // The player's work must expose an HDR file path whose file exists and is non-empty, which
        // shows the merge has run.
        waitFor(() -> work.getHDRUrl() != null && new File(work.getHDRUrl()).length() > 0);
        player.findViewById(R.id.player_settings).performClick();
        PopupWindow settings = ReflectionHelpers.getField(player, "mPlayerSettingPopupWindow");
        assertTrue(settings.getContentView().findViewById(R.id.player_setting_popup_hdr).isShown());
    }

    /** Clicks the item showing text in the popup the capture screen keeps in field. */
    private void clickInPopup(String field, String text) {
        // The popup field is read by name and waited on until non-null, then until it is showing
        // and contains the text.
        waitFor(() -> ReflectionHelpers.getField(mCapture, field) != null);
        BasePopupWindow popup = ReflectionHelpers.getField(mCapture, field);
        waitFor(() -> popup.isShowing() && Waits.findText(popup.getContentView(), text) != null);
        View view = Waits.findText(popup.getContentView(), text);
        // Climbs from the matching text view to its nearest clickable ancestor, which is where the
        // popup's item listener sits.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // View.performClick returns true only when a click listener ran, so the assertion fails if
        // the item had none.
        assertTrue(view.performClick());
    }

    private com.melsatra.onecamera.PhotoOptions cameraPhotoOptions() {
        // Follows EvoCamera's mOneCamera, then its mDevice, then that device's photoOptions map,
        // and returns the entry stored under key 1.
        Object camera = ReflectionHelpers.getField(EvoCamera.getInstance(), "mOneCamera");
        Map<Integer, com.melsatra.onecamera.PhotoOptions> options =
                ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mDevice"), "photoOptions");
        return options.get(1);
    }

    private int cardFiles(String extension) {
        // File.listFiles returns null when the folder does not exist, for example before the first
        // capture, and that case counts as 0.
        File[] files = mCameraFolder.listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? 0 : files.length;
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 15000);
    }
}
