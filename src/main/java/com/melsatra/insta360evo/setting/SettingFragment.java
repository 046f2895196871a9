/*
 * Builds the settings screen as a RecyclerView of setting items and keeps those items in step with
 * the camera connection state. initData creates every item once, and updateItemList places them
 * into the shared mDataList that the adapter renders. Each item's click or switch listener either
 * opens another screen, asks ConnectManager to connect when the camera is not ready, or writes a
 * preference. Camera status events, the result from the about screen and onResume change fields on
 * the same item objects and then refresh the adapter, so the items must exist before any of these
 * callbacks runs. The footer uses clickable spans that choose a web page URL by current language
 * and open it in a web view.
 */
package com.melsatra.insta360evo.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.analytics.EvoUmengAnalytics;
import com.melsatra.insta360evo.app.ApiFactory;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.connect.ConnectManager;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.setting.about.SettingAboutActivity;
import com.melsatra.insta360evo.setting.bleRemoteControl.SettingBleRemoteControlActivity;
import com.melsatra.insta360evo.setting.cameraMoreOption.SettingCameraMoreOptionActivity;
import com.melsatra.insta360evo.setting.cameraWifi.ChangeCameraWifiInfoActivity;
import com.melsatra.insta360evo.setting.captureQuality.SettingCaptureQualityActivity;
import com.melsatra.insta360evo.setting.item.CommonSettingItem;
import com.melsatra.insta360evo.setting.item.FooterSettingItem;
import com.melsatra.insta360evo.setting.item.GroupSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.setting.item.UserSettingItem;
import com.melsatra.insta360evo.setting.language.SettingSelectionActivity;
import com.melsatra.insta360evo.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360evo.setting.storage.SettingMicroSDManagementActivity;
import com.melsatra.insta360evo.setting.wifiMode.SettingForcedWifiModeActivity;
import com.melsatra.insta360evo.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360evo.utils.AppVersionUtils;
import com.melsatra.insta360evo.utils.DialogUtils;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.EvoPathUtils;
import com.melsatra.insta360evo.utils.FirmwareVersionUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Item objects are created once per view and then changed in place, so the adapter and the event
 * handler always work on the same instances.
 */
public class SettingFragment extends FrameworksFragment {
    /**
     * Fragment manager tag under which the clear cache confirm dialog is shown.
     */
    private static final String TAG_DIALOG_CLEAR_CACHE = "dialog_clear_cache";
    /**
     * Passed to launchForResult when the about page is opened; onActivityResult checks it and then
     * refreshes the cache size and the about red dot.
     */
    public static final int REQUEST_CODE_FOR_ABOUT_ACTIVITY = 10;
    private RecyclerView mRecyclerView;
    private SettingAdapter mSettingAdapter;
    private UserSettingItem mUserSettingItem;
    private GroupSettingItem mPlayerSettingItem;
    private GroupSettingItem mAppSettingItem;
    private GroupSettingItem mCameraGroupItem;
    private SettingItem mLogoItem;
    private SettingItem mFooterItem;
    /**
     * Ordered rows handed to the adapter; rebuilt in place by updateItemList, so the adapter keeps
     * the same list reference after each rebuild.
     */
    private List<SettingItem> mDataList;
    private SettingItem mSdCardManageItem;
    private SettingItem mCaptureBitrateItem;
    private CommonSettingItem mFirmwareVersionItem;
    private CommonSettingItem mBleRemoteItem;
    private CommonSettingItem mCameraMoreOption;
    private SettingItem mAccountBindItem;
    private SettingItem mWatermarkItem;
    private CommonSettingItem mCacheItem;
    private SettingItem mLanguageItem;
    private SettingItem mForcedWiFiModeItem;
    private CommonSettingItem mAboutItem;
    /**
     * Same object as mCameraMoreOption, kept here by getCameraMoreOption so the status handler can
     * change its title and arrow without looking it up in the list.
     */
    private CommonSettingItem mCameraMoreOptionItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The recycler view and adapter are created here, before onViewCreated runs initData,
        // which needs both.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mRecyclerView = view.findViewById(R.id.setting_recycle);
        mSettingAdapter = new SettingAdapter(getContext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items are built only after the view exists, so the status handler and updateUI must not
        // expect items before this call.
        initData();
    }

