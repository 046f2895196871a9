/*
 * Stand-in for the maker's frameworks library, not served by any registry: file and folder helpers
 * working on the real file system.
 */
package com.melsatra.insta360.frameworks.util;

import java.io.File;

public class FileUtils {

    /** Creates the folder (and its parents) when missing and returns the path as given. */
    public static String createDirectoryIfNeeded(String path) {
        if (path != null) {
            File folder = new File(path);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }
        return path;
    }

    /** Deletes a file, or a folder with everything in it. True when nothing is left. */
    public static boolean fullDelete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    fullDelete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /** The size in bytes of a file, or of everything in a folder; 0 when missing. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The name or path without the extension of its last segment: "a/b/c.insp" gives "a/b/c",
     * "c" stays "c", ".nomedia" stays ".nomedia".
     */
    public static String removeFileExtension(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        int dot = path.lastIndexOf('.');
        if (dot <= slash + 1) {
            return path;
        }
        return path.substring(0, dot);
    }
}
