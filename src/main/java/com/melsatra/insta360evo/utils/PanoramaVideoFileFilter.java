/*
 * Video-only counterpart of the panorama filter. accept() filters out null files, empty files and
 * names starting with a dot. isPanoramaVideo() lowercases the name, accepts .insv directly, and
 * opens .mp4 files through SourceFactory, requiring the width to be exactly twice the height.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaVideoFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        if (null == file || file.length() == 0 || '.' == file.getName().charAt(0)) {
            return false;
        }
        return isPanoramaVideo(file);
    }

    public static boolean isPanoramaVideo(File file) {
        // Lowercasing makes CLIP.MP4 match the same way as clip.mp4.
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".insv")) {
            return true;
        }
        if (fileName.endsWith(".mp4")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            return 2f == 1f * source.getWidth() / source.getHeight();
        }
        return false;
    }

}
