/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: one fisheye lens of an offset (see FishEyeMode). Called members only.
 */
package com.melsatra.insta360.arutils.vo;

public interface IFishEyeLens {

    /** The LENSTYPE type the offset was made for. */
    int getLenVersion();

    /** The version of the offset's layout. */
    int getOffsetVersion();
}
