/*
 * Turns accelerometer and gyroscope readings into a predicted 4x4 head rotation matrix for
 * rendering, and reports the screen orientation the device starts in. startTracking starts a
 * dedicated Looper thread that registers the sensor listeners. Each event is axis-remapped and
 * passed to SensorFusion while holding the fusion object's lock, which also guards the tracking
 * flag and stopTracking. SensorFusion's callbacks drive updateOrientation, which picks a base
 * rotation by quadrant, and notifyOrientation, which forwards raw angles. getLastHeadView
 * multiplies the fused prediction by that base rotation; startTracking must come first, and
 * stopTracking ends the thread.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class HeadTrackerNew {
    /**
     * Fixed correction multiplied on the right of the fused matrix in getLastHeadView; it starts
     * as -90 degrees about x and is replaced by updateOrientation once the fusion reports an
     * initial orientation.
     */
    private final float[] baseRotation = new float[16];
    /** Estimated time, in seconds, for the image to appear on the screen (one frame at 30 fps). */
    private static final double LATENCY = 1.0 / 30;

    /**
     * Looper of the sensor thread; it is set on that thread in startTracking and quit in
     * stopTracking so the thread can exit.
     */
    private Looper looper;
    /**
     * Read by processSensorEvent on the sensor thread and written under the sensorFusion lock;
     * volatile also lets the early check in startTracking see the latest value without taking the
     * lock.
     */
    private volatile boolean tracking;

    /**
     * Listeners registered by the sensor thread; unregisterSensorListeners removes them from the
     * SensorManager and empties this list.
     */
    private List<SensorEventListener> sensorListeners = new ArrayList<>();

    /**
     * System.nanoTime() of the newest gyroscope event, the same clock getLastHeadView reads, so
     * their difference is the age of the newest gyro data.
     */
    private long lastGyroTimestamp;
    /**
     * Float copy of the fused prediction, reused on every call instead of allocating a new array.
     */
    private final float[] headViewMatrix = new float[16];
    /**
     * Axis-remapped values of the latest event, overwritten for every sensor type.
     */
    private final float[] gyroValues = new float[3];

    private final SensorFusion sensorFusion = new SensorFusion();

    private final Context context;

    public HeadTrackerNew(Context context) {
        this.context = context;
        // The fused initial orientation sets the base rotation; raw angles are only passed on to
        // the listener.
        sensorFusion.setFusionCallback(new SensorFusion.FusionCallback() {
            @Override
            public void onFusionOrientation(int orientation) {
                updateOrientation(orientation);
            }

            @Override
            public void onFusionRawOrientation(int orientation) {
                notifyOrientation(orientation);
            }
        });
        Matrix.setRotateEulerM(baseRotation, 0, -90, 0, 0);
    }

    private OrientationListener orientationListener;

    /**
     * onOrientationChanged gets the quadrant (0, 90, 180 or 270) chosen in updateOrientation;
     * onRawOrientationChanged gets the fusion's angle unchanged.
     */
    public interface OrientationListener{
        void onOrientationChanged(int firstOrientation);
        void onRawOrientationChanged(int orientation);
    }
    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }
    private void notifyOrientation(int orientation){
        if (orientationListener != null){
            orientationListener.onRawOrientationChanged(orientation);
        }
    }
    /**
     * Maps the fusion's angle to one of four quadrants, sets baseRotation to match and reports the
     * quadrant.
     */
    private void updateOrientation(int orientation){
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取系统的rotation
        int angle = manager.getDefaultDisplay().getRotation();
        int firstOrientation = 0;
        // -1 means the fusion knows no angle, so the display rotation decides: ROTATION_0 gives
        // 180, 90 gives 270, 180 gives 0, 270 gives 90 and anything else 270.
        if (orientation == -1) {
            switch (angle) {
                case Surface.ROTATION_0:
                    Log.d("HeadTrackerNew", "Rotation_0");
                    firstOrientation = 180;
                    break;
                case Surface.ROTATION_90:
                    Log.d("HeadTrackerNew", "ROTATION_90");
                    firstOrientation = 270;
                    break;
                case Surface.ROTATION_180:
                    Log.d("HeadTrackerNew", "ROTATION_180");
                    firstOrientation = 0;
                    break;
                case Surface.ROTATION_270:
                    Log.d("HeadTrackerNew", "ROTATION_270");
                    firstOrientation = 90;
                    break;
                default:
                    Log.d("HeadTrackerNew", "Default Rotation!");
                    firstOrientation = 270;
                    break;
            }
        } else if (((orientation >= 0) && (orientation < 45))
                || ((orientation > 315) && (orientation <= 360))) {
            firstOrientation = 0;
        } else if ((orientation >= 45) && (orientation < 135)) {
            firstOrientation = 90;
        } else if ((orientation >= 135) && (orientation < 225)) {
            firstOrientation = 180;
        } else {
            firstOrientation = 270;
        }
        Log.i("HeadTrackerNew","angle "+angle+" orientationAngle "+ orientation+" firstOrientation "+ firstOrientation);
        // 根据初始角度确定初始姿态矩阵
        switch (firstOrientation) {
            case 0:
                Matrix.setRotateEulerM(baseRotation, 0, 90, 0, 90);
                break;
            case 90:
                Matrix.setRotateEulerM(baseRotation, 0, -90, 0, 0);
                break;
            case 180:
                Matrix.setRotateEulerM(baseRotation, 0, -90, -180, 90);
                break;
            case 270:
                Matrix.setRotateEulerM(baseRotation, 0, -90, 0, 0);
                break;
        }
        if (orientationListener != null){
            orientationListener.onOrientationChanged(firstOrientation);
        }
    }

    /**
     * Clearing the list after unregistering keeps a later start or stop from unregistering the
     * same listeners again.
     */
    private void unregisterSensorListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (SensorEventListener listener : sensorListeners) {
            if (listener != null)
                sensorManager.unregisterListener(listener);
            else
                Log.e("HeadTrackerNew", " listener null?");
        }
        sensorListeners.clear();
    }

    // magEnabled 是否磁力计
    public void startTracking(final boolean magEnabled) {
        // Repeated starts are ignored; tracking becomes true only after registration has
        // completed.
        if (tracking) {
            Log.e("HeadTrackerNew", "startTrakc already?");
            return;
        }
        // Drops listeners left from an earlier run before the new thread registers fresh ones.
        if (sensorListeners.size() > 0) {
            Log.e("HeadTrackerNew", "mListenerList still");
            unregisterSensorListeners();
        }
        // The lock is held until tracking is set, so an event dispatched in the meantime waits in
        // processSensorEvent and then sees tracking as true instead of being dropped.
        synchronized (sensorFusion) {
            sensorFusion.reset();
            // Released by the sensor thread once its listeners are registered, so startTracking
            // returns only after registration.
            final CountDownLatch latch = new CountDownLatch(1);
            // 在线程中注册传感器 是否注册磁力传感器和陀螺仪
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread gets its own Looper so the Handler below, and with it every
                    // sensor callback, runs on this thread and not on the caller's.
                    Looper.prepare();
                    looper = Looper.myLooper();

                    Handler handler = new Handler();
                    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                    if (magEnabled) {
                        // Magnetic-field events are delivered too, but processSensorEvent passes
                        // only accelerometer and gyroscope events to the fusion.
                        for (final int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
                            Sensor sensor = sensorManager.getDefaultSensor(type);
                            // 创建监听器
                            SensorEventListener sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    processSensorEvent(event);
                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                    // Do nothing.
                                }
                            };
                            // 注册监听器到传感器硬件
                            sensorManager.registerListener(sensorEventListener, sensor, 0, handler);
                            sensorListeners.add(sensorEventListener);
                        }
                    } else {
                        for (final int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
                            Sensor sensor = sensorManager.getDefaultSensor(type);
                            SensorEventListener sensorEventListener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    processSensorEvent(event);
                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                                    // Do nothing.
                                }
                            };
                            // A rate of 0 is SensorManager.SENSOR_DELAY_FASTEST; passing the
                            // handler makes the callbacks arrive on this thread's Looper.
                            sensorManager.registerListener(sensorEventListener, sensor, 0, handler);
                            sensorListeners.add(sensorEventListener);
                        }
                    }
                    if(sensorListeners.size() == 0){
                        Log.e("HeadTrackerNew", " HeadTrackerNew.this.mListenerList null" );
                    }

                    latch.countDown();
                    // Blocks here dispatching sensor events until stopTracking calls
                    // looper.quit().
                    Looper.loop();
                    Log.i("HeadTrackerNew", "sensor thread exit");
                }
            }).start();
            // If the wait is interrupted, execution still falls through and sets tracking.
            try {
                // 等待传感器线程的注册操作
                latch.await();
            } catch (InterruptedException e) {
                Log.e("HeadTrackerNew", " latch.await() error");
                e.printStackTrace();
            }
            // 若上述注册操作完成，开启追踪
            tracking = true;
        }
    }

    public void stopTracking() {
        // Holding the fusion lock means no event is in the middle of an update when the listeners
        // are removed; events already queued then see tracking false and are discarded.
        synchronized (sensorFusion) {
            if (!tracking) {
                return;
            }
            unregisterSensorListeners();
            // Ends Looper.loop() so the sensor thread logs and exits.
            looper.quit();
            looper = null;
            tracking = false;
        }
    }

    /**
     * Gets the current head rotation in the form of a 4x4 matrix.
     *
     * @param headView float[], Where to write the result.
     * @param offset Offset in the array to start writing.
     */
    public void getLastHeadView(float[] headView, int offset) {
        // Needs 16 floats starting at offset; for example, offset 16 requires a length of at least
        // 32.
        if (offset + 16 > headView.length) {
            throw new IllegalArgumentException("Not enough space to write the result");
        }
        synchronized (sensorFusion) {
            // 算当前时间的timepoint 通知predicttimestamp 做好的矩阵
            double secondsAhead = (System.nanoTime() - lastGyroTimestamp) * 1E-9 + LATENCY;

            double[] rotationArray = sensorFusion.getPredictedHeadView(secondsAhead);
            for (int i = 0; i < headViewMatrix.length; i++) {
                headViewMatrix[i] = (float) rotationArray[i];
            }
        }
        // The result is the fused head matrix times baseRotation, both in OpenGL column-major
        // form, so the base correction is applied to vectors first.
        Matrix.multiplyMM(headView, offset, headViewMatrix, 0, baseRotation, 0);
    }

    private void processSensorEvent(final SensorEvent event) {
        // Taken with nanoTime to match getLastHeadView; the fusion itself receives the sensor's
        // event.timestamp.
        long timestamp = System.nanoTime();
        // values[1] is used as x (negated), values[0] as y
        gyroValues[0] = -event.values[1];
        gyroValues[1] = event.values[0];
        gyroValues[2] = event.values[2];

        // 状态量判断是否stop
        synchronized (sensorFusion) {
            // Events still queued after stopTracking are dropped here.
            if (!tracking) {
                Log.w("HeadTrackerNew", "processSensorEvent after stop tracker");
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] accelerationBuffer = event.values;
                sensorFusion.updateAccelerometer(gyroValues, event.timestamp, accelerationBuffer);
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                lastGyroTimestamp = timestamp;
                sensorFusion.updateGyroscope(gyroValues, event.timestamp);
            }
        }
    }
}
