/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: maps between screen points and directions of a spherical render model. Screen space
 * is the camera's: it looks down -Z with +Y up and a vertical field of view taken from the model's
 * camera. The model's holders (the model itself and its layers) carry view orientations: turning
 * the view by V shows a direction p of the panorama at V^-1 p. Rajawali's
 * Quaternion.multiply(Vector3) and Vector3.rotateBy turn a vector by the inverse of the quaternion,
 * so the screen rotation is V itself: p shows at getScreenRotation(model).multiply(p), and a screen
 * direction d belongs to the panorama direction d.rotateBy(screenRotation.inverse()).
 */
package com.melsatra.insta360.sdk.render.util;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class MarkUtils {

    private MarkUtils() {
    }

    /**
     * The unit direction, in screen space, of the ray through pixel (x, y) of the viewport
     * {left, top, width, height}. An empty viewport gives the view's centre direction.
     */
    public static Vector3 to3DPosition(RenderModel renderModel, double x, double y, int[] viewport) {
        int width = viewport[2];
        int height = viewport[3];
        if (width <= 0 || height <= 0) {
            return new Vector3(0, 0, -1);
        }
        double ndcX = 2.0 * (x - viewport[0]) / width - 1.0;
        double ndcY = 1.0 - 2.0 * (y - viewport[1]) / height;
        double tanY = Math.tan(Math.toRadians(fovOf(renderModel)) / 2);
        double tanX = tanY * width / height;
        Vector3 direction = new Vector3(ndcX * tanX, ndcY * tanY, -1);
        direction.normalize();
        return direction;
    }

    /**
     * The rotation that carries direction from onto direction to. Composed onto a view orientation
     * (view * rotation) it moves what showed at screen direction to over to screen direction from.
     */
    public static Quaternion fromRotationBetween(Vector3 from, Vector3 to) {
        return Quaternion.createFromRotationBetween(from, to);
    }

    /**
     * Drops roll and keeps yaw and pitch inside range {minYaw, maxYaw, minPitch, maxPitch} (degrees,
     * as the render effect strategies give them). A yaw range of 360 degrees or more is not
     * clamped.
     */
    public static Quaternion rotateWithoutRoll(Quaternion quaternion, double[] range) {
        double[] euler = QuaternionUtils.quaternion2euler(quaternion);
        double yaw = Math.toDegrees(euler[0]);
        double pitch = Math.toDegrees(euler[2]);
        if (range != null && range.length >= 4) {
            if (range[1] - range[0] < 360) {
                yaw = Math.max(range[0], Math.min(range[1], yaw));
            }
            pitch = Math.max(range[2], Math.min(range[3], pitch));
        }
        return QuaternionUtils.angleQuaternion(Math.toRadians(pitch), Math.toRadians(yaw), 0);
    }

    /**
     * The rotation from panorama directions to screen directions (applied with
     * Quaternion.multiply(Vector3)): the view orientation that the model and its layers hold
     * together.
     */
    public static Quaternion getScreenRotation(RenderModel renderModel) {
        Quaternion view = renderModel.getOrientation().clone();
        for (int i = 0; renderModel.getLayerAt(i) != null; i++) {
            view.multiply(renderModel.getLayerAt(i).getOrientation());
        }
        return view;
    }

    /**
     * The viewport pixel {x, y} where a panorama direction shows, after turning it by
     * screenRotation. A direction behind the camera or outside the viewport gives {-1, -1}.
     */
    public static double[] toScreenPoint(RenderModel renderModel, Vector3 point, int[] viewport,
            Quaternion screenRotation) {
        Vector3 onScreen = screenRotation.multiply(point.clone());
        int width = viewport[2];
        int height = viewport[3];
        if (onScreen.z >= 0 || width <= 0 || height <= 0) {
            return new double[]{-1, -1};
        }
        double tanY = Math.tan(Math.toRadians(fovOf(renderModel)) / 2);
        double tanX = tanY * width / height;
        double ndcX = (onScreen.x / -onScreen.z) / tanX;
        double ndcY = (onScreen.y / -onScreen.z) / tanY;
        if (Math.abs(ndcX) > 1 || Math.abs(ndcY) > 1) {
            return new double[]{-1, -1};
        }
        double x = viewport[0] + (ndcX + 1) / 2 * width;
        double y = viewport[1] + (1 - ndcY) / 2 * height;
        return new double[]{x, y};
    }

    private static double fovOf(RenderModel renderModel) {
        double fov = renderModel.getCamera().getFieldOfView();
        return fov > 0 && fov < 180 ? fov : 90;
    }
}
