/*
 * Stand-in for PixyMeta (pixy.*, Wen Yu's image metadata library), not served by any registry: the
 * metadata blocks of an image. Called members only: readMetadata reads a JPEG's XMP (standard and
 * extended, from its APP1 segments); other files and JPEGs without XMP give an empty map.
 */
package pixy.meta;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import pixy.meta.xmp.XMP;

public abstract class Metadata {

    private static final String XMP_ID = "http://ns.adobe.com/xap/1.0/\0";
    private static final String EXTENDED_XMP_ID = "http://ns.adobe.com/xmp/extension/\0";

    protected Metadata() {
    }

    /** The metadata of the image file at path, by type. */
    public static Map<MetadataType, Metadata> readMetadata(String path) throws IOException {
        Map<MetadataType, Metadata> metadata = new EnumMap<>(MetadataType.class);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != 0xD8) {
                return metadata;
            }
            byte[] standard = null;
            // Extended XMP chunks by their offset in the full extended packet.
            Map<Long, byte[]> extended = new TreeMap<>();
            while (true) {
                int b = in.readUnsignedByte();
                if (b != 0xFF) {
                    continue;
                }
                int marker = in.readUnsignedByte();
                while (marker == 0xFF) {
                    marker = in.readUnsignedByte();
                }
                if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                    continue;
                }
                if (marker == 0xD9 || marker == 0xDA) {
                    break;
                }
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    break;
                }
                byte[] data = new byte[length];
                in.readFully(data);
                if (marker != 0xE1) {
                    continue;
                }
                if (startsWith(data, XMP_ID)) {
                    int from = XMP_ID.length();
                    standard = copy(data, from, data.length - from);
                } else if (startsWith(data, EXTENDED_XMP_ID)) {
                    // GUID (32 bytes), full length (4), this chunk's offset (4), then the chunk.
                    int from = EXTENDED_XMP_ID.length() + 32 + 4 + 4;
                    if (data.length >= from) {
                        long offset = ((data[from - 4] & 0xFFL) << 24) | ((data[from - 3] & 0xFF) << 16)
                                | ((data[from - 2] & 0xFF) << 8) | (data[from - 1] & 0xFF);
                        extended.put(offset, copy(data, from, data.length - from));
                    }
                }
            }
            if (standard != null) {
                byte[] extendedPacket = null;
                if (!extended.isEmpty()) {
                    ByteArrayOutputStream joined = new ByteArrayOutputStream();
                    for (byte[] chunk : extended.values()) {
                        joined.write(chunk, 0, chunk.length);
                    }
                    extendedPacket = joined.toByteArray();
                }
                metadata.put(MetadataType.XMP, new XMP(standard, extendedPacket));
            }
        } catch (EOFException e) {
            // A JPEG cut short: what was read stands.
        }
        return metadata;
    }

    private static boolean startsWith(byte[] data, String prefix) {
        byte[] bytes = prefix.getBytes(StandardCharsets.US_ASCII);
        if (data.length < bytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (data[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] copy(byte[] data, int from, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, from, copy, 0, length);
        return copy;
    }
}
