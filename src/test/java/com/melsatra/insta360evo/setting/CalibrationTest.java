/*
 * Runs the stitch and stereo calibration screens end to end under Robolectric, with a camera
 * plugged in through the adapter, and checks what each calibration writes into the camera's
 * options. Each test plugs the camera in and waits until it is ready. It then opens the
 * more-options screen from the settings tab, and from there the stitch or stereo screen. Offsets
 * are read back by reflection from the camera's options object, so a test sees exactly what the
 * camera holds. Download failures are forced by sending file requests to a port nothing listens
 * on. tearDown disconnects and waits for ABSENT, so every test starts with no camera.
 */
package com.melsatra.insta360evo.setting;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.Waits;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.setting.calibrate3DOffset.SettingCalibrateStereoImageActivity;
import com.melsatra.insta360evo.setting.cameraMoreOption.SettingCameraMoreOptionActivity;
import com.melsatra.insta360evo.setting.stitch.SettingStitchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    private File mCard;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes getInstance build a fresh camera for each test, so a
        // connection or a cached port from an earlier test cannot leak in.
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        mCard = Files.createTempDirectory("sdcard").toFile();
        // The camera side reads its card from this property, and cardPictures counts the pictures
        // it writes there.
        System.setProperty("onecamera.sdcard", mCard.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
    }

    @After
    public void tearDown() {
        EvoCamera camera = EvoCamera.getInstance();
        // Only a connected camera is destroyed, using the method it was connected by.
        if (camera.getConnectMethod() != EvoCamera.ConnectMethod.NONE) {
            camera.destroyCamera(camera.getConnectMethod());
        }
        // plugIn in the next test expects no camera, so tearDown must not return before the status
        // reaches ABSENT.
        waitFor(() -> camera.getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
        // Only the stereo tests set vr180; clearing it here puts the next test back in 360 mode.
        System.clearProperty("onecamera.vr180");
    }

    @Test
    public void stitchCalibrationWritesANewOffsetAndRestorePutsTheOldBack() {
        plugIn();
        String old = cameraOption("mediaOffset");
        Activity more = moreOptions();

        Activity stitch = openStitch(more);
        // Stitch calibration takes four captures. Each click waits until the label names that step
        // and capture is enabled again, because the camera is still busy with the previous capture
        // until then.
        for (int step = 1; step <= 4; step++) {
            String stepText = stitch.getString(R.string.setting_stitch_step, step);
            TextView stepView = stitch.findViewById(R.id.setting_stitch_activity_tv_step);
            View capture = stitch.findViewById(R.id.setting_stitch_activity_capture);
            waitFor(() -> stepText.equals(stepView.getText().toString()) && capture.isEnabled());
            capture.performClick();
        }
        View apply = stitch.findViewById(R.id.setting_stitch_activity_apply_sure);
        waitFor(() -> apply.isShown());
        // the old and the new stitching are compared in one player, under the compare button
        assertEquals(2, ((ViewGroup) stitch.findViewById(R.id.setting_stitch_activity_player_container)).getChildCount());
        apply.performClick();
        // The two options may change at different moments, so both conditions are awaited before
        // they are read.
        waitFor(() -> !old.equals(cameraOption("mediaOffset")) && cameraOption("originOffset") != null);
        String calibrated = cameraOption("mediaOffset");
        // The offset begins with its lens count, so a two-lens offset starts with "2_".
        assertTrue(calibrated, calibrated.startsWith("2_"));
        // Calibration changes values but keeps the layout, so the number of "_" fields stays the
        // same.
        assertEquals(old.split("_").length, calibrated.split("_").length);
        // originOffset keeps the offset from before calibration, and reset later restores it.
        assertEquals(old, cameraOption("originOffset"));
        assertTrue(stitch.isFinishing());

        // The stitch screen is reopened from the same more-options screen, which is still alive
        // after the first stitch screen finished.
        Activity again = openStitch(more);
        again.findViewById(R.id.setting_stitch_activity_reset).performClick();
        waitFor(() -> old.equals(cameraOption("mediaOffset")));
        assertNotNull(Waits.findText(again.getWindow().getDecorView(), again.getString(R.string.setting_stitch_reset_success)));
    }

    @Test
    public void stitchCalibrationWhosePhotoCannotBeDownloadedTakesTheStepAgain() throws Exception {
        plugIn();
        String old = cameraOption("mediaOffset");
        // This has to come after plugIn, because it writes into the current camera's cache, and
        // before the screen asks for any file.
        askForFilesOnAClosedPort();
        Activity stitch = openStitch(moreOptions());
        String stepText = stitch.getString(R.string.setting_stitch_step, 1);
        TextView stepView = stitch.findViewById(R.id.setting_stitch_activity_tv_step);
        View capture = stitch.findViewById(R.id.setting_stitch_activity_capture);
        waitFor(() -> stepText.equals(stepView.getText().toString()) && capture.isEnabled());

        capture.performClick();
        waitFor(() -> Waits.findText(stitch.getWindow().getDecorView(),
                stitch.getString(R.string.setting_stitch_capture_fail)) != null);
        // A failed download leaves the flow on step 1 with capture enabled again, so the step can
        // be retried, and the offset is left alone.
        assertEquals(stepText, stepView.getText().toString());
        assertTrue(capture.isEnabled());
        assertEquals(old, cameraOption("mediaOffset"));
    }

    @Test
    public void stereoCalibrationWithTheCameraIn360ModeAsksFor180() {
        plugIn();
        String offset3D = cameraOption("mediaOffset3D");
        Activity stereo = openStereo(moreOptions());
        stereo.findViewById(R.id.setting_calibrate_stereo_image_btn).performClick();
        // The screen checks the mode without waiting on the camera, so running the pending
        // main-looper work once is enough to show the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Waits.findText(stereo.getWindow().getDecorView(),
                stereo.getString(R.string.setting_calibrate_stereo_image_switch_to_vr180)));
        assertEquals(offset3D, cameraOption("mediaOffset3D"));
        // The prompt appears before anything is captured, so the card holds no picture.
        assertEquals(0, cardPictures());
    }

    @Test
    public void resetAfterAStereoCalibrationRestoresTheOriginalOffset() {
        // The property must be set before plugIn so the camera comes up in 180 mode.
        System.setProperty("onecamera.vr180", "true");
        plugIn();
        String original = cameraOption("mediaOffset3D");
        Activity stereo = openStereo(moreOptions());

        stereo.findViewById(R.id.setting_calibrate_stereo_image_btn).performClick();
        waitFor(() -> !original.equals(cameraOption("mediaOffset3D")));
        // A single stereo capture is written to the card as one .insp picture.
        assertEquals(1, cardPictures());
        assertEquals(original, cameraOption("originOffset3D"));
        assertEquals(original.split("_").length, cameraOption("mediaOffset3D").split("_").length);
        waitFor(() -> Waits.findText(stereo.getWindow().getDecorView(),
                stereo.getString(R.string.setting_calibrate_stereo_image_success)) != null);

        stereo.findViewById(R.id.setting_calibrate_stereo_reset).performClick();
        waitFor(() -> original.equals(cameraOption("mediaOffset3D")));
        waitFor(() -> Waits.findText(stereo.getWindow().getDecorView(),
                stereo.getString(R.string.setting_calibrate_stereo_image_reset_offset_success)) != null);
    }

    @Test
    public void stereoCalibrationWhosePhotoCannotBeDownloadedSaysSoAndUnblocksTheScreen() throws Exception {
        System.setProperty("onecamera.vr180", "true");
        plugIn();
        String original = cameraOption("mediaOffset3D");
        askForFilesOnAClosedPort();
        Activity stereo = openStereo(moreOptions());

        stereo.findViewById(R.id.setting_calibrate_stereo_image_btn).performClick();
        waitFor(() -> Waits.findText(stereo.getWindow().getDecorView(),
                stereo.getString(R.string.setting_calibrate_stereo_image_capture_fail) + " (-13005)") != null);
        // The picture still reaches the card; only downloading it to the phone failed.
        assertEquals(1, cardPictures());
        // The loading dialog is read by reflection, because the screen stays blocked for as long
        // as it is showing.
        assertFalse(ReflectionHelpers.<Dialog>getField(stereo, "mLoadingDialog").isShowing());
        assertEquals(original, cameraOption("mediaOffset3D"));
    }

    /** The more-options screen, opened from the settings tab. */
    private Activity moreOptions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_setting).performClick();
        RecyclerView list = main.findViewById(R.id.setting_recycle);
        String title = main.getString(R.string.setting_camera_more_option_connect);
        // RecyclerView binds only the rows near the visible area. The loop therefore scrolls one
        // position at a time until the title row is bound or the list runs out.
        for (int i = 0; Waits.findText(list, title) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Waits.clickText(main, title);
        return Waits.start(SettingCameraMoreOptionActivity.class);
    }

    private Activity openStitch(Activity more) {
        Waits.clickText(more, more.getString(R.string.setting_item_title_calibration));
        // The calibration entry asks for confirmation in a dialog before the stitch screen starts.
        Waits.clickDialogButton(more);
        return Waits.start(SettingStitchActivity.class);
    }

    private Activity openStereo(Activity more) {
        Waits.clickText(more, more.getString(R.string.setting_calibrate_stereo_image_title));
        return Waits.start(SettingCalibrateStereoImageActivity.class);
    }

    /** The camera's files are asked for on a port that nothing listens on. */
    private static void askForFilesOnAClosedPort() throws Exception {
        int closedPort;
        // Binding port 0 makes the system pick a free port. Closing the socket at once leaves that
        // port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The camera takes its file port from the "PORT" entry of this cache.
        ReflectionHelpers.<Map<String, Object>>getField(EvoCamera.getInstance(), "mUpdatedCache").put("PORT", closedPort);
    }

    /** An option as the camera stand-in keeps it. */
    private static String cameraOption(String name) {
        Object camera = ReflectionHelpers.getField(EvoCamera.getInstance(), "mOneCamera");
        Object options = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mDevice"), "options");
        return ReflectionHelpers.getField(options, name);
    }

    private int cardPictures() {
        File[] files = new File(mCard, "DCIM/Camera01").listFiles((dir, name) -> name.endsWith(".insp"));
        // listFiles returns null when the folder was never created, which counts as no pictures.
        return files == null ? 0 : files.length;
    }

    private void plugIn() {
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in these tests gives up after 15000 ms.
        Waits.waitFor(condition, 15000);
    }
}
