/*
 * Wraps an input stream and decrypts it in 8-byte blocks, each split into two 32-bit halves and
 * run through a clamped number of keyed rounds. In mode 3 each decrypted block is also XORed with
 * the previous ciphertext block, starting from the supplied 8-byte vector. The constructor derives
 * four 32-bit round keys from two key words and a key id. fillBuffer keeps one byte read ahead, so
 * it can tell when a block is the last one and trim the padding count stored in that block's final
 * byte. read, skip and available all go through fillBuffer and share buffer, pos, limit and
 * peeked.
 */
package com.e.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {
    /**
     * (sqrt(5)-1)·2^15 truncates to 40503, which is past the short range and wraps to -25033.
     */
    private static final short DELTA = ((short) (((int) ((Math.sqrt(5.0d) - 1.0d) * Math.pow(2.0d, 15.0d)))));
    private byte[] buffer;
    private int keyHigh;
    private int keyLow;
    private int keyMul;
    private int keyXor;
    private int limit = 8;
    private int mode;
    private byte[] iv;
    private byte[] prevCipher;
    /**
     * Integer.MAX_VALUE means nothing has been read ahead yet. Otherwise this holds the first byte
     * of the next block, or -1 at end of stream.
     */
    private int peeked = Integer.MAX_VALUE;
    /**
     * Starting at 8 makes the first fillBuffer call load a block.
     */
    private int pos = 8;
    private int rounds;

    public DecryptingInputStream(InputStream inputStream, int[] keyParts, int myKeyId, byte[] ive, int round, int mode) throws IOException {
        super(inputStream);
        this.buffer = new byte[8];
        this.iv = new byte[8];
        this.prevCipher = new byte[8];
        // Clamped to 5..16, so 3 becomes 5 and 32 becomes 16.
        this.rounds = Math.min(Math.max(round, 5), 16);
        this.mode = mode;
        if (mode == 3) {
            System.arraycopy(ive, 0, this.iv, 0, 8);
        }
        // The masks stop sign extension, so keyParts[0] fills exactly the upper 32 bits.
        long baseKey = ((keyParts[0] & 0xffffffffL) << 32) | (keyParts[1] & 0xffffffffL);
        if (myKeyId == 0) {
            this.keyLow = (int) baseKey;
            // DELTA widens to long, and the product's upper 32 bits are kept.
            this.keyMul = (int) ((DELTA * (baseKey >> 3)) >> 32);
            this.keyXor = (int) (baseKey >> 32);
            this.keyHigh = (int) ((baseKey >> 3) + DELTA);
            return;
        }

        this.keyLow = (int) (baseKey);
        this.keyMul = (int) (keyLow * ((long) myKeyId));
        this.keyXor = (int) (keyLow ^ ((long) myKeyId));
        this.keyHigh = (int) (baseKey >> 32);
    }

    @Override
    public final int read() throws IOException {
        fillBuffer();
        if (pos >= limit) {
            return -1;
        } else {
            return (buffer[pos++] & 255);
        }
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        int a = off;
        int i = off + len;

        // Each byte goes through fillBuffer, which loads the next block once the current one is
        // used up.
        for (int j = off; j < i; j++) {
            a = this.fillBuffer();
            if (this.pos >= this.limit) {
                if (j != off) {
                    // This equals j - off, the bytes copied so far. For example, off=2 and len=5
                    // give i=7; stopping at j=5 returns 3.
                    a = len - (i - j);
                } else {
                    a = -1;
                }

                return a;
            }

            b[j] = this.buffer[this.pos++];
        }

        return len;
    }

    @Override
    public final long skip(long n) throws IOException {
        // Skipping goes through read, so skipped bytes are still decrypted.
        long a = 0L;
        while (a < n && this.read() != -1) {
            ++a;
        }
        return a;
    }

    @Override
    public final int available() throws IOException {
        fillBuffer();
        // Counts only what is left of the current decrypted block.
        return limit - pos;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }

    private int fillBuffer() throws IOException {
        if (peeked == Integer.MAX_VALUE) {
            peeked = in.read();
        }
        if (pos == 8) {
            buffer[0] = (byte) peeked;
            // One read call must supply all 7 remaining bytes. A short read, or no block left once
            // pos is 8, throws IllegalStateException.
            int a = in.read(buffer, 1, 7) + 1;
            if (peeked >= 0 && a >= 8) {
                decryptBlock();
                // This byte is read ahead so a missing next block marks the current one as last.
                peeked = in.read();
                pos = 0;
                // In the last block, the final byte counts padding bytes. For example, buffer[7]=3
                // gives limit 5.
                limit = peeked < 0 ? 8 - (buffer[7] & 255) : 8;
            } else {
                throw new IllegalStateException("unexpected block size");
            }
        }
        return limit;
    }

    // Decrypts the 8-byte block in buffer; mode 3 chains it with the previous ciphertext block.
    private void decryptBlock() {
        // The ciphertext is saved before it is overwritten, because it becomes the chaining vector
        // for the next block.
        if (mode == 3) {
            System.arraycopy(buffer, 0, prevCipher, 0, buffer.length);
        }
        // The halves are assembled big-endian. The masks drop byte sign extension, so + acts like
        // |.
        int vHigh = (0xff000000 & (buffer[0] << 24)) + (16711680 & (buffer[1] << 16)) + (65280 & (buffer[2] << 8)) + (buffer[3] & 255);
        int vLow = (0xff000000 & (buffer[4] << 24)) + (16711680 & (buffer[5] << 16)) + (65280 & (buffer[6] << 8)) + (buffer[7] & 255);
        for (int j = 0; j < rounds; j++) {
            // The round sum counts down from rounds·DELTA to DELTA. vLow is updated from vHigh
            // first, then vHigh from the new vLow.
            vLow -= ((DELTA * (rounds - j)) + vHigh) ^ ((vHigh << 4) + keyXor) ^ ((vHigh >>> 5) + keyHigh);
            vHigh -= ((DELTA * (rounds - j)) + vLow) ^ ((vLow << 4) + keyLow) ^ ((vLow >>> 5) + keyMul);
        }
        buffer[0] = (byte) ((vHigh) >> 24);
        buffer[1] = (byte) ((vHigh) >> 16);
        buffer[2] = (byte) ((vHigh) >> 8);
        buffer[3] = (byte) vHigh;
        buffer[4] = (byte) ((vLow) >> 24);
        buffer[5] = (byte) ((vLow) >> 16);
        buffer[6] = (byte) ((vLow) >> 8);
        buffer[7] = (byte) vLow;

        if (mode == 3) {
            for (int j = 0; j < 8; j++) {
                // The first block uses the constructor's vector.
                buffer[j] ^= iv[j];
            }
            System.arraycopy(prevCipher, 0, iv, 0, prevCipher.length);
        }
    }
}
