package com.melsatra.minicamera;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755139;
        public static final int cancel = 2131755219;
        public static final int com_crashlytics_android_build_id = 2131755333;
        public static final int gpsNotifyMsg = 2131755760;
        public static final int notifyTitle = 2131756104;
        public static final int setting = 2131756404;

        private string() {
        }
    }
}
