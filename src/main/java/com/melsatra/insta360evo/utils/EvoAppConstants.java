/*
 * Holds the app's fixed values in three nested groups: int event ids and directory paths in
 * Constants, string keys in SharePreferenceKey, and int codes in ErrorCode. Each path is built by
 * string concatenation from one of three roots read from FrameworksAppConstants.Constants
 * (DIR_MAIN, DIR_MAIN_CACHE, DIR_MAIN_CACHE_SERVER_ANALYTICS), and each step appends one segment,
 * so the paths form trees. All members are public static final int or String fields with no
 * methods, so there is no shared mutable state and no call order to follow.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

/**
 * Only a namespace for the nested classes; it declares no fields or methods of its own.
 */
public class EvoAppConstants {
    /**
     * Mixes int event ids with String directory paths, both fixed once the class is initialized.
     */
    public static class Constants {

        /**
         * Event ids are negative and distinct within this block, but listed out of numeric order
         * (-100, -101, then -120, -115, ...), so a new id must be checked against every line here
         * rather than only the last one.
         */
        public static final int EVENT_ID_CAMERA_STATUS_CHANGE = -100;
        public static final int EVENT_ID_CAMERA_CHECK_STATUS_CHANGE = -101;
        public static final int EVENT_ID_CAMERA_AUTO_CONNECT_RESULT = -120;
        public static final int EVENT_ID_CAMERA_OPERATION_FAIL = -115;
        public static final int EVENT_ID_CAMERA_STORAGE_STATE_CHANGED = -113;
        public static final int EVENT_ID_CAMERA_STORAGE_SPACE_CHANGED = -119;
        public static final int EVENT_ID_NEW_FIRMWARE_VERSION_DETECTED = -117;
        public static final int EVENT_ID_CAMERA_EVO_MODE_CHANGE = -122;
        public static final int EVENT_ID_CAMERA_STOP_CAPTURE_WITHOUT_LISTENER = -121;
        public static final int EVENT_ID_CAMERA_BLE_STATUS_CHANGE = -125;
        public static final int EVENT_ID_CAMERA_CAPTURE_MODE_CHANGE = -124;
        public static final int EVENT_ID_CAMERA_CAPTURE_BUTTON_TRIGGER = -123;

        /**
         * DIR_MAIN plus 'app/' with no separator inserted here, so the result depends on how
         * DIR_MAIN ends. Every field below builds on an earlier field by simple name, and Java
         * rejects such a use before the declaration at compile time, so a derived path must stay
         * below the field it extends.
         */
        public static final String DIR_MAIN_APP = FrameworksAppConstants.Constants.DIR_MAIN+"app/";
        public static final String DIR_MAIN_APP_SPLASH = DIR_MAIN_APP+"splash/";
        /**
         * Splash data is split into two parallel trees, with_serial/ and without_serial/, each
         * holding the same three entries: a zip file, a data/ folder and a temp/ folder.
         */
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL = DIR_MAIN_APP_SPLASH+"with_serial/";
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL = DIR_MAIN_APP_SPLASH+"without_serial/";
        /**
         * A file path, not a folder, so it has no trailing '/'; traced, it is DIR_MAIN + 'app/' +
         * 'splash/' + 'with_serial/' + 'splash-xx.zip'.
         */
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL_ZIP = DIR_MAIN_APP_SPLASH_WITH_SERIAL+"splash-xx.zip";
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL_DATA = DIR_MAIN_APP_SPLASH_WITH_SERIAL+"data/";
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL_TEMP = DIR_MAIN_APP_SPLASH_WITH_SERIAL+"temp/";
        /**
         * Same file name as the with_serial zip; only the parent folder differs, so the two
         * archives sit apart.
         */
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_ZIP = DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL+"splash-xx.zip";
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_DATA = DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL+"data/";
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_TEMP = DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL+"temp/";
        /**
         * Resolves to DIR_MAIN + 'app/app/', a folder named app inside the app root, not
         * DIR_MAIN_APP itself.
         */
        public static final String DIR_MAIN_APP_APP = DIR_MAIN_APP+"app/";
        public static final String DIR_MAIN_APP_FIRMWARE = DIR_MAIN_APP+"firmware/";
        public static final String DIR_MAIN_APP_SAMPLE = DIR_MAIN_APP+"sample/";
        public static final String DIR_MAIN_APP_CUSTOMIZED_LOGO =   DIR_MAIN_APP+"customizedLogo/";

