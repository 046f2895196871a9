/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: builds stickers for a renderer's models, from an image file or a drawable resource
 * (which must exist; a missing one throws). Called members only.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.content.res.Resources;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.vector.Vector3;

import java.io.File;

public class StickerFactory {

    private StickerFactory() {
    }

    /**
     * A sticker from the image file at imagePath, angle (degrees) wide, centred on direction,
     * turned by rotation (degrees), with alpha 0 to 1. Returns null when the file is not there.
     */
    public static Object3D createSphericalSticker(Context context, String rendererId, String imagePath, double angle,
                                                  Vector3 direction, double rotation, double alpha, boolean visible) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return null;
        }
        return new SphericalStickerModel(imagePath, 0, angle, direction, rotation, alpha, visible);
    }

    /** The same from a drawable resource of the context's package. */
    public static Object3D createSphericalSticker(Context context, String rendererId, int drawableResId, double angle,
                                                  Vector3 direction, double rotation, double alpha, boolean visible) {
        Resources resources = context.getResources();
        // Throws Resources.NotFoundException for an unknown id, as loading the texture would.
        resources.getResourceName(drawableResId);
        return new SphericalStickerModel(null, drawableResId, angle, direction, rotation, alpha, visible);
    }
}
