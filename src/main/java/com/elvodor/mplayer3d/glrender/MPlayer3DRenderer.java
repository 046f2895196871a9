package com.elvodor.mplayer3d.glrender;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.elvodor.mplayer3d.ShareParam;
import com.elvodor.mplayer3d.SharedPreferenceManager;
import com.elvodor.mplayer3d.contentprovider.DatabaseManager;
import com.elvodor.mplayer3d.ht.HeadTracker;
import com.elvodor.mplayer3d.utils.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of {@link GLVideoView}: a MediaPlayer decodes a stereo video (left and right views
 * side by side, or top and bottom) into the SurfaceTexture behind {@link #getVideoSurface()}, and
 * every frame the two views are interlaced for the slanted lenticular sheet of a glasses-free 3D
 * screen, following the viewer's head through the head tracker.
 *
 * <p>Tuning parameters ({@link #setSency3DParams}, laid out as ShareParam's array):
 * <ol start="0">
 *   <li>theta: slant of the lens lines to the horizontal, in degrees</li>
 *   <li>eye: distance between the eyes, in mm</li>
 *   <li>offset: phase of the lens pattern, in 1/1024 of a lens period (the tuning slider's
 *       0..1024)</li>
 *   <li>k: focal length of the front camera, in tracker pixels</li>
 *   <li>lp: lens pitch, across the lens lines, in mm</li>
 *   <li>gn: optical gap between the lens sheet and the pixels, in mm</li>
 *   <li>spsize: width of one subpixel, in mm (a pixel is three subpixels wide and square)</li>
 *   <li>dx, dy: position of the front camera relative to the screen centre, in mm (x right, y
 *       down)</li>
 *   <li>sub: 1 interlaces whole pixels, any other value interlaces each subpixel</li>
 * </ol>
 *
 * <p>Interlacing: a subpixel at screen position P (mm from the screen centre) is seen through the
 * lens whose lens-plane position is L = (P + E·g/Z)/(1 + g/Z) by an eye at lateral position E and
 * distance Z. Its phase is u(L)/lp + offset, with u(v) = v.x·sinθ − v.y·cosθ the distance across
 * the lens lines. A viewer centred at E sees the left eye's sweet spot at phase +δ and the right
 * eye's at −δ, so the subpixel goes to the left view when frac(phase) &lt; 0.5 and to the right
 * view otherwise, whatever δ is. The head position comes from the eye positions that
 * {@link HeadTracker#getHTPosition()} reports (indices 4..7, in tracker pixels; index 9 is 1 when
 * the eyes are found): Z = k·eye / (eye distance in pixels), lateral position from the eyes'
 * midpoint relative to the tracker's centre. Until the eyes are found, the viewer is assumed
 * centred at the distance where the two eyes are half a period apart.
 *
 * <p>Threads: the setters and getters are called from the UI thread; every GL call runs on the GL
 * thread in the Renderer callbacks, so nothing touches GL before {@link #onSurfaceCreated}.
 */
public class MPlayer3DRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MPlayer3DRenderer";

    /** {@link #setMappingParams} mode: the tracker frame is the camera's own (not mirrored). */
    public static final int MAPPING_CAMERA = 0;
    /** {@link #setMappingParams} mode: the tracker frame is mirrored left to right. */
    public static final int MAPPING_MIRRORED = 1;

    private static final float BASE_VR_FOV_DEGREES = 90f;

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vPos;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vPos = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "uniform vec2 uViewSize;\n"      // surface size, pixels
            + "uniform vec2 uViewOrigin;\n"    // surface's top-left on the screen, pixels
            + "uniform vec3 uPhase;\n"         // phase = x*A + y*B + C (screen pixels, y down)
            + "uniform float uSubpixel;\n"     // 1: each subpixel gets its own phase
            + "uniform float uInterlace;\n"    // 1: left and right views; 0: one view to both eyes
            + "uniform float uParallax;\n"     // horizontal shift between the eyes, eye-image widths
            + "uniform float uTopBottom;\n"    // 1: left view on top, right below
            + "uniform float uLeftIndex;\n"    // 0: left view is the first half; 1: swapped
            + "uniform float uVr;\n"           // 0 flat, 1 VR 360, 2 VR 180
            + "uniform vec2 uFit;\n"           // flat: view-to-eye scale (letterbox and zoom)
            + "uniform vec2 uHalfTexel;\n"     // half a texel of one eye image
            + "uniform vec4 uRot;\n"           // cos pitch, sin pitch, cos lon, sin lon
            + "uniform vec2 uTanHalf;\n"       // VR: tan of half the field of view, x and y
            + "varying vec2 vPos;\n"
            + "const float PI = 3.14159265;\n"
            + "bool viewToEye(vec2 p, out vec2 e) {\n"
            + "  if (uVr < 0.5) {\n"
            + "    e = (p - 0.5) * uFit + 0.5;\n"
            + "    return e.x >= 0.0 && e.x <= 1.0 && e.y >= 0.0 && e.y <= 1.0;\n"
            + "  }\n"
            + "  vec2 ndc = p * 2.0 - 1.0;\n"
            + "  vec3 d = normalize(vec3(ndc.x * uTanHalf.x, ndc.y * uTanHalf.y, 1.0));\n"
            + "  float y1 = d.y * uRot.x + d.z * uRot.y;\n"
            + "  float f1 = -d.y * uRot.y + d.z * uRot.x;\n"
            + "  float x2 = d.x * uRot.z + f1 * uRot.w;\n"
            + "  float f2 = -d.x * uRot.w + f1 * uRot.z;\n"
            + "  float lon = atan(x2, f2);\n"
            + "  float lat = asin(clamp(y1, -1.0, 1.0));\n"
            + "  if (uVr < 1.5) {\n"
            + "    e = vec2(fract(0.5 + lon / (2.0 * PI)), 0.5 + lat / PI);\n"
            + "    return true;\n"
            + "  }\n"
            + "  e = vec2(0.5 + lon / PI, 0.5 + lat / PI);\n"
            + "  return abs(lon) <= 0.5 * PI;\n"
            + "}\n"
            + "vec3 sampleEye(vec2 e, float eye, float shift) {\n"
            + "  e.x += shift;\n"
            + "  e = clamp(e, uHalfTexel, vec2(1.0) - uHalfTexel);\n"
            + "  vec2 f = uTopBottom > 0.5 ? vec2(e.x, e.y * 0.5 + (1.0 - eye) * 0.5)\n"
            + "                            : vec2(e.x * 0.5 + eye * 0.5, e.y);\n"
            + "  return texture2D(uTexture, (uSTMatrix * vec4(f, 0.0, 1.0)).xy).rgb;\n"
            + "}\n"
            + "void main() {\n"
            + "  vec2 e;\n"
            + "  if (!viewToEye(vPos, e)) {\n"
            + "    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "    return;\n"
            + "  }\n"
            + "  float leftEye = uLeftIndex;\n"
            + "  float rightEye = uInterlace > 0.5 ? 1.0 - uLeftIndex : uLeftIndex;\n"
            + "  vec3 l = sampleEye(e, leftEye, 0.5 * uParallax);\n"
            + "  vec3 r = sampleEye(e, rightEye, -0.5 * uParallax);\n"
            + "  float x = uViewOrigin.x + gl_FragCoord.x - 0.5;\n"
            + "  float y = uViewOrigin.y + uViewSize.y - gl_FragCoord.y;\n"
            + "  float base = uPhase.x * x + uPhase.y * y + uPhase.z;\n"
            + "  vec3 sub = uSubpixel > 0.5 ? vec3(1.0 / 6.0, 0.5, 5.0 / 6.0) : vec3(0.5);\n"
            + "  vec3 phase = fract(base + uPhase.x * sub);\n"
            + "  vec3 right = step(vec3(0.5), phase);\n"
            + "  gl_FragColor = vec4(mix(l, r, right), 1.0);\n"
            + "}\n";

    private static final float[] QUAD = {
            // x, y, s, t (s, t: 0,0 bottom-left of the view)
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final Context context;
    private final Object lock = new Object();

    // Tuning parameters (see the class comment), guarded by lock.
    private final double[] params = new double[10];

    private volatile boolean vrEnabled = true;
    private volatile boolean sency3DMode = true;
    private volatile boolean swapMode = false;
    private volatile boolean topBottom = false;
    private volatile int videoStereo = 0;
    private volatile float yaw = 90f;
    private volatile float pitch = 0f;
    private volatile float scaleFactor = 1f;
    private volatile int vrOffset = 0;
    private volatile float d3D = 0f;
    private volatile float d2D = 0f;
    private volatile int imageWidth = 0;
    private volatile int imageHeight = 0;
    private volatile int surfaceWidth = 0;
    private volatile int surfaceHeight = 0;

    // Head tracker frame mapping, guarded by lock.
    private int mappingMode = MAPPING_CAMERA;
    private double mapFrameW = 1280, mapFrameH = 720, mapCentreX = 640, mapCentreY = 360;

    // Smoothed head position relative to the screen centre, in mm; GL thread only.
    private boolean headKnown = false;
    private double headX, headY, headZ;

    // Video surface, guarded by lock.
    private SurfaceTexture surfaceTexture;
    private Surface videoSurface;
    private int attachedGeneration = -1;
    private boolean attachFailureLogged;
    private boolean released;
    private volatile boolean frameAvailable;
    private final float[] stMatrix = new float[16];

    // GL objects, GL thread only.
    private int program;
    private int textureId;
    private volatile int glContextGeneration;
    private final FloatBuffer quad;
    private int uTexture, uSTMatrix, uViewSize, uViewOrigin, uPhase, uSubpixel, uInterlace,
            uParallax, uTopBottom, uLeftIndex, uVr, uFit, uHalfTexel, uRot, uTanHalf;

    // Screen geometry in pixels; GL thread only.
    private int screenWidth, screenHeight;
    private float viewOriginX, viewOriginY;

    public MPlayer3DRenderer(Context context) {
        this.context = context;
        android.opengl.Matrix.setIdentityM(stMatrix, 0);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        copyParams(loadParams());
        SharedPreferenceManager prefs = new SharedPreferenceManager(context);
        d3D = prefs.getPreferences(SharedPreferenceManager.PREF_3D_DEPTH, 0) / 10000f;
        d2D = prefs.getPreferences(SharedPreferenceManager.PREF_2D_DEPTH, 0) / 10000f;
    }

    /** The shared tuning values; loaded from the parameters provider if nothing loaded them yet. */
    private double[] loadParams() {
        double[] p = ShareParam.getinstance().getParams();
        if (p != null && p.length >= 10 && p[0] != 0) {
            return p;
        }
        try {
            return new DatabaseManager(context).getParametersFromDatabase();
        } catch (RuntimeException e) {
            Log.w(TAG, "tuning parameters not readable, using the device defaults", e);
            return ShareParam.getinstance().getInitParams();
        }
    }

    private void copyParams(double[] p) {
        synchronized (lock) {
            double[] defaults = null;
            for (int i = 0; i < params.length; i++) {
                if (p != null && i < p.length) {
                    params[i] = p[i];
                } else {
                    if (defaults == null) defaults = ShareParam.getinstance().getParams();
                    params[i] = defaults[i];
                }
            }
        }
    }

    // ---- members used by GLVideoView -------------------------------------------------------

    public void setVREnable(boolean enable) {
        vrEnabled = enable;
    }

    /** Releases the video surface; afterwards frames are drawn black. */
    public void destroy() {
        synchronized (lock) {
            released = true;
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    /** Size of the whole decoded frame (both views), in pixels. */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * The surface for MediaPlayer.setSurface. It may be asked for before the GL thread has made
     * its texture; the SurfaceTexture is then attached to that texture on the GL thread's next
     * frame. Returns null after {@link #destroy()}.
     */
    public Surface getVideoSurface() {
        synchronized (lock) {
            if (released) {
                return null;
            }
            if (videoSurface == null) {
                // Texture name 0 is a placeholder: the GL thread detaches it and attaches the
                // texture it generated (see attachVideoTexture).
                surfaceTexture = new SurfaceTexture(0);
                attachedGeneration = -1;
                surfaceTexture.setOnFrameAvailableListener(st -> frameAvailable = true);
                videoSurface = new Surface(surfaceTexture);
            }
            return videoSurface;
        }
    }

    /** true: the two views are interlaced; false: the left view goes to both eyes (2D). */
    public void setSency3DMode(boolean mode) {
        sency3DMode = mode;
    }

    /** true: the first half of the frame is the right view. */
    public void setSency3DSwapMode(boolean swap) {
        swapMode = swap;
    }

    /** Tuning parameters, laid out as ShareParam's array (theta, eye, offset, k, lp, gn, spsize, dx, dy, sub). */
    public void setSency3DParams(double[] p) {
        if (p == null) {
            return;
        }
        copyParams(p);
    }

    /** false: left and right views side by side; true: left view on top, right view below. */
    public void setVideoFormat(boolean isTopBottom) {
        topBottom = isTopBottom;
    }

    /**
     * How the head tracker's eye positions map to the screen: mode {@link #MAPPING_CAMERA} or
     * {@link #MAPPING_MIRRORED}, the tracker frame's size (x0, y0) and its centre (x1, y1), in
     * tracker pixels. A centre of 0 means the middle of the frame.
     */
    public void setMappingParams(int mode, double x0, double y0, double x1, double y1) {
        synchronized (lock) {
            mappingMode = mode;
            if (x0 > 0) mapFrameW = x0;
            if (y0 > 0) mapFrameH = y0;
            mapCentreX = x1 > 0 ? x1 : mapFrameW / 2;
            mapCentreY = y1 > 0 ? y1 : mapFrameH / 2;
        }
    }

    /** Projection of the video: 0 flat, 1 VR 360 (equirectangular), 2 VR 180. */
    public void setVideoStereo(int stereo) {
        videoStereo = stereo;
    }

    public int getVideoStereo() {
        return videoStereo;
    }

    /** VR: the view's centre is at longitude 90° − yaw (so 90 looks at the frame's centre). */
    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getYaw() {
        return yaw;
    }

    /** VR: latitude of the view's centre, in degrees, kept within −90..90. */
    public void setPitch(float pitch) {
        this.pitch = Math.max(-90f, Math.min(90f, pitch));
    }

    public float getPitch() {
        return pitch;
    }

    /** Zoom: 1 shows the whole picture (flat) or a 90° view (VR); 2 shows half of that. */
    public void setScaleFactor(float scaleFactor) {
        if (scaleFactor > 0f && !Float.isInfinite(scaleFactor)) {
            this.scaleFactor = scaleFactor;
        }
    }

    /** VR: degrees added to the view's longitude. */
    public void setVROffset(int offset) {
        vrOffset = offset;
    }

    /** Depth of 3D video: horizontal shift between the two views, in eye-image widths (positive: behind the screen). */
    public void setD(float d) {
        d3D = d;
    }

    /** Depth of the picture in 2D mode: the same shift, applied to the one view both eyes get. */
    public void setD2D(float d) {
        d2D = d;
    }

    /** Surface width in pixels (0 until the surface exists). */
    public int getWidth() {
        return surfaceWidth;
    }

    /** Surface height in pixels (0 until the surface exists). */
    public int getHeight() {
        return surfaceHeight;
    }

    // ---- GLSurfaceView.Renderer (GL thread) ------------------------------------------------

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        glContextGeneration++;
        int vs = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = ShaderHelper.createAndLinkProgram(vs, fs, new String[]{"aPosition", "aTexCoord"});
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        uTexture = GLES20.glGetUniformLocation(program, "uTexture");
        uSTMatrix = GLES20.glGetUniformLocation(program, "uSTMatrix");
        uViewSize = GLES20.glGetUniformLocation(program, "uViewSize");
        uViewOrigin = GLES20.glGetUniformLocation(program, "uViewOrigin");
        uPhase = GLES20.glGetUniformLocation(program, "uPhase");
        uSubpixel = GLES20.glGetUniformLocation(program, "uSubpixel");
        uInterlace = GLES20.glGetUniformLocation(program, "uInterlace");
        uParallax = GLES20.glGetUniformLocation(program, "uParallax");
        uTopBottom = GLES20.glGetUniformLocation(program, "uTopBottom");
        uLeftIndex = GLES20.glGetUniformLocation(program, "uLeftIndex");
        uVr = GLES20.glGetUniformLocation(program, "uVr");
        uFit = GLES20.glGetUniformLocation(program, "uFit");
        uHalfTexel = GLES20.glGetUniformLocation(program, "uHalfTexel");
        uRot = GLES20.glGetUniformLocation(program, "uRot");
        uTanHalf = GLES20.glGetUniformLocation(program, "uTanHalf");

        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // The lens sheet is fixed to the screen, so the phase needs screen coordinates. GLVideoView
        // centres itself in its (full-screen) container, so the surface is taken as centred.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        screenWidth = dm.widthPixels > 0 ? dm.widthPixels : width;
        screenHeight = dm.heightPixels > 0 ? dm.heightPixels : height;
        viewOriginX = Math.max(0, (screenWidth - width) / 2);
        viewOriginY = Math.max(0, (screenHeight - height) / 2);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        boolean haveVideo = attachVideoTexture();
        if (!haveVideo || program == 0 || surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }

        double[] p = new double[10];
        int mapMode;
        double frameW, frameH, centreX, centreY;
        synchronized (lock) {
            System.arraycopy(params, 0, p, 0, p.length);
            mapMode = mappingMode;
            frameW = mapFrameW;
            frameH = mapFrameH;
            centreX = mapCentreX;
            centreY = mapCentreY;
        }
        updateHead(p, mapMode, centreX > 0 ? centreX : frameW / 2, centreY > 0 ? centreY : frameH / 2);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(uTexture, 0);
        GLES20.glUniformMatrix4fv(uSTMatrix, 1, false, stMatrix, 0);
        GLES20.glUniform2f(uViewSize, surfaceWidth, surfaceHeight);
        GLES20.glUniform2f(uViewOrigin, viewOriginX, viewOriginY);

        float[] phase = phaseCoefficients(p);
        GLES20.glUniform3f(uPhase, phase[0], phase[1], phase[2]);
        GLES20.glUniform1f(uSubpixel, Math.round(p[9]) == 1 ? 0f : 1f);

        boolean interlace = sency3DMode;
        GLES20.glUniform1f(uInterlace, interlace ? 1f : 0f);
        GLES20.glUniform1f(uParallax, interlace ? d3D : d2D);
        boolean tb = topBottom;
        GLES20.glUniform1f(uTopBottom, tb ? 1f : 0f);
        GLES20.glUniform1f(uLeftIndex, swapMode ? 1f : 0f);

        // Size of one eye's image; unknown sizes take the view's shape.
        float eyeW = tb ? imageWidth : imageWidth / 2f;
        float eyeH = tb ? imageHeight / 2f : imageHeight;
        if (eyeW <= 0 || eyeH <= 0) {
            eyeW = surfaceWidth;
            eyeH = surfaceHeight;
        }
        GLES20.glUniform2f(uHalfTexel, 0.5f / eyeW, 0.5f / eyeH);

        int vr = vrEnabled ? videoStereo : 0;
        if (vr != 1 && vr != 2) vr = 0;
        GLES20.glUniform1f(uVr, vr);
        float zoom = scaleFactor;
        float viewAspect = surfaceWidth / (float) surfaceHeight;
        if (vr == 0) {
            float eyeAspect = eyeW / eyeH;
            float fw = 1f, fh = 1f;
            if (viewAspect > eyeAspect) fw = eyeAspect / viewAspect;
            else fh = viewAspect / eyeAspect;
            GLES20.glUniform2f(uFit, 1f / (fw * zoom), 1f / (fh * zoom));
        } else {
            double fov = Math.toRadians(Math.max(10f, Math.min(150f, BASE_VR_FOV_DEGREES / zoom)));
            float tanY = (float) Math.tan(fov / 2);
            GLES20.glUniform2f(uTanHalf, tanY * viewAspect, tanY);
            double pitchRad = Math.toRadians(pitch);
            double lonRad = Math.toRadians(90.0 - yaw + vrOffset);
            GLES20.glUniform4f(uRot, (float) Math.cos(pitchRad), (float) Math.sin(pitchRad),
                    (float) Math.cos(lonRad), (float) Math.sin(lonRad));
        }

        quad.position(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(0);
        quad.position(2);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
    }

    /**
     * Detaches the SurfaceTexture while this context is still current: GLVideoView queues it
     * before a pause releases the context, which no detach can reach afterwards. The next
     * context's first frame attaches it again.
     */
    void detachVideoTexture() {
        synchronized (lock) {
            if (surfaceTexture != null && attachedGeneration == glContextGeneration) {
                try {
                    surfaceTexture.detachFromGLContext();
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot detach the video texture", e);
                }
            }
        }
    }

    /** Attaches the SurfaceTexture to this context's texture and latches a new frame; false if no video. */
    private boolean attachVideoTexture() {
        synchronized (lock) {
            if (released || surfaceTexture == null) {
                return false;
            }
            if (attachedGeneration != glContextGeneration) {
                try {
                    // Frees the placeholder name given at construction.
                    surfaceTexture.detachFromGLContext();
                } catch (RuntimeException e) {
                    // already detached by detachVideoTexture before the last context went
                }
                try {
                    surfaceTexture.attachToGLContext(textureId);
                    attachedGeneration = glContextGeneration;
                    frameAvailable = true;
                } catch (RuntimeException e) {
                    if (!attachFailureLogged) {
                        attachFailureLogged = true;
                        Log.e(TAG, "cannot attach the video texture to this GL context", e);
                    }
                    return false;
                }
            }
            if (frameAvailable) {
                frameAvailable = false;
                try {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(stMatrix);
                } catch (RuntimeException e) {
                    Log.w(TAG, "updateTexImage failed", e);
                }
            }
            return true;
        }
    }

    /** Follows the viewer's head (mm, relative to the screen centre) from the tracker's eye positions. */
    private void updateHead(double[] p, int mapMode, double centreX, double centreY) {
        double eye = p[1] > 0 ? p[1] : 65.0;
        double focal = p[3] > 0 ? p[3] : 1000.0;
        if (!headKnown) {
            headX = 0;
            headY = 0;
            headZ = defaultDistance(p);
            headKnown = true;
        }
        int[] ht = HeadTracker.getHTPosition();
        if (ht == null || ht.length < 10 || ht[9] != 1) {
            return; // eyes not found: keep the last position
        }
        double ex = ht[6] - ht[4];
        double ey = ht[7] - ht[5];
        double eyePixels = Math.hypot(ex, ey);
        if (eyePixels < 1) {
            return;
        }
        double z = clamp(focal * eye / eyePixels, 150, 3000);
        double mx = (ht[4] + ht[6]) / 2.0 - centreX;
        double my = (ht[5] + ht[7]) / 2.0 - centreY;
        // The camera faces the viewer: unless the frame is mirrored, its x runs against the screen's.
        double x = p[7] + (mapMode == MAPPING_MIRRORED ? mx : -mx) * z / focal;
        double y = p[8] + my * z / focal;
        final double a = 0.5; // smoothing against tracker jitter
        headX += a * (x - headX);
        headY += a * (y - headY);
        headZ += a * (z - headZ);
    }

    /** The distance at which the two eyes are half a lens period apart. */
    private static double defaultDistance(double[] p) {
        double eye = p[1] > 0 ? p[1] : 65.0;
        double lp = p[4] > 0 ? p[4] : 0.2;
        double gap = p[5] > 0 ? p[5] : 0.7;
        double sin = Math.abs(Math.sin(Math.toRadians(p[0])));
        return clamp(2 * eye * sin * gap / lp - gap, 150, 3000);
    }

    /** A, B, C of phase = A·x + B·y + C, with x, y in screen pixels (y down). */
    private float[] phaseCoefficients(double[] p) {
        double theta = Math.toRadians(p[0]);
        double sin = Math.sin(theta), cos = Math.cos(theta);
        double lp = p[4] > 0 ? p[4] : 0.2;
        double gap = p[5] > 0 ? p[5] : 0;
        double pixel = 3 * (p[6] > 0 ? p[6] : 0.025);
        double z = headZ > 0 ? headZ : defaultDistance(p);
        double g = gap / z;
        double den = (1 + g) * lp;
        double a = pixel * sin / den;
        double b = -pixel * cos / den;
        double c = (-(screenWidth / 2.0) * pixel * sin + (screenHeight / 2.0) * pixel * cos
                + (headX * sin - headY * cos) * g) / den
                + p[2] / 1024.0;
        c -= Math.floor(c); // keep the constant small for float precision
        return new float[]{(float) a, (float) b, (float) c};
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
