/*
 * EV interval choices: mValues holds the offsets {0, -step, +step} and mName a label with a
 * plus-minus sign, where the step is ten times the number shown, e.g. 5 for "±0.5".
 */
package com.melsatra.insta360evo.camera.settings;

public enum EVInterval {

    EV_INTERVAL_0_3(new int[]{0, -3, 3}, "\u00B10.3"),
    EV_INTERVAL_0_5(new int[]{0, -5, 5}, "\u00B10.5"),
    EV_INTERVAL_0_7(new int[]{0, -7, 7}, "\u00B10.7"),
    EV_INTERVAL_1(new int[]{0, -10, 10}, "\u00B11"),
    EV_INTERVAL_2(new int[]{0, -20, 20}, "\u00B12"),
    EV_INTERVAL_3(new int[]{0, -30, 30}, "\u00B13"),
    EV_INTERVAL_4(new int[]{0, -40, 40}, "\u00B14");

    public int[] mValues;
    public String mName;

    EVInterval(int[] values, String name) {
        mValues = values;
        mName = name;
    }

    /**
     * Maps a step size back to its constant; only 3, 5, 7, 10, 20, 30 and 40 match, and anything
     * else, including 0 or negatives, gives null.
     */
    public static EVInterval getEvIntervalForValue(int value) {
        switch (value) {
            case 3:
                return EV_INTERVAL_0_3;
            case 5:
                return EV_INTERVAL_0_5;
            case 7:
                return EV_INTERVAL_0_7;
            case 10:
                return EV_INTERVAL_1;
            case 20:
                return EV_INTERVAL_2;
            case 30:
                return EV_INTERVAL_3;
            case 40:
                return EV_INTERVAL_4;
            default:
                return null;
        }
    }
}
