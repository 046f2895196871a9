/*
 * Offers capture resolutions in a popup list. The popup passes the capture mode and live platform
 * straight into its adapter, which keeps them for the adapter's lifetime and uses them only to
 * name each item; a click is forwarded, with the item's position, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.camera.utils.CaptureUtils;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The resolutions of the current mode. Each is named as the capture screen names it, which for
 * the live modes depends on the live platform (see CaptureUtils).
 */
public class ResolutionPopupWindow extends OptionListPopupWindow<CaptureResolution> {

    public ResolutionPopupWindow(List<CaptureResolution> resolutionList, RecyclerAdapter.IOnItemClickListener listener,
                                 CaptureActivity.CaptureMode captureMode, int livePlatform) {
        super(new RecyclerAdapter(resolutionList, listener, captureMode, livePlatform));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<CaptureResolution> {

        public interface IOnItemClickListener {
            void onItemClick(int position, CaptureResolution value);
        }

        private final IOnItemClickListener mOnItemClickListener;
        /**
         * Mode and platform are fixed at construction; showing names for another mode or platform
         * takes a new adapter.
         */
        private final CaptureActivity.CaptureMode mCaptureMode;
        private final int mLivePlatform;

        public RecyclerAdapter(List<CaptureResolution> list, IOnItemClickListener listener,
                               CaptureActivity.CaptureMode captureMode, int livePlatform) {
            super(list);
            mOnItemClickListener = listener;
            mCaptureMode = captureMode;
            mLivePlatform = livePlatform;
        }

        @Override
        protected String getItemText(CaptureResolution item) {
            // Naming is left wholly to CaptureUtils with the stored mode and platform, so the same
            // resolution can read differently in different popups.
            return CaptureUtils.getCustomizedCaptureResolutionName(item, mCaptureMode, mLivePlatform);
        }

        @Override
        protected void onItemClicked(int position, CaptureResolution item) {
            // A click is ignored when no listener was given.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
