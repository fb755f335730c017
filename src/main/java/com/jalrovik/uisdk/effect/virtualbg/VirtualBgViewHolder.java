/*
 * Caches the child views of one thumbnail cell, so VirtualBackgroundAdapter can bind them without
 * looking them up again. The ids belong to the item_effect_virtual_background layout the adapter
 * inflates. The adapter sets the position tag and click listener on the cell and delete views.
 */
package com.jalrovik.uisdk.effect.virtualbg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;

public class VirtualBgViewHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout cvVirtualItem;
    public final ImageView ivVirtualBg;
    public final View vBorder;
    public final ImageView ivVirtualDelete;
    public final TextView tvVirtualBlur;

    public VirtualBgViewHolder(@NonNull View itemView) {
        super(itemView);
        cvVirtualItem = itemView.findViewById(R.id.cv_virtual_item);
        ivVirtualBg = itemView.findViewById(R.id.iv_virtual_bg);
        vBorder = itemView.findViewById(R.id.v_border);
        ivVirtualDelete = itemView.findViewById(R.id.iv_virtual_delete);
        tvVirtualBlur = itemView.findViewById(R.id.tv_virtual_blur);
    }
}
