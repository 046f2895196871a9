/*
 * Offers live frame rates in a popup list; the adapter turns each Integer into its decimal text
 * and forwards a click, with the item's position, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The frame rates of a live stream, shown as "30".
 */
public class FpsPopupWindow extends OptionListPopupWindow<Integer> {

    public FpsPopupWindow(List<Integer> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Integer> {

        public interface IOnItemClickListener {
            /**
             * The item arrives as a primitive int, so the Integer from the list is unboxed on the
             * way and the list must hold no null entries.
             */
            void onItemClick(int position, int item);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Integer item) {
            return String.valueOf(item);
        }

        @Override
        protected void onItemClicked(int position, Integer item) {
            // A null listener makes clicks do nothing.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
