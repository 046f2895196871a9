/*
 * Stand-in for the maker's AR player library (com.melsatra.arplayer), not served by any registry:
 * the GL target a player draws the camera stream into when it asks for one
 * (ISurfacePlayer.useGLTarget). The renderer stand-in creates one per texture; the app only passes
 * it on to the camera. No member is called on it.
 */
package com.melsatra.arplayer;

public class GlTarget {
}