        public static final String DIR_MAIN_APP_HDR = DIR_MAIN_APP+"hdr/";
        /**
         * HDR splits into using/ and unused/ siblings under DIR_MAIN + 'app/hdr/'.
         */
        public static final String DIR_MAIN_APP_HDR_USING = DIR_MAIN_APP_HDR+"using/";
        public static final String DIR_MAIN_APP_HDR_UNUSED = DIR_MAIN_APP_HDR +"unused/";

        public static final String DIR_MAIN_APP_SEAMLESS = DIR_MAIN_APP+"seamless/";
        public static final String DIR_MAIN_APP_SEAMLESS_USING = DIR_MAIN_APP_SEAMLESS+"using/";
        /**
         * Seamless mirrors the HDR layout and adds an hdr/ folder under both using/ and unused/,
         * e.g. DIR_MAIN + 'app/seamless/unused/hdr/' for the unused side.
         */
        public static final String DIR_MAIN_APP_SEAMLESS_USING_HDR = DIR_MAIN_APP_SEAMLESS_USING+"hdr/";
        public static final String DIR_MAIN_APP_SEAMLESS_UNUSED = DIR_MAIN_APP_SEAMLESS +"unused/";
        public static final String DIR_MAIN_APP_SEAMLESS_UNUSED_HDR = DIR_MAIN_APP_SEAMLESS_UNUSED+"hdr/";

		public static final String DIR_MAIN_APP_OFFSET_OPTIMIZED = DIR_MAIN_APP+"offsetOptimized/";

        public static final String DIR_MAIN_APP_NAKED_EYE = DIR_MAIN_APP+"nakedEye/";

        /**
         * Cache paths start from DIR_MAIN_CACHE, not DIR_MAIN, so they form a tree apart from the
         * app/ folders; stitch output resolves to DIR_MAIN_CACHE + 'hdr/stitch/'.
         */
        public static final String DIR_MAIN_CACHE_HDR = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"hdr/";
        public static final String DIR_MAIN_CACHE_HDR_STITCH = DIR_MAIN_CACHE_HDR+"stitch/";

        public static final String DIR_MAIN_CACHE_CAPTURE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"capture/";
        /**
         * Capture and album each keep a thumbnail/ child under their own parent, so their
         * thumbnails do not share a folder.
         */
        public static final String DIR_MAIN_CACHE_CAPTURE_THUMBNAIL = DIR_MAIN_CACHE_CAPTURE+"thumbnail/";

        public static final String DIR_MAIN_CACHE_ALBUM = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"album/";
        public static final String DIR_MAIN_CACHE_ALBUM_THUMBNAIL = DIR_MAIN_CACHE_ALBUM+"thumbnail/";

        /**
         * This and the other cache folders below, except the analytics one, sit one level under
         * DIR_MAIN_CACHE, each under its own segment name.
         */
        public static final String DIR_MAIN_CACHE_WORK_THUMB = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"workThumb/";
        public static final String DIR_MAIN_CACHE_WORK_GYRO_FILE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"workGyroFile/";
        public static final String DIR_MAIN_CACHE_WORK_CALIBRATE_3D_OFFSET = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"workCalibrate3DOffset/";

        public static final String DIR_MAIN_CACHE_PROGRESS_THUMBNAIL = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"progressThumb/";

        /**
         * The only path built on DIR_MAIN_CACHE_SERVER_ANALYTICS, a third root also taken from
         * FrameworksAppConstants.
         */
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS_NEW_PLAYER = FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS+"newPlayer/";

        public static final String DIR_MAIN_CACHE_ALBUM_TRIM_DOWNLOAD=FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"trimDownload/";

        public static final String DIR_MAIN_CACHE_LOGO_ORIGINAL_IMG = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "logoOriginalImg/";
        public static final String DIR_MAIN_CACHE_EXPORT = FrameworksAppConstants.Constants.DIR_MAIN_CACHE+"export/";

        /**
         * Originals are rooted at DIR_MAIN, not the cache, with one subfolder per kind: photo/,
         * video/ and bulletTime/.
         */
        public static final String DIR_MAIN_GALLERY_ORIGINAL = FrameworksAppConstants.Constants.DIR_MAIN+"galleryOriginal/";
        public static final String DIR_MAIN_GALLERY_ORIGINAL_PHOTO = DIR_MAIN_GALLERY_ORIGINAL+"photo/";
        public static final String DIR_MAIN_GALLERY_ORIGINAL_VIDEO = DIR_MAIN_GALLERY_ORIGINAL+"video/";
        public static final String DIR_MAIN_GALLERY_ORIGINAL_BULLET_TIME = DIR_MAIN_GALLERY_ORIGINAL+"bulletTime/";

