package com.melsatra.insta360evo.view.popupwindow;

import android.support.v4.content.ContextCompat;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

import java.util.List;

/**
 * The style (colour) filters in one row, each shown by its name; the filter in use is marked.
 * Used by the capture screen and both players.
 */
public class StyleFilterPopupWindow extends OptionListPopupWindow<StyleFilter> {

    public StyleFilterPopupWindow(List<StyleFilter> styleFilterList, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(styleFilterList, listener));
    }

    /**
     * Fills the strip with the colour of the given colour resource.
     */
    public void setBackgroundColor(int colorResId) {
        getContentView().setBackgroundColor(ContextCompat.getColor(FrameworksApplication.getInstance(), colorResId));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<StyleFilter> {

        public interface IOnItemClickListener {
            void onItemClick(int position, StyleFilter styleFilter);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<StyleFilter> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(StyleFilter item) {
            return item.getFilterName();
        }

        @Override
        protected void onItemClicked(int position, StyleFilter item) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
