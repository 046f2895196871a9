/*
 * Covers the firmware upgrade dialog: a download from the local VendorApiServer, a checksum check,
 * and an upload to the camera's card. setUp connects once over the camera's Wi-Fi until the app
 * holds firmware upgrade data, then joins Home and waits for the camera to go ABSENT. Each test
 * therefore starts with a later firmware known and no camera connected. Tests open the dialog
 * through DialogUtils, press its update button, and check either firmware.bin on the card or the
 * dialog's retry state. tearDown dismisses any dialog, runs MainActivity through pause, stop and
 * destroy, closes the connection and stops the server.
 */
package com.melsatra.insta360evo.camera.ui;

import com.melsatra.insta360evo.Waits;
import android.os.Looper;
import android.widget.Button;

import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.utils.DialogUtils;
import com.melsatra.vendorserver.VendorApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private VendorApiServer mServer;
    private File mCard;
    private MainActivity mMain;
    private org.robolectric.android.controller.ActivityController<MainActivity> mMainController;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        mCard = Files.createTempDirectory("sdcard").toFile();
        // The card directory is kept in mCard because the uploaded firmware is looked for there.
        System.setProperty("onecamera.sdcard", mCard.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
        mServer = new VendorApiServer(0);
        mServer.start();
        System.setProperty("insta.api.base", mServer.getBaseUrl());
        Phone.setUp();
        mMainController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mMainController.get();

        // connected once over the camera's Wi-Fi, the app learns of a later firmware
        Phone.joinWifi("EVO 000001.OSC");
        // Both conditions are needed: readiness alone can come before the app has stored the
        // firmware upgrade data the tests depend on.
        waitFor(() -> EvoCamera.getInstance().isReady() && EvoApplication.getInstance().mFirmwareUpgradeResultData != null);
        // then the phone is back on a Wi-Fi with internet
        Phone.joinWifi("Home");
        // Leaving the camera's network closes the connection, so every test begins with no camera
        // connected.
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
    }

    @After
    public void tearDown() {
        // the dialog and its screen go, and stop listening to the camera
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                mMain.getSupportFragmentManager().findFragmentByTag("dialog_firmware_upgrade");
        // Only a dialog that is still showing is dismissed, with state loss allowed because the
        // activity is about to be torn down.
        if (dialog != null && dialog.getDialog() != null) {
            dialog.dismissAllowingStateLoss();
        }
        // Idling lets the dismissal commit before MainActivity is paused, stopped and destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        mMainController.pause().stop().destroy();
        EvoCamera camera = EvoCamera.getInstance();
        if (camera.getConnectMethod() != EvoCamera.ConnectMethod.NONE) {
            camera.destroyCamera(camera.getConnectMethod());
        }
        waitFor(() -> camera.getCameraStatus() == CameraStatus.ABSENT);
        mServer.stop();
        System.clearProperty("insta.api.base");
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void firmwareIsDownloadedCheckedAndUploadedToTheCamera() throws Exception {
        FirmwareUpgradeDialog dialog = openDialog();
        Button sure = dialog.getView().findViewById(R.id.firmware_upgrade_sure_btn_update);
        sure.performClick();
        // The same button's text changing to fw_upgrade_connect_camera marks that the dialog now
        // waits for the camera to be connected.
        waitFor(() -> mMain.getString(R.string.fw_upgrade_connect_camera).contentEquals(sure.getText()));

        // the person joins the camera's Wi-Fi; the firmware goes up to the camera
        Phone.joinWifi("EVO 000001.OSC");
        // The upload is checked as firmware.bin directly inside the card directory given as
        // onecamera.sdcard.
        File uploaded = new File(mCard, "firmware.bin");
        waitFor(uploaded::isFile);
        // The uploaded file must match the server's firmware file by MD5.
        assertEquals(MD5Util.getFileMD5String(mServer.getFirmwareFile()), MD5Util.getFileMD5String(uploaded));
    }

    @Test
    public void firmwareDownloadedEarlierGoesUpFromTheVersionScreenOnTheCameraWifi() {
        FirmwareUpgradeDialog first = openDialog();
        Button sure = first.getView().findViewById(R.id.firmware_upgrade_sure_btn_update);
        sure.performClick();
        waitFor(() -> mMain.getString(R.string.fw_upgrade_connect_camera).contentEquals(sure.getText()));
        // The first dialog is dismissed and the looper idled so its removal commits before a new
        // dialog with the same tag is opened; otherwise the lookup in openDialog could return the
        // old fragment.
        first.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        // later, already on the camera's Wi-Fi, the person opens the dialog again and taps OK
        Phone.joinWifi("EVO 000001.OSC");
        // The camera is ready before the dialog is opened again, so the single OK press below
        // leads straight to the upload without a new download or button-text wait.
        waitFor(() -> EvoCamera.getInstance().isReady());
        FirmwareUpgradeDialog again = openDialog();
        again.getView().findViewById(R.id.firmware_upgrade_sure_btn_update).performClick();
        waitFor(new File(mCard, "firmware.bin")::isFile);
    }

    @Test
    public void downloadWhoseMd5DoesNotMatchIsRefused() {
        // The expected checksum stored in the app's firmware data is overwritten before the dialog
        // is opened, so the download is checked against this value.
        EvoApplication.getInstance().mFirmwareUpgradeResultData.fileMd5 = "00000000000000000000000000000000";
        FirmwareUpgradeDialog dialog = openDialog();
        Button sure = dialog.getView().findViewById(R.id.firmware_upgrade_sure_btn_update);
        sure.performClick();
        // refused: the dialog offers a retry instead of connecting the camera for the upload
        waitFor(() -> ReflectionHelpers.getField(dialog, "mErrorCode").equals(-14006));
        assertEquals(mMain.getString(R.string.retry), sure.getText().toString());
    }

    /** What the settings tab's firmware row does when a later version is known. */
    private FirmwareUpgradeDialog openDialog() {
        DialogUtils.showFirmwareUpgradeDialog(mMain, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT);
        // Idling commits the dialog fragment so findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        return (FirmwareUpgradeDialog) mMain.getSupportFragmentManager().findFragmentByTag("dialog_firmware_upgrade");
    }

    private static void waitFor(BooleanSupplier condition) {
        // Waits in this class pass 20000, where the other test classes here pass 15000.
        Waits.waitFor(condition, 20000);
    }
}
