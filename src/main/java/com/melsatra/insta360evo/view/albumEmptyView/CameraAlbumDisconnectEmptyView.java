/*
 * Empty-state placeholder shown when no camera is connected. It offers two tappable prompts: one
 * starts a connection attempt through ConnectManager, and the other opens the connection tutorial.
 * Labels and listeners are set once during construction. The view wraps itself in a plain
 * RecyclerView.ViewHolder, which is returned through IAlbumDependency.IEmptyView, and it keeps no
 * connection state of its own.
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
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.connect.ConnectManager;

public class CameraAlbumDisconnectEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    //为相机相册提供wifi连接界面
    private CameraAlbumDisconnectEmptyViewHolder mCameraAlbumDisconnectEmptyViewHolder;

    public CameraAlbumDisconnectEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public CameraAlbumDisconnectEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_camera_album_disconnect_empty, this);
        init(context,view);
    }

    /**
     * The context is final because both anonymous listeners capture it; it is the context the view
     * was created with.
     */
    private void init(final Context context,View view) {

        TextView tvTitle = view.findViewById(R.id.recycler_view_item_album_type_camera_album_not_connect_tv_title);
        TextView tvWifiConnectTitle = view.findViewById(R.id.recycler_view_item_album_type_camera_album_not_connect_tv_wifi_connect_title);
        TextView tvWifiConnectFail = view.findViewById(R.id.recycler_view_item_album_type_camera_album_not_connect_tv_wifi_connect_fail);

        tvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_title));
        tvWifiConnectFail.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_fail));
        tvWifiConnectTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_wifi_connect_title));
        tvWifiConnectTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // tryConnect takes a FrameworksActivity, so a tap does nothing when the view was
                // built with any other kind of context.
                if (context instanceof FrameworksActivity) {
                    ConnectManager.getInstance().tryConnect((FrameworksActivity) context, ConnectManager.EnterPage.AlbumFragment);
                }
            }
        });
        tvWifiConnectFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial call receives the captured context with no type check.
                ConnectManager.getInstance().openConnectTutorial(context);
            }
        });


        // The holder wraps this view itself and is created after the listeners are in place.
        mCameraAlbumDisconnectEmptyViewHolder = new CameraAlbumDisconnectEmptyViewHolder(this);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mCameraAlbumDisconnectEmptyViewHolder;
    }


    public class CameraAlbumDisconnectEmptyViewHolder extends RecyclerView.ViewHolder {

        public CameraAlbumDisconnectEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
