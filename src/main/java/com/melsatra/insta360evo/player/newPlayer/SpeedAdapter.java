package com.melsatra.insta360evo.player.newPlayer;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360evo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed choices of the player's edit panel, one tappable label each ("0.25x" ... "256x").
 * Speeds above the high-speed threshold are marked, because playing that fast needs more of the
 * source per second (their label shows in the accent colour). While disabled (a speed section is
 * being edited), the labels are dimmed and taps are ignored.
 */
public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.ViewHolder> {

    public interface IOnItemClickListener {
        void onItemClick(int position, SpeedItem speedItem);
    }

    private final List<SpeedItem> mSpeedItemList;
    private final float mHighSpeedThreshold;
    private final IOnItemClickListener mListener;
    private boolean mEnabled = true;

    /**
     * highSpeedThreshold: speeds strictly above it are marked, for example 16 for a work without a
     * speed factor.
     */
    public SpeedAdapter(List<SpeedItem> speedItemList, float highSpeedThreshold, IOnItemClickListener listener) {
        mSpeedItemList = speedItemList == null ? new ArrayList<>() : speedItemList;
        mHighSpeedThreshold = highSpeedThreshold;
        mListener = listener;
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_speed_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SpeedItem speedItem = mSpeedItemList.get(position);
        holder.mTextView.setText(speedItem.getText());
        holder.mTextView.setTextColor(holder.itemView.getResources().getColor(speedItem.getValue() > mHighSpeedThreshold
                ? R.color.player_speed_choice_high : R.color.player_speed_choice_normal));
        holder.itemView.setEnabled(mEnabled);
        holder.itemView.setAlpha(mEnabled ? 1f : 0.4f);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, since the holder may have been rebound meanwhile.
            int adapterPosition = holder.getAdapterPosition();
            if (mEnabled && mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mListener.onItemClick(adapterPosition, mSpeedItemList.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSpeedItemList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.item_player_speed_choice_text);
        }
    }
}
