/*
 * Stand-in for the maker's panorama compose library (com.melsatra.arcompose), not served by any
 * registry: marks an exported JPEG as a 360 photo. It writes the public Photo Sphere (GPano) XMP
 * packet into the file, which is what panorama viewers read. Called members only.
 */
package com.melsatra.arcompose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PanoInfo {

    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";

    private PanoInfo() {
    }

    /**
     * Rewrites the JPEG at path with a GPano XMP segment (equirectangular, full width = image
     * width, full height = width / 2 with the image centred in it). An earlier XMP segment is
     * replaced. Throws IOException when the file can't be read or is not a JPEG.
     */
    public static void writeImagePanoramaInfo(String path) throws IOException {
        File file = new File(path);
        byte[] jpeg = Files.readAllBytes(file.toPath());
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG file: " + path);
        }

        ByteArrayOutputStream head = new ByteArrayOutputStream();
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        int width = -1;
        int height = -1;
        int offset = 2;
        boolean inHead = true;
        while (offset + 4 <= jpeg.length) {
            if ((jpeg[offset] & 0xFF) != 0xFF) {
                throw new IOException("broken JPEG segment at " + offset + ": " + path);
            }
            int marker = jpeg[offset + 1] & 0xFF;
            if (marker == 0xD9 || marker == 0xDA) {
                // End of image or start of scan: everything from here on is copied as it is.
                break;
            }
            int length = ((jpeg[offset + 2] & 0xFF) << 8) | (jpeg[offset + 3] & 0xFF);
            if (length < 2 || offset + 2 + length > jpeg.length) {
                throw new IOException("broken JPEG segment length at " + offset + ": " + path);
            }
            if (isStartOfFrame(marker) && length >= 7) {
                height = ((jpeg[offset + 5] & 0xFF) << 8) | (jpeg[offset + 6] & 0xFF);
                width = ((jpeg[offset + 7] & 0xFF) << 8) | (jpeg[offset + 8] & 0xFF);
            }
            boolean isXmp = marker == 0xE1 && startsWith(jpeg, offset + 4, XMP_HEADER);
            // JFIF (APP0) and Exif (APP1) stay before the new XMP segment.
            if (inHead && !(marker == 0xE0 || (marker == 0xE1 && !isXmp))) {
                inHead = false;
            }
            if (!isXmp) {
                (inHead ? head : rest).write(jpeg, offset, 2 + length);
            }
            offset += 2 + length;
        }
        if (width <= 0 || height <= 0) {
            throw new IOException("no frame size in JPEG: " + path);
        }

        byte[] xmp = buildXmpSegment(width, height);
        File tmp = new File(file.getParentFile(), file.getName() + ".pano.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(0xFF);
            out.write(0xD8);
            head.writeTo(out);
            out.write(xmp);
            rest.writeTo(out);
            out.write(jpeg, offset, jpeg.length - offset);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static boolean isStartOfFrame(int marker) {
        return marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
    }

    private static boolean startsWith(byte[] data, int offset, String prefix) {
        byte[] p = prefix.getBytes(StandardCharsets.ISO_8859_1);
        if (offset + p.length > data.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (data[offset + i] != p[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] buildXmpSegment(int width, int height) throws IOException {
        int fullWidth = width;
        int fullHeight = Math.max(width / 2, height);
        int top = (fullHeight - height) / 2;
        String xml = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\""
                + " GPano:UsePanoramaViewer=\"True\""
                + " GPano:ProjectionType=\"equirectangular\""
                + " GPano:CroppedAreaImageWidthPixels=\"" + width + "\""
                + " GPano:CroppedAreaImageHeightPixels=\"" + height + "\""
                + " GPano:FullPanoWidthPixels=\"" + fullWidth + "\""
                + " GPano:FullPanoHeightPixels=\"" + fullHeight + "\""
                + " GPano:CroppedAreaLeftPixels=\"0\""
                + " GPano:CroppedAreaTopPixels=\"" + top + "\"/>"
                + "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
        byte[] header = XMP_HEADER.getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        int length = 2 + header.length + body.length;
        if (length > 0xFFFF) {
            throw new IOException("XMP packet too large");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(header);
        out.write(body);
        return out.toByteArray();
    }
}
