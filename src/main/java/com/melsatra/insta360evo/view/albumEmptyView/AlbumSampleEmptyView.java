/*
 * Placeholder for an empty sample album. The view inflates its layout into itself and wraps itself
 * in a bare RecyclerView.ViewHolder. getViewHolder() hands that holder to the album code through
 * IAlbumDependency.IEmptyView. The view holds no data and no state beyond that holder.
 */
package com.melsatra.insta360evo.view.albumEmptyView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360evo.R;

public class AlbumSampleEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {
    private AlbumSampleEmptyViewHolder mAlbumSampleEmptyViewHolder;

    public AlbumSampleEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumSampleEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout's content as children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_sample_empty, this);
        init();
    }

    private void init() {
        // The holder is created once per view and wraps the view itself, so every call returns the
        // same holder.
        mAlbumSampleEmptyViewHolder = new AlbumSampleEmptyViewHolder(this);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mAlbumSampleEmptyViewHolder;
    }

    public class AlbumSampleEmptyViewHolder extends RecyclerView.ViewHolder{

        public AlbumSampleEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
