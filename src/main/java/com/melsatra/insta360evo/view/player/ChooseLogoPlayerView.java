/*
 * Preview for choosing a logo, shown with the little-star strategy, with the logo on by default
 * and gestures that don't need a camera. setLogo builds a spherical sticker, from a file for a
 * custom logo or from a drawable otherwise, and stores it under the key "logo_name", replacing any
 * earlier one. The angle, rotation and alpha setters tune only that sticker. They act only when
 * LogoManager's current logo is custom and a sticker has been built.
 */
package com.melsatra.insta360evo.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360evo.model.logo.Logo;
import com.melsatra.insta360evo.model.logo.LogoManager;
import com.melsatra.insta360evo.utils.ApplyAttributeUtils;

import org.rajawali3d.math.vector.Vector3;

public class ChooseLogoPlayerView extends BasePlayerView {

    private static final Logger sLogger = Logger.getLogger(ChooseLogoPlayerView.class);

    private SphericalStickerModel mSphericalStickerModel;

    public ChooseLogoPlayerView(Context context) {
        super(context);
    }

    public ChooseLogoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChooseLogoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChooseLogoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new LittleStarStrategy(100d, 650d);
    }

    @Override
    public boolean isLogoEnabledDefault() {
        return true;
    }

    @Override
    protected boolean isGestureControllerNeedCamera() {
        return false;
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        // Enabling always rebuilds the sticker from getLogoDefault, while disabling removes a logo
        // only if one is present.
        mIsLogoEnabled = enabled;
        if (mIsLogoEnabled) {
            setLogo(getLogoDefault());
        } else {
            if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
                ApplyAttributeUtils.removeLogo(mRenderModel);
            }
        }
    }

    public void setLogo(Logo logo) {
        if (mRenderer == null || mRenderModel == null) {
            sLogger.e("setLogo, but mRenderer or mRenderModel is null");
            return;
        }

        // A custom logo's angle is scaled by 0.65, so 50 becomes 32.5, which equals the fixed
        // angle of a built-in logo. Built-in logos get no rotation and full alpha.
        if (logo.isCustomLogo()) {
            String filePath = logo.getLogoId();
            mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(FrameworksApplication.getInstance(),
                    mRenderer.getId(), filePath, logo.getAngle() * 0.65, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha(), true);
        } else {
            int drawableRes = logo.getLogoResId();
            mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(FrameworksApplication.getInstance(),
                    mRenderer.getId(), drawableRes, 32.5, Vector3.NEG_Y, 0f, 1f, true);
        }

        // Removing before adding keeps at most one logo sticker on the model.
        mRenderModel.getStickerManager().removeSticker("logo_name");
        mRenderModel.getStickerManager().addSticker("logo_name", mSphericalStickerModel);
    }

    public void setLogoAngle(int angle) {
        // The check uses LogoManager's current logo, not the one last passed to setLogo. The angle
        // is applied as given, without the 0.65 factor.
        if (LogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            if (null == mSphericalStickerModel) {
                return;
            }
            mSphericalStickerModel.setAngleAndUpdate(angle);
        }
    }

    public void setLogoRotation(int rotation) {
        if (LogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            if (null == mSphericalStickerModel) {
                return;
            }
            mSphericalStickerModel.setRotationAndUpdate(rotation);
        }
    }

    public void setLogoAlpha(int alpha) {
        if (LogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
            if (null == mSphericalStickerModel) {
                return;
            }
            // Alpha is read as a percentage, so 75 becomes a shader alpha of 0.75.
            mSphericalStickerModel.setShaderAlpha(alpha / 100.0f);
        }
    }
}
