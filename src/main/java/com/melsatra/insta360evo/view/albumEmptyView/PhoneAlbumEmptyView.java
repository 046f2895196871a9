/*
 * Empty-state item for the phone album. The layout is inflated without being attached, and its
 * title text is set. That inflated view, not this FrameLayout, becomes the item view of the
 * ViewHolder returned through IAlbumDependency.IEmptyView.
 */
package com.melsatra.insta360evo.view.albumEmptyView;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;

public class PhoneAlbumEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    //为手机相册相册显示空数据的界面
    private PhoneAlbumEmptyViewHolder mPhoneAlbumEmptyViewHolder;

    public PhoneAlbumEmptyView(FrameworksActivity context) {
        this(context, null);
    }

    public PhoneAlbumEmptyView(FrameworksActivity context, ViewGroup parent) {
        super(context, null);
        // Because attachToRoot is false, parent only supplies layout params, and the view is added
        // neither to this FrameLayout nor to parent. With the one-argument constructor, parent is
        // null and no params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_all_album_empty, parent, false);
        TextView tvTitle = view.findViewById(R.id.album_empty_tv_title);
        tvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.album_phone_empty_title));
        init(view);
    }

    private void init(View view) {
        // The holder wraps the inflated layout rather than this, so the content is reached through
        // getViewHolder().itemView, while this FrameLayout stays without children.
        mPhoneAlbumEmptyViewHolder = new PhoneAlbumEmptyViewHolder(view);
    }

    public class PhoneAlbumEmptyViewHolder extends RecyclerView.ViewHolder {

        public PhoneAlbumEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mPhoneAlbumEmptyViewHolder;
    }
}
