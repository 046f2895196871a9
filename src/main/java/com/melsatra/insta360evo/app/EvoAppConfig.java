/*
 * Collects compile-time constants for the app: store and help-page addresses, the file provider
 * authority, camera name and type strings, service ids, and a flag for showing samples. Several
 * pages come in per-language variants, told apart by a suffix such as ZH, CN, EN, TW or JP.
 */
package com.melsatra.insta360evo.app;

public class EvoAppConfig {

    /**
     * The store listing address embeds the same package id as APPLICATION_ID in BuildConfig.
     */
    public static final String APP_UPGRADE_GOOGLE_STORE_URL = "https://play.google.com/store/apps/details?id=com.melsatra.insta360evo";

    /**
     * This must equal the provider authority declared in the app manifest, because FileProvider
     * resolves content URIs by that authority.
     */
    public static final String APP_INSTALL_FILE_PROVIDER_NAME = "com.melsatra.insta360evo.fileprovider";

    // Camera Name For Request
    public static final String CAMERA_NAME_FOR_REQUEST = "evo";

    // Camera Type For Extra Data
    public static final String CAMERA_TYPE_FOR_EXTRADATA = "Insta360 EVO";

    public static final String PURCHASE_URL = "https://www.vendor.example/mobile/product/camera-evo";

    // 设置 - 常见问题 - 引导设置界面
    public static final String CAPTURE_HELP = "https://www.vendor.example/support/supportdetail?name=onex&term_id=137";

    // 设置 - 常见问题 - 隐私条款
    public static final String SETTING_PRIVACY_POLICY_URL = "https://support.vendor.example/supportcourse?post_id=4754";
    /**
     * Each English counterpart sits on the line after its Chinese default and serves the same page
     * purpose.
     */
    public static final String SETTING_PRIVACY_POLICY_EN_URL = "https://support.vendor.example/supportcourse?post_id=4745";
    // 设置 - 常见问题 - 服务协议
    public static final String SETTING_SERVICE_AGREEMENT_URL = "https://support.vendor.example/supportcourse?post_id=4750";
    public static final String SETTING_SERVICE_AGREEMENT_EN_URL = "https://support.vendor.example/supportcourse?post_id=4742";
    // 设置 - 常见问题 - 分享到社区
    public static final String SHARE_ALBUM_INSTA_COMMUNITY_URL = "https://support.vendor.example/supportcourse?post_id=1775";
    public static final String SHARE_ALBUM_INSTA_COMMUNITY_EN_URL = "https://support.vendor.example/supportcourse?post_id=1777";
    // 设置 - 常见问题 - 固件更新帮助
    public static final String FIRMWARE_UPGRADE_GUIDE_URL_CN = "https://support.vendor.example/supportcourse?post_id=1958";
    public static final String FIRMWARE_UPGRADE_GUIDE_URL_EN = "https://support.vendor.example/supportcourse?post_id=1960";

    // Intercom AppId
    public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    // Intercom AppSecret
    public static final String INTERCOM_APP_SECRET = "YOUR_INTERCOM_APP_SECRET";

    // 设置中关于、联系我们
    public static final String SETTING_ABOUT_CONTACT_FACEBOOK = "https://www.facebook.com/VendorOfficial/";

    // 设置-常见问题
    public static final String BLE_REMOTE_NOT_FOUND_URL = "https://support.vendor.example/supportcourse?post_id=9306";
    public static final String BLE_REMOTE_NOT_FOUND_EN_URL = "https://support.vendor.example/supportcourse?post_id=9308";

    // 一镜到底场景下，提示如何拍摄高质量 gsv
    public static final String CAPTURE_GSV_TIP_ZH = "https://www.vendor.example/support/supportcourse?post_id=10236";
    /**
     * ZH, EN, TW and JP variants of the same tip page, one per language.
     */
    public static final String CAPTURE_GSV_TIP_EN = "https://www.vendor.example/support/supportcourse?post_id=10244";
    public static final String CAPTURE_GSV_TIP_TW = "https://www.vendor.example/support/supportcourse?post_id=10248";
    public static final String CAPTURE_GSV_TIP_JP = "https://www.vendor.example/support/supportcourse?post_id=10246";

    // 固件升级指南
    public static final String FIRMWARE_UPGRADE_URL_HOW_TO_UPGRADE_EN = "https://www.vendor.example/support/supportcourse?post_id=11459";
    public static final String FIRMWARE_UPGRADE_URL_HOW_TO_UPGRADE_JP = "https://www.vendor.example/support/supportcourse?post_id=11469";
    public static final String FIRMWARE_UPGRADE_URL_HOW_TO_UPGRADE_ZH = "https://www.vendor.example/support/supportcourse?post_id=11459";

    // 播放器界面
    /**
     * 官方购买HoloFrame的地址
     */
    public static final String PLAYER_HOLO_FRAME_STORE_URL = "https://store.vendor.example/product/holoframe";

    /**
     * 裸眼3D效果不好的帮助页的链接
     */
    public static final String PLAYER_NAKED_EYE_3D_EFFECT_NOT_GOOD_RUL_CN = "https://www.vendor.example/support/supportcourse" +
            "?post_id=11500";
    public static final String PLAYER_NAKED_EYE_3D_EFFECT_NOT_GOOD_RUL_EN = "https://www.vendor.example/support/supportcourse" +
            "?post_id=11502";

    // 首次账号界面引导获取序列号
    public static final String ACCOUNT_GET_SERIAL_TUTORIAL_URL_ZH = "https://www.vendor.example/support/supportcourse?post_id=11411";
    public static final String ACCOUNT_GET_SERIAL_TUTORIAL_URL_EN = "https://www.vendor.example/support/supportcourse?post_id=11600";

    /**
     * 是否显示演示使用的sample
     */
    public static final boolean IS_DISPLAY_SAMPLE = false;
}
