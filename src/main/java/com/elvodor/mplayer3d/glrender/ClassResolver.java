package com.elvodor.mplayer3d.glrender;

/**
 * The GL views ask this class for their renderer and EGL helper classes by encoded name (a key,
 * an offset and a length into a table that is not in the project). This build decodes no hidden
 * names, so it resolves none: each call fails, and the views that need it (GLImageView,
 * GLTuneView) cannot start their renderers here.
 */
class ClassResolver {

    static Object resolve(char key, int offset, int length) {
        throw new IllegalStateException("encoded class names are not resolved in this build");
    }
}
