/*
 * Offers the auto-ISO ceiling in a popup list; the adapter labels each value and passes a click,
 * with the item's position and Integer value, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The highest ISO auto exposure may use while recording, shown as "<1600"; a value of 0 or less
 * sets no limit and reads as "auto".
 */
public class ISOTopLimitPopupWindow extends OptionListPopupWindow<Integer> {

    public ISOTopLimitPopupWindow(List<Integer> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Integer> {

        public interface IOnItemClickListener {
            void onItemClick(int position, Integer isoTopLimit);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Integer item) {
            // Unboxes the item, so entries must not be null; the test is <= 0, so negative values
            // read as auto too, the same as 0.
            if (item <= 0) {
                return FrameworksStringUtils.getInstance().getString(R.string.popup_option_auto);
            }
            // String concatenation builds the label, e.g. 3200 becomes <3200.
            return "<" + item;
        }

        @Override
        protected void onItemClicked(int position, Integer item) {
            // Clicks are ignored when no listener was given.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
