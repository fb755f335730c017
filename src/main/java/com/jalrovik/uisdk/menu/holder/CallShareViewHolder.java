/*
 * Caches the title and icon views of one share row, found once by id when the holder is created,
 * so CallShareAdapter can set them directly on each bind.
 */
package com.jalrovik.uisdk.menu.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;

public class CallShareViewHolder extends RecyclerView.ViewHolder {
    public TextView mItemTitle;
    public ImageView mItemIcon;

    public CallShareViewHolder(@NonNull View itemView) {
        super(itemView);
        mItemTitle = itemView.findViewById(R.id.tv_item_title);
        mItemIcon = itemView.findViewById(R.id.iv_item_icon);
    }
}
