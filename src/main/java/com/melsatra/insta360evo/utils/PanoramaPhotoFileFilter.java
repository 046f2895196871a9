/*
 * Photo-only variant of the panorama filter. accept() drops null files, empty files and names
 * starting with a dot. isPanoramaPhoto() then passes .insp names outright and opens .jpg or .jpeg
 * images through SourceFactory, requiring an exact 2:1 width-to-height ratio. Video extensions are
 * always rejected.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaPhotoFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        if (null == file || file.length() == 0 || '.' == file.getName().charAt(0)) {
            return false;
        }
        return isPanoramaPhoto(file);
    }

    public static boolean isPanoramaPhoto(File file) {
        String fileName = file.getName();
        // The extension is matched case-insensitively, so IMG.INSP and img.insp are treated the
        // same.
        if (StringUtils.endsWithIgnoreCase(fileName, ".insp")) {
            return true;
        }
        if (StringUtils.endsWithIgnoreCase(fileName, ".jpg") || StringUtils.endsWithIgnoreCase(fileName, ".jpeg")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            // The float comparison is exact, so 5760x2880 passes but 5760x2881 does not.
            return 2f == 1f * source.getWidth() / source.getHeight();
        }
        return false;
    }

}
