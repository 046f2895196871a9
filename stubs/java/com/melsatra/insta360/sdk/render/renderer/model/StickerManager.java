/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the stickers (logos, marks) a render model carries, by name. A sticker added under
 * a name that is taken replaces the one there.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.Object3D;

import java.util.LinkedHashMap;
import java.util.Map;

public class StickerManager {

    private final Map<String, Object3D> mStickers = new LinkedHashMap<>();

    StickerManager() {
    }

    public synchronized void addSticker(String name, Object3D sticker) {
        if (sticker == null) {
            mStickers.remove(name);
        } else {
            mStickers.put(name, sticker);
        }
    }

    public synchronized void removeSticker(String name) {
        mStickers.remove(name);
    }
}
