/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: a rectangle in output pixels (the watermark's place, an export's crop). Called members
 * only.
 */
package com.melsatra.insta360.arutils.utils;

public class CropRect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public CropRect() {
    }

    @Override
    public String toString() {
        return "CropRect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
    }
}
