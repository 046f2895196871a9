/*
 * Empty-state placeholder for a connected camera's album. It shows either a per-type "no media"
 * message or a "no SD card" message, depending on EvoCamera's readiness and storage card state.
 * The album-type constructor registers on the default EventBus and sets a flag, so the view
 * re-registers and refreshes each time it is reattached to a window. Detaching always unregisters.
 * While registered, storage-state events delivered on the main thread trigger updateUI() again.
 * The other two constructors build the layout and holder but leave mAlbumType null and the flag
 * false.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraAlbumConnectEmptyView extends FrameLayout implements IAlbumDependency.IEmptyView {

    private CameraAlbumConnectEmptyViewHolder mCameraAlbumConnectEmptyViewHolder;
    private IAlbumDependency.AlbumType mAlbumType;
    /**
     * This is set only by the album-type constructor. It gates re-registration in
     * onAttachedToWindow, so views built from XML or from a bare context never subscribe on
     * attach.
     */
    private boolean mListensForStorageEvents;
    private TextView mTvTitle;
    private ImageView mIvIcon;

    public CameraAlbumConnectEmptyView(@NonNull Context context, IAlbumDependency.AlbumType albumType) {
        // Chaining to the context constructor first inflates the layout and binds mTvTitle and
        // mIvIcon, which updateUI() needs below.
        this(context);
        // The guard avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mAlbumType = albumType;
        mListensForStorageEvents = true;
        updateUI();
    }

    public CameraAlbumConnectEmptyView(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public CameraAlbumConnectEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_album_type_camera_album_connect_empty, this);
        init(view);
    }

    private void init(View view) {
        mTvTitle = view.findViewById(R.id.recycler_view_item_album_type_camera_album_connect_empty_tv_tile);
        mIvIcon = view.findViewById(R.id.recycler_view_item_album_type_camera_album_connect_empty_iv_icon);
        mCameraAlbumConnectEmptyViewHolder = new CameraAlbumConnectEmptyViewHolder(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registering after a detach is followed by a refresh, because storage events posted
        // while detached were not delivered. The first attach skips this block, since the
        // constructor has already registered.
        if (mListensForStorageEvents && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            updateUI();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on every detach means the bus stops holding this off-screen view as a
        // subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return mCameraAlbumConnectEmptyViewHolder;
    }

    public class CameraAlbumConnectEmptyViewHolder extends RecyclerView.ViewHolder {

        public CameraAlbumConnectEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void updateUI() {
        // The title stays empty for a null or unlisted album type, so the has-card branch would
        // then show a blank title.
        String info = "";
        if (mAlbumType != null) {
            switch (mAlbumType) {
                case PHOTO:
                    info = FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_has_sd_card_empty_photo_title);
                    break;
                case VIDEO:
                    info = FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_has_sd_card_empty_video_title);
                    break;
                case BULLET_TIME:
                    info = FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_has_sd_card_empty_bullet_time_title);
                    break;
                default:
                    break;
            }
        }
        EvoCamera camera = EvoCamera.getInstance();
        // A card counts as present when the camera is ready and the storage state is anything
        // other than 1. A camera that is not ready always gets the no-card message.
        boolean hasSdCard = camera.isReady() && camera.getStorageCardState() != 1;
        if (hasSdCard) {
            mIvIcon.setImageResource(R.drawable.ic_album_type_camera_album_connect_has_sd_card_empty);
            mTvTitle.setText(info);
        } else {
            mIvIcon.setImageResource(R.drawable.ic_album_type_camera_album_connect_no_sd_card_empty);
            mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.album_camera_album_connect_no_sd_card_empty_title));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // Events of this class that carry other ids are ignored.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED) {
            updateUI();
        }
    }
}
