/*
 * Runs a camera behind a SurfaceView, passes each preview frame to the native detector in
 * HTJniLib, and publishes the latest ten-value result in the static mHTPos array, which other code
 * reads through getHTPosition. The camera is opened along one of two paths: surfaceCreated opens
 * it with previewCallback and draws the preview into this view, while startSurfaceViewThread
 * starts a handler thread that calls OpenCamera after 500 ms, which uses an offscreen
 * SurfaceTexture and its own callback. Both paths skip opening when mCamera is already set, and no
 * frame is processed until mStatus is true. closeCamera, onPause and destroyCamera tear the camera
 * down, and StartAndStopHt.startHT initializes the native side with the same 1280 by 720 size.
 */
package com.elvodor.mplayer3d.ht;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.elvodor.mplayer3d.ModelNum;

import java.util.LinkedList;

public class HeadTracker extends SurfaceView implements SurfaceHolder.Callback {
    public static final String TAG = "HeadTracker";

    /**
     * Preview size requested from the camera and passed to the detector; with the default NV21
     * preview format one frame is 1280 * 720 * 1.5 = 1,382,400 bytes.
     */
    public int PREVIEW_WIDTH = 1280;
    public int PREVIEW_HEIGHT = 720;

    /**
     * 500 / 5 evaluates to 100 milliseconds, a period of ten frames per second.
     */
    public final long MILLIS_PER_FRAME = 500 / 5;
    public Camera mCamera;
    public Context mContext;
    /**
     * When true, preview frames still arrive but neither callback passes them to the detector.
     */
    public boolean isHeadTrackingOff;
    public boolean mHTOn;
    public static double mZ;
    public static double mDis;
    /**
     * Set only after a camera is opened and configured, and cleared first in closeCamera so
     * callbacks that run afterwards skip detection.
     */
    public boolean mStatus;
    public SurfaceHolder viewHolder;
    public SurfaceHolder mCamSurfaceHolder;
    public SurfaceTexture mCamSurfaceTexture;
    public HandlerThread mHandlerThread;
    public Handler mHandler;
    public Thread mThread;
    public long endTime = 0;
    public long startTime = 0;
    public long dt = 0;
    public int mModel;
    /**
     * Latest result shared by every instance: when entry 9 of the native result is 1, all ten
     * entries are copied; otherwise every entry is reset to 0 except entry 3, which is set to 69.
     */
    public static int[] mHTPos = new int[10];
    public boolean runThread = false;
    private LinkedList<Long> timestamps = new LinkedList<Long>() {
        {
            add(System.nanoTime());
        }
    };
    private final int maxSamples = 100;

    private final double nanosPerSecond = 1000000000.0;
    /**
     * Frame callback for the surfaceCreated path; OpenCamera registers its own CameraOpener
     * instead.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public final void onPreviewFrame(final byte[] data, Camera camera) {
            if (!isHeadTrackingOff) {
                getHTPost(data);
            }
        }
    };

    /**
     * Used when the view is built in code; it hooks the surface callbacks and makes the offscreen
     * SurfaceTexture that OpenCamera attaches the preview to, but keeps no context.
     */
    public HeadTracker(Context context) {
        super(context);
        Log.d("aaa", "로그1");
        mHTOn = true;
        mStatus = false;
        runThread = true;
        mModel = new ModelNum().getModel();
        this.PREVIEW_WIDTH = 1280;
        this.PREVIEW_HEIGHT = 720;
        this.mCamSurfaceHolder = this.getHolder();
        this.mCamSurfaceHolder.addCallback(this);
        mCamSurfaceTexture = new SurfaceTexture(10);
    }

