/*
 * Handles the buttons of the firmware-update confirm dialog for a CaptureActivity. The primary
 * button marks the firmware dialog as showing, refreshes the preview stream status, and opens the
 * upgrade dialog. When that dialog finishes, its callback clears the mark and refreshes the
 * preview stream again. The secondary button does nothing.
 */
package com.melsatra.insta360evo.camera.ui;

import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360evo.utils.DialogUtils;

class FirmwareUpdateConfirmListener implements ConfirmDialog.ConfirmDialogButtonClickListener {

    final CaptureActivity captureActivity;

    FirmwareUpdateConfirmListener(CaptureActivity captureActivity) {
        this.captureActivity = captureActivity;
    }

    @Override
    public void onBtnPrimaryClicked() {
        captureActivity.mIsShowFirmwareUpdateDialog = true;
        // The flag is set before the refresh, so updatePreviewStreamStatus sees the firmware
        // dialog as already showing.
        captureActivity.updatePreviewStreamStatus();
        DialogUtils.showFirmwareUpgradeDialog(captureActivity, 2, () -> {
            captureActivity.mIsShowFirmwareUpdateDialog = false;
            captureActivity.updatePreviewStreamStatus();
        });
    }

    @Override
    public void onBtnSecondaryClicked() {
        // do nothing
    }
}
