/*
 * Offers self-timer delays in a popup list; the adapter labels each delay and passes a click, with
 * the item's position and the delay unboxed to an int, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The self-timer delays in seconds, shown as "3s"; 0 turns the timer off and reads as "off".
 */
public class LatencyPopupWindow extends OptionListPopupWindow<Integer> {

    public LatencyPopupWindow(List<Integer> latencyList, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(latencyList, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Integer> {

        public interface IOnItemClickListener {
            void onItemClick(int position, int value);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Integer item) {
            // Only exactly 0 gets the off label, looked up from its string resource each time; the
            // item is unboxed, so entries must not be null.
            if (item == 0) {
                return FrameworksStringUtils.getInstance().getString(R.string.popup_option_latency_off);
            }
            // Any other value, negative included, is shown as the number followed by s, e.g. 10
            // gives 10s.
            return item + "s";
        }

        @Override
        protected void onItemClicked(int position, Integer item) {
            // Without a listener the click is dropped.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
