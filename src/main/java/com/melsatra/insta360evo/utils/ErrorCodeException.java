package com.melsatra.insta360evo.utils;

/**
 * A failure that carries the app's error code (the -18000s of works, the -30000s of the player,
 * ...), so an Rx chain can end with it and the subscriber can report the code.
 */
public class ErrorCodeException extends Exception {

    private final int mErrorCode;

    public ErrorCodeException(int errorCode) {
        this(errorCode, "error code " + errorCode);
    }

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
