/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: converts a view state between the local form (the view orientation's rotation
 * matrix, column-major as Quaternion.fromMatrix reads it) and the online form (three Euler angles,
 * as a share/cover record stores it). Euler angles are degrees {yaw, pitch, roll} of the view
 * orientation yaw * pitch * roll (see QuaternionUtils); fov and distance are copied as they are.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverParametersConverter {

    private CoverParametersConverter() {
    }

    public static class LocalParameters {
        public double distance;
        public double fov;
        public Matrix4 matrix;

        public LocalParameters() {
        }
    }

    public static class OnlineParameters {
        public double distance;
        public double fov;
        public double[] euler;

        public OnlineParameters() {
        }
    }

    /** Local to online. A missing matrix counts as no rotation. */
    public static void convertTo(LocalParameters local, OnlineParameters online) {
        online.distance = local.distance;
        online.fov = local.fov;
        Quaternion quaternion = new Quaternion();
        if (local.matrix != null) {
            quaternion.fromMatrix(local.matrix);
        }
        double[] e = QuaternionUtils.quaternion2euler(quaternion);
        online.euler = new double[]{Math.toDegrees(e[0]), Math.toDegrees(e[2]), Math.toDegrees(e[1])};
    }

    /** Online to local. Missing or short euler angles count as 0. */
    public static void convertFrom(OnlineParameters online, LocalParameters local) {
        local.distance = online.distance;
        local.fov = online.fov;
        double[] e = online.euler;
        double yaw = e != null && e.length > 0 ? e[0] : 0;
        double pitch = e != null && e.length > 1 ? e[1] : 0;
        double roll = e != null && e.length > 2 ? e[2] : 0;
        Quaternion quaternion = QuaternionUtils.angleQuaternion(Math.toRadians(pitch), Math.toRadians(yaw), Math.toRadians(roll));
        local.matrix = rotationMatrix(quaternion);
    }

    /**
     * The rotation matrix of q (column-major, the layout Quaternion.fromMatrix reads), so that
     * fromMatrix gives q back. (Quaternion.toRotationMatrix gives the transposed one.)
     */
    private static Matrix4 rotationMatrix(Quaternion q) {
        double w = q.w, x = q.x, y = q.y, z = q.z;
        double[] m = new double[16];
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y + w * z);
        m[2] = 2 * (x * z - w * y);
        m[4] = 2 * (x * y - w * z);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z + w * x);
        m[8] = 2 * (x * z + w * y);
        m[9] = 2 * (y * z - w * x);
        m[10] = 1 - 2 * (x * x + y * y);
        m[15] = 1;
        return new Matrix4(m);
    }
}
