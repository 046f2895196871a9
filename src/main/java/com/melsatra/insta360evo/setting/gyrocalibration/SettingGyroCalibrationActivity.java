/*
 * Runs the camera's gyroscope calibration as a four-state screen (Init, Calibrating,
 * CalibrateSuccess, CalibrateFail) held in mState. updateUI redraws the texts and button
 * visibility after each state change. Next starts calibration directly when the camera is ready.
 * Otherwise it opens the connect screen for a result, and calibration starts once that screen
 * returns RESULT_OK. The activity registers itself as the camera's calibration callback, moves to
 * success or fail when the result arrives, and drops the callback in onDestroy.
 */
package com.melsatra.insta360evo.setting.gyrocalibration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.connect.ConnectCameraActivity;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 陀螺仪校准页
 */
public class SettingGyroCalibrationActivity extends FrameworksActivity implements EvoCamera.IEvoCameraCalibrateGyroCallback {

    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private Button mBtnNext;
    private Button mBtnCancel;

    /**
     * Matched in onActivityResult to pick out the connect screen's answer.
     */
    private static final int REQUEST_CODE_FOR_CAMERA_CONNECT_ACTIVITY = 100;

    /**
     * Changed only by the Next click, onActivityResult and the calibration result. Each change is
     * followed by updateUI.
     */
    private State mState;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingGyroCalibrationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_setting_gyro_calibration);

        mIvIcon = (ImageView) findViewById(R.id.setting_gyro_calibration_activity_iv_icon);
        mTvTitle = (TextView) findViewById(R.id.setting_gyro_calibration_activity_tv_title);
        mTvDesc = (TextView) findViewById(R.id.setting_gyro_calibration_activity_tv_desc);
        mBtnNext = (Button) findViewById(R.id.setting_gyro_calibration_activity_btn_next);
        mBtnCancel = (Button) findViewById(R.id.setting_gyro_calibration_activity_btn_cancel);

        // Must be set before updateUI, because a switch on a null enum throws
        // NullPointerException.
        mState = State.Init;
        updateUI();

        initData();
    }

    private void initData() {
        // Registered before any click can start calibration, so the result comes back to this
        // activity.
        EvoCamera.getInstance().setEvoCameraCalibrateGyroCallback(this);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mState) {
                    case Init: {
                        // A ready camera moves the screen to Calibrating before calibrateGyro is
                        // called, so the buttons are already hidden while calibration runs.
                        if (EvoCamera.getInstance().isReady()) {
                            mState = State.Calibrating;
                            updateUI();
                            EvoCamera.getInstance().calibrateGyro();
                        } else {
                            // If the camera is not ready, the screen stays in Init. Calibration
                            // starts later from onActivityResult.
                            ConnectCameraActivity.launchForResult(SettingGyroCalibrationActivity.this, ConnectCameraActivity.FromActivity.SettingGyroCalibration, REQUEST_CODE_FOR_CAMERA_CONNECT_ACTIVITY);
                        }
                        break;
                    }
                    // Both end states label Next as finish, and a tap closes the screen.
                    case CalibrateSuccess:
                    case CalibrateFail:{
                        finish();
                        break;
                    }
                    // Next is invisible in this state, and a tap here does nothing.
                    case Calibrating:{
                        break;
                    }
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Receives the outcome of calibrateGyro through the registered callback. Any nonzero code, for
     * example 3, maps to CalibrateFail.
     */
    @Override
    public void onEvoCameraCalibrateGyroResult(int errorCode) {
        if (errorCode == 0) { // errorCode 为 0 表示校准成功
            mState = State.CalibrateSuccess;
        } else {
            mState = State.CalibrateFail;
        }
        updateUI();
    }

    /**
     * Init sets only texts and relies on the layout's default visibility, since Init is shown only
     * at creation. Calibrating hides both buttons, so the screen cannot be left through them while
     * calibration runs.
     */
    private void updateUI() {
        switch (mState) {
            case Init: {
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_title));
                mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_description));
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_next));
                mBtnCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_cancel));
                break;
            }
            case CalibrateSuccess: {
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_success_title));
                // GONE removes the description's space, while Cancel below is INVISIBLE and keeps
                // its space.
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_finish));
                mBtnCancel.setVisibility(View.INVISIBLE);
                break;
            }
            case CalibrateFail: {
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_fail_title));
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_finish));
                mBtnCancel.setVisibility(View.INVISIBLE);
                break;
            }
            case Calibrating:{
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrating_title));
                mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrating_description));
                mBtnNext.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Closes the screen only when the camera becomes ABSENT and isActivityForeground reports true.
     * Every other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case ABSENT: {
                    if (isActivityForeground()) {
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or other result leaves the state at Init, so Next can be tapped again.
        if (requestCode == REQUEST_CODE_FOR_CAMERA_CONNECT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                mState = State.Calibrating;
                updateUI();
                EvoCamera.getInstance().calibrateGyro();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passes null to drop this activity as the callback set in initData, before
        // super.onDestroy runs.
        EvoCamera.getInstance().setEvoCameraCalibrateGyroCallback(null);
        super.onDestroy();
    }

    /**
     * Init is the start state. Calibrating is entered only from Init, and it ends in
     * CalibrateSuccess or CalibrateFail.
     */
    private enum State {
        Init, Calibrating, CalibrateSuccess, CalibrateFail
    }
}
