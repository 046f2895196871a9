/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the renderer's current source. Starting a source makes it current, reads a video's
 * length from its header off the main thread, and then, on the main thread, lets the video texture
 * open it (a video or stream goes to the player, which gets the texture's surfaces and is
 * initialised; an image needs no player), then reports loadSourceFinish.
 * A source started while another is still loading replaces it, and only the last one is reported.
 * The stand-in opens nothing itself, so it never reports loadSourceError.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;

public class SourceManager {

    private final Insta360PanoRenderer mRenderer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLoadSourceListener mOnLoadSourceListener;
    private volatile ISource mCurrentSource;
    private int mStartCount;
    private boolean mModelDirty;

    SourceManager(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
    }

    public void setOnLoadSourceListener(OnLoadSourceListener listener) {
        mOnLoadSourceListener = listener;
    }

    public ISource getCurrentSource() {
        return mCurrentSource;
    }

    public void start(final ISource source) {
        mCurrentSource = source;
        mModelDirty = true;
        final int start = ++mStartCount;
        final Runnable open = new Runnable() {
            @Override
            public void run() {
                if (start != mStartCount || mRenderer.isDestroyed() || source == null) {
                    return;
                }
                mRenderer.getTextureHolder().openSource(source);
                mRenderer.onSourceOpened(source);
                // Posted after the player's own preparation, so onPrepared comes first.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (start != mStartCount || mRenderer.isDestroyed()) {
                            return;
                        }
                        if (mOnLoadSourceListener != null) {
                            mOnLoadSourceListener.loadSourceFinish(source);
                        }
                    }
                });
            }
        };
        // A video's length is read from its header first, off the main thread (a camera URL over HTTP).
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (source instanceof VideoSource) {
                    ((VideoSource) source).getDurationMs();
                }
                mHandler.post(open);
            }
        }, "source-headers").start();
    }

    /** The source's parameters (such as its offset) changed; the model is set up again. */
    public void setModelDirty() {
        mModelDirty = true;
    }

    /** The renderer has set the model up for the source's current parameters. */
    void onModelSetUp() {
        mModelDirty = false;
    }

    void cancel() {
        mStartCount++;
        mHandler.removeCallbacksAndMessages(null);
    }
}
