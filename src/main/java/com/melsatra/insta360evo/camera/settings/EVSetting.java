/*
 * Formats EV integers as text. Each constant sets exactly one of mEvSelectNums or mEvRange, and
 * calculate(int, EVSetting) picks the overload by testing whether mEvSelectNums is null.
 */
package com.melsatra.insta360evo.camera.settings;

import java.text.NumberFormat;

public enum EVSetting {

    EV_RANGE_1(new EVRange(-40, 40, 0, 40)),
    EV_SELECT_NUM_1(new int[]{-30, -15, 0, 15, 30}),
    ;

    public int[] mEvSelectNums;
    public EVRange mEvRange;

    EVSetting(int[] evSelectNums) {
        mEvSelectNums = evSelectNums;
    }

    EVSetting(EVRange evRange) {
        mEvRange = evRange;
    }

    public static class EVRange {
        /**
         * calculate uses the span mEnd - mStart; for EV_RANGE_1 that is 40 - (-40) = 80.
         */
        public int mStart, mEnd, mDefaultNum, mSize;

        EVRange(int start, int end, int defaultNum, int size) {
            mStart = start;
            mEnd = end;
            mDefaultNum = defaultNum;
            mSize = size;
        }
    }

    public static String calculate(int value, EVSetting evSetting) {
        // Checked first, so a constant that set both would use the tenths formatter.
        if (evSetting.mEvSelectNums != null) {
            return calculate(value, evSetting.mEvSelectNums);
        } else {
            return calculate(value, evSetting.mEvRange);
        }
    }

    public static String calculate(int ev, int[] evSelectNums) {
        // Values are in tenths of EV: 15 gives 1.5 and -30 gives -3.0. The decimal separator follows
        // the default locale.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(1);
        formatter.setMaximumFractionDigits(1);
        return formatter.format(ev / 10.0);
    }

    public static String calculate(int ev, EVRange evRange) {
        // Scales by 8 over the range span: for EV_RANGE_1 the span is 80, so 40 gives 4.00 and -25
        // gives -2.50, always with two decimals.
        double ret = ev * 8.0 / (evRange.mEnd - evRange.mStart);
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(ret);
    }

}
