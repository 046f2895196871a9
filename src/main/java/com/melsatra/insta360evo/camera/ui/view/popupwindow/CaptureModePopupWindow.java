package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.view.popupwindow.OptionListPopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modes of the current capture mode (photo, HDR photo, interval; or video, timelapse, HDR
 * video), each with its icon and name. A mode flagged in the red dot map carries a red dot.
 */
public class CaptureModePopupWindow extends OptionListPopupWindow<Mode> {

    private final RecyclerAdapter mAdapter;

    public CaptureModePopupWindow(List<Mode> modeList, RecyclerAdapter.IOnItemClickListener listener) {
        this(new RecyclerAdapter(modeList, listener));
    }

    private CaptureModePopupWindow(RecyclerAdapter adapter) {
        super(adapter);
        mAdapter = adapter;
    }

    /**
     * Shows a red dot on each mode mapped to true; modes missing from the map show none.
     */
    public void updateRedDot(Map<Mode, Boolean> redDotMap) {
        mAdapter.setRedDotMap(redDotMap);
    }

    public static class RecyclerAdapter extends OptionRecyclerAdapter<Mode> {

        public interface IOnItemClickListener {
            void onItemClick(int position, Mode value);
        }

        private final IOnItemClickListener mOnItemClickListener;
        private Map<Mode, Boolean> mRedDotMap = new HashMap<>();

        public RecyclerAdapter(List<Mode> list, IOnItemClickListener listener) {
            super(list);
            mOnItemClickListener = listener;
        }

        void setRedDotMap(Map<Mode, Boolean> redDotMap) {
            mRedDotMap = redDotMap == null ? new HashMap<>() : new HashMap<>(redDotMap);
            notifyDataSetChanged();
        }

        @Override
        protected String getItemText(Mode item) {
            return FrameworksStringUtils.getInstance().getString(item.mNameResId);
        }

        @Override
        protected int getItemIconResId(Mode item, boolean isSelected) {
            return isSelected ? item.mIconCheckedResId : item.mIconUncheckedResId;
        }

        @Override
        protected boolean isItemRedDotVisible(Mode item) {
            return Boolean.TRUE.equals(mRedDotMap.get(item));
        }

        @Override
        protected void onItemClicked(int position, Mode item) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, item);
            }
        }
    }
}
