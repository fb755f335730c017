/*
 * Shows the options of a call's "more" menu as RecyclerView rows and reports taps on them by
 * position. onCreateViewHolder inflates item_call_more into a CallMoreViewHolder. onBindViewHolder
 * reads the MoreItem at that position and sets the title and icon from its type and its
 * progressing flag. It then applies the item's enabled flag and red-tip flag. Taps on enabled rows
 * go to the listener set through setOnItemClickListener, which gets the row's current adapter
 * position.
 */
package com.jalrovik.uisdk.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.menu.CallMoreDialog.MoreItem;
import com.jalrovik.uisdk.menu.holder.CallMoreViewHolder;

import java.util.List;

public class CallMoreAdapter extends RecyclerView.Adapter<CallMoreViewHolder> {

    /**
     * May stay null; clicks are then ignored, because the click lambda checks the field each time
     * it runs.
     */
    private onItemClickListener listener;
    private Context mContext;
    /**
     * Holds the caller's list as given, so the caller must notify the adapter after changing it.
     */
    private List<MoreItem> moreItems;

    /**
     * Can be set or replaced after rows are bound, because bound click handlers read this field
     * when the tap happens.
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public CallMoreAdapter(Context mContext, List<MoreItem> moreItems) {
        this.mContext = mContext;
        this.moreItems = moreItems;
    }

    @NonNull
    @Override
    public CallMoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the row's layout params are resolved.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call_more, parent, false);
        return new CallMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallMoreViewHolder holder, int position) {
        MoreItem item = moreItems.get(position);
        // Toggle types use the progressing flag to choose between a start and a stop label. For
        // example, a MORE_RECORD item that is progressing shows button_text_stop with
        // ic_more_record_stop. Types without a case leave the views as they were.
        switch (item.getMoreType()) {
            case MORE_RECORD:
                if (item.isProgressing()) {
                    holder.mItemTitle.setText(R.string.button_text_stop);
                    holder.mItemIcon.setImageResource(R.drawable.ic_more_record_stop);
                } else {
                    holder.mItemTitle.setText(R.string.button_text_record);
                    holder.mItemIcon.setImageResource(R.drawable.drawable_more_record);
                }
                break;
            case MORE_AUDIO_ONLY:
                // Only the label depends on progress here; the icon is the same in both states.
                if (item.isProgressing()) {
                    holder.mItemTitle.setText(R.string.button_audio_stop_only_mute);
                } else {
                    holder.mItemTitle.setText(R.string.button_audio_only_mute);
                }
                holder.mItemIcon.setImageResource(R.drawable.drawable_more_audio_only);
                break;
            case MORE_SPECIAL_EFFECTS:
                holder.mItemTitle.setText(R.string.str_special_effects);
                holder.mItemIcon.setImageResource(R.drawable.ic_more_special_effects);
                break;
            case MORE_PIP:
                if (item.isProgressing()) {
                    holder.mItemTitle.setText(R.string.button_close_pip);
                    holder.mItemIcon.setImageResource(R.drawable.ic_more_pip_stop);
                } else {
                    holder.mItemTitle.setText(R.string.button_open_pip);
                    holder.mItemIcon.setImageResource(R.drawable.drawable_more_pip);
                }
                break;
            case MORE_KEYBOARD:
                holder.mItemTitle.setText(R.string.call_dtmf_keyboard);
                holder.mItemIcon.setImageResource(R.drawable.drawable_more_keyboard);
                break;
            case MORE_FACE:
                if (item.isProgressing()) {
                    holder.mItemTitle.setText(R.string.button_close_face_info);
                } else {
                    holder.mItemTitle.setText(R.string.button_open_face_info);
                }
                holder.mItemIcon.setImageResource(R.drawable.drawable_more_face);
                break;
            case MORE_ANNOTATION:
                if (item.isProgressing()) {
                    holder.mItemTitle.setText(R.string.button_close_annotation);
                } else {
                    holder.mItemTitle.setText(R.string.button_open_annotation);
                }
                holder.mItemIcon.setImageResource(R.drawable.drawable_more_annotation);
                break;
            case MORE_SETTING:
                holder.mItemTitle.setText(R.string.action_settings);
                holder.mItemIcon.setImageResource(R.drawable.icon_call_more_setting);
                break;
            case MORE_FECC:
                if(item.isProgressing()){
                    holder.mItemTitle.setText(R.string.str_call_more_fecc_close);
                    holder.mItemIcon.setImageResource(R.drawable.ic_more_fecc_close);
                }else {
                    holder.mItemTitle.setText(R.string.str_call_more_fecc_open);
                    holder.mItemIcon.setImageResource(R.drawable.ic_more_fecc_open);
                }
                break;
            default:
                break;
        }

        // Both views are disabled together so the whole row looks inactive.
        boolean enabled = moreItems.get(position).isEnabled();
        holder.mItemTitle.setEnabled(enabled);
        holder.mItemIcon.setEnabled(enabled);
        if (enabled) {
            // The handler is set on the whole row view, so a tap anywhere in the row counts.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at tap time, not taken from the bind-time position,
                    // because rows can move after binding without being bound again.
                    int adapterPosition = holder.getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to an item, for example while it
                    // is being removed, so the tap is dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(adapterPosition);
                }
            });
        } else {
            // Clearing the listener stops a recycled holder from keeping the handler it had when
            // it last showed an enabled item.
            holder.itemView.setOnClickListener(null);
        }
        // Both branches set visibility, because a recycled holder may still show the tip from an
        // earlier item.
        if (moreItems.get(position).isShowRedTip()) {
            holder.ivItemRedTip.setVisibility(View.VISIBLE);
        } else {
            holder.ivItemRedTip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created and onBindViewHolder is never
        // reached.
        return moreItems == null ? 0 : moreItems.size();
    }

    /**
     * Receives the adapter position of the tapped row; the caller maps it back to its own list.
     */
    public interface onItemClickListener {
        /**
         * @param position 点击项的position
         */
        void onItemClick(int position);
    }
}
