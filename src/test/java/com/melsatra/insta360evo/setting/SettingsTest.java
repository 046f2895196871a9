package com.melsatra.insta360evo.setting;

import com.melsatra.insta360evo.Waits;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
import com.melsatra.insta360evo.camera.EvoCameraDetector;
import com.melsatra.insta360evo.camera.connect.ConnectCameraActivity;
import com.melsatra.insta360evo.setting.captureQuality.SettingCaptureQualityActivity;
import com.melsatra.insta360evo.setting.gyrocalibration.SettingGyroCalibrationActivity;
import com.melsatra.insta360evo.setting.storage.SettingMicroSDManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private File mCard;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EvoCamera.class, "sInstance", null);
        mCard = Files.createTempDirectory("sdcard").toFile();
        System.setProperty("onecamera.sdcard", mCard.getPath());
        System.setProperty("onecamera.activeTime", "1600000000");
    }

    @After
    public void tearDown() {
        EvoCamera camera = EvoCamera.getInstance();
        if (camera.getConnectMethod() != EvoCamera.ConnectMethod.NONE) {
            camera.destroyCamera(camera.getConnectMethod());
        }
        waitFor(() -> camera.getCameraStatus() == CameraStatus.ABSENT);
        System.clearProperty("onecamera.activeTime");
    }

    @Test
    public void formattingTheSdCardEmptiesIt() throws Exception {
        File photo = new File(mCard, "DCIM/Camera01/IMG_20261201_101500_00_001.insp");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        plugIn();
        MainActivity main = settingsTab();
        clickText(main, main.getString(R.string.setting_micro_sd_management_title));
        Activity sd = start(SettingMicroSDManagementActivity.class);
        sd.findViewById(R.id.setting_micro_sd_management_btn_format).performClick();
        clickDialogButton(sd);
        waitFor(() -> !photo.exists());
    }

    @Test
    public void captureQualityReachesTheCamera() {
        plugIn();
        MainActivity main = settingsTab();
        clickText(main, main.getString(R.string.setting_item_title_capture_quality));
        Activity quality = start(SettingCaptureQualityActivity.class);
        RecyclerView list = quality.findViewById(R.id.setting_capture_quality_activity_recycler_view);
        waitFor(() -> list.getChildCount() > 1);
        int before = EvoCamera.getInstance().getQuality();
        int row = before == 0 ? 1 : 0;
        list.getChildAt(row).performClick();
        int chosen = EvoCamera.getInstance().getQuality();
        assertFalse(chosen == before);
        // the camera keeps it: read again from the camera after plugging it in again
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        plugIn();
        assertEquals(chosen, EvoCamera.getInstance().getQuality());
    }

    @Test
    public void watermarkSwitchedOffStaysOffAfterRestart() {
        MainActivity main = settingsTab();
        SwitchCompat watermark = watermarkSwitch(main);
        assertEquals(true, watermark.isChecked());
        watermark.performClick();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class);
        again.setup();
        again.get().findViewById(R.id.main_tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(watermarkSwitch(again.get()).isChecked());
    }

    @Test
    public void gyroCalibrationWithoutCameraConnectsFirst() {
        Activity gyro = Robolectric.buildActivity(SettingGyroCalibrationActivity.class).setup().get();
        gyro.findViewById(R.id.setting_gyro_calibration_activity_btn_next).performClick();
        Intent next = shadowOf(gyro).getNextStartedActivityForResult().intent;
        assertEquals(ConnectCameraActivity.class.getName(), next.getComponent().getClassName());
    }

    private SwitchCompat watermarkSwitch(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.setting_recycle);
        String title = activity.getString(R.string.setting_item_title_video_water_mark);
        View row = null;
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            row = findText(list, title);
        }
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.setting_item_common_switcher);
    }

    private MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void plugIn() {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", EvoCameraDetector.CAMERA_USB_VENDOR_ID);
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(device, true);
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());
    }

    private static Activity start(Class<? extends Activity> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void clickDialogButton(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                ((DialogFragment) fragment).getDialog().findViewById(android.R.id.button1).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        return Waits.findText(view, text);
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 15000);
    }
}
