/*
 * Offers white balance presets in a popup list; the adapter resolves each preset's name from its
 * string resource, picks its icon by selection state and forwards a click, with the item's
 * position, to the caller's listener.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.camera.settings.WB;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The white balance presets, each with its icon and name.
 */
public class WBPopupWindow extends OptionListPopupWindow<WB> {

    public WBPopupWindow(List<WB> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<WB> {

        public interface IOnItemClickListener {
            void onItemClick(int position, WB wb);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<WB> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(WB item) {
            // The name is fetched through the shared FrameworksStringUtils instance on each call
            // rather than held as text.
            return FrameworksStringUtils.getInstance().getString(item.mNameResId);
        }

        @Override
        protected int getItemIconResId(WB item, boolean isSelected) {
            // The selected row gets the enabled icon; every other row the disabled one.
            return isSelected ? item.mIconResIdEnabled : item.mIconResIdDisabled;
        }

        @Override
        protected void onItemClicked(int position, WB item) {
            // Clicks do nothing without a listener.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
