/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the renderer's current source. Starting a source makes it current and, on the main
 * thread, lets the video texture open it (a video or stream goes to the player, which gets the
 * texture's surfaces and is initialised; an image needs no player), then reports loadSourceFinish.
 * A source started while another is still loading replaces it, and only the last one is reported.
 * The stand-in opens nothing itself, so it never reports loadSourceError.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.source.ISource;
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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start != mStartCount || mRenderer.isDestroyed() || source == null) {
                    return;
                }
                mRenderer.getTextureHolder().openSource(source);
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
        });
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
