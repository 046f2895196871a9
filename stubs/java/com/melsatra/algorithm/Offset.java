/*
 * Stand-in for the maker's algorithm library (com.melsatra.algorithm), not served by any registry:
 * converts an offset between forms (a lens shell's refraction, the renderer's form). The
 * conversion is native code of the maker and is NOT rebuilt: the stand-in returns the offset it
 * was given. Called members only.
 */
package com.melsatra.algorithm;

public class Offset {

    /** type: the conversion (5 waterproof, 6 diving under water, 7 diving in air, 10 for the renderer). */
    public static String convertOffset(int type, String offset) {
        return offset;
    }
}
