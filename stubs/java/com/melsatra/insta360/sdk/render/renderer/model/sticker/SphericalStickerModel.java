/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a sticker (an image, such as the bottom logo) laid on the panorama sphere: centred
 * on a direction, covering an angle (degrees), turned about that direction by a rotation (degrees)
 * and drawn with an alpha. The renderer stand-in draws no pixels; the sticker keeps its image
 * source and placement.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.vector.Vector3;

public class SphericalStickerModel extends Object3D {

    private final String mImagePath;
    private final int mImageResId;
    private final Vector3 mDirection;
    private double mAngle;
    private double mRotation;
    private float mAlpha;

    SphericalStickerModel(String imagePath, int imageResId, double angle, Vector3 direction,
            double rotation, double alpha, boolean visible) {
        mImagePath = imagePath;
        mImageResId = imageResId;
        mDirection = direction == null ? new Vector3(0, -1, 0) : direction.clone();
        setVisible(visible);
        setShaderAlpha((float) alpha);
        mRotation = rotation;
        setAngleAndUpdate(angle);
    }

    /** The angle (degrees, 0 to 180) the sticker covers on the sphere; its mesh is rebuilt. */
    public void setAngleAndUpdate(double angle) {
        mAngle = Math.max(0, Math.min(180, angle));
        updatePlacement();
    }

    /** The rotation (degrees) of the sticker about its direction; its mesh is rebuilt. */
    public void setRotationAndUpdate(double rotation) {
        mRotation = rotation % 360;
        updatePlacement();
    }

    /** The sticker's opacity, 0 to 1. */
    public void setShaderAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    private void updatePlacement() {
        // The sticker sits on the unit sphere at its direction, scaled to the chord of its angle
        // and turned about the direction by its rotation.
        Vector3 position = mDirection.clone();
        position.normalize();
        setPosition(position);
        double size = 2 * Math.sin(Math.toRadians(mAngle) / 2);
        setScale(size);
        setRotation(position, mRotation);
    }
}
