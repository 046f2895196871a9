package com.melsatra.insta360evo.live;

/**
 * Told by LiveManager, on the main thread, each time a step of the live session ends: the push
 * address is ready, the platform went live, a pause or resume took effect, or a step failed. The
 * outcome is read from LiveManager.getError() and getLiveStatus().
 */
public interface LiveListener {

    void onStatusChanged();

}
