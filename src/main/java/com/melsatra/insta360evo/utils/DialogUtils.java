/*
 * Opens camera dialogs as fragments on the activity's support fragment manager, each under a fixed
 * tag. The activation dialog opens only for an activation failure while the application-wide flag
 * says none is showing. The firmware dialog gets the caller's source value in its arguments and an
 * optional dismiss listener.
 */
package com.melsatra.insta360evo.utils;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.check.EvoCameraCheckActivation;
import com.melsatra.insta360evo.camera.ui.EvoCameraCheckActivationDialog;
import com.melsatra.insta360evo.camera.ui.FirmwareUpgradeDialog;

/**
 * Opens the app's camera dialogs over a screen.
 */
public class DialogUtils {

    private static final String TAG_CAMERA_CHECK_ACTIVATION = "dialog_camera_check_activation";
    private static final String TAG_FIRMWARE_UPGRADE = "dialog_firmware_upgrade";

    /**
     * Shows the dialog that lets the person pass the failed camera check; one at a time.
     */
    public static void showCameraCheckActivationDialog(FrameworksActivity activity, EvoCameraCheck failStep) {
        // Any other failed step, or a set flag, opens nothing.
        if (failStep instanceof EvoCameraCheckActivation && !EvoApplication.getInstance().mIsShowActivationDialog) {
            new EvoCameraCheckActivationDialog().show(activity.getSupportFragmentManager(), TAG_CAMERA_CHECK_ACTIVATION);
        }
    }

    /**
     * @param from FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND or _FROM_ABOUT
     */
    public static void showFirmwareUpgradeDialog(FrameworksActivity activity, int from) {
        // Same as the three-argument form with a null listener, so the dialog reports no
        // dismissal.
        showFirmwareUpgradeDialog(activity, from, null);
    }

    public static void showFirmwareUpgradeDialog(FrameworksActivity activity, int from,
                                                 FirmwareUpgradeDialog.IOnDismissListener onDismissListener) {
        FirmwareUpgradeDialog dialog = new FirmwareUpgradeDialog();
        Bundle args = new Bundle();
        // Passing the source through the arguments Bundle lets the fragment read it again if the
        // system re-creates it.
        args.putInt(FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM, from);
        dialog.setArguments(args);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show(activity.getSupportFragmentManager(), TAG_FIRMWARE_UPGRADE);
    }
}
