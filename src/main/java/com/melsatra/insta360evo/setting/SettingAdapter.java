/*
 * Shows the settings list as a RecyclerView adapter: getItemViewType picks a row type from the
 * item's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the
 * item to the holder of that type. The adapter keeps the caller's list by reference, so the caller
 * owns every change to it and the notify call that follows. Common rows record in
 * mShownSwitcherStates the switcher state they last showed, which lets a later bind report a state
 * that code changed to the item. Click listeners are set on each bind and pass the row's current
 * adapter position to the item, skipping rows that have no position.
 */
package com.melsatra.insta360evo.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.setting.item.CommonSettingItem;
import com.melsatra.insta360evo.setting.item.FooterSettingItem;
import com.melsatra.insta360evo.setting.item.GroupSettingItem;
import com.melsatra.insta360evo.setting.item.SelectionSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.setting.item.TimerSettingItem;
import com.melsatra.insta360evo.setting.item.UserSettingItem;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of the settings screens. Each row type follows the class of its item: the user row
 * ({@link UserSettingItem}), a group title ({@link GroupSettingItem}), a common row with
 * description, tips, arrow, switcher and red dot ({@link CommonSettingItem}), a single-choice row
 * ({@link SelectionSettingItem}), a title and value row ({@link TimerSettingItem}) and the footer
 * of links ({@link FooterSettingItem}).
 * <p>
 * The adapter shows the list it is given, not a copy: callers change the items and the list and
 * then call one of the notify methods. Clicks reach the items with the row's adapter position.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types; onCreateViewHolder maps each to one layout, and any other value falls to the
     * common row.
     */
    private static final int VIEW_TYPE_USER = 1;
    private static final int VIEW_TYPE_GROUP = 2;
    private static final int VIEW_TYPE_COMMON = 3;
    private static final int VIEW_TYPE_SELECTION = 4;
    private static final int VIEW_TYPE_TIMER = 5;
    private static final int VIEW_TYPE_FOOTER = 6;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Never null: setDataList swaps a null for an empty list, so getItemCount and the notify loop
     * need no null checks.
     */
    private List<SettingItem> mDataList = new ArrayList<>();

    /**
     * The switcher state each common row showed last. When code changes an item's switcher state
     * (for example to undo a refused change) the new state is reported to the item on the next
     * bind, as a switch does when it is set while its listener is attached.
     */
    private final Map<CommonSettingItem, Boolean> mShownSwitcherStates = new IdentityHashMap<>();

    /**
     * One inflater, made from the given context, serves every row; the same context also gives the
     * footer its highlight colour.
     */
    public SettingAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Shows this list itself. A null list shows nothing. The caller calls a notify method after.
     */
    public void setDataList(List<SettingItem> dataList) {
        // The list is stored, not copied, so later changes to it show only after the caller's
        // notify call.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
    }

    /**
     * Redraws the user rows, so a sign-in or sign-out made on another screen shows.
     */
    public void notifyUserChanged() {
        // Each user row is notified by its own position; a list without one changes nothing.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i) instanceof UserSettingItem) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = mDataList.get(position);
        // The order of tests matters: CommonSettingItem is tested last, so an item that is also an
        // instance of an earlier class takes that earlier row type.
        if (item instanceof UserSettingItem) {
            return VIEW_TYPE_USER;
        } else if (item instanceof GroupSettingItem) {
            return VIEW_TYPE_GROUP;
        } else if (item instanceof SelectionSettingItem) {
            return VIEW_TYPE_SELECTION;
        } else if (item instanceof TimerSettingItem) {
            return VIEW_TYPE_TIMER;
        } else if (item instanceof FooterSettingItem) {
            return VIEW_TYPE_FOOTER;
        } else if (item instanceof CommonSettingItem) {
            return VIEW_TYPE_COMMON;
        }
        // An item of no listed class stops the list here rather than being shown in a row meant
        // for another kind.
        throw new IllegalArgumentException("No row for setting item " + item + " at " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_USER:
                return new UserViewHolder(mInflater.inflate(R.layout.item_setting_user, parent, false));
            case VIEW_TYPE_GROUP:
                return new GroupViewHolder(mInflater.inflate(R.layout.item_setting_group, parent, false));
            case VIEW_TYPE_SELECTION:
                return new SelectionViewHolder(mInflater.inflate(R.layout.item_setting_selection, parent, false));
            case VIEW_TYPE_TIMER:
                return new TimerViewHolder(mInflater.inflate(R.layout.item_setting_timer, parent, false));
            case VIEW_TYPE_FOOTER:
                return new FooterViewHolder(mInflater.inflate(R.layout.item_setting_footer, parent, false));
            case VIEW_TYPE_COMMON:
            // The default also serves any unknown view type, so a common row is made for it.
            default:
                return new CommonViewHolder(mInflater.inflate(R.layout.item_setting_common, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingItem item = mDataList.get(position);
        // The holder's class decides the cast, which holds because onCreateViewHolder built the
        // holder from this position's view type; the user row ignores the item and reads the
        // sign-in state itself.
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).bind();
        } else if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind((GroupSettingItem) item);
        } else if (holder instanceof SelectionViewHolder) {
            ((SelectionViewHolder) holder).bind((SelectionSettingItem) item);
        } else if (holder instanceof TimerViewHolder) {
            ((TimerViewHolder) holder).bind((TimerSettingItem) item);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind((FooterSettingItem) item);
        } else if (holder instanceof CommonViewHolder) {
            ((CommonViewHolder) holder).bind((CommonSettingItem) item);
        }
    }

    private static void setTextOrHide(TextView textView, CharSequence text) {
        // TextUtils.isEmpty treats null and empty alike, so a missing desc, tips or secondary text
        // takes the view out of the layout instead of leaving an empty line.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * The row's position now, or NO_POSITION while the list is being rebuilt.
     */
    private static boolean hasPosition(RecyclerView.ViewHolder holder) {
        // True while the row has a position; the click listeners return early otherwise, so no
        // item is given NO_POSITION.
        return holder.getAdapterPosition() != RecyclerView.NO_POSITION;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvAvatar;
        private final TextView mTvName;
        private final TextView mTvDesc;

        UserViewHolder(View itemView) {
            super(itemView);
            mIvAvatar = itemView.findViewById(R.id.setting_item_user_iv_avatar);
            mTvName = itemView.findViewById(R.id.setting_item_user_tv_name);
            mTvDesc = itemView.findViewById(R.id.setting_item_user_tv_desc);
        }

        void bind() {
            // Signed in means only that LoginUser has an instance; no detail of the user is shown.
            boolean signedIn = LoginUser.getInstance() != null;
            mIvAvatar.setImageResource(signedIn ? R.drawable.ic_setting_user_avatar_signed_in : R.drawable.ic_setting_user_avatar);
            mTvName.setText(FrameworksStringUtils.getInstance().getString(
                    signedIn ? R.string.setting_user_signed_in : R.string.setting_user_not_signed_in));
            mTvDesc.setText(FrameworksStringUtils.getInstance().getString(
                    signedIn ? R.string.setting_user_signed_in_desc : R.string.setting_user_not_signed_in_desc));
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvTitle;

        GroupViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.setting_item_group_tv_title);
        }

        void bind(GroupSettingItem item) {
            mTvTitle.setText(item.getTitle());
        }
    }

    private class CommonViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvTitle;
        private final TextView mTvDesc;
        private final TextView mTvTips;
        private final View mRedDot;
        private final ImageView mIvArrow;
        private final SwitchCompat mSwitcher;

        CommonViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.setting_item_common_tv_title);
            mTvDesc = itemView.findViewById(R.id.setting_item_common_tv_desc);
            mTvTips = itemView.findViewById(R.id.setting_item_common_tv_tips);
            mRedDot = itemView.findViewById(R.id.setting_item_common_red_dot);
            mIvArrow = itemView.findViewById(R.id.setting_item_common_iv_arrow);
            mSwitcher = itemView.findViewById(R.id.setting_item_common_switcher);
        }

        void bind(CommonSettingItem item) {
            mTvTitle.setText(item.getTitle());
            setTextOrHide(mTvDesc, item.getDesc());
            setTextOrHide(mTvTips, item.getTips());
            mRedDot.setVisibility(item.isShowRedDot() ? View.VISIBLE : View.GONE);
            mIvArrow.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);

            // The switch is set without its listener, then the listener goes back on. A state the
            // item got from code since this row last showed it is reported afterwards.
            mSwitcher.setOnCheckedChangeListener(null);
            if (item.isShowSwitcher()) {
                mSwitcher.setVisibility(View.VISIBLE);
                boolean isOn = item.isSwitcherOn();
                // The listener was removed just before, so setting the state of a recycled row
                // cannot call the previous item's listener or report the bind itself as a change.
                mSwitcher.setChecked(isOn);
                // The map is keyed by identity, so each item object has its own entry even when
                // equal to another; put returns the state shown before, or null the first time
                // this item is bound.
                Boolean shown = mShownSwitcherStates.put(item, isOn);
                mSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // A change by the person updates the map first, so the next bind sees no
                    // difference and does not report the same change twice.
                    mShownSwitcherStates.put(item, isChecked);
                    item.setSwitcherOn(isChecked);
                    item.onCheckChange(isChecked);
                });
                // shown is unboxed for the comparison. Example: the row showed on, then code set
                // the item off and called notify; this bind finds shown true and isOn false, and
                // calls onCheckChange(false). On a first bind shown is null and nothing is
                // reported.
                if (shown != null && shown != isOn) {
                    item.onCheckChange(isOn);
                }
            } else {
                // A hidden switcher keeps no listener, since it was cleared above, and its
                // recorded state is left as it was.
                mSwitcher.setVisibility(View.GONE);
            }

            // A row with a switcher toggles it; any other row is a click on the item.
            itemView.setOnClickListener(v -> {
                if (!hasPosition(this)) {
                    return;
                }
                // Toggling goes through the listener, so the item is updated and told of the
                // change just as when the switch itself is tapped.
                if (item.isShowSwitcher()) {
                    mSwitcher.toggle();
                } else {
                    // The position is read at click time, so it is the row's current one, not the
                    // one it had when bound.
                    item.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private class SelectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvPrimary;
        private final TextView mTvSecondary;
        private final ImageView mIvChecked;
        private final View mLine;

        SelectionViewHolder(View itemView) {
            super(itemView);
            mTvPrimary = itemView.findViewById(R.id.setting_item_selection_tv_primary);
            mTvSecondary = itemView.findViewById(R.id.setting_item_selection_tv_secondary);
            mIvChecked = itemView.findViewById(R.id.setting_item_selection_iv_checked);
            mLine = itemView.findViewById(R.id.setting_item_selection_line);
        }

        void bind(SelectionSettingItem item) {
            mTvPrimary.setText(item.getPrimaryText());
            setTextOrHide(mTvSecondary, item.getSecondaryText());
            // INVISIBLE keeps the check mark's space, so the texts stay in place when the choice
            // changes; the divider uses GONE and gives up its space.
            mIvChecked.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
            mLine.setVisibility(item.isLineVisible() ? View.VISIBLE : View.GONE);
            // The selected state lets state-based drawables on the row follow the item's checked
            // state.
            itemView.setSelected(item.isChecked());
            itemView.setOnClickListener(v -> {
                if (hasPosition(this)) {
                    item.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private class TimerViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvTitle;
        private final TextView mTvValue;

        TimerViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.setting_item_timer_tv_title);
            mTvValue = itemView.findViewById(R.id.setting_item_timer_tv_value);
        }

        void bind(TimerSettingItem item) {
            mTvTitle.setText(item.getTitle());
            mTvValue.setText(item.getValue());
            // The listener is set again on each bind so a recycled row acts on the item it now
            // shows.
            itemView.setOnClickListener(v -> {
                if (hasPosition(this)) {
                    item.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvContent;

        FooterViewHolder(View itemView) {
            super(itemView);
            mTvContent = itemView.findViewById(R.id.setting_item_footer_tv_content);
            // The footer's parts may carry clickable spans (the agreement links).
            mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps a tapped link from being painted with the default
            // highlight colour.
            mTvContent.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
        }

        void bind(FooterSettingItem item) {
            // A new builder on each bind, so no part of a row's previous item stays; a null
            // content list shows empty text.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            List<SpannableString> content = item.getContent();
            if (content != null) {
                for (SpannableString part : content) {
                    builder.append(part);
                }
            }
            mTvContent.setText(builder);
        }
    }
}
