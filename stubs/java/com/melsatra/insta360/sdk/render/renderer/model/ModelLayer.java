/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: one transform layer of a render model. A model is a chain of view orientations: the
 * model itself (head tracking), layer 0 (the user's gestures), layer 1 (gyro stabilisation) and
 * layer 2 (the camera's tilt correction), each turning the view further.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;

public class ModelLayer extends Object3D {

    ModelLayer() {
        super();
    }

    /**
     * The camera rotation this layer undoes, as a matrix: the layer turns the view against the
     * camera, so it is the inverse of the layer's orientation (which Quaternion.toRotationMatrix
     * gives). The stand-in keeps no separate raw gyro value.
     */
    public Matrix4 getOriginGyroMatrix() {
        return getOrientation().toRotationMatrix();
    }
}
