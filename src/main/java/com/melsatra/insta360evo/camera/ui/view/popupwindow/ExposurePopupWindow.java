/*
 * Lists exposure programs in a popup: the popup hands its adapter to the base list window, and the
 * adapter supplies each item's text and icon and passes a click on to the caller's listener
 * together with the item's position in the list.
 */
package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.camera.settings.Exposure;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.List;

/**
 * The exposure programs (auto, ISO priority, shutter priority, manual), each with its icon and
 * name.
 */
public class ExposurePopupWindow extends OptionListPopupWindow<Exposure> {

    public ExposurePopupWindow(List<Exposure> list, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(list, listener));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Exposure> {

        public interface IOnItemClickListener {
            void onItemClick(int position, Exposure exposure);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Exposure> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Exposure item) {
            // Resolves the name from its string resource on every call, through the shared
            // FrameworksStringUtils instance, rather than holding text.
            return FrameworksStringUtils.getInstance().getString(item.mNameResId);
        }

        @Override
        protected int getItemIconResId(Exposure item, boolean isSelected) {
            // The selected item gets its enabled icon and every other item its disabled one.
            return isSelected ? item.mIconResIdEnabled : item.mIconResIdDisabled;
        }

        @Override
        protected void onItemClicked(int position, Exposure item) {
            // With no listener a click is dropped without notice.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
