/*
 * Lists burst rates in the shared option-list popup by their mName and reports a tap to the
 * listener with the position and the BurstRate.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.camera.settings.BurstRate;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The burst rates, shown as "10/1".
 */
public class BurstRatePopupWindow extends OptionListPopupWindow<BurstRate> {

    public BurstRatePopupWindow(List<BurstRate> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<BurstRate> {

        public interface IOnItemClickListener {
            void onItemClick(int position, BurstRate item);
        }

        private final IOnItemClickListener mOnItemClickListener;

        /**
         * The list is handed to the base adapter as is; this adapter overrides no tag, icon or red
         * dot hook.
         */
        public RecyclerAdapter(List<BurstRate> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(BurstRate item) {
            // The text comes straight from the rate's name field, with no formatting added here.
            return item.mName;
        }

        @Override
        protected void onItemClicked(int position, BurstRate item) {
            // Without a listener, a tap does nothing.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
