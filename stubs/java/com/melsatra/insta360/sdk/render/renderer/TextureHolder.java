/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the renderer's video texture and the player that feeds it. The player comes from
 * the renderer's IPlayerFactory. When a video or stream source opens, the texture gives the player
 * its output, once: a GL target if the player asks for one, otherwise a surface (and a second one
 * for a dual-stream player), tells the player the video's length, then initialises it. An image
 * source stops a running player.
 * When the renderer goes, the outputs are taken back from the player and released.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.sdk.render.player.ARPlayer;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class TextureHolder implements PlayerCallback {

    private static int sNextTextureName = 1;

    private final PlayerDelegate mPlayerDelegate;
    private boolean mForceUpdateTexture;
    private boolean mOutputsCreated;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSecSurfaceTexture;
    private Surface mSurface;
    private Surface mSecSurface;
    private GlTarget mGlTarget;

    TextureHolder(IPlayerFactory playerFactory) {
        ISurfacePlayer player = playerFactory != null ? playerFactory.makePlayer(this) : null;
        mPlayerDelegate = new PlayerDelegate(player);
    }

    public PlayerDelegate getPlayerDelegate() {
        return mPlayerDelegate;
    }

    /** Whether the texture is updated from the player even when no new frame was signalled. */
    public void setForceUpdateTexture(boolean forceUpdateTexture) {
        mForceUpdateTexture = forceUpdateTexture;
    }

    void openSource(ISource source) {
        ISurfacePlayer player = mPlayerDelegate.getPlayer();
        if (player == null) {
            return;
        }
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            if (player.isPlaying()) {
                player.stop();
            }
            return;
        }
        createOutputs(player);
        if (player instanceof ARPlayer) {
            ((ARPlayer) player).setDuration(source instanceof VideoSource ? ((VideoSource) source).getDurationMs() : 0);
        }
        player.initPlayer();
    }

    private void createOutputs(ISurfacePlayer player) {
        if (mOutputsCreated) {
            return;
        }
        mOutputsCreated = true;
        if (player.useGLTarget()) {
            mGlTarget = new GlTarget();
            player.onCreateGLTarget(mGlTarget);
            return;
        }
        mSurfaceTexture = new SurfaceTexture(sNextTextureName++);
        mSurface = new Surface(mSurfaceTexture);
        player.onCreateSurface(mSurface);
        if (player.useDualStream()) {
            mSecSurfaceTexture = new SurfaceTexture(sNextTextureName++);
            mSecSurface = new Surface(mSecSurfaceTexture);
            player.onCreateSecSurface(mSecSurface);
        }
    }

    void release() {
        ISurfacePlayer player = mPlayerDelegate.getPlayer();
        if (mGlTarget != null) {
            if (player != null) {
                player.onReleaseGLTarget(mGlTarget);
            }
            mGlTarget = null;
        }
        if (mSecSurface != null) {
            if (player != null) {
                player.onReleaseSecSurface(mSecSurface);
            }
            mSecSurface.release();
            mSecSurfaceTexture.release();
            mSecSurface = null;
            mSecSurfaceTexture = null;
        }
        if (mSurface != null) {
            if (player != null) {
                player.onReleaseSurface(mSurface);
            }
            mSurface.release();
            mSurfaceTexture.release();
            mSurface = null;
            mSurfaceTexture = null;
        }
        mOutputsCreated = false;
    }
}
