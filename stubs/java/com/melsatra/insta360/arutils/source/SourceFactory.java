/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: makes the source of a work file, a URL or the camera's stream.
 *
 * Type by extension: .insv, .mp4, .mov, .m4v, .3gp, .mkv are videos, everything else a picture.
 * Size (and a JPEG's comment, an MP4's frame rate) come from the file's own headers (MediaHeaders).
 * What the headers do not give: a camera file (.insp/.insv, or a URL) gets the EVO's nominal size
 * (5760x2880 pictures, 3840x1920 videos, 30 fps) so the players can show it; a plain file whose
 * size cannot be read gets 0x0, which the app treats as not a panorama / damaged.
 *
 * Offset: the one given, else the work's stored media (then original) offset from its extra data
 * (ARObject), else for a camera file a nominal two-lens offset made from its size, in the layout
 * the onecamera stand-in uses ("2_" + per lens "cx_cy_r_yaw_pitch_roll_" + "width_height"). A plain
 * JPEG/MP4 without a stored offset has none (an already stitched panorama).
 *
 * Header reads are cached per file (keyed by size and time); ARMetadtaUtils.release drops them.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import com.melsatra.extradata.ARObject;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SourceFactory {

    private static final String[] VIDEO_EXTENSIONS = {".insv", ".mp4", ".mov", ".m4v", ".3gp", ".mkv"};
    private static final int CAMERA_PHOTO_WIDTH = 5760;
    private static final int CAMERA_VIDEO_WIDTH = 3840;
    private static final double CAMERA_VIDEO_FPS = 30;
    private static final int STREAM_WIDTH = 1920;

    private static final Map<String, CachedHeaders> sHeaders = new HashMap<>();

    private static final class CachedHeaders {
        final long length;
        final long modified;
        final MediaHeaders headers;

        CachedHeaders(long length, long modified, MediaHeaders headers) {
            this.length = length;
            this.modified = modified;
            this.headers = headers;
        }
    }

    /** The source of a file path or URL (never null). */
    public static ISource create(String url) {
        if (url == null) {
            url = "";
        }
        boolean remote = url.startsWith("http://") || url.startsWith("https://");
        File file = remote ? null : new File(url.startsWith("file://") ? url.substring(7) : url);
        return build(url, file, null);
    }

    /** The source of the camera's live stream, stitched with offset. */
    public static ISource create(String streamName, String offset) {
        int width = STREAM_WIDTH;
        int height = STREAM_WIDTH / 2;
        int[] size = sizeFromOffset(offset);
        if (size != null) {
            width = size[0];
            height = size[1];
        }
        return new VideoSource(streamName, SOURCE_TYPE.STREAM, width, height, null, offset, CAMERA_VIDEO_FPS, 0);
    }

    /** The source of a file, or null if there is no such file. */
    public static ISource createSourceFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return build(file.getAbsolutePath(), file, null);
    }

    private static ISource build(String url, File file, String offset) {
        String name = url.toLowerCase(Locale.US);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        boolean video = false;
        for (String extension : VIDEO_EXTENSIONS) {
            video |= name.endsWith(extension);
        }
        boolean cameraFile = name.endsWith(".insp") || name.endsWith(".insv") || file == null;

        MediaHeaders headers = file != null ? headers(file) : null;
        int width = headers != null ? headers.width : 0;
        int height = headers != null ? headers.height : 0;
        if ((width <= 0 || height <= 0) && cameraFile) {
            width = video ? CAMERA_VIDEO_WIDTH : CAMERA_PHOTO_WIDTH;
            height = width / 2;
        }
        String comment = headers != null ? headers.comment : null;

        if (offset == null && file != null && file.isFile()) {
            ARObject arObject = ARObject.create(file.getAbsolutePath());
            offset = !TextUtils.isEmpty(arObject.getMediaOffset()) ? arObject.getMediaOffset() : arObject.getOriginalOffset();
        }
        if (TextUtils.isEmpty(offset) && cameraFile && width > 0) {
            offset = nominalOffset(width, height);
        }

        if (video) {
            double fps = headers != null && headers.fps > 0 ? headers.fps : (cameraFile ? CAMERA_VIDEO_FPS : 0);
            return new VideoSource(url, SOURCE_TYPE.VIDEO, width, height, comment, offset, fps,
                    headers != null ? headers.durationMs : 0);
        }
        return new ImageSource(url, width, height, comment, offset);
    }

    private static MediaHeaders headers(File file) {
        String key = file.getAbsolutePath();
        long length = file.length();
        long modified = file.lastModified();
        synchronized (sHeaders) {
            CachedHeaders cached = sHeaders.get(key);
            if (cached != null && cached.length == length && cached.modified == modified) {
                return cached.headers;
            }
        }
        MediaHeaders headers = MediaHeaders.read(file);
        synchronized (sHeaders) {
            sHeaders.put(key, new CachedHeaders(length, modified, headers));
        }
        return headers;
    }

    /** Drops what was read for the source's file (ARMetadtaUtils.release). */
    public static void releaseHeaders(ISource source) {
        if (source instanceof FileSource) {
            String path = ((FileSource) source).getPath();
            if (path != null) {
                synchronized (sHeaders) {
                    sHeaders.remove(new File(path).getAbsolutePath());
                }
            }
        }
    }

    /** Two fisheye circles, one in each half of the picture, the second turned 180 degrees. */
    private static String nominalOffset(int width, int height) {
        float r = height / 2f;
        String lens = "%.3f_%.3f_%.3f_%d.000_0.000_0.000_";
        return String.format(Locale.US, "2_" + lens + lens + "%d_%d",
                width / 4f, r, r, 0, width * 3 / 4f, r, r, 180, width, height);
    }

    /** The picture size at the end of an offset ("..._width_height"), or null. */
    private static int[] sizeFromOffset(String offset) {
        if (TextUtils.isEmpty(offset)) {
            return null;
        }
        String[] parts = offset.split("_");
        try {
            int count = Integer.parseInt(parts[0].trim());
            int index = 1 + count * 6;
            if (count > 0 && parts.length >= index + 2) {
                int width = (int) Double.parseDouble(parts[index]);
                int height = (int) Double.parseDouble(parts[index + 1]);
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            }
        } catch (NumberFormatException e) {
            // Not an offset this stand-in can read.
        }
        return null;
    }
}
