package com.e.crypto;

public final class KeyExpander {

    // Builds a 4-word key schedule seeded from the two 32-bit halves.
    static long[] expandKey(int keyHighBits, int keyLowBits) {
        long[] expandedKey = new long[4];
        expandedKey[0] = ((((long) keyHighBits) & 0xffffffffL) << 32) | (((long) keyLowBits) & 0xffffffffL);
        for (long j = 1; ((int) j) < expandedKey.length; j++) {
            expandedKey[(int) j] = (1812433253 * (expandedKey[((int) j) - 1] ^ (expandedKey[((int) j) - 1] >> 30))) + j;
        }
        return expandedKey;
    }
}