        public static final String DIR_MAIN_PROJECT = FrameworksAppConstants.Constants.DIR_MAIN+"project/";
        /**
         * The only child of DIR_MAIN_PROJECT here, resolving to DIR_MAIN + 'project/player/'.
         */
        public static final String DIR_MAIN_PROJECT_PLAYER = DIR_MAIN_PROJECT+"player/";

    }

    /**
     * Each value is a plain string key; whatever data is stored under it depends on the literal
     * text, not the field name, so renaming a constant is harmless but editing a string leaves
     * earlier saved values under the old key.
     */
    public static class SharePreferenceKey {

        public static final String APP_IS_FIRST_TIME_INSTALL = "app_is_first_time_install";

        public static final String APP_WEB_PAGES = "app_web_pages";

        public static final String APP_VERSION_ON_LAST_USE = "app_version_on_last_use";
        public static final String APP_LOCATION = "app_location";

        public static final String SETTING_SELECTION_TYPE="setting_selection_type";
        //水印
        public static final String SETTING_EXPORT_WATERMARK="setting_export_watermark";

        //start logo
        public static final String SETTING_CUSTOMIZED_LOGO_LIST = "setting_customized_logo_list";//logo库
        /**
         * Holds a single current logo, kept under a separate key from the logo list above, so the
         * two are not linked by anything in this class.
         */
        public static final String SETTING_CURRENT_LOGO = "setting_current_logo";

        //是否强制使用wifi模式
        public static final String SETTING_FORCE_WIFI_MODE = "setting_force_wifi_mode";


        public static final String APP_UPGRADE_NOT_PROMPT_VERSION_NAME = "app_upgrade_not_prompt_version_name";
        public static final String FIRMWARE_UPGRADE_NOT_PROMPT_VERSION_NAME = "firmware_upgrade_not_prompt_version_name";
        /**
         * The upgrade-fail data is spread over three keys, serial, firmware version and error
         * code; nothing here ties them together, so a reader of one cannot assume the others were
         * written with it.
         */
        public static final String CAMERA_UPGRADE_FAIL_SERIAL = "camera_upgrade_fail_serial";
        public static final String CAMERA_UPGRADE_FAIL_FIRMWARE_VERSION = "camera_upgrade_fail_firmware_version";
        public static final String CAMERA_UPGRADE_FAIL_ERROR_CODE = "camera_upgrade_fail_error_code";
        public static final String CAMERA_LAST_CONNECT_SERIAL = "camera_last_connect_serial";
        public static final String CAMERA_LAST_CONNECT_FIRMWARE_VERSION = "camera_last_connect_firmware_version";
        public static final String CAMERA_LAST_CONNECT_DEVICE_NAME = "camera_last_connect_device_name";
        public static final String CAMERA_LAST_SET_COUNTRY_CODE = "camera_last_set_country_code";
        /**
         * The stored text reads camera_activated_success_*, not the field names, so searching
         * saved data by field name will not find these keys.
         */
        public static final String CAMERA_ACTIVATED_SERIAL = "camera_activated_success_serial";
        public static final String CAMERA_ACTIVATED_TIME = "camera_activated_success_time";
        public static final String CAMERA_ACTIVATED_IN_SERVER_SERIAL = "camera_activated_in_server_serial";
        public static final String CAMERA_ACTIVATED_IN_SERVER_IS_ACTIVATED = "camera_activated_in_server_is_activated";
        public static final String CAMERA_CONNECTED_IN_HISTORY = "camera_connected_in_history";
        public static final String APP_SPLASH_INFO = "app_splash_info";
        public static final String APP_SPLASH_INFO_WITHOUT_CAMERA_SERIAL = "app_splash_info_without_camera_serial";
        /**
         * Unlike its neighbours this value is upper case; Java string comparison is case
         * sensitive, so it must stay exactly as written to match what was saved.
         */
        public static final String NEW_PLAYER_INTRODUCED = "NEW_PLAYER_INTRODUCED";
        public static final String NEW_PLAYER_IS_FIRST_ENTER = "new_player_is_first_enter";
        public static final String NEW_PLAYER_IS_FIRST_ENTER_NAKED_EYE = "new_player_is_first_enter_naked_eye";
        public static final String NEW_PLAYER_HAS_CORRECT_NAKED_EYE_SETTING = "new_player_has_correct_naked_eye_setting";
        public static final String NEW_PLAYER_NEW_VIEW_MODE = "new_player_new_view_mode";
        /**
         * A separate key from the one above; the _rl suffix is part of the stored text, so the two
         * values are saved apart.
         */
        public static final String NEW_PLAYER_NEW_VIEW_MODE_RL = "new_player_new_view_mode_rl";
        public static final String CAPTURE_SETTING_CACHE = "capture_setting_cache";
        /**
         * Paired with the cache key above; the two are separate entries, so updating one does not
         * touch the other.
         */
        public static final String CAPTURE_SETTING_CACHE_TIME = "capture_setting_cache_time";
        public static final String CAPTURE_SETTING_USER_HAS_CHOOSE_HDR_RECORD_BEFORE = "capture_setting_user_has_choose_hdr_record_before";
        public static final String CAPTURE_SETTING_USER_HAS_CHOOSE_DASHBOARD_BEFORE = "capture_setting_user_has_choose_dashboard_before";
        public static final String CAPTURE_SETTING_IS_DASHBOARD_ON_MAP = "capture_setting_is_dashboard_on_map";
        public static final String CAPTURE_SETTING_GSV_CONFIRM_NOT_SHOW_AGAIN = "capture_setting_gsv_confirm_not_show_again";
        public static final String CAPTURE_SETTING_HDR_RECORDING_CONFIRM_NOT_SHOW_AGAIN = "capture_setting_hdr_recording_confirm_not_show_again";
        public static final String CAPTURE_SETTING_DASHBOARD_CONFIRM_NOT_SHOW_AGAIN = "capture_setting_dashboard_confirm_not_show_again";

