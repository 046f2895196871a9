package com.melsatra.insta360evo.view.bgm;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.melsatra.insta360.frameworks.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One background music shipped in the app's assets (listed by MusicConfig). Players need a file,
 * so getTempFile copies it once into the app's cache and gives that path, which is also what a
 * work's edits keep as its music.
 */
public class Music {

    private static final Logger sLogger = Logger.getLogger(Music.class);

    private static final String CACHE_FOLDER = "bgm";

    private final String mName;
    private final String mAssetPath;
    private long mDuration;

    /** assetPath: the file within the assets; duration: its length in ms, 0 when not known. */
    public Music(String name, String assetPath, long duration) {
        mName = name;
        mAssetPath = assetPath;
        mDuration = duration;
    }

    public String getName() {
        return mName;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    /**
     * The music as a file in the app's cache, copied from the assets the first time. The path is
     * the same whether or not the copy worked (a failed copy is logged and tried again next time).
     */
    public String getTempFile(Context context) {
        File file = new File(new File(context.getCacheDir(), CACHE_FOLDER), mAssetPath.replace('/', '_'));
        if (!file.isFile() || file.length() == 0) {
            copyFromAssets(context, file);
        }
        return file.getAbsolutePath();
    }

    /** The length in ms; read from the file when the config does not give it (0 when unreadable). */
    public long getDuration(Context context) {
        if (mDuration <= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getTempFile(context));
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mDuration = duration != null ? Long.parseLong(duration) : 0;
            } catch (RuntimeException e) {
                sLogger.e("no duration for " + mAssetPath + ": " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // Nothing to release.
                }
            }
        }
        return mDuration;
    }

    private void copyFromAssets(Context context, File file) {
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            sLogger.e("no folder for " + file);
            return;
        }
        File temp = new File(file.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(mAssetPath); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            sLogger.e("music not copied: " + mAssetPath + ", " + e);
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            sLogger.e("music not copied: " + file);
            temp.delete();
        }
    }

    @Override
    public String toString() {
        return "Music[" + mName + ", " + mAssetPath + ", " + mDuration + " ms]";
    }
}
