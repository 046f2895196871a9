/*
 * Stand-in for the maker's export library (com.melsatra.insta360.export), not served by any
 * registry: records what the panorama renderer draws into a video file (the capture screen's live
 * animation). Encoding the renderer's frames needs the maker's renderer and encoder, which are NOT
 * rebuilt: between startCapture and stopCapture this stand-in counts the recorded time, and on
 * stop writes a small placeholder MP4 to the output path (a file type box, a movie header holding
 * the recorded length, and an empty media data box), then reports onComplete to the encoder
 * callbacks on a background thread (onError(-1) if the file cannot be written). An rtmp://
 * output is pushed instead, as the camera stand-in pushes: a plain TCP stream of the URL path as a
 * first line, an FLV header and a block of bytes every 200 ms while recording; once connected it
 * reports onInfo(2, 0, null) (the push is connected) on the main thread, onError(-1) if it cannot be
 * reached. Called members only.
 */
package com.melsatra.insta360.export.offscreen;

import android.os.SystemClock;

import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RenderCapture {

    private final int mFps;
    private final int mWidth;
    private final int mHeight;
    private final int mBitrate;
    private final String mOutputPath;
    private volatile TextureEncoder.Callbacks mCallbacks;
    private volatile long mStartUptime = -1;

    /**
     * renderer: what is recorded; fps, width, height, bitrate (bits/s): the video's; outputPath:
     * the MP4 written; withAudio: whether the maker records sound too (the stand-in writes none).
     */
    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate,
                         String outputPath, boolean withAudio) {
        mFps = fps;
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;
        mOutputPath = outputPath;
    }

    public void setTextureEncoderCallback(TextureEncoder.Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** Starts recording; started: whether recording begins now (the stand-in always begins). */
    public synchronized void startCapture(boolean started) {
        if (mStartUptime < 0) {
            mStartUptime = SystemClock.uptimeMillis();
            if (mOutputPath != null && mOutputPath.startsWith("rtmp://")) {
                push(mStartUptime);
            }
        }
    }

    private void push(final long session) {
        Thread pusher = new Thread(() -> {
            java.net.URI uri = java.net.URI.create(mOutputPath);
            try (java.net.Socket socket = new java.net.Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935);
                 java.io.OutputStream out = socket.getOutputStream()) {
                out.write((uri.getRawPath() + "\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                out.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    TextureEncoder.Callbacks callbacks = mCallbacks;
                    if (callbacks != null && mStartUptime == session) {
                        callbacks.onInfo(2, 0, null);
                    }
                });
                while (mStartUptime == session) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException | IllegalArgumentException e) {
                TextureEncoder.Callbacks callbacks = mCallbacks;
                if (callbacks != null && mStartUptime == session) {
                    callbacks.onError(-1);
                }
            }
        }, "RenderCapture-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    /** Stops recording and finishes the file. */
    public synchronized void stopCapture() {
        if (mStartUptime < 0) {
            return;
        }
        final long lengthMs = SystemClock.uptimeMillis() - mStartUptime;
        mStartUptime = -1;
        Thread thread = new Thread(() -> {
            TextureEncoder.Callbacks callbacks = mCallbacks;
            try {
                if (!mOutputPath.startsWith("rtmp://")) {
                    writePlaceholder(new File(mOutputPath), lengthMs);
                }
            } catch (IOException | RuntimeException e) {
                if (callbacks != null) {
                    callbacks.onError(-1);
                }
                return;
            }
            if (callbacks != null) {
                callbacks.onComplete();
            }
        }, "RenderCapture");
        thread.setDaemon(true);
        thread.start();
    }

    /** ftyp, moov/mvhd with the length in ms (timescale 1000), and an empty mdat. */
    private static void writePlaceholder(File file, long lengthMs) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt((int) Math.min(Integer.MAX_VALUE, lengthMs));
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            for (int value : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
                out.writeInt(value);
            }
            out.write(new byte[24]);
            out.writeInt(2);
            out.writeInt(8);
            out.writeBytes("mdat");
        }
    }
}
