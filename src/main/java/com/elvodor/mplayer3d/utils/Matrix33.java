/*
 * Holds a 2D affine transform as six floats and changes it in place. The scale, translate, prepend
 * and invert methods edit the fields directly, and toarray exports the current state as a
 * row-major 3x3 array with a fixed 0, 0, 1 bottom row. Only prepend returns this, so it can be
 * chained.
 */
package com.elvodor.mplayer3d.utils;

public class Matrix33 {

    private float scaleX;
    private float skewX;
    private float transX;
    private float skewY;
    private float scaleY;
    private float transY;

    public Matrix33() {
        scaleX = 1.0f;
        skewX = 0x0;
        transX = 0x0;
        skewY = 0x0;
        scaleY = 1.0f;
        transY = 0x0;
    }
    /**
     * Arguments come in column order (first column, second column, translation), which differs
     * from the row order toarray produces.
     */
    public Matrix33(float scaleX, float skewY, float skewX, float scaleY, float transX, float transY) {
        this.scaleX = scaleX;
        this.skewY = skewY;
        this.skewX = skewX;
        this.scaleY = scaleY;
        this.transX = transX;
        this.transY = transY;
    }
    public void apply(float x, float y) {

        transX = scaleX * x + skewX * y + transX;
        transY = skewY * x + scaleY * y + transY;
    }
    /**
     * Multiplies the first row by sx and the second by sy, translation included, which equals
     * applying the scale after the existing transform.
     */
    public void scale(float sx,float sy)
    {
        scaleX *= sx;
        scaleY *= sy;
        skewX *= sx;
        skewY *= sy;
        transX *= sx;
        transY *= sy;
    }

    public float[] toarray()
    {
        float[] TEX_MT = {
                scaleX, skewX, transX,
                skewY, scaleY, transY,
                0, 0, 1.0f
        };

        return TEX_MT;
    }
    public void translate(float dx,float dy)
    {
        transX += dx;
        transY += dy;
    }

    /**
     * Replaces this with src times this, so src acts after the current transform. The linear part
     * is recomputed only when src's is not the identity. a11 and a21 keep the values that the
     * first assignments overwrite.
     */
    public Matrix33 prepend(Matrix33 src) {
        float sx = transX;
        float sy = transY;
        if (src.scaleX != 1.0f || src.skewY != 0x0 || src.skewX != 0x0 || src.scaleY != 1.0f) {
            float a11 = scaleX;
            float a21 = skewX;
            scaleX = (a11 * src.scaleX + skewY * src.skewX);
            skewY = (a11 * src.skewY + skewY * src.scaleY);
            skewX = (a21 * src.scaleX + scaleY * src.skewX);
            scaleY = (a21 * src.skewY + scaleY * src.scaleY);
        }
        transX = (sx * src.scaleX + sy * src.skewX + src.transX);
        transY =(sx * src.skewY + sy * src.scaleY + src.transY);
        return this;
    }
    public void invert()
    {
        float a11 = scaleX;
        float a21 = skewY;
        float a12 = skewX;
        float a22 = scaleY;
        float tx = transX;
        // When det is zero, the divisions below produce infinite or NaN entries, since nothing
        // checks for it.
        float det = a11 * a22 - a21 * a12;

        scaleX = a22/det;
        skewY = -a21/det;
        skewX = -a12/det;
        scaleY = a11/det;
        transX = (a12 * transY - a22 * tx)/det;
        transY = -(a11 * transY - a21 * tx)/det;

    }
}
