/*
 * Shows the BeautyNone, Smooth, Whiten and Blush options in a horizontal list and applies the
 * chosen type's level through EffectUtils.setBeautyEffectConfig. onCreate restores the selection
 * and per-type levels from the BeautyEffectSaveModel returned by EffectUtils, item clicks plus the
 * shared EffectViewModel's progress and hide signals update both the item and that model, and
 * onDestroy saves the model back. Because the parent pager keeps this page alive while other tabs
 * show, the observers act only while the pager has marked it visible, and a visibility hint that
 * arrives before the view exists is replayed once onViewCreated finishes.
 */
package com.jalrovik.uisdk.effect.beauty;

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

public class BeautyEffectFragment extends Fragment {

    private static final String TAG = "BeautyEffectFragment";
    private final Logger logger = Logger.getLogger(TAG);

    private EffectViewModel effectViewModel;
    private RecyclerView rvEffect;
    private AppCompatActivity hostActivity;
    private BeautyEffectAdapter beautyEffectAdapter;

    /**
     * Built once in onCreate in fixed order; index 0 must stay BeautyNone because the seekbar is
     * hidden by position 0, not by type.
     */
    private final List<BeautyEffectItem> itemList = new ArrayList<>();
    /**
     * The one item whose selected flag is set; never null after onCreate, which the click,
     * progress and hide handlers assume.
     */
    private BeautyEffectItem lastSelectItem = null;
    /**
     * Set at the end of onViewCreated; setUserVisibleHint checks it so it never touches the list
     * before the list exists.
     */
    private boolean viewLoaded = false;
    /**
     * Records a visible hint that came too early so onViewCreated can replay it.
     */
    private boolean waitingUiLoaded = false;

    /**
     * Mirrors the selection and levels in memory; it is written to storage only in onDestroy.
     */
    private BeautyEffectSaveModel beautySaveModel;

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
        // Uses the same activity store as the parent panel, so it returns the panel's instance if
        // one exists; this factory is used only when none does.
        effectViewModel = new ViewModelProvider(hostActivity, new ViewModelProvider.NewInstanceFactory()).get(EffectViewModel.class);
        // Starting levels are BeautyNone 0, Smooth 25, Whiten 0 and Blush 0; saved levels below
        // override them.
        itemList.add(new BeautyEffectItem("BeautyNone", R.string.str_effect_beauty_none, R.drawable.ic_effect_none_un_focus, R.drawable.ic_effect_none_focus, 0));
        itemList.add(new BeautyEffectItem("Smooth", R.string.str_effect_beauty_dermabrasion, R.drawable.ic_effect_dermabrasion_un_focus, R.drawable.ic_effect_dermabrasion_focus,25));
        itemList.add(new BeautyEffectItem("Whiten", R.string.str_effect_beauty_whitening, R.drawable.ic_effect_whitening_un_focus, R.drawable.ic_effect_whitening_focus, 0));
        itemList.add(new BeautyEffectItem("Blush", R.string.str_effect_beauty_ruddy, R.drawable.ic_effect_ruddy_un_focus, R.drawable.ic_effect_ruddy_focus, 0));

        beautySaveModel = EffectUtils.getSavedBeautySaveModel();
        if (beautySaveModel != null) {
            // Example: saved type "Whiten" with levels {Smooth=40} selects Whiten and raises
            // Smooth from 25 to 40, leaving the others at their defaults; a saved type matching no
            // item leaves lastSelectItem null.
            for (BeautyEffectItem item : itemList) {
                if (item.beautyType.equals(beautySaveModel.effectType)) {
                    lastSelectItem = item;
                }
                Integer changeLevel = beautySaveModel.effectLevelMap.get(item.beautyType);
                if (changeLevel != null) {
                    item.beautyLevel = changeLevel;
                }
            }
        }else{
            logger.info("getSavedBeautySaveModel == null");
            beautySaveModel = new BeautyEffectSaveModel();
        }
        // Covers a fresh model and an unmatched saved type: BeautyNone becomes the selection and
        // is written back as the model's type.
        if (lastSelectItem == null) {
            lastSelectItem = itemList.get(0);
            beautySaveModel.effectType = lastSelectItem.beautyType;
        }
        // The adapter draws the border, the focus icon and the title state from this flag.
        lastSelectItem.selected = true;

