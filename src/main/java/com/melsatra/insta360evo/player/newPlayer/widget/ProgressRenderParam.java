/*
 * Holds the view settings for rendering one progress thumbnail: time, field of view, distance and
 * three rotation quaternions, each with a plain setter and getter. PlayerProgressThumbnail gets
 * one from its Callback for a tile's time. It passes fov, distance and the render, layer 0 and
 * layer 1 quaternions to OffscreenRender, and never reads time.
 */
package com.melsatra.insta360evo.player.newPlayer.widget;

import org.rajawali3d.math.Quaternion;

public class ProgressRenderParam {

    private long time;
    private double fov;
    private double distance;
    private Quaternion renderQuaternion;
    private Quaternion layer0Quaternion;
    private Quaternion layer1Quaternion;

    public void setTime(long time) {
        this.time = time;
    }

    public void setFov(double fov) {
        this.fov = fov;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setRenderQuaternion(Quaternion renderQuaternion) {
        this.renderQuaternion = renderQuaternion;
    }

    public void setLayer0Quaternion(Quaternion layer0Quaternion) {
        this.layer0Quaternion = layer0Quaternion;
    }

    public void setLayer1Quaternion(Quaternion layer1Quaternion) {
        this.layer1Quaternion = layer1Quaternion;
    }

    public long getTime() {
        return time;
    }

    public double getFov() {
        return fov;
    }

    public double getDistance() {
        return distance;
    }

    public Quaternion getRenderQuaternion() {
        return renderQuaternion;
    }

    public Quaternion getLayer0Quaternion() {
        return layer0Quaternion;
    }

    public Quaternion getLayer1Quaternion() {
        return layer1Quaternion;
    }
}
