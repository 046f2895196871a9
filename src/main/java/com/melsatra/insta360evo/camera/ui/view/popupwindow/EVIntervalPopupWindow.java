/*
 * Lists the EV steps of an HDR bracket in the shared option-list popup by their mName and reports
 * a tap to the listener with the position and the EVInterval. Unlike the bitrate list, no item
 * carries a recommended tag.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.camera.settings.EVInterval;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The EV steps of an HDR photo bracket, shown as "±1".
 */
public class EVIntervalPopupWindow extends OptionListPopupWindow<EVInterval> {

    public EVIntervalPopupWindow(List<EVInterval> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<EVInterval> {

        public interface IOnItemClickListener {
            void onItemClick(int position, EVInterval value);
        }

        private final IOnItemClickListener mOnItemClickListener;

        /**
         * The list is handed to the base adapter as is; only the text and click hooks are
         * overridden.
         */
        public RecyclerAdapter(List<EVInterval> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(EVInterval item) {
            // The text is the interval's name field, unchanged.
            return item.mName;
        }

        @Override
        protected void onItemClicked(int position, EVInterval item) {
            // A null listener leaves taps without effect.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
