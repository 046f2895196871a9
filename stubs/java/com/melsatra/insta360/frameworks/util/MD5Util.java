/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.util), not served
 * by any registry: MD5 digests as 32 lowercase hex digits. getMD5String hashes the UTF-8 bytes of a
 * string (the app names cache files with it); getFileMD5String hashes a file's content, read in
 * chunks (the firmware check compares it, ignoring case, with the server's file_md5).
 */
package com.melsatra.insta360.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5String(String text) {
        MessageDigest digest = md5();
        digest.update(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        return hex(digest.digest());
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return hex(digest.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
