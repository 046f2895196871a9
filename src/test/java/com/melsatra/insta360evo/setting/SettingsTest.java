/*
 * Runs settings screens under Robolectric: formatting the SD card, changing capture quality, the
 * watermark switch and starting gyro calibration. Setup resets the camera singleton and points the
 * card at a temp folder. Tests that need a camera plug one in through the adapter, and tearDown
 * disconnects it and waits for ABSENT. Two tests run without a camera: one checks that a setting
 * persists across a new MainActivity, the other that gyro calibration first sends the user to
 * connect.
 */
package com.melsatra.insta360evo.setting;

import com.melsatra.insta360evo.Phone;
import com.melsatra.insta360evo.Waits;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.MainActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCamera.CameraStatus;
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
import org.robolectric.android.controller.ActivityController;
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
        // The picture is placed on the card before plugIn, so the camera starts with a non-empty
        // card.
        File photo = new File(mCard, "DCIM/Camera01/IMG_20261201_101500_00_001.insp");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        plugIn();
        MainActivity main = settingsTab();
        Waits.clickText(main, main.getString(R.string.setting_micro_sd_management_title));
        Activity sd = Waits.start(SettingMicroSDManagementActivity.class);
        sd.findViewById(R.id.setting_micro_sd_management_btn_format).performClick();
        Waits.clickDialogButton(sd);
        // Formatting runs asynchronously after the dialog is confirmed, so the test polls until
        // the file is gone.
        waitFor(() -> !photo.exists());
    }

    @Test
    public void captureQualityReachesTheCamera() {
        plugIn();
        MainActivity main = settingsTab();
        Waits.clickText(main, main.getString(R.string.setting_item_title_capture_quality));
        Activity quality = Waits.start(SettingCaptureQualityActivity.class);
        RecyclerView list = quality.findViewById(R.id.setting_capture_quality_activity_recycler_view);
        // At least two rows must be bound so that there is another row to click.
        waitFor(() -> list.getChildCount() > 1);
        int before = EvoCamera.getInstance().getQuality();
        // This picks row 1 when the quality is 0, otherwise row 0, so the click targets a row
        // other than the current one; for example, quality 0 clicks row 1.
        int row = before == 0 ? 1 : 0;
        list.getChildAt(row).performClick();
        // The value is read right after the click without waiting, so the change must already show
        // in getQuality.
        int chosen = EvoCamera.getInstance().getQuality();
        assertFalse(chosen == before);
        // the camera keeps it: read again from the camera after plugging it in again
        EvoCamera.getInstance().destroyCamera(EvoCamera.ConnectMethod.ADAPTER);
        // The camera has to reach ABSENT before plugIn can connect it again.
        waitFor(() -> EvoCamera.getInstance().getCameraStatus() == CameraStatus.ABSENT);
        plugIn();
        assertEquals(chosen, EvoCamera.getInstance().getQuality());
    }

    @Test
    public void watermarkSwitchedOffStaysOffAfterRestart() {
        // No camera is plugged in, so the setting is stored on the phone side.
        MainActivity main = settingsTab();
        SwitchCompat watermark = watermarkSwitch(main);
        // The switch starts checked.
        assertEquals(true, watermark.isChecked());
        watermark.performClick();
        // A second, separately built MainActivity reads the setting fresh, which shows it outlived
        // the first one.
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
        // Gyro calibration starts the connect screen for a result, so it is read from the
        // started-for-result list.
        Intent next = shadowOf(gyro).getNextStartedActivityForResult().intent;
        assertEquals(ConnectCameraActivity.class.getName(), next.getComponent().getClassName());
    }

    private SwitchCompat watermarkSwitch(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.setting_recycle);
        String title = activity.getString(R.string.setting_item_title_video_water_mark);
        View row = null;
        // The loop scrolls a row at a time until the title row is bound, because RecyclerView
        // binds only rows near the visible area.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            row = Waits.findText(list, title);
        }
        // findText returns a view inside the row, so the loop climbs parents until it reaches the
        // list's direct child, which is the whole row holding the switch.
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
        Phone.plugCamera();
        EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
        EvoCamera.getInstance().openCamera();
        waitFor(() -> EvoCamera.getInstance().isReady());
    }

    private static void waitFor(BooleanSupplier condition) {
        Waits.waitFor(condition, 15000);
    }
}
