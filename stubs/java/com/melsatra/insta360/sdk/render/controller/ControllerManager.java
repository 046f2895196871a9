/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: a renderer's controllers by name. It passes each frame and each touch of the view
 * to the enabled controllers whose type takes it. A controller added under a name that is taken
 * replaces the one there.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControllerManager {

    private final Insta360PanoRenderer mRenderer;
    private final Map<String, PanoramaController> mControllers = new LinkedHashMap<>();

    /** Stand-in plumbing: made by the renderer. */
    public ControllerManager(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
    }

    public synchronized void addController(String name, PanoramaController controller) {
        PanoramaController old = mControllers.remove(name);
        if (old != null && old != controller) {
            old.mManager = null;
        }
        if (controller != null) {
            mControllers.put(name, controller);
            controller.mManager = this;
        }
    }

    synchronized void remove(PanoramaController controller) {
        mControllers.values().remove(controller);
        controller.mManager = null;
    }

    Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    /** Stand-in plumbing: the renderer is about to draw a frame of the source at frameTimeMs. */
    public void onRenderFrame(long frameTimeMs) {
        dispatch(PanoramaController.UPDATE_RENDER_FRAME, frameTimeMs);
    }

    /** Stand-in plumbing: a touch on the view; true when a controller took it. */
    public boolean onTouchEvent(MotionEvent event) {
        return dispatch(PanoramaController.UPDATE_TOUCH_EVENT, event);
    }

    /** Stand-in plumbing: the renderer is gone; controllers stay with their owners. */
    public synchronized void clear() {
        for (PanoramaController controller : mControllers.values()) {
            controller.mManager = null;
        }
        mControllers.clear();
    }

    private boolean dispatch(int msgType, Object data) {
        List<PanoramaController> controllers;
        synchronized (this) {
            controllers = new ArrayList<>(mControllers.values());
        }
        boolean taken = false;
        for (PanoramaController controller : controllers) {
            if (controller.acceptsUpdate(msgType)) {
                controller.onUpdate(msgType, data);
                taken = true;
            }
        }
        return taken;
    }
}
