/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: fuses gyroscope and accelerometer samples into the phone's orientation for
 * HeadTrackerNew. The gyroscope is integrated (rad/s over the sample interval); the accelerometer
 * pulls the estimate's "up" slowly towards measured gravity (a complementary filter) and, on the
 * first sample after reset, sets the tilt outright. From gravity it also reports the screen
 * orientation angle the way Android's OrientationEventListener defines it (0..359 degrees, -1 when
 * the phone lies flat): once per reset as the fused orientation, and on every change as the raw
 * orientation.
 */
package com.melsatra.insta360.sdk.render.controller;

public class SensorFusion {

    private static final double GRAVITY_GAIN = 0.02;
    private static final double MAX_GYRO_INTERVAL_S = 0.5;

    public interface FusionCallback {

        /** The orientation angle first found after reset (degrees, -1 when lying flat). */
        void onFusionOrientation(int orientation);

        /** The orientation angle whenever it changes (degrees, -1 when lying flat). */
        void onFusionRawOrientation(int orientation);
    }

    private FusionCallback mCallback;

    /** Device-to-world rotation, row-major 3x3. World: Z up. */
    private final double[] mRotation = new double[9];
    private final double[] mAngularVelocity = new double[3];
    private long mLastGyroTimestampNs;
    private boolean mHasGravity;
    private boolean mOrientationSent;
    private int mLastRawOrientation = Integer.MIN_VALUE;

    public SensorFusion() {
        reset();
    }

    public void setFusionCallback(FusionCallback callback) {
        mCallback = callback;
    }

    public synchronized void reset() {
        setIdentity(mRotation);
        mAngularVelocity[0] = mAngularVelocity[1] = mAngularVelocity[2] = 0;
        mLastGyroTimestampNs = 0;
        mHasGravity = false;
        mOrientationSent = false;
        mLastRawOrientation = Integer.MIN_VALUE;
    }

    /** A gyroscope sample (rad/s, in the tracker's axes) taken at timestampNs. */
    public synchronized void updateGyroscope(float[] angularVelocity, long timestampNs) {
        if (mLastGyroTimestampNs != 0) {
            double dt = (timestampNs - mLastGyroTimestampNs) * 1e-9;
            if (dt > 0 && dt < MAX_GYRO_INTERVAL_S) {
                // Integrate with the mean of the previous and the new rate.
                double wx = (mAngularVelocity[0] + angularVelocity[0]) / 2;
                double wy = (mAngularVelocity[1] + angularVelocity[1]) / 2;
                double wz = (mAngularVelocity[2] + angularVelocity[2]) / 2;
                double[] step = axisAngle(wx, wy, wz, dt);
                multiply(mRotation, mRotation, step);
                orthonormalize(mRotation);
            }
        }
        mAngularVelocity[0] = angularVelocity[0];
        mAngularVelocity[1] = angularVelocity[1];
        mAngularVelocity[2] = angularVelocity[2];
        mLastGyroTimestampNs = timestampNs;
    }

    /**
     * An accelerometer sample: acceleration in the tracker's axes (m/s^2, the reaction to gravity
     * points up) and the sensor's raw values, which give the screen orientation angle.
     */
    public void updateAccelerometer(float[] acceleration, long timestampNs, float[] rawValues) {
        synchronized (this) {
            double ax = acceleration[0], ay = acceleration[1], az = acceleration[2];
            double norm = Math.sqrt(ax * ax + ay * ay + az * az);
            if (norm > 1e-3) {
                ax /= norm;
                ay /= norm;
                az /= norm;
                // Measured "up" turned into the world by the current estimate.
                double ux = mRotation[0] * ax + mRotation[1] * ay + mRotation[2] * az;
                double uy = mRotation[3] * ax + mRotation[4] * ay + mRotation[5] * az;
                double uz = mRotation[6] * ax + mRotation[7] * ay + mRotation[8] * az;
                // Axis and angle that carry it onto world up (0, 0, 1).
                double cx = uy, cy = -ux;
                double sin = Math.sqrt(cx * cx + cy * cy);
                double angle = Math.atan2(sin, uz);
                if (sin > 1e-9) {
                    double gain = mHasGravity ? GRAVITY_GAIN : 1.0;
                    double[] correction = axisAngle(cx / sin, cy / sin, 0, angle * gain);
                    multiply(mRotation, correction, mRotation);
                    orthonormalize(mRotation);
                }
                mHasGravity = true;
            }
        }
        int orientation = orientationAngle(rawValues);
        FusionCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        boolean first;
        boolean changed;
        synchronized (this) {
            first = !mOrientationSent;
            mOrientationSent = true;
            changed = orientation != mLastRawOrientation;
            mLastRawOrientation = orientation;
        }
        if (first) {
            callback.onFusionOrientation(orientation);
        }
        if (changed) {
            callback.onFusionRawOrientation(orientation);
        }
    }

