/*
 * Builds the camera "more options" settings screen as a RecyclerView list of five setting items,
 * each built by its own factory method and handed to the adapter once in initData. Each item's
 * click or switch listener first calls checkIsCameraWorking, which shows a toast and blocks the
 * action while the camera is busy. Most actions then branch on the EvoCamera singleton's readiness
 * and connect method, so they launch a sub-screen, show a toast or start a connection. The voice
 * switch shares a one-element flag array with its listener to swallow the change caused by its own
 * revert. A camera status event handler closes the screen when the camera leaves READY.
 */
package com.melsatra.insta360evo.setting.cameraMoreOption;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.setting.calibrate3DOffset.SettingCalibrateStereoImageActivity;
import com.melsatra.insta360evo.setting.gyrocalibration.SettingGyroCalibrationActivity;
import com.melsatra.insta360evo.setting.item.CommonSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.setting.overHeatProtection.SettingOverheatProtectionActivity;
import com.melsatra.insta360evo.setting.stitch.SettingStitchActivity;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingCameraMoreOptionActivity extends FrameworksActivity {

    /**
     * Fragment tag for the calibration confirm dialog shown from getCalibrationItem.
     */
    private static final String DIALOG_TAG_GUIDE = "dialog_tag_guide";

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private SettingCameraMoreOptionAdapter mAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingCameraMoreOptionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_camera_more_option);
        mRecyclerView = findViewById(R.id.setting_camera_more_option_activity_recycler_view);
        mHeaderBar = findViewById(R.id.setting_camera_more_option_activity_headerBar);
        // initData needs both views found first, because it sets the header title and the
        // RecyclerView's adapter.
        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect));
        mAdapter = new SettingCameraMoreOptionAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is built once here, so item titles and initial switch state reflect the camera
        // state at creation time only.
        mAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Item order here is display order; getVr180CalibrationItem is not included, so that row never
     * appears on this screen.
     */
    private List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();
        list.add(getCameraVoiceItem());
        list.add(getCalibrationItem());
        list.add(getGyroCalibrationItem());
        list.add(getOverheatProtectionItem());
        list.add(getCalibrateStereoImageItem());
        return list;
    }

    private CommonSettingItem getCameraVoiceItem() {
        // false means the next switcher change is a programmatic revert and must be ignored
        final boolean[] disableOnChange = new boolean[]{true};
        final CommonSettingItem item = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_camera_vioce));
        item.setShowSwitcher(true)
                .setSwitcherOn(EvoCamera.getInstance().isReady() && !EvoCamera.getInstance().isMute())
                .setOnSwitcherCheckChangeListener(isOn -> {
                    // Example: turning the switch on (isOn true) while the camera is working shows
                    // a toast, clears the flag, sets the switch back off and refreshes the list;
                    // the change this revert raises arrives with isOn false, lands here, restores
                    // the flag and returns without touching mute.
                    if (!disableOnChange[0]) {
                        disableOnChange[0] = true;
                        return;
                    }
                    if (checkIsCameraWorking()) {
                        // The flag is cleared before the revert so that the one callback the
                        // revert is expected to raise is consumed above.
                        disableOnChange[0] = false;
                        item.setSwitcherOn(!isOn);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    // The switch shows voice on, so mute is its inverse: on means setMute(false).
                    EvoCamera.getInstance().setMute(!isOn);
                });
        return item;
    }

    private boolean checkIsCameraWorking() {
        // Shared guard for every item action; returning true means the caller must stop, and the
        // toast is already shown.
        if (EvoCamera.getInstance().isCameraWorking()) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_setting_camera_working_tip)));
            return true;
        }
        return false;
    }

    private SettingItem getCalibrationItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_calibration)).setShowArrow(true)
                .setOnItemClickListener(position -> {
                    if (checkIsCameraWorking()) {
                        return;
                    }
                    // Only a ready camera gets the confirm dialog; otherwise a connect tip toast
                    // is shown and nothing is launched.
                    if (EvoCamera.getInstance().isReady()) {
                        new ConfirmDialog()
                                .setTitle(R.string.stitch_dialog_title)
                                .setTitleVisible(true)
                                .setDescription(R.string.stitch_dialog_description)
                                .setDescriptionVisible(true)
                                .setBtnPrimaryText(R.string.stitch_redress)
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        // The primary button opens stitch calibration in Panorama
                                        // mode, passing this item's title as the screen title.
                                        SettingStitchActivity.launch(SettingCameraMoreOptionActivity.this, SettingStitchActivity.StitchType.Panorama, FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_calibration));
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {

                                    }
                                })
                                .show(getSupportFragmentManager(), DIALOG_TAG_GUIDE);
                    } else {
                        showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect_tip)));
                    }
                });
    }

    public SettingItem getVr180CalibrationItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_calibration_vr180)).setShowArrow(true)
                .setOnItemClickListener(position -> {
                    if (checkIsCameraWorking()) {
                        return;
                    }
                    if (EvoCamera.getInstance().isReady()) {
                        // Same busy and readiness checks as the panorama calibration, but it
                        // launches the Vr180 stitch type directly, with no confirm dialog.
                        SettingStitchActivity.launch(this, SettingStitchActivity.StitchType.Vr180, FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_calibration_vr180));
                    } else {
                        showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect_tip)));
                    }
                });
    }

    private SettingItem getGyroCalibrationItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_gyro_calibration)).setShowArrow(true)
                .setOnItemClickListener(position -> {
                    if (checkIsCameraWorking()) {
                        return;
                    }
                    // Three outcomes: a ready camera not on ADAPTER opens gyro calibration, a
                    // ready camera on ADAPTER gets a toast, and a camera that is not ready starts
                    // a connection attempt from the settings entry page.
                    if (EvoCamera.getInstance().isReady() && EvoCamera.getInstance().getConnectMethod() != EvoCamera.ConnectMethod.ADAPTER) {
                        SettingGyroCalibrationActivity.launch(SettingCameraMoreOptionActivity.this);
                    } else if (EvoCamera.getInstance().isReady() && EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER) {
                        showToast(new InstaToast().setInfoText(R.string.setting_gyro_calibration_disconnect_adapter));
                    } else {
                        ConnectManager.getInstance().tryConnect(SettingCameraMoreOptionActivity.this, ConnectManager.EnterPage.SettingFragment);
                    }
                });
    }

    private SettingItem getOverheatProtectionItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_over_heat_protection)).setShowArrow(true)
                .setOnItemClickListener(position -> {
                    if (checkIsCameraWorking()) {
                        return;
                    }
                    // Same three-way branch as the gyro item, including the same ADAPTER toast
                    // text.
                    if (EvoCamera.getInstance().isReady() && EvoCamera.getInstance().getConnectMethod() != EvoCamera.ConnectMethod.ADAPTER) {
                        SettingOverheatProtectionActivity.launch(SettingCameraMoreOptionActivity.this);
                    } else if (EvoCamera.getInstance().isReady() && EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.ADAPTER) {
                        showToast(new InstaToast().setInfoText(R.string.setting_gyro_calibration_disconnect_adapter));
                    } else {
                        ConnectManager.getInstance().tryConnect(SettingCameraMoreOptionActivity.this, ConnectManager.EnterPage.SettingFragment);
                    }
                });
    }

    private SettingItem getCalibrateStereoImageItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_calibrate_stereo_image_title)).setShowArrow(true)
                .setOnItemClickListener(position -> {
                    if (checkIsCameraWorking()) {
                        return;
                    }
                    // Unlike the other arrow items, this one skips the readiness check and opens
                    // the stereo image screen whenever the camera is not busy.
                    SettingCalibrateStereoImageActivity.launch(SettingCameraMoreOptionActivity.this);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Events with any other id are ignored.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            // The new status is read from the singleton, not from the event; only the old status
            // comes from the event.
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case READY:
                    break;
                default:
                    // 连接断开时，退出当前界面
                    if (event.getOldCameraStatus() == EvoCamera.CameraStatus.READY) {
                        finish();
                    }
                    break;
            }
        }
    }
}
