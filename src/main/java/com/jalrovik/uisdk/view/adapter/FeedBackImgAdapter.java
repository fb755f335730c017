/*
 * Shows image thumbnails in a RecyclerView and, while there are fewer than four images, one extra
 * trailing "add" cell. Each URL is loaded into its cell with Glide. Taps on the delete icon or the
 * add cell go to the supplied listener along with the cell position. The adapter keeps the
 * caller's list reference rather than a copy, so list changes appear only after the adapter is
 * notified.
 */
package com.jalrovik.uisdk.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.view.RoundedImageView;

import java.util.List;

public class FeedBackImgAdapter extends RecyclerView.Adapter<FeedBackImgAdapter.ViewHolder> {
    private final Context mContext;
    private final List<String> imgUrls;
    public final OnFeedbackImgListener feedbackImgListener;
    private final RequestOptions requestOptions;
    private final ItemClickListener itemClickListener;

    public FeedBackImgAdapter(Activity context, List<String> imgUrls, OnFeedbackImgListener listener) {
        mContext = context;
        this.imgUrls = imgUrls;
        this.itemClickListener = new ItemClickListener();
        this.feedbackImgListener = listener;

        // Glide center-crops each thumbnail and decodes it at 150x150 pixels, whatever the source
        // size.
        this.requestOptions = new RequestOptions()
                .centerCrop()
                .override(150, 150);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All three views are hidden first because holders are recycled, so a holder that last
        // showed the add cell must not keep it visible when reused for an image.
        holder.ivAdd.setVisibility(View.GONE);
        holder.ivDelete.setVisibility(View.GONE);
        holder.ivView.setVisibility(View.GONE);
        // The index one past the list is the add cell, so with 2 URLs positions 0 and 1 show
        // images and position 2 shows the add button.
        if (position == imgUrls.size()) {
            holder.ivAdd.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(imgUrls.get(position))
                    .apply(requestOptions)
                    .into(holder.ivView);
        }

        holder.ivDelete.setOnClickListener(itemClickListener);
        holder.ivAdd.setOnClickListener(itemClickListener);
        holder.itemView.setOnClickListener(itemClickListener);

        // The position is stored as a tag so the one shared listener can tell which cell was
        // tapped, and it is reset on every bind because recycled holders change position.
        holder.ivDelete.setTag(position);
        holder.ivAdd.setTag(position);
        holder.itemView.setTag(position);
    }

    /**
     * For example, 3 images give 4 cells, while 4 images also give 4 cells, with no add cell.
     */
    @Override
    public int getItemCount() {
        // One extra slot for the "add" button while fewer than 4 images are present
        return imgUrls.size() < 4 ? imgUrls.size() + 1 : imgUrls.size();
    }

    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;

                // A delete tap is matched by view id first, and a tap on the add icon or anywhere
                // on the add cell counts as add. Taps on the body of an image cell are ignored.
                if (v.getId() == R.id.iv_feedback_delete) {
                    feedbackImgListener.onItemDelete(position);
                } else if (v.getId() == R.id.iv_feedback_plus || position == imgUrls.size()) {
                    feedbackImgListener.onItemPlus(position);
                }
            }
        }
    }

    /**
     * Looks up the thumbnail, delete and add views once for each inflated item layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView ivView;
        public ImageView ivDelete, ivAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            ivView = itemView.findViewById(R.id.iv_feedback_img);
            ivDelete = itemView.findViewById(R.id.iv_feedback_delete);
            ivAdd = itemView.findViewById(R.id.iv_feedback_plus);
        }

    }
}
