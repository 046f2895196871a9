package com.melsatra.insta360evo.view.popupwindow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360evo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per option of a popup strip: an optional icon, the option's text and an optional small
 * tag under it, and a red dot in the corner. The selected option is drawn in its selected state.
 * A tap selects the option and then reports it through onItemClicked, so a caller that cancels the
 * choice puts the selection back with setSelectedValue.
 */
public abstract class OptionRecyclerAdapter<T> extends RecyclerView.Adapter<OptionRecyclerAdapter.OptionViewHolder> {

    private final List<T> mList = new ArrayList<>();
    private T mSelectedValue;

    protected OptionRecyclerAdapter(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mIcon;
        public final TextView mText;
        public final TextView mTag;
        public final ImageView mRedDot;

        private OptionViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.popup_option_item_icon);
            mText = (TextView) itemView.findViewById(R.id.popup_option_item_text);
            mTag = (TextView) itemView.findViewById(R.id.popup_option_item_tag);
            mRedDot = (ImageView) itemView.findViewById(R.id.popup_option_item_red_dot);
        }

        public static OptionViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.item_popup_option, parent, false);
            return new OptionViewHolder(view);
        }

        /**
         * Fills the cell. An icon id of 0 hides the icon and a null text or tag hides that text.
         */
        public void bind(int iconResId, String text, String tag, boolean isSelected, boolean isRedDotVisible) {
            if (iconResId != 0) {
                mIcon.setVisibility(View.VISIBLE);
                mIcon.setImageResource(iconResId);
            } else {
                mIcon.setVisibility(View.GONE);
            }
            mText.setVisibility(text == null ? View.GONE : View.VISIBLE);
            mText.setText(text);
            mTag.setVisibility(tag == null ? View.GONE : View.VISIBLE);
            mTag.setText(tag);
            mRedDot.setVisibility(isRedDotVisible ? View.VISIBLE : View.GONE);
            // Selecting the cell selects its children too, so their state lists follow.
            itemView.setSelected(isSelected);
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OptionViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        T item = mList.get(position);
        boolean isSelected = isSelected(item);
        holder.bind(getItemIconResId(item, isSelected), getItemText(item), getItemTag(item), isSelected, isItemRedDotVisible(item));
        holder.itemView.setOnClickListener(v -> {
            // The position is read again at tap time, since the cell may have been rebound.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            T value = mList.get(adapterPosition);
            setSelectedValue(value);
            onItemClicked(adapterPosition, value);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setSelectedValue(T value) {
        mSelectedValue = value;
        notifyDataSetChanged();
    }

    public T getSelectedValue() {
        return mSelectedValue;
    }

    /**
     * The position of the option equal to value, or -1 when the list does not hold it.
     */
    public int indexOf(T value) {
        for (int i = 0; i < mList.size(); i++) {
            if (isSame(mList.get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isSelected(T item) {
        return isSame(item, mSelectedValue);
    }

    private static boolean isSame(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The text shown for the option.
     */
    protected abstract String getItemText(T item);

    /**
     * The icon shown above the text, 0 for none.
     */
    protected int getItemIconResId(T item, boolean isSelected) {
        return 0;
    }

    /**
     * A small note under the text, null for none.
     */
    protected String getItemTag(T item) {
        return null;
    }

    protected boolean isItemRedDotVisible(T item) {
        return false;
    }

    /**
     * Called after a tap has selected the option.
     */
    protected abstract void onItemClicked(int position, T item);
}
