package com.melsatra.insta360evo.camera.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.settings.CaptureSetting;
import com.melsatra.insta360evo.view.popupwindow.BasePopupWindow;
import com.melsatra.insta360evo.view.popupwindow.OptionRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The capture settings panel: one cell per setting the current mode supports, with its icon and
 * its current value as text. Tapping a value setting (resolution, exposure, ...) checks it and
 * unchecks the one checked before, and tapping it again unchecks it; the caller opens the setting's
 * own popup for a checked one. The on/off settings (LOG, RAW, GSV, dashboard) are switched by a
 * tap and show the state the caller last gave them in update. A setting flagged in the red dot map
 * carries a red dot.
 */
public class CaptureSettingPopupWindow extends BasePopupWindow {

    private final RecyclerAdapter mAdapter;

    public CaptureSettingPopupWindow(RecyclerAdapter.IOnItemClickListener listener) {
        super(R.layout.popup_option_list);
        mAdapter = new RecyclerAdapter(listener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.popup_option_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the cells with the given items. A value setting that was checked stays checked if
     * it is still among them.
     */
    public void update(List<CaptureSettingItem> captureSettingItemList) {
        mAdapter.setList(captureSettingItemList);
    }

    /**
     * Shows a red dot on each setting mapped to true; settings missing from the map show none.
     */
    public void updateRedDot(Map<CaptureSetting, Boolean> redDotMap) {
        mAdapter.setRedDotMap(redDotMap);
    }

    /**
     * One cell: the icons for the checked and unchecked states, the setting, whether an on/off
     * setting is on, and the text under the icon.
     */
    public static class CaptureSettingItem {
        public int mImageSelectedResId;
        public int mImageUnSelectedResId;
        public CaptureSetting mCaptureSetting;
        public boolean mIsSelected;
        public String mText;

        public CaptureSettingItem(int imageSelectedResId, int imageUnSelectedResId, CaptureSetting captureSetting,
                                  boolean isSelected, String text) {
            mImageSelectedResId = imageSelectedResId;
            mImageUnSelectedResId = imageUnSelectedResId;
            mCaptureSetting = captureSetting;
            mIsSelected = isSelected;
            mText = text;
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<OptionRecyclerAdapter.OptionViewHolder> {

        public interface IOnItemClickListener {
            /**
             * isChecked is the cell's state after the tap.
             */
            void onItemClick(int position, CaptureSettingItem captureSettingItem, boolean isChecked);
        }

        private final IOnItemClickListener mOnItemClickListener;
        private final List<CaptureSettingItem> mList = new ArrayList<>();
        private Map<CaptureSetting, Boolean> mRedDotMap = new HashMap<>();
        /**
         * The value setting whose own popup is open, or null.
         */
        private CaptureSetting mCheckedSetting;

        public RecyclerAdapter(IOnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        void setList(List<CaptureSettingItem> list) {
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
            boolean isCheckedSettingListed = false;
            for (CaptureSettingItem item : mList) {
                if (item.mCaptureSetting == mCheckedSetting) {
                    isCheckedSettingListed = true;
                    break;
                }
            }
            if (!isCheckedSettingListed) {
                mCheckedSetting = null;
            }
            notifyDataSetChanged();
        }

        void setRedDotMap(Map<CaptureSetting, Boolean> redDotMap) {
            mRedDotMap = redDotMap == null ? new HashMap<>() : new HashMap<>(redDotMap);
            notifyDataSetChanged();
        }

        private boolean isChecked(CaptureSettingItem item) {
            return item.mIsSelected || item.mCaptureSetting == mCheckedSetting;
        }

        @Override
        public OptionRecyclerAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return OptionRecyclerAdapter.OptionViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(OptionRecyclerAdapter.OptionViewHolder holder, int position) {
            CaptureSettingItem item = mList.get(position);
            boolean isChecked = isChecked(item);
            holder.bind(isChecked ? item.mImageSelectedResId : item.mImageUnSelectedResId, item.mText, null,
                    isChecked, Boolean.TRUE.equals(mRedDotMap.get(item.mCaptureSetting)));
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                CaptureSettingItem clickedItem = mList.get(adapterPosition);
                boolean isCheckedNow;
                if (clickedItem.mCaptureSetting.isSpecial()) {
                    // Shown switched at once; the caller's next update shows what was stored.
                    clickedItem.mIsSelected = !clickedItem.mIsSelected;
                    isCheckedNow = clickedItem.mIsSelected;
                } else {
                    isCheckedNow = mCheckedSetting != clickedItem.mCaptureSetting;
                    mCheckedSetting = isCheckedNow ? clickedItem.mCaptureSetting : null;
                }
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(adapterPosition, clickedItem, isCheckedNow);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
