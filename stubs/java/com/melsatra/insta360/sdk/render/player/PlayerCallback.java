/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the renderer side that a player made by an IPlayerFactory belongs to (the
 * renderer's texture holder). Players here report through ISurfacePlayer's listeners, and no member
 * of it is called, so it has none.
 */
package com.melsatra.insta360.sdk.render.player;

public interface PlayerCallback {
}
