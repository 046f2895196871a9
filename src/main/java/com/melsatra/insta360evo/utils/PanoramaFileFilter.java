/*
 * Accepts files that look like panoramic media. Names ending in .insp or .insv pass on their
 * extension alone. Files ending in .jpg, .jpeg or .mp4 are opened through SourceFactory and pass
 * only when their width is exactly twice their height. accept() first rejects null files,
 * zero-length files and names starting with a dot, then calls the static check.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        if (null == file || file.length() == 0 || '.' == file.getName().charAt(0)) {
            return false;
        }
        return isPanorama(file);
    }

    public static boolean isPanorama(File file) {
        String fileName = file.getName().toLowerCase();
        if (fileName.endsWith(".insp") || fileName.endsWith(".insv")) {
            return true;
        }
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".mp4")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            // The 1f factor makes this float division, so a 3840x1920 source gives 2.0 and passes,
            // while 4000x3000 gives about 1.33 and fails.
            return 2f == 1f * source.getWidth() / source.getHeight();
        }
        return false;
    }

}
