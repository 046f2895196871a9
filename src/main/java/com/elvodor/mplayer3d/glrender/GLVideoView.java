/*
 * Hosts an OpenGL ES 3 surface that draws video through MPlayer3DRenderer and turns layout, touch
 * and gyro-style input into renderer settings. Each constructor builds and attaches the renderer
 * only when the yyMM check passes. Otherwise it returns early and renderer stays null.
 * setAspectRatio sizes and positions the view for the video, and the 3D and mapping setters pass
 * values straight to the renderer. setTouchEvent converts screen coordinates into yaw and pitch,
 * writes them to the renderer and follows with requestRender. onSensorChanged integrates gyroscope
 * rates into the view's own yaw and pitch fields, and stops integrating while a touch is active.
 */
package com.elvodor.mplayer3d.glrender;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;

import com.elvodor.mplayer3d.ShareParam;
import com.elvodor.mplayer3d.utils.VideoMode;

public class GLVideoView extends GLSurfaceView implements  SensorEventListener {
    private MPlayer3DRenderer renderer;
    private float yawOffset = 0;
    private int mode = 0;
    /**
     * Current view angles: setTouchEvent recomputes them from the renderer's values, and
     * onSensorChanged adds integrated gyroscope rates to them.
     */
    private float yaw = 0;
    private float pitch = 0;
    // lastMoveX and lastMoveY hold X, Y position of previous touch event
    private float lastMoveX;
    private float lastMoveY;
    // lastSensorTime hold timestamp of the last sensor readout
    private long lastSensorTime;
    // Sensor manager and orientation sensor
    private SensorManager sensorManager = null;
    private Sensor orientationSensor = null;
    private boolean sensorEnabled = true;
    // VR Mode type
    private int vrMode = 0;            // 0=VR off, 1=VR 360, 2=VR 180
    private int sensorRate = 4000;
    /**
     * Converts a pixel step into an angle step, so a capped 28-pixel move changes yaw by 28 * 270
     * / 1824, about 4.14.
     */
    private final float gyroScale = 270.0f/1824.0f;
    private MediaPlayer mp;
    public static final int VR_OFF = 0;
    public static final int VR_360 = 1;
    public static final int VR_180 = 2;
    /**
     * touching stops gyroscope integration, and touchReleased tells the next sensor event to
     * restart from savedYaw with pitch 0.
     */
    private boolean touching = false;
    private boolean touchReleased = false;
    private boolean vrEnabled = true;
    /**
     * Previous ACTION_GYRO position, kept apart from lastMoveX/lastMoveY so finger drags and
     * gyro-driven input each measure their own deltas.
     */
    private float gyroLastX;
    private float gyroLastY;
    /**
     * Last integrated sensor angles, rewritten on every sensor event that integrates.
     */
    private float savedYaw = 0;
    private float savedPitch = 0;
    private float offsetX = 0 , offsetY = 0;
    /**
     * Only the attribute constructor ever sets this to true, so with the single-argument
     * constructor it stays false.
     */
    private boolean playEnabled;
    private Context context;

    public GLVideoView(Context context) {
        super(context);

        this.context = context;
        Log.d("GLVideoView","VIDEO LIMIT TIME "+VideoMode.getCurrentyyMM());

        // Playback is disabled once the current yyMM passes the limit
        if(Integer.parseInt(VideoMode.getCurrentyyMM())>2005){
            // Returning here leaves renderer null and skips the sensor lookup.
            return;
        }else{
            vrEnabled = true;
        }
        // The GLES version has to be chosen before setRenderer, which starts the rendering thread.
        setEGLContextClientVersion(3);
        renderer = new MPlayer3DRenderer(context);

        setRenderer(renderer);
        // Only this constructor looks up the gyroscope, so views built from layout attributes need
        // initOrientationSensor before startOrientationSensor has any effect.
        initOrientationSensor(context);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        renderer.setVREnable(vrEnabled);
    }

    public GLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        Log.d("GLVideoView","VIDEO LIMIT TIME "+VideoMode.getCurrentyyMM());

        // Playback is disabled once the current yyMM passes the limit
        if(Integer.parseInt(VideoMode.getCurrentyyMM())>2005){
            playEnabled = false;
            return;
        }else{
            playEnabled = true;
            vrEnabled = true;
        }