    private void initData() {
        // Rows are stacked vertically, one item per row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mUserSettingItem = new UserSettingItem();

        mCameraGroupItem = getCameraGroupItem();

        mSdCardManageItem = getSDCardManageItem();
        mCaptureBitrateItem = getCaptureBitrateItem();
        mFirmwareVersionItem = getFirmwareVersionItem();
        mBleRemoteItem = getBleRemoteItem();
        mCameraMoreOption = getCameraMoreOption();
        mPlayerSettingItem = getPlayerSettingItem();
        mLogoItem = getLogoItem();
        mAppSettingItem = getAppSettingItem();
        mAccountBindItem = getAccountBindItem();
        mWatermarkItem = getWatermarkItem();
        mCacheItem = getCacheItem();
        mLanguageItem = getLanguageItem();
        mForcedWiFiModeItem = getForcedWiFiModeItem();
        mAboutItem = getAboutItem();
        mFooterItem = getFooterItem();
        mDataList = new ArrayList<>();
        // Fills mDataList before it is given to the adapter, so the first layout already shows all
        // rows.
        updateItemList();
        mSettingAdapter.setDataList(mDataList);
        mRecyclerView.setAdapter(mSettingAdapter);
        mSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the user row is refreshed after any screen opened from here
        // returns; the adapter from onCreateView must already exist.
        mSettingAdapter.notifyUserChanged();
    }

    private void updateItemList() {
        // Clearing first keeps each item at most once, even though this runs again on every camera
        // status change.
        mDataList.clear();
        mDataList.add(mUserSettingItem);
        mDataList.add(mCameraGroupItem);
        mDataList.add(mSdCardManageItem);
        mDataList.add(mCaptureBitrateItem);
        mDataList.add(mFirmwareVersionItem);
        mDataList.add(mBleRemoteItem);
        // The more option row is listed only while the camera is ready. Example: ready gives 17
        // rows with the cache row at index 12; not ready gives 16 rows with the cache row at index
        // 11.
        if (EvoCamera.getInstance().isReady()) {
            mDataList.add(mCameraMoreOption);
        }
        mDataList.add(mPlayerSettingItem);
        mDataList.add(mLogoItem);
        mDataList.add(mAppSettingItem);
        mDataList.add(mAccountBindItem);
        mDataList.add(mWatermarkItem);
        mDataList.add(mCacheItem);
        mDataList.add(mLanguageItem);
        mDataList.add(mForcedWiFiModeItem);
        mDataList.add(mAboutItem);
        mDataList.add(mFooterItem);
    }

    private void launchChangeCameraWifiInfo(int position) {
        ChangeCameraWifiInfoActivity.launch(getActivity());
    }

