/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the base of the models that draw the panorama on a sphere around the camera.
 * Holders (head tracker, gestures) turn the view inside it.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

public abstract class SphericalRenderModel extends RenderModel {

    protected SphericalRenderModel(String surfaceId) {
        super(surfaceId);
    }

    /**
     * The view's Euler angles {pitch, yaw, roll} in degrees: of the model's own orientation
     * (withGestures false) or of the model turned further by layer 0 (withGestures true).
     */
    protected double[] viewDegrees(boolean withGestures) {
        Quaternion view = getOrientation().clone();
        if (withGestures) {
            view.multiply(getLayerAt(0).getOrientation());
        }
        double[] e = QuaternionUtils.quaternion2euler(view);
        return new double[]{Math.toDegrees(e[2]), Math.toDegrees(e[0]), Math.toDegrees(e[1])};
    }
}
