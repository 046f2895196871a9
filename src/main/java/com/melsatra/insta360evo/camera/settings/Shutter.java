/*
 * Lists the supported shutter speeds, from 1/8000 s up to 120 s, in ascending order. Each entry
 * holds its length in seconds as a double and a display label, and a numeric value can be turned
 * back into an entry.
 */
package com.melsatra.insta360evo.camera.settings;

public enum Shutter {

    SHUTTER_1_8000(1D / 8000D, "1/8000s"),
    SHUTTER_1_4000(1D / 4000D, "1/4000s"),
    SHUTTER_1_2000(1D / 2000D, "1/2000s"),
    SHUTTER_1_1000(1D / 1000D, "1/1000s"),
    SHUTTER_1_500(1D / 500D, "1/500s"),
    SHUTTER_1_240(1D / 240D, "1/240s"),
    SHUTTER_1_120(1D / 120D, "1/120s"),
    SHUTTER_1_100(1D / 100D, "1/100s"),
    SHUTTER_1_60(1D / 60D, "1/60s"),
    SHUTTER_1_50(1D / 50D, "1/50s"),
    SHUTTER_1_30(1D / 30D, "1/30s"),
    SHUTTER_1_15(1D / 15D, "1/15s"),
    SHUTTER_1_10(1D / 10D, "1/10s"),
    SHUTTER_1_5(1D / 5D, "1/5s"),
    SHUTTER_1_2(1D / 2D, "1/2s"),
    SHUTTER_1(1D / 1D, "1s"),
    SHUTTER_2(2D / 1D, "2s"),
    SHUTTER_5(5D / 1D, "5s"),
    SHUTTER_10(10D / 1D, "10s"),
    SHUTTER_20(20D / 1D, "20s"),
    SHUTTER_30(30D / 1D, "30s"),
    SHUTTER_55(55D / 1D, "55s"),
    SHUTTER_60(60D / 1D, "60s"),
    SHUTTER_80(80D / 1D, "80s"),
    SHUTTER_100(100D / 1D, "100s"),
    SHUTTER_120(120D / 1D, "120s");

    public double mValue;
    public String mName;

    Shutter(double value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Scans the entries in declaration order and returns the first one within 1e-6 of the
     * argument, so a computed 0.0041666… matches SHUTTER_1_240 even if its last bits differ. Exact
     * == on doubles could miss such a value. Any value with no close match returns null.
     */
    public static Shutter getShutterForValue(double shutterValue) {
        Shutter[] shutters = Shutter.values();
        for (Shutter shutter : shutters) {
            if (Math.abs(shutter.mValue - shutterValue) < 0.000001D) {
                return shutter;
            }
        }
        return null;
    }
}
