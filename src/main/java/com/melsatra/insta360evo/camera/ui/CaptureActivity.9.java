package com.melsatra.insta360evo.camera.ui;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.camera.settings.EVSetting;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.settings.Shutter;
import com.melsatra.insta360evo.camera.settings.ShutterMode;
import com.melsatra.insta360evo.camera.settings.WB;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureModePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.EVIntervalPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ISOTopLimitPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.model.work.FileManager;
import java.util.List;

/**
 * Capture screen. Each setting popup below is rebuilt on every open from the lists supported for
 * the current mode, anchored to the control header, and keeps the camera and the settings list in
 * step when an item is picked.
 */
@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private CaptureMode mCaptureMode;
    private FrameLayout mCaptureControlHeader;
    private LinearLayout mCaptureControlPanel;

    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private CaptureModePopupWindow mModePopupWindow;
    private BitratePopupWindow mBitratePopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private EVIntervalPopupWindow mEVIntervalPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ISOTopLimitPopupWindow mISOTopLimitPopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;

    private void showCaptureModePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Mode> modeList = CaptureSettingUtils.getSupportedModeList(mCaptureMode);
        mModePopupWindow = new CaptureModePopupWindow(modeList, new CaptureModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Mode value) {
                // The mode in force before this tap is captured here, so that Cancel in the HDR
                // recording dialog can put the popup's highlight back on it.
                Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
                // Only HDR_RECORD goes through a confirmation step. Every other choice is applied
                // at once.
                if (value == Mode.HDR_RECORD) {
                    // Both red-dot maps are refreshed as soon as HDR_RECORD is tapped, before the
                    // user confirms or cancels, so the dots clear even if the dialog is later
                    // cancelled.
                    mModePopupWindow.updateRedDot(getModeRedDotMap());
                    mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                    // show confirm dialog
                    boolean notShowAgain = SharedPreferenceUtils.getBoolean("capture_setting_hdr_recording_confirm_not_show_again", false);
                    // The dialog appears only until the user confirms once with "do not show
                    // again" ticked. After that the same preference key makes HDR_RECORD apply
                    // directly.
                    if (!notShowAgain) {
                        // A new dialog is built on each tap. Its listener reads this instance's
                        // checkbox, so the saved flag matches the dialog the user answered.
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitleVisible(false)
                                .setDescriptionVisible(true).setDescription(R.string.capture_hdr_record_tip_description)
                                .setPrimaryBtnVisible(true).setBtnPrimaryText(R.string.sure)
                                .setSecondaryBtnVisible(true).setButtonSecondary(R.string.cancel)
                                .setCheckBoxVisible(true).setCheckBoxChecked(false).setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        // The checkbox state is saved only on the primary button.
                                        // Cancelling never stores the opt-out, even if the box was
                                        // ticked.
                                        SharedPreferenceUtils.setBoolean("capture_setting_hdr_recording_confirm_not_show_again", confirmDialog.isCheckBoxChecked());
                                        setMode(value);
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {
                                        // Cancel changes only the popup's highlight. The stored
                                        // mode was never changed, so nothing else needs restoring.
                                        mModePopupWindow.setValue(mode);
                                    }
                                });
                        confirmDialog.show(getSupportFragmentManager(), "dialog_hdr_record_confirm_tag");
                    } else {
                        setMode(value);
                    }
                } else {
                    setMode(value);
                }
                // This runs straight after the tap, while the dialog may still be open. The mode
                // is then unchanged, and setMode calls updateUI again once the user confirms.
                updateUI();
            }
        });
        mModePopupWindow.doNotDisappearWhenTouchOutside();
        mModePopupWindow.setValue(CaptureSettingUtils.getMode(mCaptureMode));
        mModePopupWindow.updateRedDot(getModeRedDotMap());
        // The popup's top edge is the header's bottom edge in window coordinates, raised by 112dp.
        // For example, a header at y=200 px with height 300 px on a 3x density screen gives 200 +
        // 300 - 336 = 164 px. Every other popup in this class uses the same anchor.
        mModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void setMode(Mode mode) {
        // The HDR tip appears only on a switch into HDR_CAPTURE from another mode. Re-selecting
        // HDR_CAPTURE leaves it as it is, and choosing any other mode hides it.
        if (mode == Mode.HDR_CAPTURE) {
            if (CaptureSettingUtils.getMode(mCaptureMode) != Mode.HDR_CAPTURE) {
                showHDRTip();
            }
        } else {
            hideHDRTip();
        }
        // The mode is stored before the setting list is rebuilt and the camera is updated. Those
        // steps read the mode back through CaptureSettingUtils, so they must see the new value.
        mModePopupWindow.setValue(mode);
        CaptureSettingUtils.setMode(mCaptureMode, mode);
        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        updateCaptureModeIcon();
        updateCameraSetting();
        updateUI();
    }

    private void showBitratePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The list and the recommended bitrate both depend on the current mode. The recommendation
        // also depends on the resolution stored for this mode and live platform.
        List<Integer> bitrateList = CaptureSettingUtils.getSupportedBitrateList(CaptureSettingUtils.getMode(mCaptureMode));
        mBitratePopupWindow = new BitratePopupWindow(bitrateList,
                CaptureSettingUtils.getRecommendedBitrate(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), getLivePlatform()),
                new BitratePopupWindow.RecyclerAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(int position, int bitrate) {
                        // Bitrate is stored per mode and live platform. Changing either one
                        // selects a different stored value.
                        CaptureSettingUtils.setBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), bitrate);
                        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                        updateBitrate();
                        updateUI();
                    }
                });
        mBitratePopupWindow.doNotDisappearWhenTouchOutside();
        mBitratePopupWindow.setValue(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mBitratePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showExposurePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Exposure> exposureList = CaptureSettingUtils.getSupportedExposureList(CaptureSettingUtils.getMode(mCaptureMode));
        mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Exposure exposure) {
                // Exposure is stored per mode. ISO and shutter are stored per mode and exposure,
                // so all three views are refreshed together.
                CaptureSettingUtils.setExposure(CaptureSettingUtils.getMode(mCaptureMode), exposure);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        mExposurePopupWindow.setValue(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mExposurePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showLatencyPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The latency choices do not depend on the mode, but the chosen value is still stored per
        // mode.
        List<Integer> latencyList = CaptureSettingUtils.getSupportedLatencyList();
        mLatencyPopupWindow = new LatencyPopupWindow(latencyList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                CaptureSettingUtils.setLatency(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateLatency();
                updateUI();
            }
        });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        mLatencyPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showResolutionPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<CaptureResolution> resolutionList = CaptureSettingUtils.getSupportedCaptureResolutionList(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        mResolutionPopupWindow = new ResolutionPopupWindow(resolutionList, new ResolutionPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, CaptureResolution value) {
                CaptureSettingUtils.setCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), value);
                // Unlike the other pickers, the resolution view is refreshed before the setting
                // list is rebuilt.
                updateCaptureResolution();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        }, mCaptureMode, getLivePlatform());
        mResolutionPopupWindow.doNotDisappearWhenTouchOutside();
        mResolutionPopupWindow.setValue(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mResolutionPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showEvPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The EV choices are the same for every mode. The current value goes into the constructor
        // instead of setValue.
        EVSetting evSetting = CaptureSettingUtils.getSupportedEvSettingList();
        mEvPopupWindow = new EVPopupWindow(evSetting, new EVPopupWindow.IOnValueChangeListener() {
            @Override
            public void onValueChange(int position, int value) {
                CaptureSettingUtils.setEVSetting(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEV();
                updateUI();
            }
        }, CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode)));
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showEVIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<EVInterval> evIntervalList = CaptureSettingUtils.getSupportedEVIntervalList(CaptureSettingUtils.getMode(mCaptureMode));
        mEVIntervalPopupWindow = new EVIntervalPopupWindow(evIntervalList, new EVIntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, EVInterval value) {
                CaptureSettingUtils.setEVInterval(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEVInterval();
                updateUI();
            }
        });
        mEVIntervalPopupWindow.setValue(CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mEVIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mEVIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showWBPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<WB> wbList = CaptureSettingUtils.getSupportedWBList(CaptureSettingUtils.getMode(mCaptureMode));
        mWBPopupWindow = new WBPopupWindow(wbList, new WBPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, WB wb) {
                CaptureSettingUtils.setWB(CaptureSettingUtils.getMode(mCaptureMode), wb);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateWB();
                updateUI();
            }
        });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(CaptureSettingUtils.getWB(CaptureSettingUtils.getMode(mCaptureMode)));
        mWBPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showISOPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The ISO choices depend on the exposure stored for the current mode, and so does the
        // stored ISO, so the same ISO setting can differ between exposures.
        List<Integer> list = CaptureSettingUtils.getSupportedISOList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mISOPopupWindow = new ISOPopupWindow(list, new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer iso) {
                CaptureSettingUtils.setISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), iso);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mISOPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showISOTopLimitPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> list = CaptureSettingUtils.getSupportISOTopLimitList(CaptureSettingUtils.getMode(mCaptureMode));
        mISOTopLimitPopupWindow = new ISOTopLimitPopupWindow(list, new ISOTopLimitPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer isoTopLimit) {
                // Picking an ISO top limit always forces the shutter mode back to AUTO for this
                // mode. The shutter-mode view is therefore refreshed before the ISO-limit view.
                CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), isoTopLimit);
                CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), ShutterMode.AUTO);
                updateShutterMode();
                updateISOTopLimit();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        });
        mISOTopLimitPopupWindow.doNotDisappearWhenTouchOutside();
        mISOTopLimitPopupWindow.setValue(CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode)));
        mISOTopLimitPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showShutterPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Like ISO, shutter choices and the stored shutter are keyed by both mode and exposure.
        List<Shutter> list = CaptureSettingUtils.getSupportedShutterList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mShutterPopupWindow = new ShutterPopupWindow(list, new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Shutter shutter) {
                // The stored exposure is read again at tap time, not taken from when the popup
                // opened, so the value is saved under whatever exposure is current then.
                CaptureSettingUtils.setShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), shutter);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mShutterPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

}
