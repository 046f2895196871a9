/*
 * Prefixes a path's file name with a type and '#', and strips that prefix back off.
 */
package com.melsatra.insta360evo.utils;

import java.io.File;

public class EvoFileUtils {
    public static String getOriginalFileName(String fullpath) {
        String fileName = getFileNameFromPath(fullpath);
        // Cuts through the last '#', so 'a#b#c.jpg' gives 'c.jpg'; no '#' returns the whole name.
        return fileName.substring(fileName.lastIndexOf("#") + 1, fileName.length());
    }

    public static String getFileName(String fullpath, String addType) {
        return addType + "#" + getFileNameFromPath(fullpath);
    }

    public static String getFileNameFromPath(String fullpath) {
        return fullpath.substring(fullpath.lastIndexOf(File.separator) + 1, fullpath.length());
    }
}
