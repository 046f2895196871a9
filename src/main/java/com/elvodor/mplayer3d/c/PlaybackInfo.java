/*
 * Plain holder for playback state: mode, orientation, duration, position, title, path, source and
 * URL default to zero or null, and modeString to a fixed five-part string.
 */
package com.elvodor.mplayer3d.c;

/**
 * Abstract playback information
 */
final public class PlaybackInfo {

    public PlaybackInfo() {
    }
	
    private int mode = 0;
    private int orientation = 0;
    private long duration = 0;
    private long position = 0;
    private String title = null;
    private String path = null;
    private String source = null;
    private String url = null;
    private String modeString = "3D,FALSE,FALSE,FALSE,3DSource";
}