        public static final String LOCAL_LOCALITY = "local_locality";
        public static final String INFO_COLLECT_GPS = "info_collect_gps";
        public static final String INFO_COLLECT_WIFI_IP_CHANGE_LIST = "info_collect_wifi_ip_change_list";
        public static final String PLAYER_NEW_SPEED_TIPS_SHOW = "player_new_speed_tips_show";
        //LOGO
        public static final String LOGO_PATH = "custom_logo_path";
        /**
         * All four logo keys here store upper-case text, unlike most keys above, and the path key
         * just above stores custom_logo_path; keep each value exactly as written.
         */
        public static final String LOGO_TYPE = "LOGO_TYPE";
        public static final String LOGO_ALPHA = "LOGO_ALPAH";
        public static final String LOGO_ANGLE = "LOGO_ANGLE";
        public static final String LOGO_ROTATION = "LOGO_ROTATION";

    }

    /**
     * Codes are grouped by leading digits: -14xxx camera and connection, -11xxx sample, -30xxx
     * player, -31xxx export, -18xxx work parsing, plus two positive server activation codes.
     */
    public static class ErrorCode {
        /**
         * Within a group values are not always declared in numeric order (-14009 comes after
         * -14011, -14032 before -14031), so check the whole group before picking a new code.
         */
        public static final int CAMERA_OPEN_FAIL = -14000;
        public static final int CAMERA_ACTIVE_FAIL = -14001;
        public static final int CAMERA_GET_LATEST_FIRMWARE_VERSION_FAIL = -14002;

        public static final int CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_ERROR = -14004;
        public static final int CAMERA_UPLOAD_FIRMWARE_IOEXCEPTION = -14005;
        public static final int CAMERA_UPGRADE_MD5_NOT_MATCH = -14006;

        public static final int CAMERA_WORK_DOWNLOAD_FAIL_FOR_NULL = -14010;
        public static final int CAMERA_WORK_EXTRA_META_DATA_DECODE_FAIL = -14011;

        public static final int CAMERA_ABSENT_DURING_OPERATION = -14009;
        public static final int CAMERA_BLE_CONNECT_TIMEOUT = -14013;
        public static final int CAMERA_BLE_DISCONNECT_DURING_OPERATION = -14014;

        public static final int CAMERA_BLE_SCAN_FAIL = -14015;
        public static final int CAMERA_BLE_CONNECT_FAIL = -14016;
        public static final int CAMERA_BLE_SERVICE_DISCOVER_FAIL = -14017;
        public static final int CAMERA_BLE_GET_OPTION_FAIL = -14018;

        public static final int CAMERA_USB_FAIL = -14019;

        public static final int CAMERA_WIFI_P2P_CONNECT_TIME_OUT = -14020;
        public static final int CAMERA_WIFI_P2P_CONNECT_ERROR = -14021;
        public static final int CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL = -14022;

