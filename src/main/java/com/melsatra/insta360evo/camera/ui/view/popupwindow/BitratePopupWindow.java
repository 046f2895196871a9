/*
 * Lists bitrates in Mbps in the shared option-list popup and tags one of them as recommended. The
 * window only builds a RecyclerAdapter, which turns each Integer into its text and tag and
 * forwards a tap to the listener with the position and the bitrate.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The bitrates in Mbps, shown as "8M". The bitrate recommended for the current resolution and
 * live platform carries a "recommended" note.
 */
public class BitratePopupWindow extends OptionListPopupWindow<Integer> {

    public BitratePopupWindow(List<Integer> bitrateList, int recommendedBitrate, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(bitrateList, recommendedBitrate, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Integer> {

        public interface IOnItemClickListener {
            void onItemClick(int position, int bitrate);
        }

        private final IOnItemClickListener mOnItemClickListener;
        /**
         * Each item is compared with this value; a value not in the list tags nothing, and equal
         * duplicates would all be tagged.
         */
        private final int mRecommendedBitrate;

        public RecyclerAdapter(List<Integer> list, int recommendedBitrate, IOnItemClickListener listener) {
            super(list);
            mRecommendedBitrate = recommendedBitrate;
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Integer item) {
            // For example, 8 becomes "8M".
            return item + "M";
        }

        @Override
        protected String getItemTag(Integer item) {
            // item is unboxed here, so the comparison is by value and not by Integer identity; a
            // null item would throw.
            if (item == mRecommendedBitrate) {
                return FrameworksStringUtils.getInstance().getString(R.string.popup_option_bitrate_recommended);
            }
            // Returning null means this item has no tag.
            return null;
        }

        @Override
        protected void onItemClicked(int position, Integer item) {
            // With a null listener, taps do nothing.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
