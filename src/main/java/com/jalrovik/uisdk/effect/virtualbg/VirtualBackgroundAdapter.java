/*
 * Binds the list of virtual-background entries to thumbnail cells and passes taps back through
 * OnVirtualBgItemEvent. onBindViewHolder picks the thumbnail source by bgType and shows the
 * selection border; only a selected user image shows the delete icon. Each bind stores the row
 * position as a view tag, so one shared ItemClickListener can look the item up again. The list is
 * kept by reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.jalrovik.uisdk.effect.virtualbg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrovik.uisdk.R;

import java.util.List;

public class VirtualBackgroundAdapter extends RecyclerView.Adapter<VirtualBgViewHolder> {
    private final List<VirtualBgEffectItem> virtualBgItems;
    private final OnVirtualBgItemEvent selectListener;
    /**
     * Shared by every Glide load: images are center-cropped and decoded at 150 by 150 pixels
     * rather than at the full size of the stored file.
     */
    private final RequestOptions requestOptions;
    /**
     * One instance serves both the cell and the delete icon of every row and tells them apart by
     * view id.
     */
    private final ItemClickListener itemClickListener;
    private final Context mContext;

    public VirtualBackgroundAdapter(Context context, List<VirtualBgEffectItem> effectItems, OnVirtualBgItemEvent selectListener) {
        this.mContext = context;
        this.virtualBgItems = effectItems;
        this.itemClickListener = new ItemClickListener();
        this.selectListener = selectListener;
        this.requestOptions = new RequestOptions().centerCrop().override(150, 150);
    }

    @NonNull
    @Override
    public VirtualBgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_effect_virtual_background, parent, false);
        return new VirtualBgViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return virtualBgItems == null ? 0 : virtualBgItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VirtualBgViewHolder holder, int position) {
        VirtualBgEffectItem effectItem = virtualBgItems.get(position);
        // bgType: 0 none, 1 blur, 2 built-in image, 3 user image, 4 add button
        if (effectItem.bgType == 0) {
            holder.ivVirtualBg.setImageResource(
                    effectItem.curSelected ? R.drawable.ic_effect_none_focus : R.drawable.ic_effect_none_un_focus);
        } else if (effectItem.bgType == 1) {
            holder.ivVirtualBg.setImageResource(R.drawable.ic_virtual_bg_blur);
        } else if (effectItem.bgType == 3 || effectItem.bgType == 2) {
            // Built-in and user images are both files on disk, loaded by path; the other types use
            // bundled drawables set directly.
            Glide.with(mContext).load(effectItem.imgPath).apply(requestOptions).into(holder.ivVirtualBg);
        } else if (effectItem.bgType == 4) {
            holder.ivVirtualBg.setImageResource(
                    effectItem.enabled ? R.drawable.ic_virtual_bg_add : R.drawable.ic_virtual_bg_add_dis_enable);
        }
        holder.tvVirtualBlur.setVisibility(effectItem.bgType == 1 ? View.VISIBLE : View.GONE);
        holder.vBorder.setVisibility(effectItem.curSelected ? View.VISIBLE : View.GONE);
        // A built-in image, blur or none never shows a delete icon, so only user images can be
        // deleted.
        holder.ivVirtualDelete.setVisibility(effectItem.curSelected
                && effectItem.bgType == 3 ? View.VISIBLE : View.GONE);

        // The tag is the position at bind time; the fragment calls notifyDataSetChanged after
        // changing the list, so every row is rebound and its tag matches the list again.
        holder.cvVirtualItem.setTag(position);
        holder.ivVirtualDelete.setTag(position);
        holder.cvVirtualItem.setOnClickListener(itemClickListener);
        holder.ivVirtualDelete.setOnClickListener(itemClickListener);
        // A disabled cell takes no clicks, which is how the add entry stops opening the gallery
        // once updateAddEnabled turns it off.
        holder.cvVirtualItem.setEnabled(effectItem.enabled);
    }

    @Override
    public void onViewRecycled(@NonNull VirtualBgViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending Glide load into this ImageView, so a late image for an old position
        // is not drawn into a reused cell.
        Glide.with(mContext).clear(holder.ivVirtualBg);
    }

    /**
     * Acts only on views whose tag is an Integer position; the cell id reports a selection and the
     * delete-icon id reports a deletion, both with the item at that position.
     */
    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                VirtualBgEffectItem effectItem = virtualBgItems.get(position);
                if (v.getId() == R.id.cv_virtual_item) {
                    selectListener.onItemSelect(position, effectItem);
                } else if (v.getId() == R.id.iv_virtual_delete) {
                    selectListener.onItemDelete(position, effectItem);
                }
            }
        }
    }
}
