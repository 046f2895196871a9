/*
 * Runs the firmware upgrade dialog, which walks through downloading a firmware file, checking its
 * MD5 and uploading it to the camera. The update data, such as version, notes, URL, size, MD5 and
 * forced flag, is read from a shared object on the application, and the entry source comes in
 * through the arguments. Clicks, download events from EventBus and camera status events each move
 * the dialog to a new Status through updateUI. The Sure button then picks its action from that
 * status. Download progress and upload progress share one progress field and one bar, and the
 * dialog stops listening for events once it is dismissed.
 */
package com.melsatra.insta360evo.camera.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.camera.upgrade.EvoCameraUpgradeTask;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.event.EvoCheckDialogEvent;
import com.melsatra.insta360evo.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.utils.FirmwareVersionUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareUpgradeDialog extends DialogFragment {

    /**
     * Argument key holding the entry source; setArguments reads it as an int, and onCreateView
     * only loads firmware data for the two values below.
     */
    public static final String FIRMWARE_UPDATE_DIALOG_FROM = "firmware_update_dialog_from";
    public static final int FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND = 0x01;
    public static final int FIRMWARE_UPDATE_DIALOG_FROM_ABOUT = 0x02;

    private static final Logger sLogger = Logger
            .getLogger(
                    FirmwareUpgradeDialog.class);
    /**
     * Copied from the update data's forced flag; when set, cancel and back end the whole app
     * instead of closing the dialog.
     */
    private boolean isForced = false;
    /**
     * Last download or upgrade error code, shown in the DOWNLOAD_FAIL and FIRMWARE_FAIL titles.
     */
    private int mErrorCode;
    /**
     * Percent from 0 to 100, shared by the download phase and the camera upload phase; each phase
     * resets or overwrites it before updateUI draws it.
     */
    private int mProgressBarValue = 0;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mGuide;
    private TextView mTvConnectCamera;
    private Button mSure;
    private Button mCancel;
    private ProgressBar mProgress;
    private ImageView mIvClose;

    /**
     * Local target of the download and source of the upload, built in resolveFirmwareData from the
     * download folder and the URL's last segment.
     */
    private String mFilePath;
    /**
     * Id of the current download; result and progress events with another id are ignored.
     */
    private int mFirmwareDownloadEventId;
    /**
     * Entry source from the arguments; 0 when the key is absent, which matches neither constant.
     */
    private int mFirmwareUpdateDialogFrom = 0;
    /**
     * Set from FirmwareVersionUtils.isNormalUpgrade(); when true, closing the dialog also clears
     * the application's flag for showing this dialog.
     */
    private boolean mIsNormalUpgrad = false;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // getInt returns 0 for a missing key, in which case onCreateView shows the view without
        // loading firmware data or picking a status.
        mFirmwareUpdateDialogFrom = args.getInt(FIRMWARE_UPDATE_DIALOG_FROM);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        sLogger.d("onDismiss");
        //取消注册eventbus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        //监听dismiss回调
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
            mOnDismissListener = null;
        }
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_firmware_upgrade, container, false);

        // These texts are only the first content; updateUI rewrites most of them as soon as a
        // status is chosen.
        TextView firmware_upgrade_title = view.findViewById(R.id.firmware_upgrade_titleTextView);
        firmware_upgrade_title.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        TextView firmware_upgrade_message = view.findViewById(R.id.firmware_upgrade_messageTextView);
        firmware_upgrade_message.setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        TextView firmware_upgrade_pc_guide = view.findViewById(R.id.firmware_upgrade_pc_guide);
        firmware_upgrade_pc_guide.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_pc_guide));
        TextView firmware_upgrade_sure_btn = view.findViewById(R.id.firmware_upgrade_sure_btn_update);
        firmware_upgrade_sure_btn.setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        TextView firmware_upgrade_cancel_btn = view.findViewById(R.id.firmware_upgrade_cancel_btn_update);
        firmware_upgrade_cancel_btn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mImage = view.findViewById(R.id.firmware_upgrade_image);
        mTitle = view.findViewById(R.id.firmware_upgrade_titleTextView);
        mProgress = view.findViewById(R.id.firmware_upgrade_progressbar_update);
        mMessage = view.findViewById(R.id.firmware_upgrade_messageTextView);
        mGuide = view.findViewById(R.id.firmware_upgrade_pc_guide);
        mSure = view.findViewById(R.id.firmware_upgrade_sure_btn_update);
        mCancel = view.findViewById(R.id.firmware_upgrade_cancel_btn_update);
        mIvClose = view.findViewById(R.id.firmware_upgrade_iv_close);
        mTvConnectCamera = view.findViewById(R.id.firmware_upgrade_connect_camera_tv);
        mProgressbarTitle = view.findViewById(R.id.firmware_upgrade_progressbar_title_tv);

        mTvConnectCamera.setText(FrameworksApplication.getInstance().getString(R.string.firmware_update_connect_camera_tip));

        //点击确定
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the status last set by updateUI, so one button does
                // different work in each state.
                switch (mStatus) {
                    case VERSION_SUCCESS:
                        // A file already on disk with the expected MD5 skips the download;
                        // otherwise no network, or a link over the camera's Wi-Fi AP, is handled
                        // as a network error.
                        if (isDownloadFileExistAndMatch()) {
                            updateDownloadedFirmware();
                        } else if (!FrameworksSystemUtils.isNetWorkAvailable(getContext()) || EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
                            updateUI(Status.NETWORK_ERROR);
                            break;
                        } else {
                            // The download starts first, then the bar is reset to 0 and the
                            // downloading view is drawn; later progress events overwrite the
                            // value.
                            downloadFirmware();
                            mProgressBarValue = 0;
                            updateUI(Status.DOWNLOAD_UPDATING);
                        }
                        break;
                    case NETWORK_ERROR:
                        // Acknowledging the network error goes back to the offer screen, so the
                        // user can press download again.
                        updateUI(Status.VERSION_SUCCESS);
                        break;
                    case DOWNLOAD_FAIL:
                        mProgressBarValue = 0;
                        updateUI(Status.DOWNLOAD_UPDATING);
                        // downloadFirmware takes a new event id and deletes a file on disk whose
                        // MD5 does not match, so a failed file is fetched again.
                        downloadFirmware();
                        break;
                    case FIRMWARE_SD_CARD_UPGRADE:
                        String url = "";
                        // The help page is chosen by the current app language; simplified Chinese
                        // and any other language not listed share one page.
                        switch (LanguageManager.getInstance().getCurrentLanguage()) {
                            case SIMPLIFIED_CHINESE:
                                url = "https://www.vendor.example/support/supportcourse?post_id=11459";
                                break;
                            case JAPANESE:
                                url = "https://www.vendor.example/support/supportcourse?post_id=11469";
                                break;
                            default:
                                url = "https://www.vendor.example/support/supportcourse?post_id=11459";
                                break;
                        }
                        WebviewActivity.launch(getActivity(), url, FrameworksApplication.getInstance().getString(R.string.firmware_how_to_upgrade));
                        break;
                    case FIRMWARE_FAIL:
                        // Retries the upload from the file already on disk, with the battery check
                        // run again, and no new download.
                        updateFirmware();
                        break;
                    case FIRMWARE_SUCCESS:
                        dismiss();
                        break;
                    case TO_CONNECT_CAMERA:
                        // The host activity is cast to FrameworksActivity, so this dialog must be
                        // shown from one; once the camera reports READY over WIFI_AP,
                        // onCameraStatusChangeEvent starts the upgrade.
                        ConnectManager.getInstance().tryConnect((FrameworksActivity) getActivity(), ConnectManager.EnterPage.FirmwareDialog);
                        break;

                    default:
                        break;
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel runs the same path as the back key: quit the app for a forced upgrade,
                // otherwise stop work and close.
                quitFirmwareUpgrade();
            }
        });


        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a guide page picked by language: one page for simplified Chinese, another
                // for every other language.
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    WebviewActivity.launch(getActivity(), "https://support.vendor.example/supportcourse?post_id=1958");
                } else {
                    WebviewActivity.launch(getActivity(), "https://support.vendor.example/supportcourse?post_id=1960");
                }
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also posts an EvoCheckDialogEvent with a fresh event id, the same event
                // that quitFirmwareUpgrade posts.
                dismiss();
                EventBus.getDefault().post(new EvoCheckDialogEvent(FrameworksApplication.getInstance().getEventId()));
                if (mIsNormalUpgrad) {
                    EvoApplication.getInstance().mIsNeedNormalUpgradeNeedShowDialog = false;
                }
            }
        });

        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //判断从哪儿进入
        switch (mFirmwareUpdateDialogFrom) {
            case FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND:
            case FIRMWARE_UPDATE_DIALOG_FROM_ABOUT:
                resolveFirmwareData();
                updateUI(Status.VERSION_SUCCESS);
                break;
        }
        return view;
    }

    /**
     * 强制固件更新时退出app，其他时候取消更新，关闭对话框
     */
    private void quitFirmwareUpgrade() {
        // A forced upgrade can't be skipped here, so leaving it ends the app.
        if (isForced) {
            FrameworksApplication.getInstance().killApp();
        } else {
            EventBus.getDefault().post(new EvoCheckDialogEvent(FrameworksApplication.getInstance().getEventId()));
            // Only a running download is stopped; the id names the download that downloadFirmware
            // started.
            if (mStatus == Status.DOWNLOAD_UPDATING) {
                DownloadManager.getInstance().stopDownload(mFirmwareDownloadEventId);
            }
            // With an upload running, the task is cancelled and the dialog stays open; onResult
            // then dismisses it when it gets the cancel error code.
            if (mEvoCameraUpgradeTask != null) {
                ((EvoCameraUpgradeTask) mEvoCameraUpgradeTask).cancel();
            } else {
                dismiss();
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with the app's confirm style; its key listener decides what the
        // back key does.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is always consumed so the Dialog never closes itself; during
                // FIRMWARE_UPDATING it does nothing, so the upload can't be broken off from here.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 禁用返回键，不关闭dialog
                    if (mStatus == Status.FIRMWARE_UPDATING) {
                        return true;
                    }
                    quitFirmwareUpgrade();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and onDismiss clears it after
     * calling it.
     */
    public void setOnDismissListener(
            IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * 根据相机状态更新UI
     */
    private void updateUI(Status status) {
        // The status is stored before the widgets change, so the Sure handler, the back key and
        // the event handlers all see the new state.
        mStatus = status;
        switch (status) {
            //版本信息获取成功，显示版本信息
            case VERSION_SUCCESS:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mTitle.setText("v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setText(EvoApplication.getInstance().mFirmwareUpgradeResultData.cNNote);
                // A forced upgrade hides Cancel, so the user can only download; for an important
                // update the button reads remind me later.
                mCancel.setVisibility(isForced ? View.GONE : View.VISIBLE);
                mCancel.setText(EvoApplication.getInstance().mFirmwareUpgradeResultData.important_tag ? R.string.setting_firmware_upgrade_remind_me_later : R.string.cancel);
                // Converts bytes to megabytes rounded to two places: for example, 1,234,567 bytes
                // / 1,048,576 = 1.1774, times 100 is 117.74, which rounds to 118 and gives 1.18.
                float fileSize = Math.round((float) EvoApplication.getInstance().mFirmwareUpgradeResultData.fileSize / (float) (1024) / (float) (1024) * (float) (100)) / (float) (100);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.at_noce_down, fileSize));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            //网络异常
            case NETWORK_ERROR:
                // Only the Sure button shows here; pressing it returns to VERSION_SUCCESS.
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.GONE);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_firmware_upgrade_title_network_error));
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_firmware_upgrade_desc_network_error));
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            // Text in this state comes from the update data's version and notes; Sure opens the
            // help page picked in the click handler.
            case FIRMWARE_SD_CARD_UPGRADE:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_old);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.firmware_how_to_upgrade));
                mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version));
                mMessage.setText(EvoApplication.getInstance().mFirmwareUpgradeResultData.cNNote);
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            //下载失败
            case DOWNLOAD_FAIL:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                // The error code is put into the title, so mErrorCode must be set before this
                // state is drawn.
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_download_fail_title, "" + mErrorCode));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(EvoApplication.getInstance().mFirmwareUpgradeResultData.cNNote);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mCancel.setVisibility(View.VISIBLE);
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            //下载中
            case DOWNLOAD_UPDATING:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mTitle.setText("v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setText(EvoApplication.getInstance().mFirmwareUpgradeResultData.cNNote);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                // Both buttons are hidden while downloading, so the download can only be stopped
                // through the back key, which calls quitFirmwareUpgrade.
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(mProgressBarValue);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.VISIBLE);
                // The bar title shows the version followed by two spaces and the percent, for
                // example the version text then "  42%".
                mProgressbarTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_downloading_with_version,
                        "v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version) + "  " + mProgressBarValue + "%");
                break;
            case FIRMWARE_UPDATING:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mTitle.setText("v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_explain));
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                // 100 is shown as 99, so this state never reads 100%; completion is only shown by
                // FIRMWARE_SUCCESS once onResult reports error code 0.
                mProgress.setProgress(mProgressBarValue == 100 ? 99 : mProgressBarValue);
                mProgress.setVisibility(View.VISIBLE);
                mIvClose.setVisibility(View.GONE);
                // All buttons and the connect tip are hidden while uploading; together with the
                // back key rule, nothing in the dialog can stop the upload.
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.VISIBLE);
                mProgressbarTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_updating_with_version,
                        "v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version)
                        + "  " + (mProgressBarValue == 100 ? 99 : mProgressBarValue) + "%");
                break;
            //固件更新失败
            case FIRMWARE_FAIL:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                // Shows the code that onResult saved in mErrorCode; Sure then retries through
                // updateFirmware.
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_fail, "" + mErrorCode));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_explain));
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mCancel.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            //固件更新成功
            case FIRMWARE_SUCCESS:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_success_old);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_success_title));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_success_description));
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                // Sure closes the dialog here; a camera that reconnects as READY also closes it
                // through onCameraStatusChangeEvent.
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_success));
                mCancel.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            //连接相机
            case TO_CONNECT_CAMERA:
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mTitle.setText("v" + EvoApplication.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(EvoApplication.getInstance().mFirmwareUpgradeResultData.cNNote);
                mGuide.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_connect_camera));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            //电池电量低
            case BATTERY_LOW:
                // Only the Cancel button stays, labelled sure; pressing it runs
                // quitFirmwareUpgrade, which ends the app for a forced upgrade and closes the
                // dialog otherwise.
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_battery_low_old);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.battery_low));
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.battery_low_explain));
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 解析固件更新数据
     */
    private void resolveFirmwareData() {
        /* 获取下载链接 */
        String url = EvoApplication.getInstance().mFirmwareUpgradeResultData.downloadUrl;
        // Both flags are read once here, when the view is created, and later code uses these
        // copies.
        isForced = EvoApplication.getInstance().mFirmwareUpgradeResultData.forced;
        mIsNormalUpgrad = FirmwareVersionUtils.isNormalUpgrade();

        // Java's split drops trailing empty strings, so the last non-empty segment becomes the
        // file name: a URL ending in /fw/camera.bin saves to the download folder plus /camera.bin.
        mFilePath = EvoPathUtils.getFirmwareDownloadFolder() + "/" + (url.split("/")[url.split("/").length - 1]);
    }

    /**
     * 相机电池电量是否足够
     */
    private boolean isEnoughBattery() {
        //电量>25%
        return EvoCamera.getInstance().getBatteryLevel() > 25;
    }

    /**
     * 升级已经下载的固件，根据连接状态，直接升级或连接相机
     */
    private void updateDownloadedFirmware() {
        //WIFI_AP:相机升级
        if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
            // Over the camera's Wi-Fi AP the file can be uploaded now; any other link first needs
            // the connect step.
            updateFirmware();
        } else {
            //WINFO:未连接，连接相机
            updateUI(Status.TO_CONNECT_CAMERA);
        }
    }

    /**
     * Hashes the whole file and compares it to the expected MD5 without regard to case, so
     * upper-case and lower-case hex both match; a read error is only printed.
     */
    private boolean checkMd5(File file) {
        String fileMd5 = "";
        try {
            fileMd5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileMd5.equalsIgnoreCase(EvoApplication.getInstance().mFirmwareUpgradeResultData.fileMd5)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 下载固件
     */
    private void downloadFirmware() {
        // The URL comes from the shared update data, while the target path is the one
        // resolveFirmwareData built from that same URL.
        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mUri = Uri.parse(EvoApplication.getInstance().mFirmwareUpgradeResultData.downloadUrl);
        downloadParams.mFilePath = mFilePath;
        // Each start takes a new id, so events from a download stopped earlier no longer pass the
        // id check in the handlers.
        mFirmwareDownloadEventId = FrameworksApplication.getInstance().getEventId();
        //删除md5不一致文件
        // 当前下载通过mFilePath判断路径
        if (FileUtils.isExist(mFilePath) && !checkMd5(new File(mFilePath))) {
            new File(mFilePath).delete();
        }
        DownloadManager.getInstance().startDownload(mFirmwareDownloadEventId, downloadParams);
    }

    /**
     * 开启更新固件的task
     */
    private void updateFirmware() {
        //电池电量判定
        if (!isEnoughBattery()) {
            //电池电量不足
            updateUI(Status.BATTERY_LOW);
        } else {
            //开始升级固件
            mEvoCameraUpgradeTask = new EvoCameraUpgradeTask(mFilePath,
                    EvoCamera.getInstance().getCameraHost() + EvoCamera.getInstance().getPort() + EvoCamera.getInstance().getFirmwareUploadPath(), new EvoCameraUpgradeTask.IEvoCameraUpgradeResultListener() {
                @Override
                public void onProgress(int progress) {
                    // Each upload progress step overwrites the shared percent and redraws
                    // FIRMWARE_UPDATING, which clamps 100 to 99.
                    mProgressBarValue = progress;
                    updateUI(Status.FIRMWARE_UPDATING);
                }

                @Override
                public void onResult(int errorCode) {
                    // Error code 0 is success: the saved failure records are removed so a finished
                    // upgrade leaves no failure data in preferences.
                    if (errorCode == 0) {
                        SettingUmengAnalystic.settingFirmwareUpgradeSuccess();
                        SharedPreferenceUtils.remove("camera_upgrade_fail_error_code");
                        SharedPreferenceUtils.remove("camera_upgrade_fail_serial");
                        SharedPreferenceUtils.remove("camera_upgrade_fail_firmware_version");
                        updateUI(Status.FIRMWARE_SUCCESS);
                    } else {
                        // 升级被取消
                        if (errorCode == EvoAppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL) {
                            sLogger.d("updateFirmware cancel errorCode: " + errorCode);
                            dismiss();
                        } else {
                            sLogger.d("updateFirmware result  errorCode: " + errorCode);
                            mErrorCode = errorCode;
                            // Any other failure is saved together with the camera serial and the
                            // target version, then shown with its code.
                            SharedPreferenceUtils.setInt("camera_upgrade_fail_error_code", errorCode);
                            SharedPreferenceUtils.setString("camera_upgrade_fail_serial", EvoCamera.getInstance().getSerial());
                            SharedPreferenceUtils.setString("camera_upgrade_fail_firmware_version", EvoApplication.getInstance().mFirmwareUpgradeResultData.version);
                            updateUI(Status.FIRMWARE_FAIL);
                        }
                    }
                    // Cleared after every result, so a later cancel closes the dialog directly
                    // instead of cancelling a finished task.
                    mEvoCameraUpgradeTask = null;
                }
            });
            // The task runs apart from the UI; its listener methods drive the status changes
            // above.
            mEvoCameraUpgradeTask.execute();
        }
    }

    private boolean isDownloadFileExistAndMatch() {
        // True only when the file exists and its MD5 matches the update data; used before
        // uploading both a file already on disk and a fresh download.
        return FileUtils.isExist(mFilePath) && checkMd5(new File(mFilePath));
    }

    /**
     * 下载结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        // Events for other downloads are skipped by comparing the id saved in downloadFirmware.
        if (event.getEventId() == mFirmwareDownloadEventId) {
            // 下载成功
            if (event.getErrorCode() == 0) {
                //下载成功，md5匹配则升级，否则显示下载失败
                if (isDownloadFileExistAndMatch()) {
                    updateDownloadedFirmware();
                } else {
                    sLogger.e("Md5 dose not match!");
                    mErrorCode = EvoAppConstants.ErrorCode.CAMERA_UPGRADE_MD5_NOT_MATCH;
                    updateUI(Status.DOWNLOAD_FAIL);
                }
            } else {
                //下载失败
                mErrorCode = event.getErrorCode();
                updateUI(Status.DOWNLOAD_FAIL);
            }
        }
    }

    /**
     * 下载进度回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            //刷新进度条信息
            mProgressBarValue = (int) ((double) event.getSoFarBytes() / (double) event.getTotalBytes() * 100);
            updateUI(Status.DOWNLOAD_UPDATING);
        }
    }

    /**
     * 连接相机，更新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Both cases require the camera to be READY; the current dialog status decides whether to
        // start the upgrade or close.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            // The upgrade starts on its own only when the dialog was waiting in TO_CONNECT_CAMERA
            // and the link is over the camera's Wi-Fi AP.
            if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY
                    && EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP
                    && mStatus == Status.TO_CONNECT_CAMERA) {
                //连上相机后直接更新
                updateFirmware();
            } else if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY
                    && mStatus == Status.FIRMWARE_SUCCESS) {
                //升级成功后相机重新连接，dialog消失
                dismiss();
            }
        }
    }

    /**
     * Callback for the owner, run once from onDismiss after the EventBus unregister.
     */
    public interface IOnDismissListener {
        void onDismiss();
    }

    private IOnDismissListener mOnDismissListener;


    /**
     * Held as an AsyncTask, so quitFirmwareUpgrade casts it back to EvoCameraUpgradeTask to call
     * that class's no-argument cancel.
     */
    private AsyncTask<String, Integer, Integer> mEvoCameraUpgradeTask;
    /**
     * Label above the progress bar; shown only in the downloading and uploading states.
     */
    private TextView mProgressbarTitle;


    /**
     * Each value is one screen of the dialog; updateUI draws it and the Sure handler maps it to an
     * action.
     */
    private enum Status {
        FIRMWARE_SD_CARD_UPGRADE,   //固件尝试通过 USB数据线升级，提示SD卡升级
        VERSION_SUCCESS,    //可更新
        NETWORK_ERROR,  //网络问题
        DOWNLOAD_UPDATING, //下载中
        DOWNLOAD_FAIL,  //下载失败
        BATTERY_LOW,    //相机低电量
        FIRMWARE_UPDATING, //升级中
        FIRMWARE_FAIL,  //更新失败
        FIRMWARE_SUCCESS,   //更新成功
        TO_CONNECT_CAMERA, //连接相机
    }
    /**
     * Null until the first updateUI call, which happens only for a known entry source.
     */
    private Status mStatus;
}
