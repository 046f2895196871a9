/*
 * Shows the camera's memory card free space, the estimated remaining photos and video minutes, and
 * a button that formats the card after a confirmation dialog. The view refreshes on creation, on
 * every window focus change, on storage-space events and after a successful format, each time
 * reading fresh values from EvoCamera. The format result comes back through the erase callback
 * registered in onCreate, which reports analytics and a toast and then refreshes the work list.
 * EventBus handlers close the screen when the camera status becomes ABSENT or the card state
 * becomes 1.
 */
package com.melsatra.insta360evo.setting.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingMicroSDManagementActivity extends FrameworksActivity {

    /**
     * Fragment tag under which the format confirmation dialog is shown.
     */
    private static final String TAG_DIALOG_FORMAT_SD_CARD = "tag_dialog_format_sd_card";
    private static Logger sLogger = Logger.getLogger(SettingMicroSDManagementActivity.class);
    TextView mTvLeftMemory;
    TextView mTvAvailableVideo;
    TextView mTvAvailablePhoto;
    Button mBtnFormat;
    TextView mTvEmulateDesc;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingMicroSDManagementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_micro_sd_management);
        ((TextView) findViewById(R.id.setting_micro_sd_management_btn_format)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_format));
        ((TextView) findViewById(R.id.activity_setting_micro_sdmanagement_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_video));
        ((TextView) findViewById(R.id.activity_setting_micro_sdmanagement_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_photo));
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title));


        mTvLeftMemory = (TextView) findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        mTvAvailablePhoto = (TextView) findViewById(R.id.setting_micro_sd_management_tv_available_photo);
        mTvEmulateDesc = (TextView) findViewById(R.id.setting_micro_sd_management_tv_emulate_desc);
        mBtnFormat = (Button) findViewById(R.id.setting_micro_sd_management_btn_format);
        mTvAvailableVideo = (TextView) findViewById(R.id.setting_micro_sd_management_tv_available_video);
        mBtnFormat.setOnClickListener((v) -> showSDCardFormatDialog());
        // Registered once here, this callback runs for any format result. Error code 0 counts as
        // success; any other code is passed into the failure toast.
        EvoCamera.getInstance().setEvoCameraEraseSDCardCallback((errorCode) -> {
            if (errorCode == 0) {
                SettingUmengAnalystic.sdCardFormatSuccess();
                SettingUmengAnalystic.settingCameraSDCardFormatSuccess();
                showToast(new InstaToast().setInfoText(R.string.setting_format_sd_card_success));
                updateUI();
            } else {
                showToast(new InstaToast().setInfoText(R.string.setting_format_sd_card_fail).setErrorCode(errorCode));
            }
            // Runs after both success and failure, so the work list is reloaded whatever the
            // format outcome.
            FileManager.getInstance().refreshOneWorkList(null);
        });
        updateUI();
    }

    /**
     * Fires both when the window gains focus and when it loses it, so values are re-read each
     * time. Because updateUI also raises the card-state toast, each focus change can show that
     * toast again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateUI();
    }

    private void updateUI() {
        // Free space is read in bytes. When it is zero, the photo and video counts stay 0 and no
        // estimate is made.
        long storageFreeSpaceByte = EvoCamera.getInstance().getStorageFreeSpace();
        float storageFreeSpaceGB = FrameworksSystemUtils.convertStorageUnit(storageFreeSpaceByte, FrameworksSystemUtils.StorageUnit.GB);
        sLogger.i("sd card storageFreeSpaceGB: " + storageFreeSpaceGB);

        int photoCount = 0;
        int videoMinutes = 0;

        if (storageFreeSpaceByte != 0) {
            float storageFreeSpaceMB = FrameworksSystemUtils.convertStorageUnit(storageFreeSpaceByte, FrameworksSystemUtils.StorageUnit.MB);
            // Example: 1000 MB free gives (1000 - 20) / 5 = 196 from getRemainVideoTime, then 196
            // / 60 = 3 minutes by integer division, and the photo count is 1000 / 5 = 200. Under
            // 20 MB the video value goes negative but no lower than -4, so dividing by 60 still
            // yields 0.
            videoMinutes = getRemainVideoTime(storageFreeSpaceMB) / 60;
            photoCount = getRemainPhotoCount(storageFreeSpaceMB);
        }

        int storageCardState = EvoCamera.getInstance().getStorageCardState();
        // States 0, 2 and 3 enable the format button, and 1, 4 and 5 disable it. Each of states 1
        // through 5 also shows a toast. Any other value leaves the button as it was and shows
        // nothing.
        switch (storageCardState) {
            case 0: {
                mBtnFormat.setEnabled(true);
                break;
            }
            case 1: {
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nocard));
                mBtnFormat.setEnabled(false);
                break;
            }
            case 2: {
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nospace));
                mBtnFormat.setEnabled(true);
                break;
            }
            case 3: {
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_invalid_format));
                mBtnFormat.setEnabled(true);
                break;
            }
            case 4: {
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_wpcard));
                mBtnFormat.setEnabled(false);
                break;
            }
            case 5: {
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_other_error));
                mBtnFormat.setEnabled(false);
                break;
            }
        }

        // Free space is shown with two decimals, e.g. 14.5678 GB as "14.57". The minutes are a
        // whole number widened to float, so they always end in ".00", e.g. "3.00".
        mTvLeftMemory.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_free_space, String.format("%.2f", storageFreeSpaceGB)));
        mTvAvailablePhoto.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_photo, photoCount + ""));
        mTvAvailableVideo.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_video, String.format("%.2f", (float) videoMinutes)));
        mTvEmulateDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_desc, String.format("%.2f", (float) videoMinutes), photoCount));
    }

    /**
     * Confirming only asks the camera to format; the outcome arrives later in the erase callback
     * set in onCreate.
     */
    private void showSDCardFormatDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_format_sd_card_title))
                .setDescription(R.string.setting_format_sd_card_description)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The success event is logged in the erase callback, once the camera
                        // reports that the format succeeded.
                        SettingUmengAnalystic.sdCardConfirmFormat();
                        SettingUmengAnalystic.settingDoCameraSDCardFormat();
                        EvoCamera.getInstance().formatStorage();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_FORMAT_SD_CARD);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case ABSENT:
                    finish();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // Only error-free storage-state events are handled; if the card state is then 1, the
        // screen closes.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED && event.getErrorCode() == 0) {
            if (EvoCamera.getInstance().getStorageCardState() == 1) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageSpaceChangeEvent(CameraStorageSpaceChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_SPACE_CHANGED && event.getErrorCode() == 0) {
            // Ignores space updates once the activity is finishing, so views on a closing screen
            // are not refreshed.
            if (isFinishing()) {
                return;
            }
            updateUI();
        }
    }

    /**
     * Assumes 5 MB per photo and truncates, e.g. 12.9 MB gives 2 photos.
     */
    private int getRemainPhotoCount(float MBFree) {
        final float eachPhotoSize = 5.0F;
        return (int) (MBFree / eachPhotoSize);
    }

    /**
     * Reserves 20 MB and assumes 5 MB per unit; updateUI divides the result by 60 to get minutes.
     */
    private int getRemainVideoTime(float MBFree) {
        final float mbPerUnit = 5.0F;
        float usableMb = MBFree - 20;
        return (int) (usableMb / mbPerUnit);
    }
}
