/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the description of a sticker for an export. The app only carries it in its export
 * parameters, so no member is called on it.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

public class StickerInfo {
}
