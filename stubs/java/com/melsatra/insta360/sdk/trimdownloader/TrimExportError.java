/*
 * Stand-in for the maker's SDK (com.melsatra.insta360.sdk), not served by any registry: why a trim
 * download failed. Called members only.
 */
package com.melsatra.insta360.sdk.trimdownloader;

public class TrimExportError {

    /** The source could not be read (missing file, HTTP error, no connection). */
    static final int ERROR_READ = -1;
    /** The output could not be written. */
    static final int ERROR_WRITE = -2;
    /** The parameters do not describe a download (no or unequal paths). */
    static final int ERROR_PARAM = -3;

    private final int mErrorCode;
    private final String mErrorDesc;

    public TrimExportError(int errorCode, String errorDesc) {
        mErrorCode = errorCode;
        mErrorDesc = errorDesc;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }

    @Override
    public String toString() {
        return "TrimExportError{" + mErrorCode + ": " + mErrorDesc + "}";
    }
}
