/*
 * Feeds a small RecyclerView of notice items through two lists: posted items wait in a cache, and
 * a Handler timer moves them into the displayed list. Posting schedules the pop task, which runs
 * at once when nothing is shown and otherwise after 1.5 s. Each pop moves one cached item onto the
 * display, keeping at most three. While items are shown, the pop task keeps re-posting itself. A
 * 10 s timeout clears the display once the cache has stayed empty. Both lists are changed under
 * one lock, and a listener is told the cache and display counts.
 */
package com.jalrovik.uisdk.reminder;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;

import java.util.ArrayList;
import java.util.List;

public class DanmuListAdapter extends RecyclerView.Adapter<DanmuListAdapter.ViewHolder> {

    private final static String TAG  = "DanmuListAdapter";

    /**
     * cacheList holds items posted but not yet shown; danmuList is what getItemCount and
     * onBindViewHolder render.
     */
    private List<DanmuInfo> cacheList;
    private List<DanmuInfo> danmuList;
    private Object lock = new Object();
    private static final int DELAY_SHOW  = 1500;
    private static final int DELAY_EMPTY = 10000;
    private Runnable popupRunnable;
    private Runnable timeouRunable;
    private Handler handler;
    private Context context;
    private static final int MAX_SHOW_ITEM = 3;

    public DanmuListAdapter(Context ctx) {
        context = ctx;
        // A no-argument Handler binds to the looper of the thread that builds the adapter, so both
        // runnables, and the notifyDataSetChanged calls inside them, run on that thread.
        handler = new Handler();
        popupRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing other pending copies of this runnable means a burst of posts inside the
                // delay produces only the run that fires first.
                handler.removeCallbacks(popupRunnable);
                handlePopup();
            }
        };

        timeouRunable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(timeouRunable);
                handleEmpty();
            }
        };

        danmuList = new ArrayList<>();
        cacheList = new ArrayList<>();
    }

    /**
     * Clears the display only if nothing new was cached since the timeout was scheduled; a post in
     * between leaves the shown items in place.
     */
    private void handleEmpty(){
        synchronized (lock){
            L.i(TAG, "handleEmpty, cacheList.size : " + cacheList.size());
            if(cacheList.size() == 0) {
                danmuList.clear();
                notifyDataSetChanged();
                if(danmuListener != null) {
                    danmuListener.onCacheCountChanged(cacheList.size());
                }
            }
        }
    }

    /**
     * Example: shown [A,B,C] and cache [D,E]. E is appended and A dropped, giving [B,C,E]; D is
     * discarded, the cache is cleared, and the timeout is scheduled.
     */
    private void handlePopup(){

        synchronized (lock){
            if(cacheList.size() > 0){
                if(danmuList.size() == 0){
                    // With nothing on screen, the oldest cached item is shown first and the rest
                    // stay cached for the next pop.
                    DanmuInfo info = cacheList.remove(0);
                    danmuList.add(info);
                    notifyDataSetChanged();
                }else {
                    DanmuInfo info = cacheList.get(cacheList.size() - 1);
                    danmuList.add(info);
                    if(danmuList.size() > MAX_SHOW_ITEM) {
                        danmuList.remove(0);
                    }
                    notifyDataSetChanged();
                    cacheList.clear();
                    handler.postDelayed(timeouRunable, DELAY_EMPTY);
                }
            } else {
                handler.postDelayed(timeouRunable, DELAY_EMPTY);
            }

            if(danmuListener != null) {
                danmuListener.onDanmuCountChanged(danmuList.size());
            }
        }

        // While anything is shown, the pop task re-posts itself every 1.5 s. Once handleEmpty has
        // cleared the list, the next run finds it empty and the loop stops.
        if(danmuList.size() > 0) {
            handler.postDelayed(popupRunnable, DELAY_SHOW);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_danmu_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DanmuInfo info = danmuList.get(position);
        SpannableString spannableString = new SpannableString(info.title + info.desc);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.danmu_tip_color)), 0,
                info.title == null ? 0 : info.title.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Titles over 20 characters are cut to their first 20 plus "...". For example, a
        // 25-character title shows as 23 characters.
        if(info.title != null && info.title.length() > 20) {
            holder.txtTitle.setText(info.title.substring(0, 20) + "...");
        } else {
            holder.txtTitle.setText(info.title);
        }

        holder.txtDesc.setText(info.desc);
    }

    /**
     * Null or empty lists are ignored. Cancelling the pending timeout keeps the display from being
     * cleared while new items wait.
     */
    public void postDanmu(List<DanmuInfo> infoList) {
        if(infoList != null && infoList.size() > 0) {
            synchronized (lock) {
                cacheList.addAll(infoList);
                if(danmuList.size() == 0){
                    handler.post(popupRunnable);
                } else {
                    handler.postDelayed(popupRunnable, DELAY_SHOW);
                }
            }
            handler.removeCallbacks(timeouRunable);
        }
    }

    /**
     * Single-item form with the same scheduling: immediate when nothing is shown, otherwise 1.5 s
     * later.
     */
    public void postDanmu(DanmuInfo info) {
        if(info != null) {
            synchronized (lock) {
                cacheList.add(info);
                if(danmuList.size() == 0){
                    handler.post(popupRunnable);
                } else {
                    handler.postDelayed(popupRunnable, DELAY_SHOW);
                }
            }
            handler.removeCallbacks(timeouRunable);
        }
    }

    /**
     * True while posted items are waiting to be moved onto the display.
     */
    public boolean hasCached() {
        synchronized (lock) {
            return cacheList.size() != 0;
        }
    }

    @Override
    public int getItemCount() {
        return danmuList != null ? danmuList.size() : 0;
    }

    /**
     * Empties both lists and cancels both runnables, so no scheduled pop or timeout runs
     * afterwards.
     */
    public void release(){
        danmuList.clear();
        cacheList.clear();
        handler.removeCallbacks(popupRunnable);
        handler.removeCallbacks(timeouRunable);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtDesc;

        public ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtDesc = view.findViewById(R.id.txtDesc);
        }
    }

    private OnDanmuListener danmuListener;
    /**
     * The adapter itself calls only the two count callbacks; the expansion callback is fired by
     * the view that holds this adapter.
     */
    public interface OnDanmuListener{
        void onCacheCountChanged(int cacheCount);
        void onDanmuCountChanged(int danmuCount);
        void onDanmuListExpanded(boolean expand);
    }

    public void setOnDanmuListener(OnDanmuListener listener){
        danmuListener = listener;
    }
}
