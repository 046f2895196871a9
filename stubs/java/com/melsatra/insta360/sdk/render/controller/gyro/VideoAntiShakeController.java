/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: stabilises a video with the camera's gyro data by turning the holders (the model's
 * gyro layer) by the inverse of the camera's rotation each frame. Made with a GyroMatrixProvider
 * (live preview), it takes the rotation from the provider every frame. Made for a recorded work, it
 * would read the gyro track from the file; the stand-in has no parser for that track, so it reads
 * nothing, reports no progress and leaves the holders as they are.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.os.SystemClock;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class VideoAntiShakeController extends PanoramaController {

    public enum AntiShakeMode {
        DEFAULT,
        DIRECTIONAL,
        BULLET_TIME,
        ROLLING_SHUTTER,
        ROLLING_SHUTTER_DIRECTIONAL,
        ROLLING_SHUTTER_BULLET_TIME
    }

    /** Progress of reading the gyro track; segment 0 and 1 when it is read in two passes. */
    public interface ISegmentInputProgressCallback {

        void onProgressChanged(int progress, int total, int segment);

        /** True stops the reading. */
        boolean onInterruptInput();
    }

    private final GyroMatrixProvider mGyroMatrixProvider;
    private final String mUrl;
    private final ISurfacePlayer mPlayer;
    private final AntiShakeMode mMode;
    private final int mInputType;
    private final int mGyroTimestampOffset;
    private final float mRollingShutterTime;
    private final ISegmentInputProgressCallback mProgressCallback;
    private final double mTimeLapseInterval;

    private final Matrix4 mGyroMatrix = new Matrix4();
    private final Quaternion mGyroQuaternion = new Quaternion();

    /**
     * For a recorded work.
     *
     * @param url                 the file whose gyro track is read
     * @param player              the player whose position picks the gyro sample
     * @param mode                the kind of stabilisation
     * @param inputType           0: the track is read whole, 1: in segments
     * @param gyroTimestampOffset offset of the gyro clock from the video clock, ms
     * @param rollingShutterTime  the sensor's read-out time, for rolling-shutter correction
     * @param progressCallback    hears the reading progress
     * @param timeLapseInterval   frame interval of a time-lapse (0 otherwise)
     */
    public VideoAntiShakeController(String url, ISurfacePlayer player, AntiShakeMode mode, int inputType,
                                    int gyroTimestampOffset, float rollingShutterTime,
                                    ISegmentInputProgressCallback progressCallback, double timeLapseInterval) {
        mGyroMatrixProvider = null;
        mUrl = url;
        mPlayer = player;
        mMode = mode;
        mInputType = inputType;
        mGyroTimestampOffset = gyroTimestampOffset;
        mRollingShutterTime = rollingShutterTime;
        mProgressCallback = progressCallback;
        mTimeLapseInterval = timeLapseInterval;
        enabled = true;
    }

    /** For a live stream: the rotation comes from provider each frame. */
    public VideoAntiShakeController(GyroMatrixProvider provider) {
        mGyroMatrixProvider = provider;
        mUrl = null;
        mPlayer = null;
        mMode = AntiShakeMode.DEFAULT;
        mInputType = 0;
        mGyroTimestampOffset = 0;
        mRollingShutterTime = 0;
        mProgressCallback = null;
        mTimeLapseInterval = 0;
        enabled = true;
    }

    @Override
    public void onUpdate(int msgType, Object... msgData) {
        if (!enabled || !acceptsUpdate(msgType) || mGyroMatrixProvider == null
                || msgData.length == 0 || !(msgData[0] instanceof Long)) {
            return;
        }
        ATransformable3D[] holders = getHolders();
        if (holders == null) {
            return;
        }
        float[] matrix = mGyroMatrixProvider.getMatrix(SystemClock.uptimeMillis() / 1000.0);
        if (matrix == null || matrix.length < 16) {
            return;
        }
        mGyroMatrix.setAll(matrix);
        // The matrix is the camera's rotation (column-major). The picture turned against the
        // camera, so turning the view back by the inverse keeps the scene still.
        mGyroQuaternion.fromMatrix(mGyroMatrix);
        mGyroQuaternion.inverse();
        for (ATransformable3D holder : holders) {
            if (holder != null) {
                holder.setOrientation(mGyroQuaternion);
            }
        }
    }
}
