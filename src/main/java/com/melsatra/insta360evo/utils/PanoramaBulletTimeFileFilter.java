/*
 * File filter that accepts only non-empty, non-hidden files that are bullet-time ".insv" videos,
 * judged by their embedded metadata.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaBulletTimeFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        // File.length() is also 0 for missing files, so those are rejected here.
        if (file == null || file.length() == 0) {
            return false;
        }
        if ('.' == file.getName().charAt(0)) {
            return false;
        }

        return isBulletTime(file);
    }

    public static boolean isBulletTime(File file){
        // The extension check ignores case and runs first, so ARObject opens only ".insv" files to
        // read their metadata.
        if (file.getName().toLowerCase().endsWith(".insv")) {
            ARObject arObject = ARObject.create(file.getAbsolutePath());
            return arObject.getSubMediaType() == ExtraMetadata.SubMediaType.VIDEO_BULLETTIME.getValue();
        }
        return false;
    }
}
