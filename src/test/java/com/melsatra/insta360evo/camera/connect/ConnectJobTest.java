/*
 * Drives the camera connection flow end to end under Robolectric. Each test starts MainActivity
 * and calls ConnectManager.tryConnect. It then follows the activities that call launches by taking
 * their intents from the application shadow and building each activity by hand. The helpers start,
 * waitForStart and waitForText turn those intents and on-screen texts into activities and
 * clickable views, and every condition is polled through Waits.waitFor. tearDown closes whatever
 * connection a test left open and waits for ABSENT before the next setUp clears the singleton
 * again.
 */
package com.melsatra.insta360evo.camera.connect;

import com.melsatra.insta360evo.Waits;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsatra.ble.OneBle;
import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {

    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Clearing the private static field sInstance drops the camera object an earlier test in
        // the same JVM left behind, so each test starts without it.
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        // Each test gets its own new temporary directory as onecamera.sdcard.
        System.setProperty("onecamera.sdcard", Files.createTempDirectory("sdcard").toString());
        System.setProperty("onecamera.activeTime", "1600000000");
        OneBle.setTestCamera(OneBle.TestCamera.ACCEPTS);
        // Phone.setUp runs before MainActivity is built, so the activity is created against the
        // phone state it prepares.
        Phone.setUp();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EvoCamera camera = EvoCamera.getInstance();
        // Only a camera whose connect method is not NONE is destroyed, but the wait for ABSENT
        // below runs either way.
        if (camera.getConnectMethod() != EvoCamera.ConnectMethod.NONE) {
            camera.destroyCamera(camera.getConnectMethod());
        }
        waitFor(() -> camera.getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void connectFromMainScreenOverBleAndCameraWifiToReady() {
        ConnectManager.getInstance().tryConnect(mMain, ConnectManager.EnterPage.SettingFragment);
        // start asserts that the intent tryConnect queued names ConnectCameraActivity before
        // building it.
        Activity connect = start(ConnectCameraActivity.class);
        // waitForText returns the nearest clickable ancestor of the matching text, so this click
        // lands on the device row rather than on its label.
        View row = waitForText(connect, "EVO 000001");
        row.performClick();

        // the person confirms on the camera; the camera then asks for the Wi-Fi country
        Activity country = waitForStart(SelectCountryCodeActivity.class);
        waitForText(country, country.getString(R.string.select_country_code_next_step)).performClick();

        Activity apInfo = waitForStart(ConnectCameraWifiAPInfoActivity.class);
        // The SSID label must show the format string filled with the same network name the test
        // joins next.
        assertEquals(apInfo.getString(R.string.connect_camera_wifi_ap_info_ssid, "EVO 000001.OSC"),
                ((TextView) apInfo.findViewById(R.id.connect_camera_wifi_ap_info_ssid)).getText().toString());

        // the person joins that network in the phone's settings
        Phone.joinWifi("EVO 000001.OSC");
        waitFor(() -> EvoCamera.getInstance().isReady());
        // Readiness alone is not enough: the connection reached through this flow must also be
        // WIFI_AP.
        assertEquals(EvoCamera.ConnectMethod.WIFI_AP, EvoCamera.getInstance().getConnectMethod());
    }

    @Test
    public void bluetoothOffShowsThePromptAndOpensNothing() {
        Phone.setBluetoothEnabled(false);
        ConnectManager.getInstance().tryConnect(mMain, ConnectManager.EnterPage.SettingFragment);
        // With Bluetooth off, tryConnect must start no activity at all, and the prompt text must
        // appear somewhere in MainActivity's view tree.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(findText(mMain.getWindow().getDecorView(), mMain.getString(R.string.connect_camera_open_ble)));

        Phone.setBluetoothEnabled(true);
        // Bluetooth is turned back on first, so this second call reaches the Wi-Fi check and shows
        // the other prompt.
        Phone.setWifiEnabled(false);
        ConnectManager.getInstance().tryConnect(mMain, ConnectManager.EnterPage.SettingFragment);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(findText(mMain.getWindow().getDecorView(), mMain.getString(R.string.connect_camera_wifi_disable)));
    }

    @Test
    public void disconnectFromTheConnectedRow() {
        // The camera is connected first by joining its Wi-Fi directly, so ConnectCameraActivity
        // opens showing the current-device text.
        Phone.joinWifi("EVO 000001.OSC");
        waitFor(() -> EvoCamera.getInstance().isReady());

        ConnectManager.getInstance().tryConnect(mMain, ConnectManager.EnterPage.SettingFragment);
        Activity connect = start(ConnectCameraActivity.class);
        waitForText(connect, connect.getString(R.string.connect_camera_current_device));
        connect.findViewById(R.id.connect_camera_disconnect).performClick();
        // Idling the main looper runs the work the click posted, so the confirm dialog fragment
        // has been added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) connect).getSupportFragmentManager().findFragmentByTag("tag_dialog_disconnect_confirm");
        // android.R.id.button1 is the standard id of a dialog's positive button.
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> !EvoCamera.getInstance().isOpened());
    }

    private Activity start(Class<? extends Activity> cls) {
        // Takes the next queued intent, which also removes it; if nothing was started the intent
        // is null and the call throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views exist when it
        // is returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    private Activity waitForStart(Class<? extends Activity> cls) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Each getNextStartedActivity call removes the intent it returns, so intents for other
            // classes are discarded and a later start call will not see them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    private View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        // The assignment inside the condition keeps the last found view, so no second search is
        // needed once the wait ends.
        waitFor(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        // Climbs parents until a clickable view is found or the parent is no longer a View; for
        // example, a TextView inside a clickable row layout returns that row, and a view with no
        // clickable ancestor returns the topmost View reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findText(View view, String text) {
        return Waits.findText(view, text);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class goes through here with the same second argument, 15000.
        Waits.waitFor(condition, 15000);
    }
}
