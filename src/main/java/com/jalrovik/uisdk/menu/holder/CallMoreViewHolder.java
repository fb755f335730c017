/*
 * Holds the views of one "more" menu row, looked up once in the constructor so binding does not
 * search the layout again. The adapter writes to the fields directly. findViewById gives null for
 * any id the inflated layout lacks.
 */
package com.jalrovik.uisdk.menu.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;

public class CallMoreViewHolder extends RecyclerView.ViewHolder {
    public TextView mItemTitle;
    public ImageView mItemIcon;
    public ImageView ivItemRedTip;
    public TextView tvItemMessageCount;

    public CallMoreViewHolder(@NonNull View itemView) {
        super(itemView);
        mItemTitle = itemView.findViewById(R.id.tv_item_title);
        mItemIcon = itemView.findViewById(R.id.iv_item_icon);
        ivItemRedTip = itemView.findViewById(R.id.iv_item_red_tip);
        tvItemMessageCount = itemView.findViewById(R.id.tv_item_message_count);
    }
}
