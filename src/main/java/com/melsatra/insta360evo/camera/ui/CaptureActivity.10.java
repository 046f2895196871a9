package com.melsatra.insta360evo.camera.ui;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.BurstRate;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.camera.settings.ShutterMode;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.BurstRatePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureModePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.EVIntervalPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.FpsPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ISOTopLimitPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.IntervalPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ShutterModePopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360evo.camera.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360evo.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.utils.FirmwareVersionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture screen that opens the per-setting popups and saves each choice through
 * CaptureSettingUtils for the current capture mode.
 */
@NoOrientationControl
public class CaptureActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {
    /**
     * Each show method creates a new popup and stores it here, so these fields always point to the
     * latest instance for the dismiss and visibility helpers.
     */
    private IntervalPopupWindow mIntervalPopupWindow;
    private BurstRatePopupWindow mBurstRatePopupWindow;
    private FpsPopupWindow mFpsPopupWindow;
    private ShutterModePopupWindow mShutterModePopupWindow;

    private void showIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // Only intervals supported by the current capture mode are offered, and the choice is
        // stored for that mode.
        List<Interval> supportedIntervalList = CaptureSettingUtils.getSupportedIntervalList(CaptureSettingUtils.getMode(mCaptureMode));
        mIntervalPopupWindow = new IntervalPopupWindow(supportedIntervalList, new IntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, Interval item) {
                CaptureSettingUtils.setInterval(CaptureSettingUtils.getMode(mCaptureMode), item);
                // The main setting popup is refreshed before updateInterval and updateUI, so its
                // summary already holds the new value.
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateInterval();
                updateUI();
            }
        });

        // These child popups stay open until dismissAllChildCaptureSettingPopupWindows closes
        // them.
        mIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mIntervalPopupWindow.setValue(CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        // The popup sits at the left edge, 112dp above the bottom of the header. For example, with
        // the header at window y=300, a height of 200 and a dp2px(112) of 224 on a 2x screen, y =
        // 300 + 200 - 224 = 276.
        mIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showBurstRatePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The burst rate list is the same for every mode, but the chosen rate is stored per mode.
        List<BurstRate> supportedBurstRateList = CaptureSettingUtils.getSupportedBurstRateList();
        mBurstRatePopupWindow = new BurstRatePopupWindow(supportedBurstRateList, new BurstRatePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, BurstRate item) {
                CaptureSettingUtils.setBurstRate(CaptureSettingUtils.getMode(mCaptureMode), item);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateCaptureRate();
                updateUI();
            }
        });

        mBurstRatePopupWindow.doNotDisappearWhenTouchOutside();
        mBurstRatePopupWindow.setValue(CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode)));
        mBurstRatePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showFpsPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        // The frame rate list, the stored value and the setter are all keyed by both capture mode
        // and live platform. They must use the same pair, or the popup shows a value from another
        // platform.
        ArrayList<Integer> supportFpsList = CaptureSettingUtils.getSupportFpsList(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        mFpsPopupWindow = new FpsPopupWindow(supportFpsList, new FpsPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, int item) {
                CaptureSettingUtils.setFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), item);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateFps();
                updateUI();
            }
        });

        mFpsPopupWindow.doNotDisappearWhenTouchOutside();
        mFpsPopupWindow.setValue(CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mFpsPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showShutterModePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        ArrayList<ShutterMode> supportedShutterModeList = CaptureSettingUtils.getSupportedShutterModeList(CaptureSettingUtils.getMode(mCaptureMode));
        mShutterModePopupWindow = new ShutterModePopupWindow(supportedShutterModeList, new ShutterModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int pos, ShutterMode shutterMode) {
                // The old mode is read before the dialog opens so Cancel can put the popup
                // selection back. Nothing is written to settings until the user confirms.
                ShutterMode oldShutterMode = CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode));
                if (shutterMode == ShutterMode.SPORT) {
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescription(R.string.capture_open_shutter_sport_mode_tip)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.sure)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    mShutterModePopupWindow.setValue(shutterMode);
                                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), shutterMode);
                                    // Confirming SPORT always sets the ISO top limit for this mode
                                    // to 0. updateISOTopLimit runs before updateShutterMode, so
                                    // both views show the new pair before the main popup and the
                                    // UI refresh.
                                    CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), 0);
                                    updateISOTopLimit();
                                    updateShutterMode();
                                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                    updateUI();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    mShutterModePopupWindow.setValue(oldShutterMode);
                                }
                            }).show(getSupportFragmentManager(), "dialog_set_shutter_sport_mode_confirm_tag");
                } else {
                    // Any mode other than SPORT is applied at once with no dialog, and the ISO top
                    // limit stays as it was.
                    mShutterModePopupWindow.setValue(shutterMode);
                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), shutterMode);
                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                    updateShutterMode();
                    updateUI();
                }
            }
        });

        mShutterModePopupWindow.doNotDisappearWhenTouchOutside();
        mShutterModePopupWindow.setValue(CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)));
        mShutterModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    /**
     * The setting is saved and the views updated whether or not the main setting popup exists.
     */
    private void setRAW(boolean isRawOn) {
        // update setting data
        CaptureSettingUtils.setRawMode(CaptureSettingUtils.getMode(mCaptureMode), isRawOn);

        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateRAW();
        updateUI();
    }

    /**
     * The setting is saved and the LOG view updated whether or not the main setting popup exists.
     * Turning LOG on skips the exposure, WB and EV refresh.
     */
    private void setLOG(boolean isLOGOn) {
        // update setting data
        CaptureSettingUtils.setLogMode(CaptureSettingUtils.getMode(mCaptureMode), isLOGOn);

        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateLOG();

        if (!isLOGOn) {
            // leaving LOG: refresh exposure, ISO, shutter, WB and EV
            updateExposureAndISOAndShutter();
            updateWB();
            updateEV();
        }
        updateUI();
    }

    /**
     * Turning GSV on needs the permission and GPS checks to pass. If either fails, nothing is
     * saved, but the refresh at the end still runs, so the popup shows the stored value.
     */
    private void setGSV(final boolean isGsvOn) {
        if (isGsvOn) {
            if (checkPermission(CaptureSetting.GSV)
                    && checkGPSOn()) { // check GPS permission and GPS status
                // The confirm dialog is skipped once the user has ticked "do not show again", and
                // the setting is then saved at once.
                boolean noMoreHint = SharedPreferenceUtils.getBoolean("capture_setting_gsv_confirm_not_show_again", false);
                if (!noMoreHint) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog
                            .setTitleVisible(true)
                            .setTitle(R.string.capture_gsv_comfirm_title)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_gsv_comfirm_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.capture_gsv_comfirm_tip)
                            .setCheckBoxVisible(true)
                            .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                            .setCheckBoxChecked(false)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    // The "do not show again" choice is stored only when the user
                                    // turns GSV on. The other button opens help and leaves both
                                    // this flag and the setting as they were.
                                    SharedPreferenceUtils.setBoolean("capture_setting_gsv_confirm_not_show_again", confirmDialog.isCheckBoxChecked());
                                    // save GSV setting
                                    CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode(), isGsvOn);

                                    // update setting pop window
                                    if (mCaptureSettingPopupWindow != null) {
                                        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                    }
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    final String url;
                                    // The help page is chosen by app language. Any language
                                    // without its own case gets the English page.
                                    switch (LanguageManager.getInstance().getCurrentLanguage()) {
                                        case TRADITIONAL_CHINESE:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10248";
                                            break;
                                        case SIMPLIFIED_CHINESE:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10236";
                                            break;
                                        case JAPANESE:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10246";
                                            break;
                                        case ENGLISH:
                                        default:
                                            url = "https://www.vendor.example/support/supportcourse?post_id=10244";
                                            break;
                                    }
                                    WebviewActivity.launch(CaptureActivity.this, url);
                                }
                            }).show(getSupportFragmentManager(), "dialog_gsv_confirm_tag");
                } else {
                    // save GSV setting
                    CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode(), isGsvOn);
                }
            }
        } else {
            // save GSV setting
            CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), EvoCamera.getInstance().getEVOMode(), isGsvOn);
        }

        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    private void setDashboard(final boolean isDashboardOn) {
        // If the firmware does not support dashboard, nothing is saved in either direction and the
        // update dialog is offered instead. The refresh below still runs.
        if (FirmwareVersionUtils.isSupportDashboard()) {
            if (isDashboardOn) {
                // remember that dashboard was chosen, so its red dot goes away
                SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_dashboard_before", true);
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());

                if (checkPermission(CaptureSetting.DASHBOARD)
                        && checkGPSOn()) { // check GPS permission and GPS status
                    boolean noMoreHint = SharedPreferenceUtils.getBoolean("capture_setting_dashboard_confirm_not_show_again", false);
                    if (!noMoreHint) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog
                                .setTitleVisible(true)
                                .setTitle(R.string.capture_dashboard_comfirm_title)
                                .setDescriptionVisible(true)
                                .setDescription(R.string.capture_dashboard_comfirm_description)
                                .setPrimaryBtnVisible(true)
                                .setBtnPrimaryText(R.string.sure)
                                .setSecondaryBtnVisible(false)
                                .setCheckBoxVisible(true)
                                .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                .setCheckBoxChecked(false)
                                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onBtnPrimaryClicked() {
                                        SharedPreferenceUtils.setBoolean("capture_setting_dashboard_confirm_not_show_again", confirmDialog.isCheckBoxChecked());
                                        // save Dashboard setting
                                        CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isDashboardOn);

                                        // update setting pop window
                                        if (mCaptureSettingPopupWindow != null) {
                                            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                        }
                                        // The dialog path calls updateUI itself, because the
                                        // updateUI at the end of the method has already run by the
                                        // time the user confirms.
                                        updateUI();
                                    }

                                    @Override
                                    public void onBtnSecondaryClicked() {

                                    }
                                }).show(getSupportFragmentManager(), "dialog_dashboard_confirm_tag");
                    } else {
                        // save Dashboard setting
                        CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isDashboardOn);
                    }
                }
            } else {
                // save Dashboard setting
                CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isDashboardOn);
            }
        } else {
            // show firmware update dialog if firmware version is not support dashboard
            showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isDashboardVersionRelease());
        }
        // update setting pop window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    /**
     * Closes only the child popups. The main capture setting popup stays open. Each field holds
     * the most recently created popup, and null fields are skipped.
     */
    private void dismissAllChildCaptureSettingPopupWindows() {
        if (mModePopupWindow != null) {
            mModePopupWindow.dismiss();
        }
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.dismiss();
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.dismiss();
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.dismiss();
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.dismiss();
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.dismiss();
        }
        if (mEVIntervalPopupWindow != null) {
            mEVIntervalPopupWindow.dismiss();
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.dismiss();
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.dismiss();
        }
        if (mISOTopLimitPopupWindow != null) {
            mISOTopLimitPopupWindow.dismiss();
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.dismiss();
        }
        if (mIntervalPopupWindow != null) {
            mIntervalPopupWindow.dismiss();
        }
        if (mBurstRatePopupWindow != null) {
            mBurstRatePopupWindow.dismiss();
        }
        if (mFpsPopupWindow != null) {
            mFpsPopupWindow.dismiss();
        }
        if (mShutterModePopupWindow != null) {
            mShutterModePopupWindow.dismiss();
        }
    }

    /**
     * Hides or shows the content of every popup, including the main one, without dismissing any
     * window. Each popup keeps its position and selection while hidden. visibility is a View
     * visibility constant.
     */
    private void setAllSettingPopupWindowsContentViewVisibility(int visibility) {
        // main capture setting popup window
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.getContentView().setVisibility(visibility);
        }

        if (mModePopupWindow != null) {
            mModePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mEVIntervalPopupWindow != null) {
            mEVIntervalPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mISOTopLimitPopupWindow != null) {
            mISOTopLimitPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mIntervalPopupWindow != null) {
            mIntervalPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mBurstRatePopupWindow != null) {
            mBurstRatePopupWindow.getContentView().setVisibility(visibility);
        }
        if (mFpsPopupWindow != null) {
            mFpsPopupWindow.getContentView().setVisibility(visibility);
        }
        if (mShutterModePopupWindow != null) {
            mShutterModePopupWindow.getContentView().setVisibility(visibility);
        }
    }

    /**
     * Popup positions are computed from this header's location in the window and its height.
     */
    private FrameLayout mCaptureControlHeader;
    /**
     * All child popups are shown over this panel.
     */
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

    /**
     * Every setting read or write first passes this through CaptureSettingUtils.getMode, so
     * settings are kept per mode.
     */
    private CaptureMode mCaptureMode;
}