        /**
         * Auto-connect codes run -14023 to -14030, and its step timeouts sit later at -14036 to
         * -14040, so auto-connect outcomes are not one contiguous range.
         */
        public static final int CAMERA_CONNECT_AUTO_CAMERA_NOT_FIND = -14023;
        public static final int CAMERA_CONNECT_AUTO_ALREADY_CONNECT_OTHER_CAMERA = -14024;
        public static final int CAMERA_CONNECT_AUTO_NO_AUTHORIZATION = -14025;
        // 自动连接总超时时间
        public static final int CAMERA_CONNECT_AUTO_TOTAL_TIME_OUT = -14026;
        public static final int CAMERA_CONNECT_AUTO_NOT_CONNECT_CAMERA_BEFORE = -14027;
        public static final int CAMERA_CONNECT_AUTO_GET_WIFI_INFO_FAIL = -14028;
        public static final int CAMERA_CONNECT_AUTO_WIFI_INFO_ERROR = -14029;
        public static final int CAMERA_CONNECT_AUTO_AP_CONNECT_FAIL = -14030;

        public static final int CAMERA_CONNECT_WIFI_DISABLE = -14032;
        public static final int CAMERA_WIFI_AP_CONNECT_FAIL = -14031;

        public static final int CAMERA_WAIT_FOR_CHECK = -14033;

        public static final int CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY = -14034;
        public static final int CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_UNAUTHORIZED= -14035;
        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_FIND_BLE= -14036;
        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_BLE= -14037;
        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_SWITCH_WIFI_MODE= -14038;
        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_GET_WIFI_INFO= -14039;
        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_WIFI= -14040;
        public static final int CAMERA_CONNECT_CREATE_SOCKET_FAIL= -14041;
        public static final int CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL= -14042;
        public static final int CAMERA_CONNECT_CAMERA_OPEN_ERROR= -14043;
        public static final int CAMERA_USB_STATE_ERROR= -14044;
        public static final int CAMERA_CONNECT_FAIL_FOR_CAMERA_MODE_IS_IOS= -14045;
        /**
         * Shares the UPLOAD_FIRMWARE_OTHER_HTTP prefix with -14004 but sits far from it, so a
         * prefix match and a numeric range give different sets.
         */
        public static final int CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL = -14046;

        //录像过程中因为内部原因停止
        public static final int CAMERA_RECORD_INNER_STOP = -14047;

        public static final int CAMERA_SCAN_BLE_REMOTE_CONTROL_TIME_OUT = -14048;
        public static final int CAMERA_CONNECT_BLE_REMOTE_CONTROL_TIME_OUT = -14049;

        public static final int CAMERA_ALREADY_BINDING_WIFI_NETWORK = -14051;
        public static final int CAMERA_BIND_NETWORK_FAIL = -14052;

        /**
         * Positive, unlike every other code in this class, so a sign test alone cannot separate
         * these two from the rest.
         */
        public static final int INSTA_SERVER_DEVICE_ACTIVATE_ALREADY_ACTIVATED = 3002;
        public static final int INSTA_SERVER_DEVICE_ACTIVATE_ERROR_REGION = 3003;

        /**
         * Sample codes run -11000 to -11002 in order.
         */
        public static final int SAMPLE_REFRESH_ERROR = -11000;
        public static final int SAMPLE_DOWNLOAD_FAIL_FOR_NULL = -11001;
        public static final int SAMPLE_THUMB_DOWNLOAD_FAIL_FOR_NULL = -11002;

        /**
         * Player codes run from -30000 to -30017, one step apart in declaration order with no
         * repeats.
         */
        public static final int PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_CREATE_SEAMLESS_FAIL=-30000;
        public static final int PLAYER_OPEN_SEAMLESS_PHOTO_FAIL_FOR_RENAME_FILE_FAIL=-30001;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_FOR_VIDEO_FAIL_FOR_IFRAME_NOT_FOUND=-30002;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_FOR_VIDEO_FAIL_FOR_CALCULATE_OFFSET_FAIL=-30003;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_FOR_PHOTO_FAIL_FOR_CALCULATE_OFFSET_FAIL=-30004;
        public static final int PLAYER_GET_OPTIMIZED_OFFSET_START_SETTING = -30005;
        public static final int PLAYER_OPEN_HDR_PHOTO_FAIL_FOR_CREATE_HDR_FAIL=-30006;
        public static final int PLAYER_OPEN_HDR_PHOTO_FAIL_FOR_RENAME_FILE_FAIL=-30007;
        public static final int PLAYER_CLOSE_HDR_PHOTO_FAIL_FOR_RENAME_FILE_FAIL=-30008;
        public static final int PLAYER_OPEN_HDR_FILE_DAMAGED=-30009;
        public static final int PLAYER_OPTIMIZED_UNKNOWED_ERROR=-30010;
        public static final int PLAYER_VIDEO_GET_IFRAME_FAIL=-30011;
        public static final int PLAYER_CLOSE_SEAMLESS_PHOTO_FAIL_FOR_RENAME_FILE_FAIL = -30012;
        public static final int PLAYER_OPEN_HDR_STITCH_INSP_TO_JPG_FAIL=-30013;

