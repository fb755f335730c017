/*
 * Shows a horizontal list of filter effects, lets the user pick one, and applies the chosen filter
 * and its level through EffectUtils. onCreate builds the fixed item list and restores the selected
 * type and per-type levels from a saved model, so it must run before onViewCreated wires the
 * adapter and observers. The click listener and the progress observer share lastSelectItem and
 * filterSaveModel, and both change them. A visibility hint that arrives before the views exist is
 * stored in waitingUiLoaded and replayed once onViewCreated finishes. onDestroy writes the model
 * back through EffectUtils.
 */
package com.jalrovik.uisdk.effect.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.effect.EffectUtils;
import com.jalrovik.uisdk.effect.EffectViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class FilterEffectFragment extends Fragment {
    private static final String TAG = "FilterEffectFragment";
    private final Logger logger = Logger.getLogger(TAG);

    /**
     * Set in onAttach; the cast throws ClassCastException if the host is not an AppCompatActivity.
     */
    private AppCompatActivity hostActivity;

    private RecyclerView rvEffect;
    private EffectViewModel effectViewModel;

    /**
     * Index 0 is the "FilterNone" entry, and several places treat position 0 as "no filter": the
     * seekbar is hidden and the icon switches between focus and unfocus drawables. The adapter
     * holds this same list object, so flag and level changes made here show up on the next bind.
     */
    private final List<FilterEffectItem> itemList = new ArrayList<>();

    /**
     * Non-null once onCreate returns, because a fresh model replaces a missing saved one.
     */
    private FilterEffectSaveModel filterSaveModel;

    /**
     * True only after onViewCreated has set up rvEffect and the observers; setUserVisibleHint
     * checks it before touching views.
     */
    private boolean viewLoaded = false;
    /**
     * Records that the fragment became visible before its views existed, so the UI sync can be
     * replayed later.
     */
    private boolean waitingUiLoaded = false;

    /**
     * Always an entry of itemList after onCreate, and the entry whose selected flag is true.
     */
    private FilterEffectItem lastSelectItem;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = (AppCompatActivity) context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        hostActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the host activity, so anyone asking the same activity for EffectViewModel gets
        // this same instance and sees its LiveData.
        effectViewModel = new ViewModelProvider(hostActivity, new ViewModelProvider.NewInstanceFactory()).get(EffectViewModel.class);

        // This first entry starts at level 0 and the last at 100; the rest use the default level
        // of 60 from FilterEffectItem.
        itemList.add(new FilterEffectItem("FilterNone", R.string.str_effect_beauty_none, R.drawable.ic_effect_none_un_focus, 0));
        itemList.add(new FilterEffectItem("Concise", R.string.str_effect_filter_laconic, R.drawable.ic_effect_laconic));
        itemList.add(new FilterEffectItem("Natural", R.string.str_effect_filter_natural, R.drawable.ic_effect_natural));
        itemList.add(new FilterEffectItem("Exquisite", R.string.str_effect_filter_exquisite, R.drawable.ic_effect_exquisite));
        itemList.add(new FilterEffectItem("Peaceful", R.string.str_effect_filter_peaceful, R.drawable.ic_effect_peaceful));
        itemList.add(new FilterEffectItem("Soft", R.string.str_effect_filter_soft, R.drawable.ic_effect_soft));
        itemList.add(new FilterEffectItem("LightLuxury", R.string.str_effect_filter_light_luxury, R.drawable.ic_effect_light_luxury));
        itemList.add(new FilterEffectItem("Youth", R.string.str_effect_filter_youth, R.drawable.ic_effect_youth));
        itemList.add(new FilterEffectItem("Rain", R.string.str_effect_filter_after_rain, R.drawable.ic_effect_after_rain));
        itemList.add(new FilterEffectItem("Campus", R.string.str_effect_filter_campus, R.drawable.ic_effect_campus));
        itemList.add(new FilterEffectItem("Warmth", R.string.str_effect_filter_enthusiasm, R.drawable.ic_effect_enthusiasm));
        itemList.add(new FilterEffectItem("Refreshing", R.string.str_effect_filter_fresh, R.drawable.ic_effect_fresh));
        itemList.add(new FilterEffectItem("Galaxy", R.string.str_effect_filter_galaxy, R.drawable.ic_effect_galaxy));
        itemList.add(new FilterEffectItem("Pure", R.string.str_effect_filter_clear, R.drawable.ic_effect_clear));
        itemList.add(new FilterEffectItem("Dawn", R.string.str_effect_filter_morning, R.drawable.ic_effect_morning));
        itemList.add(new FilterEffectItem("Dream", R.string.str_effect_filter_dream, R.drawable.ic_effect_dream));
        itemList.add(new FilterEffectItem("Highlight", R.string.str_effect_filter_highlight, R.drawable.ic_effect_highlight));
        itemList.add(new FilterEffectItem("Elegant", R.string.str_effect_filter_elegant, R.drawable.ic_effect_elegant));
        itemList.add(new FilterEffectItem("Nostalgia", R.string.str_effect_filter_replacement, R.drawable.ic_effect_replacement));
        itemList.add(new FilterEffectItem("Dark", R.string.str_effect_filter_dark_tone, R.drawable.ic_effect_dark_tone));
        itemList.add(new FilterEffectItem("Retro", R.string.str_effect_filter_old_film, R.drawable.ic_effect_old_film, 100));

        // Saved per-type levels override the defaults, and the saved effectType picks the selected
        // item; a type not found in the list leaves nothing selected here.
        filterSaveModel = EffectUtils.getSavedFilterSaveModel();
        if (filterSaveModel != null) {
            for (FilterEffectItem item : itemList) {
                if (item.filterType.equals(filterSaveModel.effectType)) {
                    lastSelectItem = item;
                }
                Integer effectLevel = filterSaveModel.effectLevelMap.get(item.filterType);
                if (effectLevel != null) {
                    item.filterLevel = effectLevel;
                }
            }
        } else {
            logger.info("getSavedFilterSaveModel == null");

            filterSaveModel = new FilterEffectSaveModel();
        }
        // Example: with no saved model, or an unknown saved type, "FilterNone" is selected and the
        // model's type and level become "FilterNone" and 0.
        if (lastSelectItem == null) {
            lastSelectItem = itemList.get(0);

            filterSaveModel.effectType = lastSelectItem.filterType;
            filterSaveModel.effectLevel = lastSelectItem.filterLevel;
        }

        // The adapter reads this flag to draw the border and the focused title.
        lastSelectItem.selected = true;

        logger.info("init, effectType: " + lastSelectItem.filterType + ", filterLevel: " + lastSelectItem.filterLevel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The pager calls this when the page's visibility changes. When the page becomes visible, it
     * syncs the shared seekbar with the selected item: the seekbar is hidden for index 0, and its
     * progress is set to the item's level. Calls made before the views exist are deferred.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewLoaded) {
                waitingUiLoaded = false;
                effectViewModel.setShowFilterSeekbar(itemList.indexOf(lastSelectItem) != 0);
                effectViewModel.setFilterProgress(lastSelectItem.filterLevel);

                // Keeps the selected filter on screen when the page returns.
                rvEffect.scrollToPosition(itemList.indexOf(lastSelectItem));

            } else {
                // views not ready yet; replayed at the end of onViewCreated
                waitingUiLoaded = true;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvEffect = view.findViewById(R.id.rv_effect);
        rvEffect.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false));
        FilterEffectAdapter adapter = new FilterEffectAdapter(hostActivity, itemList);
        rvEffect.setAdapter(adapter);
        // Clicking the item that is already selected does nothing. Otherwise the selected flag
        // moves to the new item and the model is updated. The model's map also gets the new item's
        // current level, so a type picked at its default still gets a saved entry.
        adapter.addOnItemClickListener((pos, item) -> {
            if (item == lastSelectItem) {
                return;
            }
            lastSelectItem.selected = false;
            item.selected = true;

            // A full refresh redraws both the previously selected row and the newly selected one.
            adapter.notifyDataSetChanged();

            lastSelectItem = item;
            logger.info("select filter item, filterType: " + lastSelectItem.filterType + ", filterLevel: " + lastSelectItem.filterLevel);

            filterSaveModel.effectType = lastSelectItem.filterType;
            filterSaveModel.effectLevel = lastSelectItem.filterLevel;
            filterSaveModel.effectLevelMap.put(lastSelectItem.filterType, lastSelectItem.filterLevel);

            // Uses the clicked position: position 0 ("FilterNone") hides the seekbar.
            effectViewModel.setShowFilterSeekbar(pos != 0);
            effectViewModel.setFilterProgress(lastSelectItem.filterLevel);
        });

        // Level changes from the seekbar are ignored while this page is not visible. Otherwise the
        // level is stored on the selected item and in the model, then applied at once through
        // EffectUtils.
        effectViewModel.getFilterProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
            if (!getUserVisibleHint()) {
                return;
            }
            lastSelectItem.filterLevel = progress;

            filterSaveModel.effectLevel = lastSelectItem.filterLevel;
            filterSaveModel.effectLevelMap.put(lastSelectItem.filterType, progress);

            EffectUtils.setFilterEffectConfig(lastSelectItem.filterType, lastSelectItem.filterLevel);
            logger.info("update effect level, type: " + lastSelectItem.filterType + ". progress: " + progress);
        });

        // true applies "FilterNone" at level 0 without changing the selection or the model; false
        // reapplies the selected filter at its stored level.
        effectViewModel.getHideEffectLiveData().observe(getViewLifecycleOwner(), hide -> {
            if (!getUserVisibleHint()) {
                return;
            }
            if (hide) {
                EffectUtils.setFilterEffectConfig("FilterNone", 0);
            } else {
                EffectUtils.setFilterEffectConfig(lastSelectItem.filterType, lastSelectItem.filterLevel);
            }
        });

        // Must be set before the replay, or setUserVisibleHint would take the deferred branch
        // again and set waitingUiLoaded back to true.
        viewLoaded = true;
        if (waitingUiLoaded) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroy() {
        // Persists the last selected type, its level and every per-type level recorded in the map.
        super.onDestroy();
        logger.info("onDestroy save filter model");
        EffectUtils.saveFilterSaveModel(filterSaveModel);
    }

    /**
     * Binds the shared item list to rows. One click listener instance serves all rows, and each
     * row finds its item through the position stored in its view tag.
     */
    static class FilterEffectAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private final Context mContext;
        private final List<FilterEffectItem> filterEffectItems;
        private final ItemClickListener clickListener;
        /**
         * Null until addOnItemClickListener is called; clicks before that are dropped.
         */
        private OnItemClickListener itemClickListener;

        public FilterEffectAdapter(Context ctx, List<FilterEffectItem> itemList) {
            this.mContext = ctx;
            this.filterEffectItems = itemList;
            this.clickListener = new ItemClickListener();
        }

        public void addOnItemClickListener(OnItemClickListener l) {
            itemClickListener = l;
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_effect_filter, parent, false);

            return new FilterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty.
            return filterEffectItems == null ? 0 : filterEffectItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            FilterEffectItem item = filterEffectItems.get(position);

            holder.vBorder.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            holder.tvFilterTitle.setText(item.filterName);
            // Only the "FilterNone" row swaps its icon with selection; every other row always
            // shows its own fixed icon.
            if (position == 0) {
                holder.ivFilter.setImageResource(item.selected ? R.drawable.ic_effect_none_focus : R.drawable.ic_effect_none_un_focus);
            } else {
                holder.ivFilter.setImageResource(item.mItemIcon);
            }
            holder.tvFilterTitle.setSelected(item.selected);

            // Rebinding overwrites the tag, so it always holds this row's current position.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }

        interface OnItemClickListener {
            void onItemClick(int pos, FilterEffectItem item);
        }

        class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // A missing or non-Integer tag means the row was never bound, so the click is
                // ignored.
                Object tag = v.getTag();
                if (!(tag instanceof Integer)) {
                    return;
                }
                if (itemClickListener != null) {
                    int pos = (int) tag;
                    FilterEffectItem item = filterEffectItems.get(pos);
                    itemClickListener.onItemClick(pos, item);
                }
            }
        }
    }

    /**
     * Looks up the row's icon, selection border and title once, when the holder is created, so
     * binds do not search the view tree.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivFilter;
        public final View vBorder;
        public final TextView tvFilterTitle;

        public FilterViewHolder(View itemView) {
            super(itemView);
            ivFilter = itemView.findViewById(R.id.iv_filter);
            vBorder = itemView.findViewById(R.id.v_border);
            tvFilterTitle = itemView.findViewById(R.id.tv_filter_title);
        }
    }

    /**
     * One filter entry. filterName and mItemIcon are resource ids, and filterLevel starts at 60
     * unless the four-argument constructor sets it. selected and filterLevel are changed in place
     * by the fragment.
     */
    public static class FilterEffectItem {
        public String filterType;
        public int filterLevel = 60;
        public boolean selected;
        public int filterName;
        public int mItemIcon;

        public FilterEffectItem(String filterType, int filterName, int itemIcon) {
            this.filterType = filterType;
            this.filterName = filterName;
            mItemIcon = itemIcon;
        }

        public FilterEffectItem(String filterType, int filterName, int itemIcon, int filterLevel) {
            this(filterType, filterName, itemIcon);
            this.filterLevel = filterLevel;
        }
    }
}
