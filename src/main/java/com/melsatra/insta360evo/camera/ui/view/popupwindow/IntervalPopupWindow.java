/*
 * Offers shot intervals in a popup list; the adapter labels each Interval with its stored name and
 * forwards a click, with the item's position, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.camera.settings.Interval;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The intervals between shots of interval shooting or timelapse, shown as "5s".
 */
public class IntervalPopupWindow extends OptionListPopupWindow<Interval> {

    public IntervalPopupWindow(List<Interval> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Interval> {

        public interface IOnItemClickListener {
            void onItemClick(int position, Interval item);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Interval> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Interval item) {
            // The name field is shown as stored, with no string resource lookup, so the text is
            // whatever the Interval constant holds.
            return item.mName;
        }

        @Override
        protected void onItemClicked(int position, Interval item) {
            // A null listener means clicks have no effect.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
