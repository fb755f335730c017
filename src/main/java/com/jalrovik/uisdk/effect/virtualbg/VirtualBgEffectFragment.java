/*
 * Shows the virtual-background picker as a horizontal RecyclerView and applies a choice through
 * EffectUtils and EffectViewModel. The entries are built on a disk thread and appended to the
 * adapter's list on the main thread. lastSelectBgItem is the entry with curSelected set;
 * selecting, deleting and importing each clear it, mark the new entry, refresh the adapter and
 * report an index to the view model. Tapping the add entry opens the system picker, and the
 * returned image is saved by VirtualBgEffectUtils and inserted just before the add entry.
 * onDestroy saves the selection for the next load.
 */
package com.jalrovik.uisdk.effect.virtualbg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.effect.EffectUtils;
import com.jalrovik.uisdk.effect.EffectViewModel;
import com.jalrovik.uisdk.utils.AppExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class VirtualBgEffectFragment extends Fragment {
    private static final String TAG = "VirtualBgEffectFragment";
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_VIRTUAL_BG = 0x113;

    private final Logger logger = Logger.getLogger(TAG);
    private VirtualBackgroundAdapter adapter;
    private RecyclerView rvEffect;

    private EffectViewModel effectViewModel;
    /**
     * Written by the click callbacks, the load task and the gallery import, and saved in
     * onDestroy.
     */
    private VirtualBgEffectItem lastSelectBgItem;
    private List<VirtualBgEffectItem> bgItemList;

    //fragment ui is ready
    private boolean viewLoaded = false;
    //wait for ui show
    private boolean waitingUiLoaded = false;
    /**
     * Set in onAttach and used as the context for files, the gallery intent and the view model.
     */
    private AppCompatActivity hostActivity;

    public VirtualBgEffectFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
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
        // Scoped to the host activity, so this is the instance that activity's other
        // ViewModelProvider lookups for EffectViewModel return.
        effectViewModel = new ViewModelProvider(hostActivity,
                new ViewModelProvider.AndroidViewModelFactory(hostActivity.getApplication())).get(EffectViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvEffect = view.findViewById(R.id.rv_effect);

        // Must run before loadVirtualBackgroundResources, because loading and saving read the
        // folder this sets; the folder name includes the account string passed here.
        VirtualBgEffectUtils.init(hostActivity, "1123");
        rvEffect.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false));
        bgItemList = new ArrayList<>();
        adapter = new VirtualBackgroundAdapter(hostActivity, bgItemList, new OnVirtualBgItemEvent() {
            @Override
            public void onItemSelect(int index, VirtualBgEffectItem item) {
                logger.info("onItemSelect pos: " + index + ", type: " + item.bgType);
                // Tapping the entry that is already selected does nothing.
                if (lastSelectBgItem == item) {
                    return;
                }
                // The add entry never becomes selected; the picked image comes back through
                // onActivityResult and onGallerySelect.
                if (item.bgType == 4) {
                    //如果是+号，则打开相册
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Starts the picker only if some app can handle ACTION_PICK for images and the
                    // fragment is still attached.
                    if (intent.resolveActivity(hostActivity.getPackageManager()) != null
                            && getActivity() != null) {
                        VirtualBgEffectFragment.this.startActivityForResult(intent, REQUEST_VIRTUAL_BG);
                    }
                    return;
                }

                //更新勾选状态
                lastSelectBgItem.curSelected = false;
                item.curSelected = true;
                // A full refresh redraws both the old and the new row and rebinds every position
                // tag.
                adapter.notifyDataSetChanged();
                lastSelectBgItem = item;
                // The view model gets the list index and EffectUtils gets the item itself.
                effectViewModel.setVirtualBgIndex(index);
                EffectUtils.setVirtualBgMode(item);
            }

            @Override
            public void onItemDelete(int index, VirtualBgEffectItem item) {
                logger.info("onItemDelete pos: " + index);
                // Only user images show a delete icon, so imgPath is a file saved by
                // onGallerySelect or found by loadUserResource; the entry leaves the list whatever
                // delete returns.
                File file = new File(item.imgPath);
                file.delete();
                bgItemList.remove(item);
                // Recounted after the removal, so the add entry is enabled again once the count
                // drops below the limit.
                updateAddEnabled();

                // Index 0 is always the none entry, which has no delete icon, so a deletion always
                // falls back to no background.
                VirtualBgEffectItem firstItem = bgItemList.get(0);
                //选中第一个显示
                lastSelectBgItem.curSelected = false;
                firstItem.curSelected = true;
                adapter.notifyDataSetChanged();
                lastSelectBgItem = firstItem;
                rvEffect.smoothScrollToPosition(0);
                effectViewModel.setVirtualBgIndex(0);
                EffectUtils.setVirtualBgMode(firstItem);
            }
        });
        rvEffect.setAdapter(adapter);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        rvEffect.setItemAnimator(null);

        loadVirtualBackgroundResources();
        // Set after loading starts; the list is still filled after this point, once the
        // background load is done.
        this.viewLoaded = true;

        // Replays a visibility hint that arrived before the view existed.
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
        // Only a true hint matters: before the view exists it is just recorded, and afterwards the
        // filter seekbar is hidden.
        if (isVisibleToUser) {
            if (viewLoaded) {
                waitingUiLoaded = false;
                effectViewModel.setShowFilterSeekbar(false);
            } else {
                waitingUiLoaded = true;
            }
        }
    }

    private void loadVirtualBackgroundResources() {
        // The finished order is: none; then, when the SDK supports virtual backgrounds, blur, the
        // built-in images, the user images and the add entry last. For example, six built-in
        // images and two user files give 1 + 1 + 6 + 2 + 1 = 11 entries, with the add entry at
        // index 10.
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Filled here into a list of its own; the adapter's list changes only on the main
            // thread, where the RecyclerView reads it.
            List<VirtualBgEffectItem> items = new ArrayList<>();
            // The none entry is always first, at index 0.
            items.add(new VirtualBgEffectItem(null, 0, false));

            if (NemoSDK.getInstance().isSupportVirtualBg()) {
                items.add(new VirtualBgEffectItem(null, 1, false));
                List<VirtualBgEffectItem> resBgs = VirtualBgEffectUtils.loadDefineResource(hostActivity);
                items.addAll(resBgs);

                List<VirtualBgEffectItem> userBgs = VirtualBgEffectUtils.loadUserResource(hostActivity);
                items.addAll(userBgs);

                items.add(new VirtualBgEffectItem(null, 4, false));
            }

            //修改選中item
            VirtualBgEffectItem selectBgItem = EffectUtils.getVirtualBgSelect();
            if (selectBgItem != null) {
                for (VirtualBgEffectItem item : items) {
                    // The saved selection is matched by mask, and the first match wins, so the
                    // freshly built entry takes the saved object's place.
                    if (item.mask.equals(selectBgItem.mask)) {
                        lastSelectBgItem = item;
                        break;
                    }
                }
            }

            // If nothing matched and nothing was selected before, the none entry at index 0 is
            // selected.
            if (lastSelectBgItem == null) {
                lastSelectBgItem = items.get(0);
            }
            lastSelectBgItem.curSelected = true;

            // Computed here so the main-thread task can scroll to the selected entry.
            int selectedIndex = items.indexOf(lastSelectBgItem);

            logger.info("init, bgType: " + lastSelectBgItem.bgType);
            //notify
            AppExecutors.getInstance().mainThread().execute(() -> {
                // bgItemList was created empty in onViewCreated, so this fills it.
                bgItemList.addAll(items);
                updateAddEnabled();
                adapter.notifyDataSetChanged();
                // Posted so the scroll runs after the RecyclerView has laid out the new rows.
                rvEffect.post(() -> rvEffect.scrollToPosition(selectedIndex));
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no data, is ignored.
        if (requestCode == REQUEST_VIRTUAL_BG && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            onGallerySelect(uri);
        }
    }

    public void onGallerySelect(Uri uri) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            //保存图片,修改状态
            String absolutePath = VirtualBgEffectUtils.saveUserVirtualBg(hostActivity, uri);
            // An empty path means saving failed; the list is left as it was.
            if (TextUtils.isEmpty(absolutePath)) {
                return;
            }

            // Created already selected, since a newly imported image becomes the current
            // background.
            VirtualBgEffectItem effectItem = new VirtualBgEffectItem(absolutePath, 3, true);

            //notify
            AppExecutors.getInstance().mainThread().execute(() -> {
                // The list is changed here on the main thread, where the RecyclerView reads it.
                if (lastSelectBgItem != null) {
                    lastSelectBgItem.curSelected = false;
                }
                // Inserted at size - 1, just before the add entry; with 11 entries the new image
                // goes to index 10 and the add entry moves to 11.
                bgItemList.add(bgItemList.size() - 1, effectItem);
                lastSelectBgItem = effectItem;

                // Counted after the insert, so importing the ninth user image disables the add
                // entry.
                updateAddEnabled();

                effectViewModel.setVirtualBgIndex(bgItemList.indexOf(lastSelectBgItem));
                adapter.notifyDataSetChanged();
                // Scrolls to the last row, the add entry, which sits right after the new image.
                rvEffect.post(() -> rvEffect.smoothScrollToPosition(bgItemList.size() - 1));
                EffectUtils.setVirtualBgMode(effectItem);
            });
        });

    }

    /**
     * Counts the user images (bgType 3) and enables the last entry only while there are fewer than
     * nine: 8 leaves it enabled and 9 disables it. The last entry is the add entry whenever the
     * SDK supports virtual backgrounds.
     */
    private void updateAddEnabled() {
        int customSize = 0;
        for (VirtualBgEffectItem bgEffectItem : bgItemList) {
            if (bgEffectItem.bgType == 3) {
                customSize++;
            }
        }
        bgItemList.get(bgItemList.size() - 1).enabled = customSize < 9;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next loadVirtualBackgroundResources matches this saved item by mask.
        EffectUtils.saveVirtualBgSelect(lastSelectBgItem);
    }

}
