package com.melsatra.insta360evo.model.logo;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * A logo put at the bottom (nadir) of panoramas: the built-in Insta360 logo, an image the user
 * made (custom: its id is the image file's path), or the "no logo" choice. A custom logo's angle,
 * turn and opacity are the ones set in the logo settings.
 */
public class Logo {

    public enum LogoType {
        INSTA,
        CUSTOM,
        NONE
    }

    /** Angle (degrees of the sphere) a logo covers when none was set. */
    private static final int DEFAULT_ANGLE = 50;

    private final LogoType mLogoType;
    private final String mLogoId;
    private final int mLogoResId;
    private final int mLogoThumbnailResId;

    Logo(LogoType logoType, String logoId, int logoResId, int logoThumbnailResId) {
        mLogoType = logoType;
        mLogoId = logoId;
        mLogoResId = logoResId;
        mLogoThumbnailResId = logoThumbnailResId;
    }

    public LogoType getLogoType() {
        return mLogoType;
    }

    /** A custom logo's image path; a name for the others. */
    public String getLogoId() {
        return mLogoId;
    }

    /** The drawable of a built-in logo; 0 for a custom logo and for none. */
    public int getLogoResId() {
        return mLogoResId;
    }

    public int getLogoThumbnailResId() {
        return mLogoThumbnailResId;
    }

    public boolean isCustomLogo() {
        return mLogoType == LogoType.CUSTOM;
    }

    /** Degrees of the sphere the logo covers. */
    public int getAngle() {
        return SharedPreferenceUtils.getInt(EvoAppConstants.SharePreferenceKey.LOGO_ANGLE, DEFAULT_ANGLE);
    }

    /** Degrees the logo is turned. */
    public float getRotation() {
        return SharedPreferenceUtils.getInt(EvoAppConstants.SharePreferenceKey.LOGO_ROTATION, 0);
    }

    /** 0 (transparent) to 1; kept as a percentage. */
    public float getAlpha() {
        return SharedPreferenceUtils.getInt(EvoAppConstants.SharePreferenceKey.LOGO_ALPHA, 100) / 100f;
    }

    @Override
    public String toString() {
        return "Logo{" + mLogoType + ", " + mLogoId + "}";
    }
}
