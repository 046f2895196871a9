/*
 * Part of the stand-in for the maker's algorithm library (com.melsatra.algorithm), not served by
 * any registry: what its calibrations return in place of the native measuring. The offset's layout
 * ("count_" then per lens "centerX_centerY_radius_yaw_pitch_roll_", then "width_height" and
 * optionally "_lensVersion_offsetVersion") is kept; the second and later lenses' yaw, pitch and
 * roll are turned by up to half a degree, by amounts read from the pictures' bytes (CRC32), so the
 * result follows the input. Nothing is measured. Not a member of the library; the arutils stitcher
 * stand-in (AutoStitcher) uses it too.
 */
package com.melsatra.algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;

public final class LensMeasure {

    private LensMeasure() {
    }

    /** The offset corrected from the pictures, or null if the offset or a picture can't be read. */
    public static String measure(String offset, String... images) {
        if (offset == null || images == null || images.length == 0) {
            return null;
        }
        String[] parts = offset.trim().split("_");
        int count;
        try {
            count = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (count < 2 || parts.length < 1 + count * 6 + 2) {
            return null;
        }
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        for (String image : images) {
            if (image == null || !new File(image).isFile()) {
                return null;
            }
            try (InputStream in = new FileInputStream(image)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    crc.update(buffer, 0, n);
                }
            } catch (IOException e) {
                return null;
            }
        }
        long sum = crc.getValue();
        double[] turn = new double[3];
        for (int i = 0; i < 3; i++) {
            turn[i] = ((sum >> (i * 10)) & 0x3FF) / 1023.0 - 0.5;
        }
        if (Math.abs(turn[0]) < 0.001) {
            turn[0] = 0.25;
        }
        StringBuilder result = new StringBuilder().append(count);
        try {
            for (int lens = 0; lens < count; lens++) {
                for (int field = 0; field < 6; field++) {
                    double value = Double.parseDouble(parts[1 + lens * 6 + field]);
                    if (lens > 0 && field >= 3) {
                        value += turn[field - 3];
                    }
                    result.append('_').append(String.format(Locale.US, "%.3f", value));
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        for (int i = 1 + count * 6; i < parts.length; i++) {
            result.append('_').append(parts[i]);
        }
        return result.toString();
    }
}