    /**
     * Used when the view is inflated from a layout; it keeps the context but creates no
     * SurfaceTexture.
     */
    public HeadTracker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHTOn = true;
        mStatus = false;
        runThread = true;
        mModel = new ModelNum().getModel();
        this.mContext = context;
        WindowManager mWndMgr = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mWndMgr.getDefaultDisplay();
        this.PREVIEW_WIDTH = 1280;
        this.PREVIEW_HEIGHT = 720;
        this.mCamSurfaceHolder = this.getHolder();
        this.mCamSurfaceHolder.addCallback(this);
        // getHolder() returns the same holder object, so viewHolder and mCamSurfaceHolder refer to
        // one holder and addCallback is called on it a second time.
        viewHolder = this.getHolder();
        viewHolder.addCallback(this);
        mCamSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }



    /**
     * Posts a CameraOpener to the Looper of the calling thread, so the camera is opened there and
     * its callbacks run there; when reached through startSurfaceViewThread that is the HeadTracker
     * handler thread.
     */
    public void OpenCamera() {
        class CameraOpener implements Runnable, Camera.PreviewCallback {
            private HeadTracker tracker;

            CameraOpener(HeadTracker tracker) {
                this.tracker = tracker;
            }


            public final void run() {
                // Locks the same monitor as the synchronized closeCamera, so opening and closing
                // cannot interleave.
                synchronized (tracker) {
                try {
                    if (tracker.mCamera == null) { // 카메라 미리열려있나 체크
                        tracker.mCamera = Camera.open(1);
                        Camera.Parameters param;
                        param = tracker.mCamera.getParameters();
                        param.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
                        param.setPreviewFrameRate(30);
                        // The range is given in thousandths of a frame, so 30000 to 30000 fixes
                        // the rate at 30 frames per second.
                        param.setPreviewFpsRange(30000, 30000);
                        tracker.mCamera.setParameters(param);
                        // This CameraOpener itself receives the frames.
                        tracker.mCamera.setPreviewCallback(this);

                        try {
                            // The preview goes to the offscreen texture, so frames reach the
                            // callback without being shown in this view.
                            tracker.mCamera.setPreviewTexture(mCamSurfaceTexture);
                        } catch (Exception e) {
                            Log.e("aartest", "Camera preview not set");
                        }
                        // mStatus is set before startPreview so the very first frame is accepted.
                        tracker.mStatus = true; // 카메라 열었다. 상태 전환
                        tracker.mCamera.startPreview(); // 카메라 프리뷰 시작
                    }
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    // A runtime failure while opening or configuring releases whatever camera was
                    // opened and clears mStatus.
                    tracker.closeCamera();
                }
                }
            }


            /**
             * Applies the same copy-or-reset rule as getHTPost, but checks isHeadTrackingOff
             * itself, since it is registered directly rather than through previewCallback.
             */
            public final void onPreviewFrame(byte[] _data, Camera cam) { // 프리뷰
                // 콜백
                // 에서
                // 결과를
                // 받는다.
                if (tracker.mStatus && !tracker.isHeadTrackingOff) {

                    if (_data.length > 0) {
                        int[] result = HTJniLib.FRFaceDetectJ(_data, tracker.PREVIEW_WIDTH, tracker.PREVIEW_HEIGHT);
                        if (result[9] == 1) {

                            mHTPos[0] = result[0];
                            mHTPos[1] = result[1];
                            mHTPos[2] = result[2];
                            mHTPos[3] = result[3];
                            mHTPos[4] = result[4];
                            mHTPos[5] = result[5];
                            mHTPos[6] = result[6];
                            mHTPos[7] = result[7];
                            mHTPos[8] = result[8];
                            mHTPos[9] = result[9];

                        } else {

                            mHTPos[0] = 0;
                            mHTPos[1] = 0;
                            mHTPos[2] = 0;
                            mHTPos[3] = 69;
                            mHTPos[4] = 0;
                            mHTPos[5] = 0;
                            mHTPos[6] = 0;
                            mHTPos[7] = 0;
                            mHTPos[8] = 0;
                            mHTPos[9] = 0;

                        }
                    }
                }
            }
        }
        new Handler().post(new CameraOpener(this));
    }


    /**
     * Runs under this view's monitor; mStatus is cleared first, and the preview callback is
     * removed before release. With no camera open it only clears mStatus, and mHTOn is cleared
     * only when there was a camera to close.
     */
    public synchronized void closeCamera() {
        mStatus = false;
        if (mCamera != null) {
            mHTOn = false;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;

        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Posted to the handler thread so that OpenCamera, and with it Camera.open, runs on that
     * thread.
     */
    final class OpenCameraTask implements Runnable {
        private HeadTracker tracker;

        private OpenCameraTask() {
            this.tracker = HeadTracker.this;
        }


        public final void run() {
            tracker.OpenCamera();
        }
    }


    /**
     * Creates the handler thread and its Handler only while mHandlerThread is null, then opens the
     * camera on it after 500 ms; destroyCamera quits the thread but leaves the field set.
     */
    public void startSurfaceViewThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("HeadTracker", 1);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            mHandler.postDelayed(new OpenCameraTask(), 500);
        }
    }

    public void doDraw(Canvas canvas) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Keeps the new holder and marks tracking on; the camera is not reopened here.
        mCamSurfaceHolder = holder;
        mCamSurfaceHolder
                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHTOn = true;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Defers opening to a Handler on the thread that delivered surfaceCreated, and returns at
        // once if either path already holds a camera.
        new Handler().post(new Runnable()
        {
            public final void run()
            {
                try
                {
                    if (mCamera != null)
                    {
                        return;
                    }

                    mCamSurfaceHolder = holder;
                    mCamSurfaceHolder
                            .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    mHTOn = true;

                    if (mCamera == null) {
                        mCamera = Camera.open(1);
                    }
                    Camera.Parameters p2 ;
                    p2 = mCamera.getParameters();

                    p2.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
                    p2.setPreviewFrameRate(30);
                    p2.setPreviewFpsRange(30000, 30000);

                    mCamera.setParameters(p2);
                    // Frames go through previewCallback, which forwards them to getHTPost unless
                    // isHeadTrackingOff is set.
                    mCamera.setPreviewCallback(previewCallback);

                    try {
                        // The preview is drawn into this view's surface; a failure here is ignored
                        // and the preview still starts.
                        mCamera.setPreviewDisplay(mCamSurfaceHolder);
                    } catch (Exception e) {
                    }
                    mStatus = true;
                    mCamera.startPreview();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    closeCamera();
                }
            }

        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Releases only the camera; the handler thread keeps running.
     */
    public void onPause() {
        closeCamera();
    }

    /**
     * Tears down in order: the camera first, then the worker thread is joined, then the handler
     * thread's Looper is told to quit. Any exception is printed, and runThread is cleared in every
     * case.
     */
    public void destroyCamera() {
        mStatus = false;
        try {
            closeCamera();
            destroyThread();
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        runThread = false;
    }


    /**
     * Blocks until mThread finishes, then drops the reference; if the wait is interrupted, the
     * exception is ignored and the reference is kept.
     */
    public void destroyThread() {
        runThread = false;
        try {
            if (mThread != null) {
                mThread.join();
                mThread = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the shared array itself, so callers see values from later frames, and a write by any
     * caller changes it for everyone.
     */
    public static int[] getHTPosition() {
        return mHTPos;
    }

    public static void SetValue(double a, double b) {
        HTJniLib.SetValue(a, b);
    }

    public static double getDis() {
        return mDis;
    }

    /**
     * mDis and mZ are static, so these values are shared by all HeadTracker instances.
     */
    public static void setDis(double d) {
        mDis = d;
    }

    public static void setZ(double z) {
        mZ = z;
    }

    /**
     * Runs the detector on one preview frame when mStatus is set and stores the result in mHTPos;
     * an empty frame changes nothing.
     */
    public void getHTPost(byte[] _data) {
        int[] result;
        if (mStatus) {
            try {
                if (_data.length > 0) {
                    result = HTJniLib.FRFaceDetectJ(_data, PREVIEW_WIDTH,
                            PREVIEW_HEIGHT);
                    // Entry 9 is read before any write, so a null result or one shorter than ten
                    // entries throws into the catch below and leaves mHTPos as it was.
                    if (result[9] == 1) {

                        mHTPos[0] = result[0];
                        mHTPos[1] = result[1];
                        mHTPos[2] = result[2];
                        mHTPos[3] = result[3];
                        mHTPos[4] = result[4];
                        mHTPos[5] = result[5];
                        mHTPos[6] = result[6];
                        mHTPos[7] = result[7];
                        mHTPos[8] = result[8];
                        mHTPos[9] = result[9];
                    } else {

                        // Without the flag, mHTPos is reset to these defaults instead of keeping
                        // the last copied values.
                        mHTPos[0] = 0;
                        mHTPos[1] = 0;
                        mHTPos[2] = 0;
                        mHTPos[3] = 69;
                        mHTPos[4] = 0;
                        mHTPos[5] = 0;
                        mHTPos[6] = 0;
                        mHTPos[7] = 0;
                        mHTPos[8] = 0;
                        mHTPos[9] = 0;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
