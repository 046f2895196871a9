/*
 * Forwards player view callbacks to the owning VRVideoActivity. It shows a loading dialog while
 * extra data loads, hides the dialog once the source has loaded and enables previous/next only
 * when no source is loading. It also shows anti-shake progress as loading text and refreshes the
 * activity's controls on every progress tick. The remaining callbacks do nothing.
 */
package com.melsatra.insta360evo.player.newPlayer;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360evo.R;

class PlayerViewListener implements IPlayerView.IPlayerViewListener {

    /**
     * Activity whose package-visible views and methods this listener drives. The activity detaches
     * the listener from the player in onDestroyByFrameworks.
     */
    final VRVideoActivity activity;

    PlayerViewListener(VRVideoActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSourceLoadError() {
    }

    @Override
    public void onRenderSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onRenderAfter() {
    }

    @Override
    public void onLoadExtraDataStatusChanged() {
        if (activity.mPlayerView.isLoadingExtraData()) {
            // Cancelling this loading dialog finishes the whole activity rather than only closing
            // the dialog.
            activity.showLoading(true,  dialog -> activity.finish());
        }
    }

    @Override
    public void onSourceLoadStatusChanged() {
        if (!(activity.mPlayerView.isLoadingSource())) {
            activity.hideLoading();
        }

        // The buttons stay disabled while a source loads, so the user cannot switch works
        // mid-load.
        activity.runOnUiThread(() -> {
            activity.mIvPrevious.setEnabled(!(activity.mPlayerView.isLoadingSource()));
            activity.mIvNext.setEnabled(!(activity.mPlayerView.isLoadingSource()));
        });
    }

    @Override
    public void onCalculateAntiShakeDataProgress(float percent) {
        // percent is a 0..1 fraction and the cast truncates, e.g. 0.456 becomes 45.
        activity.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (percent * 100f)));
    }

    @Override
    public void onVideoProgressChanged(long currentPosition, long totalDuration) {
        // The arguments are ignored, because updateUI reads position and duration from the player
        // itself.
        activity.updateUI();
    }

    @Override
    public void onVideoPlaying() {

    }

    @Override
    public void onVideoPaused() {

    }

    @Override
    public void onVideoStopped() {

    }
}
