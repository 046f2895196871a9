/*
 * Fills the camera list with one row per ConnectCameraData and then one footer row that shows a
 * searching message, so the item count is always the list size plus one. A connected camera gets a
 * taller row with a current-device label and a disconnect button, and both of these report
 * onDisconnectedClick. Other camera rows report onCameraSelected. Rows are recycled, so each
 * branch of onBindViewHolder sets the background, height, visibilities and click listeners it
 * relies on instead of trusting what a previous binding left behind.
 */
package com.melsatra.insta360evo.camera.connect;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ConnectCameraAdapter extends RecyclerView.Adapter<ConnectCameraAdapter.ConnectCameraViewHolder> {

    /**
     * Replaced by updateData with the caller's list, which is kept by reference and not copied.
     */
    private List<ConnectCameraData> mDataList = new ArrayList<>();

    /**
     * mScanResult is the Bluetooth scan hit whose device name labels the row; mIsConnect selects
     * the connected-row layout.
     */
    static class ConnectCameraData {
        ScanResult mScanResult;
        boolean mIsConnect;
    }

    /**
     * Set by ConnectCameraActivity; every call is skipped while no listener is registered.
     */
    interface IOnCameraSelectedListener {
        void onCameraSelected(ConnectCameraData connectCameraData);
        void onDisconnectedClick(ConnectCameraData connectCameraData);
    }

    private IOnCameraSelectedListener mOnCameraSelectedListener;

    class ConnectCameraViewHolder extends RecyclerView.ViewHolder {
        private View mBaseView;
        private TextView mCameraName;
        private ImageView mDisconnectBtn;
        private FrameLayout mSearchCamera;
        private TextView mSearchCameraText;
        private LinearLayout mTvBaseLayout;
        private TextView mCurrentCameraText;

        private ConnectCameraViewHolder(View itemView) {
            super(itemView);
            mBaseView = itemView;
            mTvBaseLayout = (LinearLayout)itemView.findViewById(R.id.connect_camera_tv_base);
            mCameraName = (TextView)itemView.findViewById(R.id.connect_camera_camera_name);
            mCurrentCameraText = (TextView)itemView.findViewById(R.id.connect_camera_current_camera);
            mDisconnectBtn = (ImageView)itemView.findViewById(R.id.connect_camera_disconnect);
            mSearchCamera = (FrameLayout)itemView.findViewById(R.id.connect_camera_searching_camera);
            mSearchCameraText = (TextView)itemView.findViewById(R.id.connect_camera_searching_camera_tv);
        }
    }

    @Override
    public ConnectCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the application context, not from parent's context; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.item_connect_camera, parent, false);
        return new ConnectCameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectCameraViewHolder holder, int position) {
        // Positions 0 to size-1 are camera rows and position size is the footer. For example, with
        // two cameras getItemCount is 3, positions 0 and 1 bind cameras, and position 2 binds the
        // searching footer.
        if (position < mDataList.size()) {
            holder.mBaseView.setBackgroundResource(R.drawable.bg_connect_camera_item);
            holder.mSearchCamera.setVisibility(View.GONE);
            holder.mTvBaseLayout.setVisibility(View.VISIBLE);
            ConnectCameraData connectCameraData = mDataList.get(position);
            holder.mCameraName.setText(connectCameraData.mScanResult.getDevice().getName());
            // Connected row: 64dp tall, 24dp left padding, with the label and the disconnect
            // button shown.
            if (connectCameraData.mIsConnect) {
                ViewGroup.LayoutParams layoutParams = holder.mBaseView.getLayoutParams();
                layoutParams.height = FrameworksSystemUtils.dp2px(64);
                holder.mBaseView.setLayoutParams(layoutParams);
                holder.mTvBaseLayout.setPadding(FrameworksSystemUtils.dp2px(24), holder.mTvBaseLayout.getPaddingTop(), holder.mTvBaseLayout.getPaddingRight(), holder.mTvBaseLayout.getPaddingBottom());
                holder.mCurrentCameraText.setVisibility(View.VISIBLE);
                holder.mCurrentCameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_current_device));
                holder.mDisconnectBtn.setVisibility(View.VISIBLE);

                // Both the whole row and the button lead to the disconnect confirmation, so the
                // connected camera cannot be selected again from here.
                holder.itemView.setOnClickListener(v -> {
                    if (mOnCameraSelectedListener != null) {
                        mOnCameraSelectedListener.onDisconnectedClick(connectCameraData);
                    }
                });

                holder.mDisconnectBtn.setOnClickListener(v -> {
                    if (mOnCameraSelectedListener != null) {
                        mOnCameraSelectedListener.onDisconnectedClick(connectCameraData);
                    }
                });
            } else {
                // Other rows: 56dp tall, 16dp left padding, with the label and the button hidden.
                ViewGroup.LayoutParams layoutParams = holder.mBaseView.getLayoutParams();
                layoutParams.height = FrameworksSystemUtils.dp2px(56);
                holder.mBaseView.setLayoutParams(layoutParams);
                holder.mTvBaseLayout.setPadding(FrameworksSystemUtils.dp2px(16), holder.mTvBaseLayout.getPaddingTop(), holder.mTvBaseLayout.getPaddingRight(), holder.mTvBaseLayout.getPaddingBottom());
                holder.mCurrentCameraText.setVisibility(View.GONE);
                holder.mDisconnectBtn.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    if (mOnCameraSelectedListener != null) {
                        mOnCameraSelectedListener.onCameraSelected(connectCameraData);
                    }
                });
                // Clears the button listener a recycled view may still hold from a connected
                // binding.
                holder.mDisconnectBtn.setOnClickListener(null);
            }
        } else if (position == getItemCount() - 1){
            holder.mBaseView.setBackground(null);
            holder.mSearchCamera.setVisibility(View.VISIBLE);
            holder.mTvBaseLayout.setVisibility(View.GONE);
            holder.mDisconnectBtn.setVisibility(View.GONE);
            // The footer only shows progress, so its click listener is removed.
            holder.itemView.setOnClickListener(null);
            ViewGroup.LayoutParams layoutParams = holder.mBaseView.getLayoutParams();
            layoutParams.height = FrameworksSystemUtils.dp2px(56);
            holder.mBaseView.setLayoutParams(layoutParams);
            holder.mSearchCameraText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_searching_camera));
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so an empty list still shows the searching row.
        return mDataList.size() + 1;
    }

    public void setOnCameraSelectedListener(IOnCameraSelectedListener onCameraSelectedListener) {
        mOnCameraSelectedListener = onCameraSelectedListener;
    }

    public void updateData(List<ConnectCameraData> dataList) {
        mDataList = dataList;
        // Redraws every row, with no per-item change tracking.
        notifyDataSetChanged();
    }
}