        logger.info("init, effectType: " + lastSelectItem.beautyType + ", filterLevel: " + lastSelectItem.beautyLevel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvEffect = view.findViewById(R.id.rv_effect);
        rvEffect.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        beautyEffectAdapter = new BeautyEffectAdapter(hostActivity, itemList);
        rvEffect.setAdapter(beautyEffectAdapter);
        // Reselecting the current item does nothing. Otherwise the flag moves, the whole list is
        // rebound, the seekbar is shown for every item but the first, and the item's own level is
        // sent to the view model as the filter progress.
        beautyEffectAdapter.addOnItemClickListener((position, item) -> {
            if (item == lastSelectItem) {
                return;
            }
            lastSelectItem.selected = false;
            item.selected = true;
            beautyEffectAdapter.notifyDataSetChanged();
            lastSelectItem = item;
            logger.info("select filter item, filterType: " + lastSelectItem.beautyType + ", filterLevel: " + lastSelectItem.beautyLevel);
            effectViewModel.setShowFilterSeekbar(!(position == 0));
            effectViewModel.setFilterProgress(lastSelectItem.beautyLevel);

            beautySaveModel.effectType = lastSelectItem.beautyType;
            // BeautyNone empties the effective set but keeps effectLevelMap, so each type's level
            // is still there when it is picked again; the set is a HashSet, so reselecting a type
            // adds no duplicate.
            if (lastSelectItem.beautyType.equals("BeautyNone")) {
                beautySaveModel.effectiveEffectTypes.clear();
            } else {
                beautySaveModel.effectiveEffectTypes.add(lastSelectItem.beautyType);
                beautySaveModel.effectLevelMap.put(lastSelectItem.beautyType, lastSelectItem.beautyLevel);
            }
        });

        // This page stays alive behind the other tabs, so the visible-hint check keeps progress
        // set elsewhere from changing the beauty level. Each accepted value is stored on the item
        // and in the model, then applied.
        effectViewModel.getFilterProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
            if (!getUserVisibleHint()) {
                return;
            }
            lastSelectItem.beautyLevel = progress;
            beautySaveModel.effectLevelMap.put(lastSelectItem.beautyType, progress);
            EffectUtils.setBeautyEffectConfig(lastSelectItem.beautyType, lastSelectItem.beautyLevel);
            logger.info("update effect level, type: " + lastSelectItem.beautyType + ". progress: " + progress);
        });

        // While the compare button is held, the current type is applied at level 0; on release its
        // stored level is applied again, and that level is intact because hiding never writes
        // beautyLevel.
        effectViewModel.getHideEffectLiveData().observe(getViewLifecycleOwner(), hideEffects -> {
            if (!getUserVisibleHint()) {
                return;
            }
            if(hideEffects){
                EffectUtils.setBeautyEffectConfig(lastSelectItem.beautyType, 0);
            } else {
                EffectUtils.setBeautyEffectConfig(lastSelectItem.beautyType, lastSelectItem.beautyLevel);
            }
        });

        // Set only once the list and observers exist; if the pager marked this page visible
        // earlier, that call is replayed now.
        viewLoaded = true;
        if (waitingUiLoaded) {
            setUserVisibleHint(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewLoaded) {
                waitingUiLoaded = false;
                rvEffect.scrollToPosition(itemList.indexOf(lastSelectItem));
                effectViewModel.setShowFilterSeekbar(!(itemList.indexOf(lastSelectItem) == 0));
                effectViewModel.setFilterProgress(lastSelectItem.beautyLevel);
            } else {
                waitingUiLoaded = true;
            }
        }
    }

    /**
     * beautyType is the key used in the saved model and passed to EffectUtils; beautyName and both
     * icons are resource ids; beautyLevel is 25 unless the five-argument constructor sets it.
     */
    public static class BeautyEffectItem {
        public String beautyType;
        public int beautyName;
        public int mItemIcon;
        public int mItemSelectIcon;
        public boolean selected;
        public int beautyLevel = 25;

        public BeautyEffectItem(String beautyType, int beautyName, int mItemIcon, int mItemSelectIcon) {
            this.beautyType = beautyType;
            this.beautyName = beautyName;
            this.mItemIcon = mItemIcon;
            this.mItemSelectIcon = mItemSelectIcon;
        }

        public BeautyEffectItem(String beautyType, int beautyName, int mItemIcon, int mItemSelectIcon, int beautyLevel) {
            this.beautyType = beautyType;
            this.beautyName = beautyName;
            this.mItemIcon = mItemIcon;
            this.mItemSelectIcon = mItemSelectIcon;
            this.beautyLevel = beautyLevel;
        }
    }

    /**
     * Keeps the fragment's own list rather than a copy, so flag changes show after
     * notifyDataSetChanged.
     */
    static class BeautyEffectAdapter extends RecyclerView.Adapter<BeautyViewHolder> {

        private final Context mContext;
        private final List<BeautyEffectItem> beautyEffectItems;
        private final ItemClickListener clickListener;
        /**
         * A single slot, so a second addOnItemClickListener call replaces the first listener.
         */
        private OnItemClickListener itemClickListener;

        public BeautyEffectAdapter(Context mContext, List<BeautyEffectItem> beautyEffectItems) {
            this.mContext = mContext;
            this.beautyEffectItems = beautyEffectItems;
            this.clickListener = new ItemClickListener();
        }

        interface OnItemClickListener {

            void onItemClick(int position, BeautyEffectItem item);
        }

        public void addOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @NonNull
        @Override
        public BeautyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_effect_beauty, parent, false);
            return new BeautyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return beautyEffectItems == null ? 0 : beautyEffectItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BeautyViewHolder holder, int position) {
            BeautyEffectItem item = beautyEffectItems.get(position);
            holder.vBorder.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            holder.tvBeautyTitle.setText(item.beautyName);
            holder.ivBeauty.setImageResource(item.selected ? item.mItemSelectIcon : item.mItemIcon);
            holder.tvBeautyTitle.setSelected(item.selected);
            // The bound position is kept as the view's tag and read back by the one shared
            // ItemClickListener; this works because the list never changes after onCreate.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }

        class ItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Ignores clicks on views with no position tag and clicks made before a listener
                // is set.
                if (tag instanceof Integer && itemClickListener != null) {
                    int position = (int) tag;
                    BeautyEffectItem item = beautyEffectItems.get(position);
                    itemClickListener.onItemClick(position, item);
                }
            }
        }
    }

    static class BeautyViewHolder extends RecyclerView.ViewHolder {

        public final ImageView ivBeauty;
        public final View vBorder;
        public final TextView tvBeautyTitle;

        public BeautyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBeauty = itemView.findViewById(R.id.iv_beauty);
            vBorder = itemView.findViewById(R.id.v_border);
            tvBeautyTitle = itemView.findViewById(R.id.tv_beauty_title);
        }
    }

    /**
     * The only place the model is persisted, so changes made in this fragment are stored only once
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy save beauty model");
        EffectUtils.saveBeautySaveModel(beautySaveModel);
    }
}