    @NonNull
    private GroupSettingItem getAppSettingItem() {
        return new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_app_setting));
    }

    @NonNull
    private GroupSettingItem getPlayerSettingItem() {
        return new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_play_setting));
    }

    @NonNull
    private GroupSettingItem getCameraGroupItem() {
        return new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_camera_setting));
    }

    private CommonSettingItem getCameraMoreOption() {
        // Title and arrow are both set from the ready state at build time; the status handler
        // changes them later when the connection comes or goes.
        String show = EvoCamera.getInstance().isReady() ?
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect) :
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_disconnect);
        mCameraMoreOptionItem = new CommonSettingItem(show)
                .setShowArrow(EvoCamera.getInstance().isReady())
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The row can stay in an older list after a disconnect, so the click
                        // checks readiness again and does nothing when the camera is not ready.
                        if(!EvoCamera.getInstance().isReady()){
                            return;
                        }
                        SettingCameraMoreOptionActivity.launch(getContext());
                    }
                });
        return mCameraMoreOptionItem;
    }

    private SettingItem getSDCardManageItem() {

        // Clicks need a ready camera that is not busy; when the camera is not ready the click
        // starts a connect attempt tagged with this fragment as the entry page instead of opening
        // the SD card screen.
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_micro_sd_card_management))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // Ready but busy stops at checkIsCameraWorking, which shows a toast and
                    // returns true, so the SD card screen opens only when the camera is ready and
                    // idle.
                    if (EvoCamera.getInstance().isReady()) {
                        if (checkIsCameraWorking()) {
                            return;
                        }
                        SettingMicroSDManagementActivity.launch(getContext());
                    } else {
                        // The host activity is cast to FrameworksActivity, so this fragment must
                        // be hosted by one, or the click throws a ClassCastException.
                        ConnectManager.getInstance().tryConnect((FrameworksActivity) SettingFragment.this.getActivity(),
                                ConnectManager.EnterPage.SettingFragment);
                    }
                });
    }

    private SettingItem getCaptureBitrateItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_capture_quality)).setShowArrow(true)
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Same gate as the SD card row: connect when not ready, toast and stop
                        // when busy, otherwise open the capture quality screen.
                        if (EvoCamera.getInstance().isReady()) {
                            if (checkIsCameraWorking()) {
                                return;
                            }
                            SettingCaptureQualityActivity.launch(getActivity());
                        } else {
                            ConnectManager.getInstance().tryConnect((FrameworksActivity) SettingFragment.this.getActivity(),
                                    ConnectManager.EnterPage.SettingFragment);
                        }

                    }
                });
    }

    private CommonSettingItem getFirmwareVersionItem() {
        CommonSettingItem settingItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.firmware_update));
        // Sets the description, arrow and red dot from the camera state before the click listener
        // is attached.
        updateFirmwareItem(settingItem);
        settingItem.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion());
        // The analytics event is logged on every click, including clicks when no later firmware is
        // known.
        settingItem.setOnItemClickListener(position -> {
            SettingUmengAnalystic.settingDoFirmwareUpgrade();
            // Only a known later firmware version opens the upgrade dialog; otherwise the click
            // has no visible effect.
            if (FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                DialogUtils.showFirmwareUpgradeDialog((FrameworksActivity) SettingFragment.this.getActivity(), 2);
                //进入固件升级页面后，将需要的提醒设为不需要
                settingItem.setShowRedDot(false);
                EvoApplication.getInstance().mIsFirmwareNormalUpgradeNeedNotify = false;
                // The whole list is refreshed, because the click position is not used to find this
                // row.
                mSettingAdapter.notifyDataSetChanged();
            }
        });
        return settingItem;
    }

    private CommonSettingItem getBleRemoteItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_bluetooth_capture))
                .setShowArrow(true).setOnItemClickListener(position -> {
                    // Unlike the SD card and quality rows, this row does not check whether the
                    // camera is busy before opening its screen.
                    if (!EvoCamera.getInstance().isReady()) {
                        ConnectManager.getInstance().tryConnect((FrameworksActivity) SettingFragment.this.getActivity(),
                                ConnectManager.EnterPage.SettingFragment);
                    } else {
                        SettingBleRemoteControlActivity.launch(getActivity());
                    }
                });
    }

    private SettingItem getLogoItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_bottom_logo))
                .setShowArrow(true)
                .setOnItemClickListener(position -> ChooseLogoActivity.launch(getActivity()));
    }

    private SettingItem getAccountBindItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_account_link))
                .setShowArrow(true).setOnItemClickListener(position -> ApiFactory.getInstance().getAccountApi().launchBindActivity(getContext()));
    }

    private SettingItem getWatermarkItem() {
        // Reads the saved watermark flag, which is true when it was never stored; each toggle
        // writes the new state back under the same key.
        boolean isOn = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_video_water_mark))
                .setDesc(FrameworksStringUtils.getInstance().getString(R.string.setting_item_desc_video_water_mark))
                .setShowSwitcher(true).setSwitcherOn(isOn)
                .setOnSwitcherCheckChangeListener(checked -> SharedPreferenceUtils.setBoolean("setting_export_watermark", checked));
    }

    private CommonSettingItem getCacheItem() {
        CommonSettingItem cacheItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_clear_cache));
        // The description shows the combined size of the app cache folder and the image cache
        // folder, measured once here and again after a clear or in updateUI.
        cacheItem.setDesc(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1))
                .setShowArrow(true)
                .setOnItemClickListener(position -> showClearCacheDialog(cacheItem, position));
        return cacheItem;
    }

    private SettingItem getLanguageItem() {
        // The description holds the language in effect when the item is built; updateUI does not
        // refresh it.
        Language language = LanguageManager.getInstance().getCurrentLanguage();
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_language_switch))
                .setDesc(language.getLanguageText())
                .setShowArrow(true)
                .setOnItemClickListener(position -> SettingSelectionActivity.launch(getContext()));
    }

    public SettingItem getForcedWiFiModeItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_force_wifi_mode))
                .setDesc(FrameworksStringUtils.getInstance().getString(R.string.setting_item_desc_force_wifi_mode))
                .setShowArrow(true)
                .setOnItemClickListener(position -> SettingForcedWifiModeActivity.launch(getActivity()));
    }

    private CommonSettingItem getAboutItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_about_insta))
                .setShowArrow(true)
                //有红点的需求就两个：App有新版本，固件有新版本
                .setShowRedDot(AppVersionUtils.isNeedAppNormalUpgradeNotify() || FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify())
                .setOnItemClickListener(position -> {
                    // Opened through the activity with a request code, and onActivityResult uses
                    // that code to refresh this page.
                    SettingAboutActivity.launchForResult(SettingFragment.this.getActivity(), REQUEST_CODE_FOR_ABOUT_ACTIVITY);
                    EvoUmengAnalytics.countClickAboutPage();
                });
    }

    private SettingItem getFooterItem() {
        // The footer text is four parts in order: agreement text plus a space, the service link,
        // the word and with spaces around it, and the privacy link.
        ArrayList content = new ArrayList<>();
        content.add(new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.register_agreement) + " "));
        content.add(getFooterService());
        content.add(new SpannableString(" " + FrameworksStringUtils.getInstance().getString(R.string.register_and) + " "));
        content.add(getFooterPrivacy());
        FooterSettingItem footerSettingItem = new FooterSettingItem();
        footerSettingItem.setContent(content);
        return footerSettingItem;
    }

    /**
     * Shows a toast and returns true while the camera is busy.
     */
    private boolean checkIsCameraWorking() {
        // Callers use a true result to stop before opening a screen that needs an idle camera.
        boolean checkResult = EvoCamera.getInstance().isCameraWorking();
        if (checkResult) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_setting_camera_working_tip)));
        }
        return checkResult;
    }

    /**
     * Tells one LinkClickableSpan which document it opens.
     */
    private enum SpanItem {
        SERVICE_AGREEMENT,
        PRIVACY_POLICY
    }

    @NonNull
    private SpannableString getFooterPrivacy() {
        SpannableString privacy = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.private_agreement));
        // The span covers the whole string, so a tap anywhere on the privacy text opens the
        // policy.
        privacy.setSpan(new LinkClickableSpan(SpanItem.PRIVACY_POLICY, (FrameworksActivity) getActivity()), 0, privacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return privacy;
    }

    @NonNull
    private SpannableString getFooterService() {
        SpannableString service = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.register_service));
        service.setSpan(new LinkClickableSpan(SpanItem.SERVICE_AGREEMENT, (FrameworksActivity) getActivity()), 0, service.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return service;
    }

    /**
     * Inner class, so it can use the fragment's helpers; it holds the activity that was current
     * when the footer was built.
     */
    private class LinkClickableSpan extends ClickableSpan {

        /**
         * Chosen at construction and never changed, so each span always opens the same document.
         */
        private SpanItem mSpanItem;
        private FrameworksActivity mActivity;

        /**
         * @param item may be SERVICE_AGREEMENT or PRIVACY_POLICY.
         * @see SpanItem
         */
        LinkClickableSpan(SpanItem item, FrameworksActivity activity) {
            mSpanItem = item;
            mActivity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling the superclass replaces the default link look, so the
            // text is drawn bold in this fixed color and without an underline.
            ds.setColor(Color.parseColor("#B3000000"));
            ds.setFakeBoldText(true);
        }

        @Override
        public void onClick(View view) {
            // Each span item maps to one opener; any other value does nothing.
            switch (mSpanItem) {
                case SERVICE_AGREEMENT:
                    openServiceAgreement(mActivity);
                    break;
                case PRIVACY_POLICY:
                    openPrivacyPolicy(mActivity);
                default:
                    break;
            }

        }

        private void openServiceAgreement(Context context) {
            String pageName = "service_agreement";
            String url;
            // With no downloaded page data, a built-in URL is chosen by language: one for
            // simplified Chinese, another for every other language.
            if (EvoApplication.getInstance().mUpdateWebPagesResultData == null) {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    url = "https://support.vendor.example/supportcourse?post_id=4750";
                } else {
                    url = "https://support.vendor.example/supportcourse?post_id=4742";
                }
            } else {
                // Page keys are the base name for simplified Chinese and the base name plus _en
                // for every other language. Example: English looks up service_agreement_en.
                String pageNameCurrentLanguage = pageName;
                if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    pageNameCurrentLanguage = pageName + "_en";
                }

                url = EvoApplication.getInstance().mUpdateWebPagesResultData.pages.get(pageNameCurrentLanguage);
                // A missing or empty entry falls back to the same built-in URLs, so a URL is
                // always chosen.
                if (url == null || url.equals("")) {
                    if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        url = "https://support.vendor.example/supportcourse?post_id=4750";
                    } else {
                        url = "https://support.vendor.example/supportcourse?post_id=4742";
                    }
                }
            }
            // The page title comes from the same string that labels the service link in the
            // footer.
            WebviewActivity.launch(context, url, FrameworksStringUtils.getInstance().getString(R.string.register_service), false);
        }

        private void openPrivacyPolicy(Context context) {
            String pageName = "privacy_policy";
            String url;
            // Same choice as openServiceAgreement, with its own base key and built-in URLs.
            if (EvoApplication.getInstance().mUpdateWebPagesResultData == null) {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    url = "https://support.vendor.example/supportcourse?post_id=4754";
                } else {
                    url = "https://support.vendor.example/supportcourse?post_id=4745";
                }
            } else {
                String pageNameCurrentLanguage = pageName;
                if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    pageNameCurrentLanguage = pageName + "_en";
                }

                // Example: with page data present and simplified Chinese as the language, the key
                // looked up is privacy_policy.
                url = EvoApplication.getInstance().mUpdateWebPagesResultData.pages.get(pageNameCurrentLanguage);
                if (url == null || url.equals("")) {
                    if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        url = "https://support.vendor.example/supportcourse?post_id=4754";
                    } else {
                        url = "https://support.vendor.example/supportcourse?post_id=4745";
                    }
                }
            }
            WebviewActivity.launch(context, url, FrameworksStringUtils.getInstance().getString(R.string.private_agreement), false);
        }
    }

    private void updateFirmwareItem(CommonSettingItem firmwareVersionItem) {
        // Both branches set the arrow and the red dot in the same way; only the description
        // differs, showing the camera firmware version when ready and a connect prompt otherwise.
        if (EvoCamera.getInstance().isReady()) {
            firmwareVersionItem.setDesc(EvoCamera.getInstance().getFWVersion());
            firmwareVersionItem.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion());
            firmwareVersionItem.setShowRedDot(FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
        } else {
            firmwareVersionItem.setDesc(FrameworksStringUtils.getInstance().getString(R.string.connet_left_text));
            firmwareVersionItem.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion());
            firmwareVersionItem.setShowRedDot(FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
        }
    }

    private void showClearCacheDialog(CommonSettingItem settingItem, int position) {
        // Nothing is deleted until the primary button is pressed; the secondary button only closes
        // the dialog.
        new ConfirmDialog()
                .setTitle(R.string.clean_cache)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // A failed delete is printed and then ignored, so the size shown
                        // afterwards reflects whatever is left on disk.
                        try {
                            FileUtils.fullDelete(new File(EvoPathUtils.getCacheDir()));
                            // Called from the dialog click on the main thread, so its disk clear
                            // runs on a new thread and its memory clear runs here.
                            clearGlideCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The Glide disk clear is run again on a worker thread, so the size is
                        // read only once the Glide files are gone, then shown on the UI thread.
                        new Thread(() -> {
                            Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
                            long cacheSize = getCacheSize();
                            mRecyclerView.post(() -> {
                                settingItem.setDesc(FrameworksSystemUtils.getFormattedSize(cacheSize, 1));
                                mSettingAdapter.notifyItemChanged(position);
                            });
                        }).start();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getFragmentManager(), TAG_DIALOG_CLEAR_CACHE);
    }

    private long getGlideCacheSize() {
        // Image cache folder under the application's cache directory; its size is added into the
        // cache row's description.
        return FileUtils.getFileSize(new File(FrameworksApplication.getInstance().getCacheDir(), "insta360_Glide"));
    }

    private void clearGlideCache() {
        // A disk cache clear must not run on the main thread, so from the main looper it is moved
        // to a new thread; from any other thread it runs directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
        }

        // Runs right away on the calling thread, whichever branch was taken above, without waiting
        // for the disk clear.
        Glide.get(FrameworksApplication.getInstance()).clearMemory();
    }

    private long getCacheSize() {
        // Sum of two folder sizes; this reads the disk, so the clear cache path calls it from a
        // worker thread.
        return FileUtils.getFileSize(new File(EvoPathUtils.getCacheDir())) + getGlideCacheSize();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Only the camera status change event id is handled; other ids on this event type are
        // ignored.
        if (event.getEventId() != EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            return;
        }
        // Reads the current status from the camera, not from the event, for the case choice.
        switch (EvoCamera.getInstance().getCameraStatus()) {
            case READY:
                //连接上相机了
                String show = FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect);
                mCameraMoreOptionItem.setTitle(show);
                mCameraMoreOptionItem.setShowArrow(true);
                updateFirmwareItem(mFirmwareVersionItem);
                // On a status change the about dot uses the same app or firmware notify checks
                // as the first build and updateUI.
                mAboutItem.setShowRedDot(AppVersionUtils.isNeedAppNormalUpgradeNotify() || FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
                // Rebuilding the list adds the more option row now that the camera is ready, and
                // the adapter is then given the list and refreshed in full.
                updateItemList();
                if (null != mSettingAdapter) {
                    mSettingAdapter.setDataList(mDataList);
                    mSettingAdapter.notifyDataSetChanged();
                }
                break;
            default:
                //与相机失联
                if (event.getOldCameraStatus() == EvoCamera.CameraStatus.READY) {
                    String show1 = FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_disconnect);
                    mCameraMoreOptionItem.setTitle(show1);
                    mCameraMoreOptionItem.setShowArrow(false);
                    updateFirmwareItem(mFirmwareVersionItem);
                    mAboutItem.setShowRedDot(AppVersionUtils.isNeedAppNormalUpgradeNotify() || FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
                    // Rebuilding here drops the more option row, because the camera is no longer
                    // ready.
                    updateItemList();
                    if (null != mSettingAdapter) {
                        mSettingAdapter.setDataList(mDataList);
                        mSettingAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * 从别的activity回到当前页面，刷新相关item
     */
    public void updateUI() {
        // Public and guarded by null checks, so a call before onCreateView or before initData does
        // nothing or skips the missing items.
        if (null != mSettingAdapter) {
            if (null != mCacheItem) {
                // Measures both cache folders on the calling thread before the refresh.
                mCacheItem.setDesc(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1));
            }
            if (null != mAboutItem) {
                mAboutItem.setShowRedDot(AppVersionUtils.isNeedAppNormalUpgradeNotify() || FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
            }
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code from the about page leads to a refresh; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_FOR_ABOUT_ACTIVITY:
                updateUI();
                break;
            default:
                break;
        }
    }
}
