package com.melsatra.insta360evo.camera.check;

/**
 * One check that a camera must pass, after its options are synced, before it is ready. The check
 * tells its result to the camera through IEvoCameraCheckResult.
 */
public abstract class EvoCameraCheck {

    public interface IEvoCameraCheckResult {
        void onCheckSuccess();

        void onCheckFail(int errorCode, int subErrorCode);
    }

    protected final IEvoCameraCheckResult mCheckResult;

    public EvoCameraCheck(IEvoCameraCheckResult checkResult) {
        mCheckResult = checkResult;
    }

    /**
     * @param itemByItem true when the person runs the check again from its dialog
     */
    public abstract void startCheck(boolean itemByItem);
}
