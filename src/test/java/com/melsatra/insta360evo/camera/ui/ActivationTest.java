/*
 * Checks the camera activation path against a local VendorApiServer started in setUp, with
 * insta.api.base pointed at its URL. Each test plugs in a camera over the adapter and lets the
 * activation check fail before any MainActivity exists. It then builds MainActivity and works the
 * activation dialog it shows, pressing the same confirm button several times as the dialog moves
 * through its steps. Results are read back from the server's records and from
 * SharedPreferenceUtils. tearDown closes any connection, waits for ABSENT and stops the server.
 */
package com.melsatra.insta360evo.camera.ui;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.Waits;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.vendorserver.VendorApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private VendorApiServer mServer;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        System.setProperty("onecamera.sdcard", Files.createTempDirectory("sdcard").toString());
        // Port 0 is passed and the actual address is read back through getBaseUrl, so the URL
        // handed to the app is the one the server reports.
        mServer = new VendorApiServer(0);
        mServer.start();
        System.setProperty("insta.api.base", mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        EvoCamera camera = EvoCamera.getInstance();
        if (camera.getConnectMethod() != EvoCamera.ConnectMethod.NONE) {
            camera.destroyCamera(camera.getConnectMethod());
        }
        waitFor(() -> camera.getCameraStatus() == CameraStatus.ABSENT);
        mServer.stop();
        System.clearProperty("insta.api.base");
    }

    @Test
    public void failedActivationCheckShowsDialogOnNextScreenAndActivatesCamera() {
        EvoCameraCheckActivationDialog dialog = plugInNewCameraAndResumeMainScreen();
        TextView confirm = dialog.getView().findViewById(R.id.dialog_camera_check_activation_confirm);
        // first the person is asked to join an internet Wi-Fi: the camera closes
        confirm.performClick();
        // The second confirm is pressed only after the camera has closed, so it acts on the
        // dialog's next step rather than repeating the first.
        waitFor(() -> !EvoCamera.getInstance().isOpened());
        confirm.performClick();
        TextView description = dialog.getView().findViewById(R.id.dialog_camera_check_activation_description);
        // The description text is polled until it equals active_sucess, which replaces the text
        // shown for the earlier step.
        waitFor(() -> dialog.getString(R.string.active_sucess).equals(description.getText().toString()));
        assertTrue(mServer.isActivated("IEVO000000001"));
        // The same serial must be marked activated on the server and stored under
        // camera_activated_success_serial in shared preferences.
        assertEquals("IEVO000000001", SharedPreferenceUtils.getString("camera_activated_success_serial", ""));

        // plugged in again, the camera passes the check and learns its activation time
        confirm.performClick();
        // replug does not call Phone.plugCamera again; it only destroys the adapter connection,
        // waits for ABSENT and reopens the camera.
        replug();
        waitFor(() -> EvoCamera.getInstance().isReady());
        // After reopening, the camera's active time must equal the time the server recorded when
        // it activated this serial.
        assertEquals(mServer.getActivationTime("IEVO000000001"), EvoCamera.getInstance().getActiveTime());
    }

    @Test
    public void regionErrorFromTheServerIsShown() {
        // The region is set before plugging in, so the very first check against the server already
        // meets it.
        mServer.setOtherRegion("IEVO000000001");
        EvoCameraCheckActivationDialog dialog = plugInNewCameraAndResumeMainScreen();
        TextView confirm = dialog.getView().findViewById(R.id.dialog_camera_check_activation_confirm);
        confirm.performClick();
        confirm.performClick();
        TextView description = dialog.getView().findViewById(R.id.dialog_camera_check_activation_description);
        // startsWith is used because the description may carry more text after the region error
        // string.
        waitFor(() -> description.getText().toString().startsWith(dialog.getString(R.string.active_region_error)));
        // A region error must leave the serial unactivated on the server.
        assertTrue(!mServer.isActivated("IEVO000000001"));
    }

    /** A camera that is not activated yet; the check fails while the splash is up, then the main screen resumes. */
    private EvoCameraCheckActivationDialog plugInNewCameraAndResumeMainScreen() {
        plug();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        // mCameraCheckFailStep is set while no MainActivity exists yet; building MainActivity
        // afterwards is what makes it show the dialog.
        waitFor(() -> EvoApplication.getInstance().mCameraCheckFailStep != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the dialog fragment's commit run before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity clears the stored fail step once it has handled it, so a null here shows
        // the step was consumed.
        assertEquals(null, EvoApplication.getInstance().mCameraCheckFailStep);
        return (EvoCameraCheckActivationDialog) main.get().getSupportFragmentManager()
                .findFragmentByTag("dialog_camera_check_activation");
    }

    private UsbDevice mDevice;

    private void plug() {
        mDevice = Phone.plugCamera();
    }

    private void replug() {
        // The connection is closed and fully ABSENT before init and openCamera run again, as in a
        // fresh plug-in.
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 15000);
    }
}
