/*
 * Stand-in for the maker's SDK (com.melsatra.insta360.sdk), not served by any registry: merges the
 * three pictures of an HDR bracket into one. The merge (exposure fusion) is native code of the
 * maker and is NOT rebuilt: this stand-in writes the first picture of the bracket (the camera's
 * normal exposure) to the output, so the app's HDR flow runs. doHdr works on the caller's thread;
 * cancel() from another thread stops it and removes a partial output. Called members only.
 */
package com.melsatra.insta360.sdk.hdr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Hdr {

    private volatile boolean mCanceled;

    public Hdr() {
    }

    /**
     * Merges image1..image3 into outPath (pano: whether the output is a stitched panorama, which
     * the stand-in does not need). Returns whether the output was written.
     */
    public boolean doHdr(String image1, String image2, String image3, String outPath, boolean pano) {
        for (String image : new String[]{image1, image2, image3}) {
            if (image == null || !new File(image).isFile()) {
                return false;
            }
        }
        if (outPath == null) {
            return false;
        }
        File out = new File(outPath);
        File dir = out.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        boolean written = false;
        try (InputStream in = new FileInputStream(image1); OutputStream stream = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n = in.read(buffer); n > 0 && !mCanceled; n = in.read(buffer)) {
                stream.write(buffer, 0, n);
            }
            written = !mCanceled;
        } catch (IOException e) {
            written = false;
        }
        if (!written) {
            out.delete();
        }
        return written;
    }

    public void cancel() {
        mCanceled = true;
    }
}
