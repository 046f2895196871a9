/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: the lens (and shell) an offset was made for. The type numbers are this stand-in's own;
 * an offset's lens version (FishEyeMode) uses them. Called members only.
 */
package com.melsatra.insta360.arutils.vo;

public enum LENSTYPE {
    /** The ONE X lens, bare. */
    ONEX(0),
    /** The ONE X lens in its waterproof shell. */
    ONEXWATERPROOF(1),
    /** The ONE X lens in its diving shell, under water. */
    ONEXDIVING_WATER(2),
    /** The ONE X lens in its diving shell, above water. */
    ONEXDIVING_AIR(3),
    /** The EVO's lens. */
    EVO_LA080(4);

    private final int mType;

    LENSTYPE(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
