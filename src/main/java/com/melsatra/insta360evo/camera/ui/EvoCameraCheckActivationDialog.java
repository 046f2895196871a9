/*
 * Shows a dialog that the user cannot cancel, which guides them through activating the connected
 * camera over the network. One Status field drives both what the views show, through updateUI, and
 * what the single button does. The flow starts at AP_WIFI_CONNECT. The button closes the camera
 * and opens the system Wi‑Fi settings, which moves the status to UNACTIVATED. The next tap moves
 * it to ACTIVATING and sends the activation request, and the request's callbacks move it to
 * success, fail, region error, or back to AP_WIFI_CONNECT. The show and dismiss overrides keep an
 * application-wide flag in step with whether the dialog is on screen.
 */
package com.melsatra.insta360evo.camera.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.analytics.EvoUmengAnalytics;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraUtils;
import com.melsatra.insta360evo.camera.request.EvoCameraRequest;
import com.melsatra.insta360evo.camera.request.data.ActivateErrorResultData;
import com.melsatra.insta360evo.camera.request.data.ActivateResultData;

import rx.android.schedulers.AndroidSchedulers;

public class EvoCameraCheckActivationDialog extends DialogFragment {

    private static Logger sLogger = Logger.getLogger(EvoCameraCheckActivationDialog.class);

    /**
     * Current step of the activation flow. Both the button handler and updateUI read it, so every
     * change to it must be followed by updateUI.
     */
    private Status mStatus;

