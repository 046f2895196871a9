package com.melsatra.insta360evo.view.popupwindow;

import android.support.v4.content.ContextCompat;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

import java.util.List;

/**
 * The beauty filter levels in one row; level 0 reads as "off", the others as their number. The
 * level in use is marked. Used by the capture screen and both players.
 */
public class BeautyFilterPopupWindow extends OptionListPopupWindow<Integer> {

    public BeautyFilterPopupWindow(List<Integer> beautyFilterLevelList, RecyclerAdapter.IOnItemClickListener listener) {
        super(new RecyclerAdapter(beautyFilterLevelList, listener));
    }

    /**
     * Fills the strip with the colour of the given colour resource.
     */
    public void setBackgroundColor(int colorResId) {
        getContentView().setBackgroundColor(ContextCompat.getColor(FrameworksApplication.getInstance(), colorResId));
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Integer> {

        public interface IOnItemClickListener {
            void onItemClick(int position, int beautyFilterLevel);
        }

        private final IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        @Override
        protected String getItemText(Integer item) {
            if (item == 0) {
                return FrameworksStringUtils.getInstance().getString(R.string.popup_option_beauty_filter_off);
            }
            return String.valueOf(item);
        }

        @Override
        protected void onItemClicked(int position, Integer item) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
