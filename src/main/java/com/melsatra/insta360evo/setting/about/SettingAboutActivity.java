/*
 * Shows the app and camera versions, the camera serial and links to the agreements as rows of a
 * SettingAdapter list. getItemList builds the rows once and keeps the three version rows in
 * fields. updateVersionItems rewrites their text, tips, arrows and red dots in place; it runs on
 * create, on resume, after each upgrade click and on each camera status change event. The version
 * rows read the live camera when it is ready and otherwise the values stored from the last
 * connection. Tapping the app row opens the store page and tapping the firmware row opens the
 * upgrade dialog, each only when a later version is known; the link rows open a WebviewActivity.
 */
package com.melsatra.insta360evo.setting.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.analytics.EvoUmengAnalytics;
import com.melsatra.insta360evo.app.EvoAppConfig;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraUtils;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.setting.SettingAdapter;
import com.melsatra.insta360evo.setting.item.CommonSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.utils.AppVersionUtils;
import com.melsatra.insta360evo.utils.DialogUtils;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.FirmwareVersionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * About Insta360 EVO: the app's and the camera's versions (with the app and firmware upgrades and
 * their red dots), the camera's serial number, the agreements and the contact page. It is opened
 * for a result, so the settings page refreshes its about row's red dot on return.
 */
public class SettingAboutActivity extends FrameworksActivity {

    /** The firmware upgrade dialog's "opened from the about page" origin. */
    private static final int FIRMWARE_UPGRADE_FROM_ABOUT = 2;

    private HeaderBar mHeaderBar;
    private TextView mTvVersion;
    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    private CommonSettingItem mAppVersionItem;
    private CommonSettingItem mFirmwareItem;
    private CommonSettingItem mSerialItem;

    /**
     * The caller always gets RESULT_OK back, because onCreateByFrameworks sets it before anything
     * else can finish the page.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SettingAboutActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        mHeaderBar = findViewById(R.id.setting_about_activity_headerBar);
        mTvVersion = findViewById(R.id.setting_about_activity_tv_version);
        mRecyclerView = findViewById(R.id.setting_about_activity_recycler_view);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_about_insta));
        mTvVersion.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_about_app_version_name,
                FrameworksSystemUtils.getAppVersionName()));

        // getItemList also fills mAppVersionItem, mFirmwareItem and mSerialItem, so it must run
        // before updateVersionItems, which dereferences them.
        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mAdapter);
        // The rows are built with titles only; this fills in their versions, serial and red dots
        // before the first draw.
        updateVersionItems();

        // The settings page refreshes on any return from here.
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upgrade dialogs may have changed what is due.
        updateVersionItems();
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
    }

    /**
     * Six rows in a fixed order: app version, firmware version, serial, service agreement, privacy
     * policy, contact. The agreement URLs are chosen inside the click listeners, so the language
     * in use at tap time decides between the Chinese and English page.
     */
    private List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();

        mAppVersionItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_about_app_version));
        mAppVersionItem.setOnItemClickListener(position -> onAppVersionClicked());
        list.add(mAppVersionItem);

        mFirmwareItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_about_firmware_version));
        mFirmwareItem.setOnItemClickListener(position -> onFirmwareClicked());
        list.add(mFirmwareItem);

        // The serial row has no click listener and no arrow; it only shows text.
        mSerialItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_about_camera_serial));
        list.add(mSerialItem);

        list.add(new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.register_service))
                .setShowArrow(true)
                .setOnItemClickListener(position -> WebviewActivity.launch(this,
                        isSimplifiedChinese() ? EvoAppConfig.SETTING_SERVICE_AGREEMENT_URL : EvoAppConfig.SETTING_SERVICE_AGREEMENT_EN_URL,
                        FrameworksStringUtils.getInstance().getString(R.string.register_service), false)));
        list.add(new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.private_agreement))
                .setShowArrow(true)
                .setOnItemClickListener(position -> WebviewActivity.launch(this,
                        isSimplifiedChinese() ? EvoAppConfig.SETTING_PRIVACY_POLICY_URL : EvoAppConfig.SETTING_PRIVACY_POLICY_EN_URL,
                        FrameworksStringUtils.getInstance().getString(R.string.private_agreement), false)));
        list.add(new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_about_contact_us))
                .setShowArrow(true)
                .setOnItemClickListener(position -> WebviewActivity.launch(this, EvoAppConfig.SETTING_ABOUT_CONTACT_FACEBOOK,
                        FrameworksStringUtils.getInstance().getString(R.string.setting_about_contact_us), false)));
        return list;
    }

    private static boolean isSimplifiedChinese() {
        return LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE);
    }

    /**
     * Versions, upgrade tips, arrows and red dots from what is known now: the connected camera, or
     * the camera connected last.
     */
    private void updateVersionItems() {
        // mAdapter and the three item fields are set together in onCreateByFrameworks, so a call
        // that comes before that returns here instead of touching null rows.
        if (mAdapter == null) {
            return;
        }
        // Whether a later app exists decides both the tip and the arrow; the red dot has its own
        // condition, so the arrow and tip can show while the dot is off.
        boolean hasLaterApp = AppVersionUtils.hasLaterAppVersion();
        mAppVersionItem.setDesc(FrameworksSystemUtils.getAppVersionName())
                .setTips(hasLaterApp ? FrameworksStringUtils.getInstance().getString(R.string.setting_about_new_version,
                        AppVersionUtils.getLatestAppVersionName()) : null)
                .setShowArrow(hasLaterApp)
                .setShowRedDot(AppVersionUtils.isNeedAppNormalUpgradeNotify());

        EvoCamera camera = EvoCamera.getInstance();
        // A ready camera gives its live firmware version; otherwise the version stored at the last
        // connection is used. Null or empty, as when no camera has ever connected, shows the
        // connet_left_text string instead.
        String firmwareVersion = camera.isReady() ? camera.getFWVersion() : EvoCameraUtils.getCameraLastConnectedFirmwareVersion();
        boolean hasLaterFirmware = FirmwareVersionUtils.hasLaterFirmwareVersion();
        // The tip names the version held in EvoApplication's firmware upgrade result, not the
        // installed one read above.
        mFirmwareItem.setDesc(TextUtils.isEmpty(firmwareVersion)
                ? FrameworksStringUtils.getInstance().getString(R.string.connet_left_text) : firmwareVersion)
                .setTips(hasLaterFirmware ? FrameworksStringUtils.getInstance().getString(R.string.setting_about_new_version,
                        EvoApplication.getInstance().mFirmwareUpgradeResultData.version) : null)
                .setShowArrow(hasLaterFirmware)
                .setShowRedDot(FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());

        // Same fallback as the firmware version, with the unknown string for a null or empty
        // serial.
        String serial = camera.isReady() ? camera.getSerial() : EvoCameraUtils.getCameraLastConnectedSerial();
        mSerialItem.setDesc(TextUtils.isEmpty(serial)
                ? FrameworksStringUtils.getInstance().getString(R.string.setting_about_unknown) : serial);
        // One full refresh covers all three rows, since any of them may have changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With no later app version this only shows a toast. Otherwise it counts the tap, marks the
     * normal upgrade reminder as shown, refreshes the rows and opens the store URL with
     * ACTION_VIEW.
     */
    private void onAppVersionClicked() {
        if (!AppVersionUtils.hasLaterAppVersion()) {
            showToast(new InstaToast().setInfoText(R.string.setting_about_app_latest));
            return;
        }
        EvoUmengAnalytics.countAboutPageAppUpdate();
        // Marked before the store is opened, so the reminder counts as shown even when no app can
        // open the link and the error toast shows instead.
        AppVersionUtils.setAppNormalUpgradeNotified();
        updateVersionItems();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EvoAppConfig.APP_UPGRADE_GOOGLE_STORE_URL));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.setting_about_app_store_unavailable));
        }
    }

    /**
     * With no later firmware this only shows a toast; otherwise the upgrade dialog opens with
     * origin FIRMWARE_UPGRADE_FROM_ABOUT and the rows are redrawn without the reminder.
     */
    private void onFirmwareClicked() {
        if (!FirmwareVersionUtils.hasLaterFirmwareVersion()) {
            showToast(new InstaToast().setInfoText(R.string.setting_about_firmware_latest));
            return;
        }
        EvoUmengAnalytics.countAboutPageFirmwareUpdate();
        DialogUtils.showFirmwareUpgradeDialog(this, FIRMWARE_UPGRADE_FROM_ABOUT);
        // As on the settings page: once the upgrade is opened its reminder is no longer due.
        EvoApplication.getInstance().mIsFirmwareNormalUpgradeNeedNotify = false;
        updateVersionItems();
    }

    /**
     * Delivered on the main thread, so the rows can be changed directly; a connect or disconnect
     * switches the rows between live and last-connected values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            updateVersionItems();
        }
    }
}
