package com.melsatra.insta360evo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.PanoramaController;
import com.melsatra.insta360.sdk.render.controller.VR180HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.model.ModelLayer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360evo.model.logo.Logo;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Puts a player's settings on the render SDK: the logo sticker, the model's orientation layers
 * (layer 1 gyro stabilisation, layer 2 tilt correction), the stabilisation, head-tracking and
 * gesture controllers, VR viewing and the render effect. The player views keep the settings;
 * this only applies them.
 *
 * The render SDK's colour work (LUT, style and beauty filters, purple fringe removal, watermark)
 * has no counterpart in this build's renderer, which draws no pixels: those settings are logged
 * only.
 */
public class ApplyAttributeUtils {

    private static final Logger sLogger = Logger.getLogger(ApplyAttributeUtils.class);

    /** The sticker name of the logo (ChooseLogoPlayerView uses the same). */
    private static final String LOGO_STICKER = "logo_name";
    private static final String ANTI_SHAKE_CONTROLLER = "video_anti_shake";
    private static final int LAYER_GYRO = 1;
    private static final int LAYER_TILT = 2;
    /** The angle a built-in logo covers (a custom one is scaled the same: angle * 0.65). */
    private static final double BUILT_IN_LOGO_ANGLE = 32.5;
    private static final double CUSTOM_LOGO_SCALE = 0.65;

    /** Models carrying a logo put here. */
    private static final Set<RenderModel> sModelsWithLogo = Collections.newSetFromMap(new WeakHashMap<>());

    // region logo

    /** The kind of media at url (picture or video). */
    public static SOURCE_TYPE getSourceType(String url) {
        return SourceFactory.create(url).getType();
    }

    /**
     * Puts the logo at the bottom of the model, replacing one put before; "no logo" removes it.
     * The stickers of this build look the same on every shape and kind of source, so needSpherical
     * and sourceType are only logged.
     */
    public static void setLogo(Logo logo, Context context, boolean needSpherical, Insta360PanoRenderer renderer,
                               RenderModel renderModel, SOURCE_TYPE sourceType) {
        if (renderer == null || renderModel == null || logo == null) {
            return;
        }
        sLogger.d("set logo " + logo + ", spherical: " + needSpherical + ", source: " + sourceType);
        Object3D sticker;
        if (logo.isCustomLogo()) {
            sticker = StickerFactory.createSphericalSticker(context, renderer.getId(), logo.getLogoId(),
                    logo.getAngle() * CUSTOM_LOGO_SCALE, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha(), true);
        } else if (logo.getLogoResId() != 0) {
            sticker = StickerFactory.createSphericalSticker(context, renderer.getId(), logo.getLogoResId(),
                    BUILT_IN_LOGO_ANGLE, Vector3.NEG_Y, 0f, 1f, true);
        } else {
            sticker = null;
        }
        if (sticker == null) {
            removeLogo(renderModel);
            return;
        }
        renderModel.getStickerManager().addSticker(LOGO_STICKER, sticker);
        sModelsWithLogo.add(renderModel);
    }

    public static boolean hasLogo(RenderModel renderModel) {
        return renderModel != null && sModelsWithLogo.contains(renderModel);
    }

    public static void removeLogo(RenderModel renderModel) {
        if (renderModel == null) {
            return;
        }
        renderModel.getStickerManager().removeSticker(LOGO_STICKER);
        sModelsWithLogo.remove(renderModel);
    }

    // endregion

    // region orientation

    /** The horizon levelling of a photo, on the tilt correction layer (identity: none). */
    public static void setGyroAutoMatrix(RenderModel renderModel, Matrix4 matrix) {
        setLayerMatrix(renderModel, LAYER_TILT, matrix);
    }

    /** The direction the user gave the work, on the tilt correction layer. */
    public static void setGyroManualMatrix(Matrix4 matrix, RenderModel renderModel) {
        setLayerMatrix(renderModel, LAYER_TILT, matrix);
    }

    private static void setLayerMatrix(RenderModel renderModel, int layerIndex, Matrix4 matrix) {
        ModelLayer layer = renderModel != null ? renderModel.getLayerAt(layerIndex) : null;
        if (layer == null) {
            return;
        }
        layer.setOrientation(matrix == null ? new Quaternion() : new Quaternion().fromMatrix(matrix));
    }

    // endregion

    // region stabilisation

    /** Stabilisation from the camera's gyro, turning the model's gyro layer. */
    public static void setBasicAntishakeEnabled(boolean enabled, Insta360PanoRenderer renderer, RenderModel renderModel,
                                                VideoAntiShakeController controller) {
        setAntiShakeEnabled(enabled, renderer, renderModel, controller);
    }

    /** The same with rolling-shutter correction, which the controller's mode carries. */
    public static void setRollingShutterAntishakeEnabled(boolean enabled, Insta360PanoRenderer renderer,
                                                         RenderModel renderModel, VideoAntiShakeController controller) {
        setAntiShakeEnabled(enabled, renderer, renderModel, controller);
    }

