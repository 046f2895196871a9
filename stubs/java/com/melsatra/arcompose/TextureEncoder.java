/*
 * Stand-in for the maker's panorama compose library (com.melsatra.arcompose), not served by any
 * registry: the encoder that turns rendered textures into a video stream. The app only implements
 * its Callbacks for the live-animation recording (RenderCapture takes them), so that is all there
 * is here.
 */
package com.melsatra.arcompose;

public class TextureEncoder {

    public interface Callbacks {

        void onError(int errorCode);

        void onComplete();

        void onInfo(int what, int extra, Object obj);
    }
}
