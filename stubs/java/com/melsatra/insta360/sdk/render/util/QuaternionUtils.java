/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: Euler angle helpers for view orientations. A view orientation is yaw (about Y) *
 * pitch (about X) * roll (about Z), all in radians, as Rajawali quaternions rotate vectors (q v
 * q^-1). The two methods are inverses of each other: angleQuaternion(e[2], e[0], e[1]) gives back q
 * for e = quaternion2euler(q).
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Quaternion;

public class QuaternionUtils {

    private QuaternionUtils() {
    }

    /** The orientation yaw * pitch * roll (radians). */
    public static Quaternion angleQuaternion(double pitch, double yaw, double roll) {
        double cy = Math.cos(yaw / 2), sy = Math.sin(yaw / 2);
        double cp = Math.cos(pitch / 2), sp = Math.sin(pitch / 2);
        double cr = Math.cos(roll / 2), sr = Math.sin(roll / 2);
        // (cy + sy j)(cp + sp i) = cy cp + cy sp i + sy cp j - sy sp k
        double w1 = cy * cp, x1 = cy * sp, y1 = sy * cp, z1 = -sy * sp;
        // (w1 + x1 i + y1 j + z1 k)(cr + sr k)
        double w = w1 * cr - z1 * sr;
        double x = x1 * cr + y1 * sr;
        double y = y1 * cr - x1 * sr;
        double z = z1 * cr + w1 * sr;
        return new Quaternion(w, x, y, z);
    }

    /**
     * Splits q (made unit length first) into {yaw, roll, pitch} in radians, pitch in
     * [-pi/2, pi/2]. At pitch +-90 degrees roll is folded into yaw.
     */
    public static double[] quaternion2euler(Quaternion quaternion) {
        double w = quaternion.w, x = quaternion.x, y = quaternion.y, z = quaternion.z;
        double n = Math.sqrt(w * w + x * x + y * y + z * z);
        if (n == 0) {
            return new double[]{0, 0, 0};
        }
        w /= n;
        x /= n;
        y /= n;
        z /= n;
        // Rotation matrix elements of R = Ry(yaw) Rx(pitch) Rz(roll).
        double r12 = 2 * (y * z - w * x);
        double r02 = 2 * (x * z + w * y);
        double r22 = 1 - 2 * (x * x + y * y);
        double r10 = 2 * (x * y + w * z);
        double r11 = 1 - 2 * (x * x + z * z);
        double sinPitch = Math.max(-1, Math.min(1, -r12));
        double pitch = Math.asin(sinPitch);
        double yaw;
        double roll;
        if (Math.abs(sinPitch) < 0.999999) {
            yaw = Math.atan2(r02, r22);
            roll = Math.atan2(r10, r11);
        } else {
            // Gimbal lock: only yaw + roll (or yaw - roll) is defined; all of it goes to yaw.
            double r00 = 1 - 2 * (y * y + z * z);
            double r20 = 2 * (x * z - w * y);
            yaw = Math.atan2(-r20, r00);
            roll = 0;
        }
        return new double[]{yaw, roll, pitch};
    }
}