    private static void setAntiShakeEnabled(boolean enabled, Insta360PanoRenderer renderer, RenderModel renderModel,
                                            VideoAntiShakeController controller) {
        if (renderer == null) {
            return;
        }
        ModelLayer gyroLayer = renderModel != null ? renderModel.getLayerAt(LAYER_GYRO) : null;
        if (enabled && controller != null && gyroLayer != null) {
            controller.setHolders(gyroLayer);
            controller.setEnabled(true);
            renderer.getControllerManager().addController(ANTI_SHAKE_CONTROLLER, controller);
        } else {
            if (controller != null) {
                controller.setEnabled(false);
            }
            renderer.getControllerManager().addController(ANTI_SHAKE_CONTROLLER, null);
            if (gyroLayer != null) {
                gyroLayer.setOrientation(new Quaternion());
            }
        }
    }

    // endregion

    // region head tracking and VR

    /** With head tracking, the phone's turns move the view and drags only turn it sideways. */
    public static void setHeadTrackerEnabled(boolean enabled, GestureController gestureController,
                                             HeadTrackerController headTrackerController) {
        if (headTrackerController != null) {
            headTrackerController.setEnabled(enabled);
        }
        if (gestureController != null) {
            gestureController.setVerticalEnabled(!enabled);
        }
    }

    public static void setVR180HeadTrackerEnabled(boolean enabled, GestureController gestureController,
                                                  VR180HeadTrackerController headTrackerController) {
        if (headTrackerController != null) {
            headTrackerController.setEnabled(enabled);
        }
        if (gestureController != null) {
            gestureController.setVerticalEnabled(!enabled);
        }
    }

    /**
     * VR viewing: the screen turns landscape, drags stop and the head tracker steers the view.
     * Leaving it restores orientation, gestures and the head tracker as set. The renderer's
     * side-by-side screen is fixed when the player makes the renderer in this build.
     */
    public static void setVRModeEnabled(boolean enabled, Activity activity, boolean headTrackerEnabled,
                                        Insta360PanoRenderer renderer, GestureController gestureController,
                                        HeadTrackerController headTrackerController, int screenOrientation) {
        int orientation = enabled ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : screenOrientation;
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
        if (headTrackerController != null) {
            headTrackerController.setScreenOrientation(orientation);
        }
        applyVRControllers(enabled, headTrackerEnabled, renderer, gestureController, headTrackerController);
    }

    public static void set180VRModeEnabled(boolean enabled, boolean headTrackerEnabled, Insta360PanoRenderer renderer,
                                           GestureController gestureController,
                                           VR180HeadTrackerController headTrackerController) {
        applyVRControllers(enabled, headTrackerEnabled, renderer, gestureController, headTrackerController);
    }

    /** VR shows the two eyes' halves side by side; gestures give way to the head tracker. */
    private static void applyVRControllers(boolean enabled, boolean headTrackerEnabled, Insta360PanoRenderer renderer,
                                           GestureController gestureController, PanoramaController headTrackerController) {
        if (renderer != null && renderer.getRenderScreen() instanceof DoubleScreen) {
            ((DoubleScreen) renderer.getRenderScreen()).setSplit(enabled);
        }
        if (gestureController != null) {
            gestureController.setEnabled(!enabled);
            gestureController.setVerticalEnabled(!headTrackerEnabled);
        }
        if (headTrackerController != null) {
            headTrackerController.setEnabled(enabled || headTrackerEnabled);
        }
    }

    // endregion

    // region render effect

    /** needInit: the strategy's start field of view and distance go on the camera (this build always does). */
    public static void setEffectStrategy(Insta360PanoRenderer renderer, IRenderEffectStrategy strategy, boolean needInit) {
        if (renderer == null || strategy == null) {
            return;
        }
        renderer.setRenderEffectStrategy(strategy);
    }

    // endregion

    // region colour (no counterpart in this build's renderer)

    public static void setLutFilter(LutFilter lutFilter, Insta360PanoRenderer renderer) {
        sLogger.d("lut filter: " + lutFilter);
    }

    public static void setStyleFilter(StyleFilter styleFilter, Insta360PanoRenderer renderer) {
        sLogger.d("style filter: " + styleFilter);
    }

    public static void setBeautyFilterLevel(int level, Insta360PanoRenderer renderer) {
        sLogger.d("beauty filter level: " + level);
    }

    public static void setRemovePurpleEnabled(boolean enabled, Insta360PanoRenderer renderer) {
        sLogger.d("remove purple fringe: " + enabled);
    }

    public static void setWatermarkEnabled(boolean enabled, Insta360PanoRenderer renderer, int xOffset, int yOffset) {
        sLogger.d("watermark: " + enabled + " at " + xOffset + "," + yOffset);
    }

    // endregion
}
