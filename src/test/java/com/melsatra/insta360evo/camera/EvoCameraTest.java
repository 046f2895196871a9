/*
 * Tests EvoCamera's connection life: plugging in over USB, joining over Wi-Fi P2P, failures
 * injected through OneCamera.setSimulatedFailure, and the activation check. Each test registers on
 * the EventBus, and every CameraStatusChangeEvent appends the camera's current status together
 * with the event's error code, so the two lists stay index-aligned and a test can find the code
 * that came with ERROR. setUp resets the singleton and gives the camera a fresh card; tearDown
 * ends any P2P group, closes whatever connection is open, waits for ABSENT, and clears the
 * injected failure and the activation property.
 */
package com.melsatra.insta360evo.camera;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.Waits;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.app.CameraInsertedActivity;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.app.SplashActivity;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.camera.check.EvoCameraCheckActivation;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.onecamera.OneCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvoCameraTest {

    /**
     * Both lists are appended by event delivery and read by the test's polling; copy-on-write
     * lists let those reads and appends interleave without a ConcurrentModificationException.
     */
    private final List<CameraStatus> mStatuses = new CopyOnWriteArrayList<>();
    private final List<Integer> mErrorCodes = new CopyOnWriteArrayList<>();
    /**
     * Kept so a test can later remove the same device from the USB manager.
     */
    private UsbDevice mUsbDevice;

    @Subscribe
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // The status is read from the camera at delivery, not from the event.
        mStatuses.add(EvoCamera.getInstance().getCameraStatus());
        mErrorCodes.add(event.getErrorCode());
    }

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        // a camera of its own for each test: a fresh card, activated unless a test says otherwise
        System.setProperty("onecamera.sdcard", Files.createTempDirectory("sdcard").toString());
        System.setProperty("onecamera.activeTime", "1600000000");
        // Registering after the reset means only this test's camera fills the lists.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // the phone leaves any P2P group, and the camera of this test stops before the next test
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, new WifiP2pInfo()));
        // Idling runs the broadcast's receivers before the camera's connect method is read below.
        shadowOf(Looper.getMainLooper()).idle();
        EvoCamera camera = EvoCamera.getInstance();
        // Destroying only when a connect method is set lets tests that never connected still reach
        // the ABSENT wait.
        if (camera.getConnectMethod() != EvoCamera.ConnectMethod.NONE) {
            camera.destroyCamera(camera.getConnectMethod());
        }
        waitFor(() -> camera.getCameraStatus() == CameraStatus.ABSENT);
        EventBus.getDefault().unregister(this);
        // Clearing the injected failure lets the next test's camera open normally.
        OneCamera.setSimulatedFailure(null);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void pluggingInOpensCameraToReadyOnColdStartAndUnpluggingMakesItAbsent() {
        plugIn();
        // The activity finishes at once and starts SplashActivity with the album tab requested;
        // the test never calls openCamera, so the camera reaching ready below comes from handling
        // the attach.
        CameraInsertedActivity activity = Robolectric.buildActivity(CameraInsertedActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainActivity.TabType.ALBUM, started.getSerializableExtra("main_activity_switch_to_tab"));

        waitFor(() -> EvoCamera.getInstance().isReady());
        assertEquals(EvoCamera.ConnectMethod.ADAPTER, EvoCamera.getInstance().getConnectMethod());
        // Only membership is checked, not the order in which statuses arrived.
        assertTrue(mStatuses.containsAll(List.of(CameraStatus.PLUGIN, CameraStatus.OPENING, CameraStatus.SYNCING, CameraStatus.CHECKING)));
        // The serial of the camera last connected is stored during the open.
        assertEquals("IEVO000000001", EvoCameraUtils.getCameraLastConnectedSerial());
        assertTrue(EvoCamera.getInstance().getPort() > 0);

        // The device leaves the USB manager's list before the detach broadcast, so the list
        // already lacks the camera when the broadcast is handled.
        shadowOf(usbManager()).removeUsbDevice(mUsbDevice);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        assertFalse(EvoCamera.getInstance().isOpened());
    }

    @Test
    public void cameraInsertedWithoutCameraOnAdapterOpensNothing() {
        // With no device listed, nothing is started and the camera stays ABSENT.
        Robolectric.buildActivity(CameraInsertedActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(CameraStatus.ABSENT, EvoCamera.getInstance().getCameraStatus());
    }

    @Test
    public void refusedAuthorizationOverWifiP2pDropsToErrorAndClosesCamera() throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        // Idling lets the detector's receiver record the group before isConnectCameraWithWifiP2p
        // is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EvoCameraDetector.isConnectCameraWithWifiP2p());
        // The failure is set before opening, so the camera fails at its authorization step and
        // never reaches SYNCING.
        OneCamera.setSimulatedFailure("authorization");

        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.WIFI_P2P);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> mStatuses.contains(CameraStatus.ERROR) && !EvoCamera.getInstance().isOpened());

        assertTrue(mStatuses.contains(CameraStatus.AUTHORIZATION));
        assertFalse(mStatuses.contains(CameraStatus.SYNCING));
        // The error code sits at the same index as ERROR in the status list.
        assertEquals(-14022, (int) mErrorCodes.get(mStatuses.indexOf(CameraStatus.ERROR)));
        // After the failure the camera is closed but still present, so its status settles at
        // PLUGIN rather than ABSENT.
        assertEquals(CameraStatus.PLUGIN, EvoCamera.getInstance().getCameraStatus());
    }

    @Test
    public void closingWhileTheCameraAsksForAuthorizationOverWifiP2pEndsCleanly() throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.WIFI_P2P);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.AUTHORIZATION);

        // Destroying while the authorization request is still outstanding must still bring the
        // status to ABSENT and leave the camera closed.
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.WIFI_P2P);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        assertFalse(EvoCamera.getInstance().isOpened());
    }

    @Test
    public void failedOptionsSyncDropsToErrorAndClosesCamera() {
        // Set before plugging in, so the options sync fails and the camera is closed without
        // reaching READY.
        OneCamera.setSimulatedFailure("options");
        plugIn();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> mStatuses.contains(CameraStatus.ERROR) && !EvoCamera.getInstance().isOpened());

        assertEquals(-14042, (int) mErrorCodes.get(mStatuses.indexOf(CameraStatus.ERROR)));
        assertFalse(mStatuses.contains(CameraStatus.READY));
        assertEquals(CameraStatus.PLUGIN, EvoCamera.getInstance().getCameraStatus());
    }

    @Test
    public void activationCheck() {
        // a camera that is not activated stops at the check, which waits for the next screen
        System.clearProperty("onecamera.activeTime");
        plugIn();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        // Both conditions are awaited because the failing check step is stored on the application
        // separately from the CHECKING status.
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.CHECKING
                && EvoApplication.getInstance().mCameraCheckFailStep != null);
        assertTrue(EvoApplication.getInstance().mCameraCheckFailStep instanceof EvoCameraCheckActivation);
        assertEquals(CameraStatus.CHECKING, EvoCamera.getInstance().getCameraStatus());
        assertEquals(-14001, EvoCamera.getInstance().getCameraCheckErrorCode());

        // one that the server activated through this phone passes, and the camera learns its time
        EvoApplication.getInstance().mCameraCheckFailStep = null;
        // The stored serial matches the camera's own (the one asserted in the first test), and
        // getActiveTime must then return the stored value, 1700000000.
        SharedPreferenceUtils.setString("camera_activated_success_serial", "IEVO000000001");
        SharedPreferenceUtils.setLong("camera_activated_success_time", 1700000000L);
        EvoCamera.getInstance().doCameraCheck(true);
        waitFor(() -> EvoCamera.getInstance().isReady());
        assertEquals(1700000000L, EvoCamera.getInstance().getActiveTime());
        assertNull(EvoApplication.getInstance().mCameraCheckFailStep);
    }

    private void plugIn() {
        mUsbDevice = Phone.plugCamera();
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Camera tests allow 10 seconds per wait.
        Waits.waitFor(condition, 10000);
    }
}