    /**
     * The head view (world to device, a 4x4 column-major matrix as android.opengl.Matrix uses)
     * predicted secondsAhead from now by turning on at the last gyroscope rate.
     */
    public synchronized double[] getPredictedHeadView(double secondsAhead) {
        double[] predicted = mRotation.clone();
        if (secondsAhead > 0 && secondsAhead < MAX_GYRO_INTERVAL_S) {
            multiply(predicted, predicted, axisAngle(mAngularVelocity[0], mAngularVelocity[1], mAngularVelocity[2], secondsAhead));
        }
        double[] view = new double[16];
        // view = predicted^T; column-major: view[col * 4 + row] = predicted[col][row].
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                view[col * 4 + row] = predicted[col * 3 + row];
            }
        }
        view[15] = 1;
        return view;
    }

    /** OrientationEventListener's angle for raw accelerometer values, -1 when lying flat. */
    private static int orientationAngle(float[] values) {
        if (values == null || values.length < 3) {
            return -1;
        }
        float x = -values[0];
        float y = -values[1];
        float z = -values[2];
        float magnitude = x * x + y * y;
        if (magnitude * 4 < z * z) {
            return -1;
        }
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        while (orientation >= 360) {
            orientation -= 360;
        }
        while (orientation < 0) {
            orientation += 360;
        }
        return orientation;
    }

    /** Rotation by the vector (x, y, z) times t: about its direction by its length times t. */
    private static double[] axisAngle(double x, double y, double z, double t) {
        double length = Math.sqrt(x * x + y * y + z * z);
        double[] m = new double[9];
        if (length * Math.abs(t) < 1e-12) {
            setIdentity(m);
            return m;
        }
        double angle = length * t;
        x /= length;
        y /= length;
        z /= length;
        double c = Math.cos(angle), s = Math.sin(angle), k = 1 - c;
        m[0] = c + x * x * k;
        m[1] = x * y * k - z * s;
        m[2] = x * z * k + y * s;
        m[3] = y * x * k + z * s;
        m[4] = c + y * y * k;
        m[5] = y * z * k - x * s;
        m[6] = z * x * k - y * s;
        m[7] = z * y * k + x * s;
        m[8] = c + z * z * k;
        return m;
    }

    private static void setIdentity(double[] m) {
        for (int i = 0; i < 9; i++) {
            m[i] = (i % 4 == 0) ? 1 : 0;
        }
    }

    /** result = a * b (3x3, row-major); result may be a or b. */
    private static void multiply(double[] result, double[] a, double[] b) {
        double[] r = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                r[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        System.arraycopy(r, 0, result, 0, 9);
    }

    /** Gram-Schmidt on the columns, so rounding does not let the matrix drift off a rotation. */
    private static void orthonormalize(double[] m) {
        double x0 = m[0], y0 = m[3], z0 = m[6];
        double n0 = Math.sqrt(x0 * x0 + y0 * y0 + z0 * z0);
        x0 /= n0;
        y0 /= n0;
        z0 /= n0;
        double x1 = m[1], y1 = m[4], z1 = m[7];
        double d = x0 * x1 + y0 * y1 + z0 * z1;
        x1 -= d * x0;
        y1 -= d * y0;
        z1 -= d * z0;
        double n1 = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
        x1 /= n1;
        y1 /= n1;
        z1 /= n1;
        double x2 = y0 * z1 - z0 * y1;
        double y2 = z0 * x1 - x0 * z1;
        double z2 = x0 * y1 - y0 * x1;
        m[0] = x0;
        m[3] = y0;
        m[6] = z0;
        m[1] = x1;
        m[4] = y1;
        m[7] = z1;
        m[2] = x2;
        m[5] = y2;
        m[8] = z2;
    }
}
