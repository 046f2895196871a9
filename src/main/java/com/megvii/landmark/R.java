package com.megvii.landmark;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int megviifacepp_0_4_1_model;

        static {
            megviifacepp_0_4_1_model = 2131689519;
        }

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755139;

        private string() {
        }
    }
}