        // 渲染抓拍失败
        public static final int PLAYER_RENDER_CAPTURE_FAIL = -30014;
        public static final int PLAYER_CALIBRATE_STEREO_FAIL_FOR_RESULT_NULL = -30015;
        public static final int PLAYER_CALIBRATE_STEREO_FAIL_FOR_ALREADY_CALIBRATED = -30016;
        // 拼接时间计算时间过长
        public static final int PLAYER_CALIBRATE_STEREO_FAIL_FOR_TIME_OUT = -30017;

        //导出过程中失败
        public static final int EXPORT_SAVE_VIDEO_FRAME_ERROR = -31001;
        /**
         * Declared after -31001 though numerically before it; export codes span -31000 to -31002.
         */
        public static final int EXPORT_ALREADY_EXPORTING = -31000;
        public static final int EXPORT_RENAME_FAIL = -31002;

        //原始图像解析
        public static final int WORK_PARSE_EXTRA_DATA_ERROR = -18000;
        /**
         * Work parse and load codes continue one step apart from -18000 to -18025, and the
         * download rename code takes the next value, -18026.
         */
        public static final int WORK_PARSE_THUMBNAIL_ERROR = -18001;
        public static final int WORK_PARSE_GYRO_ERROR = -18002;
        public static final int WORK_PARSE_EXPOSURE_TIME_ERROR = -18003;
        public static final int WORK_PARSE_FAIL_FOR_LOST_FILE = -18004;
        public static final int WORK_PARSE_EXTRA_DATA_TIME_OUT = -18005;
        public static final int WORK_PARSE_THUMBNAIL_TIME_OUT = -18006;
        public static final int WORK_PARSE_EXT_THUMBNAIL_ERROR = -18007;
        public static final int WORK_PARSE_EXT_THUMBNAIL_TIME_OUT = -18008;
        public static final int WORK_PARSE_EXPOSURE_TIME_TIME_OUT = -18009;
        public static final int WORK_PARSE_GYRO_TIME_OUT = -18010;
        public static final int WORK_PARSE_GPS_ERROR = -18011;
        public static final int WORK_PARSE_GPS_TIME_OUT = -18012;
        public static final int WORK_WITHOUT_EXTRA_DATA = -18013;
        public static final int WORK_PARSE_GYRO_SEGMENT_ERROR = -18014;
        public static final int WORK_PARSE_GYRO_SEGMENT_TIME_OUT = -18015;
        /**
         * These three split one gyro segment file failure by stage: create, write and flush each
         * get their own code.
         */
        public static final int WORK_PARSE_GYRO_SEGMENT_CREATE_FILE_EXCEPTION = -18016;
        public static final int WORK_PARSE_GYRO_SEGMENT_WRITE_FILE_EXCEPTION = -18017;
        public static final int WORK_PARSE_GYRO_SEGMENT_FLUSH_FILE_EXCEPTION = -18018;
        public static final int WORK_PARSE_TIME_LAPSE_TIMESTAMP_ERROR = -18019;
        public static final int WORK_PARSE_TIME_LAPSE_TIMESTAMP_TIME_OUT = -18020;
        public static final int WORK_PARSE_GYRO_SEGMENT_CANCEL = -18021;
        public static final int WORK_LOAD_THUMBNAIL_INVALID = -18022;
        public static final int WORK_LOAD_THUMBNAIL_CANCEL = -18023;
        public static final int WORK_LOAD_WRITE_DUAL_STREAM_THUMBNAIL_EXCEPTION = -18024;
        public static final int WORK_LOAD_WRITE_NORMAL_THUMBNAIL_EXCEPTION = -18025;

        public static final int WORK_DOWNLOAD_RENAME_FAIL = -18026;

    }
}
