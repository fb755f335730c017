/*
 * Shows the share options of a call as RecyclerView rows from item_call_share and reports taps on
 * them by position. Each ShareItem's type sets the row's label and icon. For the whiteboard type,
 * the progressing flag switches the label to its stop form. The enabled flag decides whether the
 * row is enabled and clickable. Taps reach the listener set through setOnItemClickListener with
 * the current adapter position.
 */
package com.jalrovik.uisdk.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.menu.CallShareDialog;
import com.jalrovik.uisdk.menu.holder.CallShareViewHolder;

import java.util.List;

public class CallShareAdapter extends RecyclerView.Adapter<CallShareViewHolder> {

    private onItemClickListener listener;
    private Context mContext;
    /**
     * Kept by reference. getItemCount treats null as an empty list.
     */
    private List<CallShareDialog.ShareItem> shareItemList;
    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public CallShareAdapter(Context mContext,List<CallShareDialog.ShareItem> shareItemList) {
        this.mContext = mContext;
        this.shareItemList = shareItemList;
    }

    @NonNull
    @Override
    public CallShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call_share, parent, false);
        return new CallShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallShareViewHolder holder, int position) {
        // Screen and photo items always show the same label and icon. Types without a case leave
        // the recycled views unchanged.
        switch (shareItemList.get(position).getShareType()) {
            case SHARE_SCREEN:
                holder.mItemTitle.setText(R.string.button_share_screen);
                holder.mItemIcon.setImageResource(R.drawable.drawable_share_screen);
                break;
            case SHARE_PHOTO:
                holder.mItemTitle.setText(R.string.button_share_image);
                holder.mItemIcon.setImageResource(R.drawable.drawable_share_photo);
                break;
            case SHARE_WHITE_BOARD:
                // Only the label follows the progressing flag; the whiteboard icon stays the same.
                if (shareItemList.get(position).isProgressing()) {
                    holder.mItemTitle.setText(R.string.button_text_whiteboard_stop);
                } else {
                    holder.mItemTitle.setText(R.string.button_text_whiteboard);
                }
                holder.mItemIcon.setImageResource(R.drawable.drawable_share_whiteboard);
                break;
            default:
                break;
        }

        boolean enabled = shareItemList.get(position).isEnabled();
        holder.mItemTitle.setEnabled(enabled);
        holder.mItemIcon.setEnabled(enabled);
        // Disabled rows get a null listener so a recycled holder drops any handler it had before.
        if (enabled) {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // Read at tap time, because the bind-time position can be out of date. Taps on
                    // holders with NO_POSITION are ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(adapterPosition);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so onBindViewHolder is not called.
        return shareItemList == null ? 0 : shareItemList.size();
    }

    public interface onItemClickListener {
        /**
         *
         * @param position 点击项的position
         */
        void onItemClick(int position);
    }
}