    // views
    private LinearLayout mDialogContent;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private ImageView mImageViewStatus;
    private ProgressBar mProgressBar;
    private Button mButtonConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot set to false because the DialogFragment attaches
        // it itself.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_activation, container, false);

        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_description);
        mImageViewStatus = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_status);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_camera_check_activation_progress);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_confirm);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTIVATING has no case because updateUI hides the button in that state, so taps
                // cannot arrive while a request is in flight.
                switch (mStatus) {
                    case AP_WIFI_CONNECT: {
                        // Closes the camera connection before leaving for the system Wi‑Fi
                        // settings. The status then moves to UNACTIVATED straight away, without
                        // checking which network the user joins.
                        EvoCamera.getInstance().closeCamera();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        mStatus = Status.UNACTIVATED;
                        updateUI();
                    }
                        break;
                    // Both end states only close the dialog, and this goes through the dismiss
                    // override so that the application flag is cleared.
                    case ACTIVATE_ERROR_REGION:
                    case ACTIVATE_SUCCESS: {
                        dismiss();
                    }
                        break;
                    case ACTIVATE_FAIL:
                    case UNACTIVATED: {
                        // ACTIVATING is set and drawn before the request starts, so the button is
                        // already hidden when the response comes back on the main thread.
                        mStatus = Status.ACTIVATING;
                        updateUI();
                        activateCamera();
                    }
                        break;
                }
            }
        });
        // Back-press cannot close the dialog. It closes only through the button, from
        // ACTIVATE_SUCCESS or ACTIVATE_ERROR_REGION.
        setCancelable(false);
        // This must run after every view field is assigned above, because updateUI uses all of
        // them.
        mStatus = Status.AP_WIFI_CONNECT;
        updateUI();
        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // With setCancelable(false), a tap outside the dialog does not close it either.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The commit runs at once, even after the host's state is saved, so the dialog is already
        // added when the flag below is set.
        manager.beginTransaction()
                .add(this, tag)
                .commitNowAllowingStateLoss();

        EvoApplication.getInstance().mIsShowActivationDialog = true;
    }

    @Override
    public void dismiss() {
        // The flag is cleared before the fragment is removed. State loss is allowed so that a
        // dismiss from an async callback does not throw after the host has saved its state.
        EvoApplication.getInstance().mIsShowActivationDialog = false;
        super.dismissAllowingStateLoss();
    }

    /**
     * Each branch sets the visibility of every widget, so nothing from the previous status stays
     * on screen. It must only run after onCreateView has assigned the views.
     */
    private void updateUI() {
        switch (mStatus) {
            case AP_WIFI_CONNECT: {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_title));
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_ap_wifi_connect_desc));
                mImageViewStatus.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_ap_wifi_connect_btn_title));
            }
            break;
            case UNACTIVATED: {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_title));
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.please_active));
                mImageViewStatus.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_text));
            }
            break;
            case ACTIVATE_FAIL: {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_title));
                mTextViewDescription.setVisibility(View.VISIBLE);
                // The failure text is followed by the camera's error code and sub-code, so codes
                // 12 and 3 would read as "<text> 12(3)".
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_faile) + " " +
                        EvoCamera.getInstance().getCameraCheckErrorCode() + "(" + EvoCamera.getInstance().getCameraCheckSubErrorCode() + ")");
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.drawable.ic_camera_active_fail);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
            }
            break;
            case ACTIVATE_SUCCESS: {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_title));
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_sucess));
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.drawable.ic_camera_active_success);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
            }
            break;
            case ACTIVATE_ERROR_REGION: {
                // The region-error layout hides the title and the status image. Their text and
                // image are still set, but they stay hidden.
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_title));
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_region_error) + " " +
                        EvoCamera.getInstance().getCameraCheckErrorCode() + "(" + EvoCamera.getInstance().getCameraCheckSubErrorCode() + ")");
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.ic_camera_active_fail);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
            }
            break;
            case ACTIVATING: {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.activate_title));
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.activeing));
                mImageViewStatus.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                // No button text is set in this branch. The button is hidden, and the next state
                // that shows it sets its own text.
                mButtonConfirm.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Sends the activation request for the serial stored under "camera_activated_success_serial",
     * or an empty string if none has been stored. The callbacks then set the next status.
     */
    private void activateCamera() {
        sLogger.d("activate one camera serial: " + EvoCameraUtils.getCameraLastConnectedSerial());

        final String serial = SharedPreferenceUtils.getString("camera_activated_success_serial", "");
        RxNetworkHelper.pack(
                EvoCameraRequest.activate(serial, "evo"),
                ActivateResultData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InstaApiSubscriber<ActivateResultData>() {
                    @Override
                    public void onApiSuccess(ActivateResultData data) {
                        sLogger.d("activation success, active time is: " + data.create_timestamp);
                        onActivateSuccess(data.create_timestamp);
                        EvoUmengAnalytics.countActivateSuccess(EvoCamera.getInstance().getConnectMethod().name());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // Error 3002 with data attached is treated as success. The activation time
                        // comes from the error data instead of a success payload.
                        if (error.errorCode == 3002 && error.errorData != null) {
                            sLogger.d("activation: already activated");
                            ActivateErrorResultData resultData = new ActivateErrorResultData(error.errorData);
                            sLogger.d("activation: active time is reset to: " + resultData.create_time);
                            onActivateSuccess(resultData.create_time);
                        } else {
                            sLogger.d("activation: fail, " + error.errorMsg);
                            // Error 3003 leads to the region-error screen, which can only be
                            // closed. Every other API error leads to ACTIVATE_FAIL, whose button
                            // retries.
                            if (error.errorCode == 3003) { // 激活地区错误
                                mStatus = Status.ACTIVATE_ERROR_REGION;
                            } else {
                                mStatus = Status.ACTIVATE_FAIL;
                            }
                            updateUI();
                        }

                        // This failure is counted for every API error, including the 3002 path
                        // that the dialog shows as a success.
                        EvoUmengAnalytics.countActivateFailed(EvoCamera.getInstance().getConnectMethod().name(), error.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("activation: plain error");
                        e.printStackTrace();
                        // Errors that are not API errors send the user back to the Wi‑Fi step, so
                        // the next tap closes the camera and opens the Wi‑Fi settings again.
                        // Analytics records these with the code -9998.
                        mStatus = Status.AP_WIFI_CONNECT;
                        updateUI();

                        EvoUmengAnalytics.countActivateFailed(EvoCamera.getInstance().getConnectMethod().name(), -9998);
                    }

                    // Saves the serial that was sent and the activation timestamp before showing
                    // success, so both preferences are written even if the dialog is closed right
                    // after.
                    private void onActivateSuccess(long createTimestamp) {
                        SharedPreferenceUtils.setString("camera_activated_success_serial", serial);
                        SharedPreferenceUtils.setLong("camera_activated_success_time", createTimestamp);
                        mStatus = Status.ACTIVATE_SUCCESS;
                        updateUI();
                    }
                });
    }

    /**
     * The usual path is AP_WIFI_CONNECT, then UNACTIVATED, then ACTIVATING, then one of the three
     * results. ACTIVATE_FAIL loops back to ACTIVATING on retry.
     */
    private enum Status {
        AP_WIFI_CONNECT,    // AP WiFi 未连接
        UNACTIVATED,        // 公网未激活
        ACTIVATING,         // 激活中
        ACTIVATE_SUCCESS,   // 激活成功
        ACTIVATE_FAIL,      // 激活失败
        ACTIVATE_ERROR_REGION, // 激活地区错误
    }
}
