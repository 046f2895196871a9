/*
 * A GLSurfaceView that hosts a renderer built by reflection and passes settings, bitmaps, layout
 * sizes and touch input on to it. Each renderer call resolves a class through ClassResolver, looks
 * up a method or field on it by name, and invokes it on the stored renderer. Any failure is
 * rethrown unchecked through sneakyThrow, using the wrapped cause when there is one. Only the
 * AttributeSet constructor creates and installs the renderer. The touch handler keeps the last
 * positions and angles in fields from one call to the next, and the layout methods size and offset
 * the view inside its container.
 */
package com.elvodor.mplayer3d.glrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.elvodor.mplayer3d.utils.VideoMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GLImageView extends GLSurfaceView {
    /**
     * Callers pass type strings to setTouchEvent, which compares them against strings decoded from
     * the table rather than against these constants.
     */
    public static final String ACTION_DOWN = "action_down";
    public static final String ACTION_MOVE = "action_move";
    public static final String ACTION_UP = "action_up";
    public static final String ACTION_GYRO = "action_gyro";
    
    /**
     * Converts a drag delta in pixels into an angle step added to yaw or pitch; a clamped 35-pixel
     * move adds 35 × 0.148 ≈ 5.18.
     */
    private static final float GYRO_SENSITIVITY = 0.14802632F;

    /**
     * Set only by the AttributeSet constructor and cleared by destroy, so it is null under the
     * other constructors and after destroy.
     */
    private GLSurfaceView.Renderer renderer;
    private Context context;
    /**
     * Written by touch actions 1, 2 and 3; read by action 1 as the base for its delta and by
     * action 2 for its 200-pixel window.
     */
    private float lastDragX, lastDragY;
    /**
     * Used only by touch action 0 as the base for its delta, and updated after every action 0
     * event.
     */
    private float lastMoveX, lastMoveY;
    private boolean dragging = false;
    private boolean gyroActive = false;
    private int touchMode = 0;
    /**
     * Hold the last angles sent; each relative drag starts again from the renderer's getter value,
     * not from these fields.
     */
    private float yaw = 0;
    private float pitch = 0;
    private float offsetX = 0;
    private float originX = 0;
    /**
     * Offsets from the container's origin, computed by the two aspect methods and applied through
     * setX and setY.
     */
    private float alignX = 0.0f;
    private float alignY = 0.0f;

    private boolean playable;
    /**
     * When true, touch action 0 reverses the sign of both deltas; no other action reads it.
     */
    private boolean inverseDevice;

    public static final int VR_OFF = 0;
    public static final int VR_360 = 1;
    public static final int VR_180 = 2;

    /**
     * Filled by initDecoder in the static initializer; decodeString reads this table together with
     * num as its key.
     */
    private static char[] encodedChars;
    private static long num;

    static {
        // Must run before the decode on the next line, because decodeString reads the table and
        // key that this call sets; the decoded result is interned and then dropped.
        initDecoder();
        decodeString(73, '\0', 15).intern();
    }

    // Gives other classes of the package access to the renderer.
    public static GLSurfaceView.Renderer accessRenderer(GLImageView view) {
        return view.renderer;
    }

    /**
     * Sets only the context, the playable flag and focusability; it creates no renderer and sets
     * no EGL version.
     */
    public GLImageView(Context ctx, boolean flip, int formatWidth, int formatHeight) {
        super(ctx);
        context = ctx;
        // Integer.parseInt throws NumberFormatException when the text is not a plain integer; when
        // the value exceeds 2005 the view stays unplayable and skips the rest of the setup.
        int mm = Integer.parseInt(VideoMode.getCurrentyyMM());
        if (mm > 2005) {
            playable = false;
            return;
        }
        playable = true;
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public GLImageView(Context ctx) {
        super(ctx);
        this.context = ctx;
        
        int mm = Integer.parseInt(VideoMode.getCurrentyyMM());
        if (mm > 2005) {
            playable = false;
            return;
        }
        playable = true;
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * The one constructor that installs a renderer; the other two leave it null.
     */
    public GLImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        
        int mm = Integer.parseInt(VideoMode.getCurrentyyMM());
        if (mm > 2005) {
            playable = false;
            return;
        }
        playable = true;
        inverseDevice = false;

        // GLSurfaceView needs the client version set before setRenderer, and the render mode can
        // only be set after it.
        setEGLContextClientVersion(3);
        setKeepScreenOn(true);
        try {
            // Builds the renderer by calling the resolved class's constructor that takes a
            // Context.
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
            renderer = (GLSurfaceView.Renderer) constructor.newInstance(context);
        } catch (Throwable t) {
            // Reflection wraps exceptions thrown by the target, so the cause is rethrown when
            // present, letting callers see the renderer's own exception.
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void setTrackingMode(boolean coordinateTracking) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", boolean.class);
            method.invoke(renderer, coordinateTracking);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    /**
     * Invoked directly on the caller's thread, unlike setDepthmapBitmap, which hands its work to
     * the GL thread.
     */
    public void setTextureBitmap(Bitmap bitmap) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", Bitmap.class);
            method.invoke(renderer, bitmap);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setDepthmapBitmap(final Bitmap depthBitmap, final Bitmap alphaBitmap, final boolean angle) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\0', 66, 44);
            Constructor<?> constructor = clazz.getDeclaredConstructor(GLImageView.class, Bitmap.class, Bitmap.class, boolean.class);
            // The Runnable is built from a constructor that takes this view, both bitmaps and the
            // flag; queueEvent runs it later on the renderer's GL thread.
            Runnable runnable = (Runnable) constructor.newInstance(this, depthBitmap, alphaBitmap, angle);
            queueEvent(runnable);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setVideoFormat(boolean xVideoAtFront) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", boolean.class);
            method.invoke(renderer, xVideoAtFront);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes into a static int array taken from a public field, so it needs no renderer instance;
     * the array must hold at least three elements, and every holder of that array sees the change.
     */
    public void setXYZ(int x, int y, int z) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Field field = clazz.getField("");
            int[] xyz = (int[]) field.get(null);
            xyz[0] = x;
            xyz[1] = y;
            xyz[2] = z;
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    /**
     * Calls the renderer's no-argument method, then drops the reference, so a second call does
     * nothing; if the call throws, the renderer stays set.
     */
    public void destroy() {
        if (renderer != null) {
            try {
                Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
                Method method = clazz.getMethod("");
                method.invoke(renderer);
            } catch (Throwable t) {
                if (t.getCause() != null) throw sneakyThrow(t.getCause());
                throw sneakyThrow(t);
            }
            renderer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires existing layout params, so the view must already sit in a parent. The view starts
     * at full container size; bottomAlign keeps that size with zero offsets.
     */
    public void setAspectRatio(int containerWidth, int containerHeight, int bitmapWidth, int bitmapHeight, boolean mode, boolean bottomAlign) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = containerWidth;
        lp.height = containerHeight;
        
        if (!bottomAlign){
            if (mode) {
                // фит по ширине
                double aspectBitmap = (double) bitmapHeight / (bitmapWidth / 2);
                lp.width = (int) (containerHeight / aspectBitmap);
                // Integer division before the conversion to float; if the computed width is larger
                // than the container, the offset is negative.
                alignX = (containerWidth - lp.width) / 2;
                alignY = 0.0f;   
            } else {
                // A 1920×1080 bitmap in a 1080×2000 container gives ratio 0.5625 and targetH 607;
                // because 2000 > 607 the height becomes 607 and alignY is (2000−607)/2 = 696.
                double aspectBitmap = bitmapHeight/(double)bitmapWidth;
                int targetH = (int) (containerWidth * aspectBitmap);
                // When the container is no taller than the width-fitted height, the width shrinks
                // and the view is centred horizontally; otherwise the height shrinks and it is
                // centred vertically.
                if (containerHeight <= targetH) {
                    // фит по ширине
                    lp.width = (int) (containerHeight / aspectBitmap);
                    alignX = (containerWidth - lp.width) / 2;
                    alignY = 0.0f;
                } else {
                    // фит по высоте
                    lp.height = targetH;
                    alignX = 0.0f;
                    alignY = (containerHeight - lp.height) / 2;
                }
            }

        } else {
            alignX = 0.0f;
            alignY = 0.0f;
        }
        
        setX(alignX);
        setY(alignY);
        
        // Logs the computed size and offsets, with labels decoded from the table.
        Log.d(decodeString(0, '\0', 4).intern(), decodeString(4, '\ufeeb', 10).intern() + lp.width
                + decodeString(14, '\0', 3).intern() + lp.height + decodeString(17, '\u9ffa', 7).intern()
                + alignX + decodeString(24, '\0', 7).intern() + alignY);
        
        try {
            // Passes the bitmap's pixel size to the renderer before the new layout params are
            // applied.
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", int.class, int.class);
            method.invoke(renderer, bitmapWidth, bitmapHeight);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }

        setLayoutParams(lp);
        invalidate();
    }

    /**
     * Same as setAspectRatio without bottom alignment or half-width handling.
     */
    public void setDepthAspectRatio(int containerWidth, int containerHeight, int bitmapWidth, int bitmapHeight, boolean mode) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = containerWidth;
        lp.height = containerHeight;

        if (mode) {
            // The ratio is always larger side over smaller side and so never below 1; a 1080×1920
            // bitmap gives 1.778, and in a 1080×1920 container mode true yields width 1920/1.778 =
            // 1080.
            double aspectBitmap = bitmapHeight > bitmapWidth ? bitmapHeight/(double)bitmapWidth : bitmapWidth/(double)bitmapHeight;
            lp.width = (int) (containerHeight / aspectBitmap);
            alignX = (containerWidth - lp.width) / 2;
            alignY = 0.0f;   
        } else {
            double aspectBitmap = bitmapHeight > bitmapWidth ? bitmapHeight/(double)bitmapWidth : bitmapWidth/(double)bitmapHeight;
                int targetH = (int) (containerWidth * aspectBitmap);
                if (containerHeight <= targetH) {
                    // фит по ширине
                    lp.width = (int) (containerHeight / aspectBitmap);
                    alignX = (containerWidth - lp.width) / 2;
                    alignY = 0.0f;
                } else {
                    // фит по высоте
                    lp.height = targetH;
                    alignX = 0.0f;
                    alignY = (containerHeight - lp.height) / 2;
                }           
        }
        setX(alignX);
        setY(alignY);
        
        Log.d(decodeString(0, '\0', 4).intern(), decodeString(4, '\ufeeb', 10).intern() + lp.width
                + decodeString(14, '\0', 3).intern() + lp.height + decodeString(17, '\u9ffa', 7).intern()
                + alignX + decodeString(24, '\0', 7).intern() + alignY);
        
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", int.class, int.class);
            method.invoke(renderer, bitmapWidth, bitmapHeight);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
        setLayoutParams(lp);
        invalidate();
    }

    /**
     * Like the other setters below, this passes its argument to a method of the renderer's class
     * found by name.
     */
    public void setRender3DMode(boolean b) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", boolean.class);
            method.invoke(renderer, b);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setRender3DSwapMode(boolean b) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", boolean.class);
            method.invoke(renderer, b);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setRender3DParams(double[] params) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", double[].class);
            // The cast to Object makes the array one argument instead of spreading its elements as
            // varargs.
            method.invoke(renderer, (Object) params);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setRenderVideoFormat(boolean xVideoAtFront) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", boolean.class);
            method.invoke(renderer, xVideoAtFront);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setVideoStereo(int value) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", int.class);
            method.invoke(renderer, value);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    /**
     * The Integer returned by the renderer method is unboxed, so a null result throws
     * NullPointerException.
     */
    public int getVideoStereo() {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("");
            return (Integer) method.invoke(renderer);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setInverseDevice(boolean b) {
        inverseDevice = b;
    }
    public void setScaleFactor(float value) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", float.class);
            method.invoke(renderer, value);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    /**
     * Two separate renderer calls, x first and then y.
     */
    public void setRotation(float x, float y) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", float.class);
            method.invoke(renderer, x);

            clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            method = clazz.getMethod("", float.class);
            method.invoke(renderer, y);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setDControl(int value) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", float.class);
            // Scales the integer down, e.g. 2500 becomes 0.25.
            method.invoke(renderer, value / 10000f);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setDInfoControl(int width) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", float.class);
            // Scales the integer down, e.g. 1500 becomes 1.5.
            method.invoke(renderer, width / 1000f);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    /**
     * The string switch matches on hashCode and then equals, which guards against hash collisions;
     * a type that matches nothing leaves action at −1 and changes nothing. A null type throws
     * NullPointerException.
     */
    public void setTouchEvent(String type, float x, float y) {
        try {
            int action = -1;
            switch (type.hashCode()) {
                case 1583371032:
                    if (type.equals(decodeString(31, '\u9d9c', 11).intern())) action = 0;
                    break;
                case 1583540282:
                    if (type.equals(decodeString(42, '\0', 11).intern())) action = 1;
                    break;
                case 1583272203:
                    if (type.equals(decodeString(53, '\ua131', 11).intern())) action = 2;
                    break;
                case 198295876:
                    if (type.equals(decodeString(64, '\0', 9).intern())) action = 3;
                    break;
            }
            switch (action) {
                case 0:
                    dragging = true;
                    // Events above 0.8 of an integer read from the renderer steer the view by
                    // relative drag; events at or below that line set the angles absolutely from
                    // the position.
                    if (y < ((Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer)) * 0.8f) {
                        // Uses the separate lastMove pair, so this action's deltas are independent
                        // of the other actions.
                        float dx = inverseDevice? lastMoveX - x:x - lastMoveX;
                        float dy = inverseDevice? lastMoveY - y:y - lastMoveY;
                        // New angle = current renderer value + delta × sensitivity; a 10-pixel
                        // move adds about 1.48.
                        yaw   = (Float) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("\u0971\u0971").invoke(renderer) + dx * GYRO_SENSITIVITY;
                        pitch = (Float) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer) + dy * GYRO_SENSITIVITY;
                        ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, yaw);
                        ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, pitch);
                    } else {
                        float centeredX = -x;
                        int widthPixels = (Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer);
                        // yaw = −x/W × 360 − 90, so x = 0 gives −90 and x = W/2 gives −270.
                        yaw = centeredX / widthPixels * 360f - 90f;
                        ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, yaw);

                        float centeredY = y - (Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer) * 0.8f;
                        // Maps the lowest fifth linearly: y at 0.8H gives pitch 90, and y = H
                        // gives 90 − 180/(H/5) × 0.2H = −90.
                        pitch = 90f - 180f / ((Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer) / 5f) * centeredY;
                        ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, pitch);
                        this.requestRender();
                    }
                    // Updated in both branches, so the next delta is measured from this event.
                    lastMoveX = x;
                    lastMoveY = y;
                    break;
                case 1:
                    dragging = true;
                    if(y < ((Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer)) * 0.8f) {
                        // Deltas are clamped to ±35 pixels, so one jump moves an angle by at most
                        // about 5.18.
                        float dx = x - lastDragX, dy = y - lastDragY;
                        final float MAX_DELTA = 35f;
                        if (dx > MAX_DELTA) dx = MAX_DELTA;
                        else if (dx < -MAX_DELTA) dx = -MAX_DELTA;
                        if (dy > MAX_DELTA) dy = MAX_DELTA;
                        else if (dy < -MAX_DELTA) dy = -MAX_DELTA;
                        yaw   = (Float) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("\u0971\u0971").invoke(renderer) + dx * GYRO_SENSITIVITY;
                        pitch = (Float) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer) + dy * GYRO_SENSITIVITY;
                        ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, yaw);
                        ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, pitch);
                        this.requestRender();
                    }
                    // Updated even when the event falls in the lower region, so deltas always
                    // count from the previous event.
                    lastDragX = x;
                    lastDragY = y;
                    break;
                case 2:
                    dragging = true;
                    // Acts only when the point lies within 200 pixels of the last drag position on
                    // both axes, and then only in the lower region, using the same absolute
                    // mapping as action 0.
                    if ((x >= lastDragX - 200)&&(x <= lastDragX + 200)&&(y < lastDragY + 200)&&(y > lastDragY - 200)) {
                        if (y >= ((Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer)) * 0.8f) {
                            float centeredX = -x;
                            int widthPixels = (Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer);
                            yaw = centeredX / widthPixels * 360f - 90f;
                            ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, yaw);

                            // Вычисляем pitch
                            float centeredY = y - (Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer) * 0.8f;

                            pitch = 90f - 180f / ((Integer) ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("").invoke(renderer) / 5f) * centeredY;
                            ((Class<?>) ClassResolver.resolve('\u4600', 0, 32)).getMethod("", float.class).invoke(renderer, pitch);
                            this.requestRender();
                        }
                    }
                    lastDragX = x;
                    lastDragY = y;
                    break;

                // Only records the position, so the next action 1 delta starts from here.
                case 3:
                    dragging = false;
                    gyroActive = true;
                    lastDragX = x;
                    lastDragY = y;
                    break;
            }
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public void setStep(int value) {
        try {
            Class<?> clazz = (Class<?>) ClassResolver.resolve('\u4600', 0, 32);
            Method method = clazz.getMethod("", int.class);
            method.invoke(renderer, value);
        } catch (Throwable t) {
            if (t.getCause() != null) throw sneakyThrow(t.getCause());
            throw sneakyThrow(t);
        }
    }

    public boolean availableVR(){
        return false;
    }

    public boolean availablePlay() {
        return playable;
    }

    // Decodes a string from the packed character table.
    private static String decodeString(int offset, char mask, int length) {
        char[] dst = new char[length];
        for (int i = 0; i < length; i++) {
            dst[i] = (char) (encodedChars[offset + i] ^ i * num ^ mask);
        }
        return new String(dst);
    }

    static void initDecoder() {
        encodedChars = new char[]{};
        num = 7513833410958449371L;
    }

    public void init() {
    }

    public void setCoefficients(
            double zeroX, double zeroY, double widthDiv, double heightDiv,
            double zeroXSub, double zeroYSub, double scaleValue
    ) {
    }

    public void setMappingParams(int INPUT_TYPE_XYZ, double xyWidth, double xyHeight, double xyCentrWidth, double xyCentrHeight) {

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the return type lets callers write throw sneakyThrow(...) so the
        // compiler treats the catch block as ending there.
        throw (T) thrown;
    }

}
