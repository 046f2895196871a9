/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: an offset string read into its lenses. Called members only.
 *
 * The layout read (as the onecamera stand-in writes it): "count_" then per lens
 * "centerX_centerY_radius_yaw_pitch_roll_", then "width_height", optionally followed by
 * "_lensVersion_offsetVersion" (LENSTYPE type and layout version; 0 when absent). A lens index the
 * offset does not have (or an unreadable offset) gives a lens of version 0 (ONEX, layout 0).
 */
package com.melsatra.insta360.arutils.vo;

public class FishEyeMode {

    private int mLensCount;
    private int mLensVersion;
    private int mOffsetVersion;

    private FishEyeMode() {
    }

    public static FishEyeMode parseOffset(String offset) {
        FishEyeMode mode = new FishEyeMode();
        if (offset == null || offset.trim().isEmpty()) {
            return mode;
        }
        String[] parts = offset.trim().split("_");
        int count = (int) number(parts, 0);
        if (count <= 0 || count > 16 || parts.length < 1 + count * 6 + 2) {
            return mode;
        }
        int tail = 1 + count * 6 + 2;
        mode.mLensCount = count;
        mode.mLensVersion = (int) number(parts, tail);
        mode.mOffsetVersion = (int) number(parts, tail + 1);
        return mode;
    }

    public IFishEyeLens getLens(int index) {
        boolean known = index >= 0 && index < mLensCount;
        final int lensVersion = known ? mLensVersion : 0;
        final int offsetVersion = known ? mOffsetVersion : 0;
        return new IFishEyeLens() {
            @Override
            public int getLenVersion() {
                return lensVersion;
            }

            @Override
            public int getOffsetVersion() {
                return offsetVersion;
            }
        };
    }

    private static double number(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Double.parseDouble(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