        setEGLContextClientVersion(3);
        renderer = new MPlayer3DRenderer(context);

        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        renderer.setVREnable(vrEnabled);
    }

    /**
     * Releases renderer resources once and nulls the field, so a second call does nothing and
     * onPause then skips its detach.
     */
    public void destroy() {
        if(renderer != null) {
            renderer.destroy();
            renderer = null;
        }
    }

    @Override
    public void onPause() {
        if (renderer != null) {
            // The texture detach is queued onto the GL thread, where GL calls must run, ahead of
            // super.onPause pausing that thread.
            queueEvent(renderer::detachVideoTexture);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only clears keep-screen-on and leaves mp as it is.
     */
    public void pause(){
        setKeepScreenOn(false);
    }

    public void play(){
        // Reapplies the shared 3D parameters and enables 3D mode with eye swap off. It starts mp
        // only when mp is set and not already playing.
        double[] rednerParam = ShareParam.getinstance().getParams();
        setRender3DParams( rednerParam );
        setRender3DMode(true);
        setRender3DSwapMode(false);
        setKeepScreenOn(true);
        if(mp != null)
            if(!mp.isPlaying())
                mp.start();
    }

    /* Initialize sensor manager and orientation sensor */

    public void initOrientationSensor(Context context) {

        // getDefaultSensor returns null when the device has no gyroscope, and start and stop both
        // check for that.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /* Start tracking orientation */
    public void startOrientationSensor() {
        if (orientationSensor != null) {
            // SENSOR_DELAY_GAME sets the event rate, and each delivered event is integrated in
            // onSensorChanged.
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /* Stop tracking orientation */
    public void stopOrientationSensor() {
        if (orientationSensor != null) {

            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    //비율에 맞게 셋팅해줌
    public void setAspectRatio(int windowWidth, int windowHeight, int videoWidth, int videoHeight, boolean isvrVideo, int vr360mode){
        // Requires the view to already have layout params from its parent. Width and height start
        // as the full window and are then narrowed.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = windowWidth;
        lp.height = windowHeight;

        // In 360 and 180 modes the view fills the window with no offset.
        if(vr360mode!=VR_OFF){
            offsetX = 0;
            offsetY = 0;
        }else{
            if(isvrVideo){
                // Side-by-side frames hold two eyes, so one eye is half the width, using integer
                // division. For example, a 3840x1080 video in a 2400x1080 window gives hw 0.5625,
                // a width of 1920 and offsetX (2400 - 1920) / 2 = 240.
                double vWidth = (videoWidth/2);
                double vHeight = videoHeight;
                double hw = (vHeight) / (vWidth);
                lp.width = (int)(windowHeight / hw);
                offsetX = ((windowWidth - lp.width)/2);
                offsetY = 0;
            }else {
                // Fits by width first. If the result is shorter than the window it letterboxes
                // vertically, else it fits by height and centres horizontally. For example,
                // 1920x1080 in a 1080x2000 window gives wh 0.5625, a height of 607 and offsetY
                // (2000 - 607) / 2 = 696 in integer arithmetic.
                double wh = ((double) videoHeight) / ((double) videoWidth);
                int finalHeight = (int) ((windowWidth) * (wh));
                if (windowHeight > finalHeight) {
                    lp.height = finalHeight;
                    offsetX = 0;
                    offsetY = ((windowHeight - lp.height) / 2);
                } else {
                    lp.width = (int) ((windowHeight) / (wh));
                    offsetX = ((windowWidth - lp.width) / 2);
                    offsetY = 0;
                }
            }
        }
        // The offsets centre the narrowed view inside the window by moving the view itself.
        setX(offsetX);
        setY(offsetY);
        Log.d("TEST","windows w:"+lp.width+" h:"+lp.height+", setX:"+offsetX+", setY:"+offsetY);
        // The renderer receives the full video size, including both halves of side-by-side frames.
        renderer.setImageSize(videoWidth, videoHeight);
        setLayoutParams(lp);
        invalidate();
    }

    public Surface getVideoSurface() {

        return renderer.getVideoSurface();
    }

    public void setRender3DMode(boolean mode){
        renderer.setSency3DMode(mode);
    }

    public void setRender3DSwapMode(boolean swapMode){
        renderer.setSency3DSwapMode(swapMode);
    }

    public void setRender3DParams(double[] localScopicParams ){
        renderer.setSency3DParams(localScopicParams);
    }

    public void setRenderVideoFormat(boolean isSecenRenderdMode){
        renderer.setVideoFormat(isSecenRenderdMode);
    }

    public void setMappingParams(int mappingMode, double x0, double y0, double x1, double y1){
        renderer.setMappingParams(mappingMode, x0, y0, x1, y1);
    }

    public void setVideoStereo(int stereo){
        renderer.setVideoStereo(stereo);
    }

    public int getVideoStereo(){
        return renderer.getVideoStereo();
    }

    public void setRotation(float yaw, float pitch){
        renderer.setYaw(yaw);
        renderer.setPitch(pitch);
    }

    public void setScaleFactor(float scaleFactor){
        renderer.setScaleFactor(scaleFactor);
    }

    public void setVROffset(int offset){
        renderer.setVROffset(offset);
    }

    /**
     * Integer control values are scaled by 1/10000, so 2500 becomes 0.25.
     */
    public void setDControl(int dControl){
        renderer.setD(dControl/10000f);
    }

    public void setD2DControl(int d2dControl){
        renderer.setD2D(d2dControl/10000f);
    }

    /**
     * Expects one of the ACTION_* strings and ignores any other value. The bottom fifth of the
     * renderer height is an absolute-position strip, and the area above it is a relative drag
     * area.
     */
    public void setTouchEvent(String actionString, float x, float y){
        switch (actionString){
            case ACTION_DOWN:
                touching = true;
                // Only jump the view when the touch lands near the previous one
                if(x > lastMoveX - 200.0F && x < lastMoveX + 200.0F && y < lastMoveY + 200.0F && y > lastMoveY - 200.0F){
                    if(y >= 0.8F * renderer.getHeight()){
                        // Strip mapping: x across the width spans 360 degrees shifted by -90, so x
                        // 250 of 1000 gives -180. Pitch falls from 90 at the strip top to -90 at
                        // the bottom; with height 1000 the strip spans y 800 to 1000.
                        yaw = (-x / renderer.getWidth()) * 360.f - 90.f;
                        renderer.setYaw(yaw);
                        pitch = 90.f - 180.f / (renderer.getHeight() / 5.0f)
                                * (y - 0.8F * renderer.getHeight());
                        renderer.setPitch(pitch);
                        this.requestRender();
                    }
                }
                lastMoveX = x;
                lastMoveY = y;
                break;
            case ACTION_MOVE:{
                touching = true;
                if(y < 0.8F * renderer.getHeight()){
                    float dx = x - lastMoveX;
                    float dy = y - lastMoveY;

                    // Limit the step of a single move event
                    if(dx > 28.0F){
                        dx = 28.0F;
                    }else if(dx < -28.0F){
                        dx = -28.0F;
                    }
                    if(dy > 28.0F){
                        dy = 28.0F;
                    }else if(dy < -28.0F){
                        dy = -28.0F;
                    }

                    // Angles are read back from the renderer, so changes made through setRotation
                    // carry over.
                    yaw = renderer.getYaw() + dx * gyroScale;
                    pitch = renderer.getPitch() + dy * gyroScale;
                    renderer.setYaw(yaw);
                    renderer.setPitch(pitch);
                    this.requestRender();
                }
                lastMoveX = x;
                lastMoveY = y;
                break;
            }
            case ACTION_UP:
                // Flagging the release makes onSensorChanged reset to savedYaw and a zero pitch on
                // its next event.
                touching = false;
                touchReleased = true;
                lastMoveX = x;
                lastMoveY = y;
                break;
            case ACTION_GYRO:{
                touching = true;
                if(y < 0.8F * renderer.getHeight()){
                    // Unlike drags, gyro deltas are not capped.
                    float dx = x - gyroLastX;
                    float dy = y - gyroLastY;

                    yaw = renderer.getYaw() + dx * gyroScale;
                    pitch = renderer.getPitch() + dy * gyroScale;
                    renderer.setYaw(yaw);
                    renderer.setPitch(pitch);
                    this.requestRender();
                }else {
                    yaw = (-x /  renderer.getWidth()) * 360.f - 90.f;
                    renderer.setYaw(yaw);
                    pitch = 90.f - 180.f / (renderer.getHeight() / 5.0f)
                            * (y - 0.8F * renderer.getHeight());
                    renderer.setPitch(pitch);
                    this.requestRender();
                }
                gyroLastX = x;
                gyroLastY = y;
            }
            break;
        }
    }

    /* SensorEventListener implementation */

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE)
                return;
            // While a touch is active the sensor does not integrate but still updates
            // lastSensorTime, so the first event after release has a normal dt.
            if (touching) {
                lastSensorTime = event.timestamp;
                return;
            }
            if (renderer != null) {
                if(touchReleased){
                    // After a touch ends, integration restarts from the last sensor yaw with pitch
                    // levelled, replacing the angles the touch left in these fields.
                    yaw = savedYaw;
                    pitch = 0;
                    touchReleased = false;
                }
                // The first event only seeds lastSensorTime. Timestamps are in nanoseconds, so a
                // 16,000,000 ns gap gives dt 0.016 s. values[1], the rate about y in radians per
                // second, feeds yaw, and values[0], the rate about x, feeds pitch.
                if (lastSensorTime != 0) {
                    float dt = (event.timestamp - lastSensorTime) * 0.000000001f;
                    yaw = yaw + dt * event.values[1];
                    pitch = pitch + dt * event.values[0];
                    savedYaw = yaw;
                    savedPitch = pitch;
                }
                lastSensorTime = event.timestamp;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // NOP
    }

    public final static String ACTION_DOWN = "action_down";
    public final static String ACTION_MOVE = "action_move";
    public final static String ACTION_UP = "action_up";
    public final static String ACTION_GYRO = "action_gyro";

    /**
     * False whenever the attribute constructor returned early.
     */
    public boolean availablePlay() {
        return  playEnabled;
    }
    /**
     * vrEnabled starts as true and nothing clears it, so this returns true even when construction
     * returned early.
     */
    public boolean availableVR() {
        return  vrEnabled;
    }
}
