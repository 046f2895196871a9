/*
 * Offers auto-exposure shutter modes in a popup list; the adapter labels each ShutterMode with its
 * stored name and forwards a click, with the item's position, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360evo.camera.settings.ShutterMode;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The shutter modes of auto exposure (auto, high speed), each shown by its name.
 */
public class ShutterModePopupWindow extends OptionListPopupWindow<ShutterMode> {

    public ShutterModePopupWindow(List<ShutterMode> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<ShutterMode> {

        public interface IOnItemClickListener {
            /**
             * The callback gets the clicked item itself, not only its index, so the receiver need
             * not look it up in the list.
             */
            void onItemClick(int position, ShutterMode shutterMode);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<ShutterMode> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(ShutterMode item) {
            // Shows the name field as held by the constant, with no string resource lookup.
            return item.mName;
        }

        @Override
        protected void onItemClicked(int position, ShutterMode item) {
            // Clicks are dropped when the listener is null.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
