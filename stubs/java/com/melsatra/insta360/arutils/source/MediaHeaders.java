/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: reads what a source needs from a file's own headers, with no decoder: the size and
 * comment of a JPEG (SOFn, COM), the size of a PNG (IHDR), and the size, length and frame rate of
 * an MP4 (the video track's tkhd, mdhd, stts; mvhd), from a file or, for an MP4, over HTTP up to
 * its moov. Anything it cannot read stays 0 / null.
 */
package com.melsatra.insta360.arutils.source;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class MediaHeaders {

    int width;
    int height;
    String comment;
    long durationMs;
    double fps;

    private MediaHeaders() {
    }

    static MediaHeaders read(File file) {
        MediaHeaders headers = new MediaHeaders();
        if (file == null || !file.isFile()) {
            return headers;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (raf.length() < 8) {
                return headers;
            }
            byte[] head = new byte[8];
            raf.readFully(head);
            if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
                headers.readJpeg(raf);
            } else if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                headers.readPng(raf);
            } else if (head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p'
                    || head[4] == 'm' && head[5] == 'o' && head[6] == 'o' && head[7] == 'v') {
                raf.seek(0);
                headers.readMp4(raf, raf.length());
            }
        } catch (IOException | RuntimeException e) {
            // A damaged header: what was read so far stands.
        }
        return headers;
    }

    /** The headers of an MP4 at a URL, read as far as its moov (network: not on the main thread). */
    static MediaHeaders readMp4(String url) {
        MediaHeaders headers = new MediaHeaders();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new URL(url).openStream()))) {
            headers.readMp4(in, Long.MAX_VALUE);
        } catch (IOException | RuntimeException e) {
            // Not reachable or damaged: what was read so far stands.
        }
        return headers;
    }

    private void readJpeg(RandomAccessFile raf) throws IOException {
        raf.seek(2);
        while (raf.getFilePointer() + 4 <= raf.length()) {
            int b = raf.readUnsignedByte();
            if (b != 0xFF) {
                continue;
            }
            int marker = raf.readUnsignedByte();
            while (marker == 0xFF) {
                marker = raf.readUnsignedByte();
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                continue;
            }
            if (marker == 0xD9 || marker == 0xDA) {
                return;
            }
            int length = raf.readUnsignedShort();
            long next = raf.getFilePointer() + length - 2;
            boolean sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
            if (sof && width == 0) {
                raf.readUnsignedByte();
                height = raf.readUnsignedShort();
                width = raf.readUnsignedShort();
            } else if (marker == 0xFE && comment == null && length >= 2) {
                byte[] text = new byte[length - 2];
                raf.readFully(text);
                comment = new String(text, StandardCharsets.UTF_8);
            }
            raf.seek(next);
        }
    }

    private void readPng(RandomAccessFile raf) throws IOException {
        raf.seek(16);
        width = raf.readInt();
        height = raf.readInt();
    }

    private void readMp4(DataInput in, long end) throws IOException {
        long position = 0;
        while (position + 8 <= end) {
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            in.readFully(type);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return;
            }
            if ("moov".equals(new String(type, StandardCharsets.US_ASCII)) && size - header < (64 << 20)) {
                byte[] moov = new byte[(int) Math.min(size - header, end - position - header)];
                in.readFully(moov);
                readMoov(ByteBuffer.wrap(moov));
                return;
            }
            for (long skip = size - header; skip > 0; ) {
                int skipped = in.skipBytes((int) Math.min(skip, Integer.MAX_VALUE));
                if (skipped <= 0) {
                    throw new EOFException();
                }
                skip -= skipped;
            }
            position += size;
        }
    }

    private void readMoov(ByteBuffer moov) {
        forEachBox(moov, (type, box) -> {
            if ("mvhd".equals(type)) {
                int version = box.get() & 0xFF;
                box.position(box.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = box.getInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
                if (timescale > 0) {
                    durationMs = duration * 1000 / timescale;
                }
            } else if ("trak".equals(type)) {
                readTrak(box);
            }
        });
    }

    private void readTrak(ByteBuffer trak) {
        final int[] size = new int[2];
        final long[] media = new long[3];
        final boolean[] video = new boolean[1];
        forEachBox(trak, (type, box) -> {
            if ("tkhd".equals(type)) {
                int version = box.get() & 0xFF;
                box.position(box.position() + 3 + (version == 1 ? 32 : 20) + 8 + 8 + 36);
                size[0] = box.getInt() >>> 16;
                size[1] = box.getInt() >>> 16;
            } else if ("mdia".equals(type)) {
                forEachBox(box, (mdiaType, mdiaBox) -> {
                    if ("mdhd".equals(mdiaType)) {
                        int version = mdiaBox.get() & 0xFF;
                        mdiaBox.position(mdiaBox.position() + 3 + (version == 1 ? 16 : 8));
                        media[0] = mdiaBox.getInt() & 0xFFFFFFFFL;
                        media[1] = version == 1 ? mdiaBox.getLong() : mdiaBox.getInt() & 0xFFFFFFFFL;
                    } else if ("hdlr".equals(mdiaType)) {
                        mdiaBox.position(mdiaBox.position() + 8);
                        byte[] handler = new byte[4];
                        mdiaBox.get(handler);
                        video[0] = "vide".equals(new String(handler, StandardCharsets.US_ASCII));
                    } else if ("minf".equals(mdiaType)) {
                        forEachBox(mdiaBox, (minfType, minfBox) -> {
                            if ("stbl".equals(minfType)) {
                                forEachBox(minfBox, (stblType, stblBox) -> {
                                    if ("stts".equals(stblType)) {
                                        stblBox.position(stblBox.position() + 4);
                                        int entries = stblBox.getInt();
                                        long samples = 0;
                                        for (int i = 0; i < entries && stblBox.remaining() >= 8; i++) {
                                            samples += stblBox.getInt() & 0xFFFFFFFFL;
                                            stblBox.getInt();
                                        }
                                        media[2] = samples;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        if (video[0] && width == 0) {
            width = size[0];
            height = size[1];
            if (media[0] > 0 && media[1] > 0 && media[2] > 0) {
                fps = media[2] * (double) media[0] / media[1];
            }
        }
    }

    private interface BoxVisitor {
        void visit(String type, ByteBuffer box);
    }

    private static void forEachBox(ByteBuffer parent, BoxVisitor visitor) {
        ByteBuffer buffer = parent.slice();
        while (buffer.remaining() >= 8) {
            int start = buffer.position();
            long size = buffer.getInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            buffer.get(type);
            int header = 8;
            if (size == 1) {
                size = buffer.getLong();
                header = 16;
            } else if (size == 0) {
                size = buffer.limit() - start;
            }
            if (size < header || start + size > buffer.limit()) {
                return;
            }
            ByteBuffer box = buffer.duplicate();
            box.position(start + header);
            box.limit((int) (start + size));
            try {
                visitor.visit(new String(type, StandardCharsets.US_ASCII), box.slice());
            } catch (RuntimeException e) {
                // A damaged box: skipped.
            }
            buffer.position((int) (start + size));
        }
    }
}
