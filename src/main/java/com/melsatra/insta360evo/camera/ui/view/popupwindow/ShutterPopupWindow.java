/*
 * Offers shutter speeds in a popup list; the adapter labels each Shutter with its stored name and
 * forwards a click, with the item's position, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.camera.settings.Shutter;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The shutter speeds offered for the current mode and exposure, shown as "1/60s".
 */
public class ShutterPopupWindow extends OptionListPopupWindow<Shutter> {

    /**
     * The list is handed straight to the adapter; which speeds it holds is decided by the caller.
     */
    public ShutterPopupWindow(List<Shutter> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Shutter> {

        public interface IOnItemClickListener {
            void onItemClick(int position, Shutter shutter);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Shutter> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Shutter item) {
            // The label is the constant's name field as stored, with no string resource lookup.
            return item.mName;
        }

        @Override
        protected void onItemClicked(int position, Shutter item) {
            // A null listener turns clicks into no-ops.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
