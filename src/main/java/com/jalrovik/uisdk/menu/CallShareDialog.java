/*
 * Shows a bottom sheet of share buttons (screen, photo, whiteboard) and reports the chosen one to
 * a listener as an integer action code, with optional extras. onAttach takes the context and the
 * host activity's MenuBarViewModel before onCreate builds the item list and both grid managers.
 * onCreateView copies the portrait and landscape constraints, and onViewCreated applies them,
 * builds the adapter, then subscribes to view model LiveData that toggles each item's enabled,
 * visible and in-progress state. Tapping the root, lifting a finger on the list, or cancelling all
 * close the dialog and send code 54.
 */
package com.jalrovik.uisdk.menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.dialog.CustomAlertDialog;
import com.jalrovik.uisdk.menu.adapter.CallShareAdapter;
import com.jalrovik.uisdk.viewmodel.MenuBarViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会议共享菜单Dialog
 */

public class CallShareDialog extends DialogFragment implements CallShareAdapter.onItemClickListener, View.OnClickListener, View.OnTouchListener, LifecycleOwner {

    private static final String TAG = "CallShareDialog";
    private Context mContext;
    /**
     * Receives every user choice; when null, item clicks and taps only close the dialog and
     * nothing is sent.
     */
    private MeetingMenuActionListener actionListener;
    /**
     * Backs the adapter and is kept sorted by ShareType ordinal, so grid positions map to items;
     * only the photo entry is removed and re-added at runtime.
     */
    private List<ShareItem> shareItemList;
    private CallShareAdapter shareAdapter;
    /**
     * Created once in onCreate and swapped in by layoutByOrientation: portrait uses 4 columns,
     * landscape 6.
     */
    private GridLayoutManager landGridManager;

    private MediaPlayer shootMP;
    private ConstraintLayout rootView;
    private RecyclerView rvShare;
    private TextView tvMenuTitle;
    private GridLayoutManager portGridManager;

    /**
     * Orientation source for layoutByOrientation: read from resources in onCreate and replaced on
     * each configuration change.
     */
    private Configuration configuration;
    /**
     * Copies of the two layout files' constraints, taken in onCreateView; applying one to rootView
     * moves the same views without inflating again.
     */
    private ConstraintSet portConstraintSet;
    private ConstraintSet landConstraintSet;

    private XyCallActivity hostActivity;
    /**
     * Shared with the host activity through its ViewModelProvider; null when the host is not
     * XyCallActivity, which turns off every observer and state update below.
     */
    private MenuBarViewModel viewModel;
    // The observers' owner: resumed while the view exists and destroyed with it, which removes them.
    private final LifecycleRegistry viewLifecycle = new LifecycleRegistry(this);

    /**
     * Returns the view-bound registry, so observe(this, ...) follows the dialog view's lifetime
     * rather than the fragment's.
     */
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return viewLifecycle;
    }

    public void setMeetingActionListener(MeetingMenuActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Declaration order is the display order, because reOrderMenus sorts by ordinal.
     */
    public enum ShareType {
        SHARE_SCREEN,   //屏幕共享
        SHARE_PHOTO,    //照片
        SHARE_WHITE_BOARD,   //白板
    }

    /**
     * Per-button state read by the adapter: enabled mirrors the view model flags, and progressing
     * is set for the whiteboard while a share runs that this dialog did not start.
     */
    public class ShareItem {
        private boolean enabled = true;
        private ShareType shareType;
        private boolean progressing = false;

        public ShareItem() {

        }

        public ShareItem(ShareType shareType) {
            this.shareType = shareType;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public ShareType getShareType() {
            return shareType;
        }

        public void setShareType(ShareType shareType) {
            this.shareType = shareType;
        }

        public boolean isProgressing() {
            return progressing;
        }

        public void setProgressing(boolean progressing) {
            this.progressing = progressing;
        }

        @Override
        public String toString() {
            return "ShareItem{" +
                    "shareType=" + shareType +
                    ", enabled=" + enabled +
                    ", progressing=" + progressing +
                    '}';
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list starts with every type; only updateVisible later removes or restores the photo
        // entry.
        shareItemList = new ArrayList<>(4);
        shareItemList.add(new ShareItem(ShareType.SHARE_SCREEN));
        shareItemList.add(new ShareItem(ShareType.SHARE_PHOTO));
        shareItemList.add(new ShareItem(ShareType.SHARE_WHITE_BOARD));
        // Sorting here keeps ordinal order as the single ordering rule, the same one updateVisible
        // relies on after re-adding an item.
        reOrderMenus();
        // mContext is already set here because onAttach runs before onCreate.
        portGridManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        landGridManager = new GridLayoutManager(mContext, 6, GridLayoutManager.VERTICAL, false);
        configuration = getResources().getConfiguration();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once the dialog is created, so this is done in onStart: a
        // full-width sheet pinned to the bottom, its height following content.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        Activity activity = getActivity();
        if (activity instanceof XyCallActivity) {
            hostActivity = (XyCallActivity) activity;
            // Using the activity as the store returns the same MenuBarViewModel instance the
            // activity itself sees.
            viewModel = new ViewModelProvider(hostActivity, new ViewModelProvider.AndroidViewModelFactory(hostActivity.getApplication())).get(MenuBarViewModel.class);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        Activity activity = getActivity();
        if (activity instanceof XyCallActivity) {
            hostActivity = (XyCallActivity) activity;
            viewModel = new ViewModelProvider(hostActivity, new ViewModelProvider.AndroidViewModelFactory(hostActivity.getApplication())).get(MenuBarViewModel.class);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_menu, container);

        // Inflated only so its constraints can be copied; these views are never shown. Both
        // layouts need the same view ids, since a ConstraintSet applies constraints by id to
        // rootView's children.
        View landView = inflater.inflate(R.layout.dialog_call_menu_land, null);
        rootView = view.findViewById(R.id.csl_call_menu);
        portConstraintSet = new ConstraintSet();
        portConstraintSet.clone(rootView);

        landConstraintSet = new ConstraintSet();
        landConstraintSet.clone((ConstraintLayout) landView.findViewById(R.id.csl_call_menu));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvShare = view.findViewById(R.id.rv_call_menu);
        tvMenuTitle = view.findViewById(R.id.tv_menu_title);
        tvMenuTitle.setText(R.string.str_call_share_title);
        // A click on the root, outside the grid, closes the menu and sends code 54.
        rootView.setOnClickListener(this);

        // Must run before the observers below, because they call shareAdapter, which is created in
        // layoutByOrientation.
        layoutByOrientation();
        // Reaching RESUMED makes the LiveData observers registered next active, so each receives
        // its current value at once.
        viewLifecycle.setCurrentState(Lifecycle.State.RESUMED);

        // Without the host's view model the menu still works, keeping default states: all three
        // items shown and enabled.
        if (viewModel == null || hostActivity == null) {
            return;
        }

        // Observers are bound to this dialog's view (viewLifecycle), so onDestroyView removes
        // them and a dismissed dialog is not kept by the activity's view model.
        viewModel.screenBtnEnabledLiveData().observe(this, aBoolean -> {
            // A null value counts as false, so the button is disabled rather than left unchanged.
            boolean enabled = aBoolean != null && aBoolean;
            updateEnabled(ShareType.SHARE_SCREEN, enabled);
        });

        viewModel.imageBtnEnabledLiveData().observe(this, aBoolean -> {
            boolean enabled = aBoolean != null && aBoolean;
            updateEnabled(ShareType.SHARE_PHOTO, enabled);
        });

        viewModel.imageBtnVisibleLiveData().observe(this, aBoolean -> {
            boolean visible = aBoolean != null && aBoolean;
            updateVisible(ShareType.SHARE_PHOTO, visible);
        });

        viewModel.whiteBoardBtnEnabledLiveData().observe(this, aBoolean -> {
            boolean enabled = aBoolean != null && aBoolean;
            updateEnabled(ShareType.SHARE_WHITE_BOARD, enabled);
        });

        viewModel.whiteBoardSharingLiveData().observe(this, aBoolean -> {
            // Example: sharing true with isMineWhiteBoardSharing false gives progressing true;
            // when this dialog started the share, progressing stays false.
            ShareItem item = getItemByShareType(ShareType.SHARE_WHITE_BOARD);
            if (item != null) {
                item.setProgressing(aBoolean != null && aBoolean && !viewModel.isMineWhiteBoardSharing());
                // Notifies on every emission, even when progressing did not change.
                shareAdapter.notifyItemChanged(shareItemList.indexOf(item));
            }
        });
    }

    /**
     * 更新可见性
     */
    private synchronized void updateVisible(ShareType shareType, boolean visible) {

        // Showing adds the item and re-sorts, so photo returns between screen and whiteboard;
        // hiding removes it. Either way positions shift, so the whole adapter is refreshed.
        ShareItem item = getItemByShareType(shareType);

        if (visible) {
            if (item != null) //已经有了，不必重复添加
                return;

            item = new ShareItem(shareType);
            // The re-added item takes the photo button's last enabled state, not the default.
            Boolean enabled = viewModel != null ? viewModel.imageBtnEnabledLiveData().getValue() : null;
            if (enabled != null) item.setEnabled(enabled);
            shareItemList.add(item);
            reOrderMenus();
        } else {
            if (item != null) {
                shareItemList.remove(item);
            }
        }
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * 更新状态
     */
    private void updateEnabled(ShareType shareType, boolean enabled) {
        // Types not in the list are skipped, such as a hidden photo item; updateVisible restores
        // that state from the view model when the item is added back.
        ShareItem item = getItemByShareType(shareType);
        if (item == null) {
            return;
        }
        // Notifies only on a real change, so repeated equal values do not rebind the cell.
        if (enabled != item.isEnabled()) {
            item.setEnabled(enabled);
            shareAdapter.notifyItemChanged(shareItemList.indexOf(item));
        }
    }

    @Nullable
    private ShareItem getItemByShareType(ShareType shareType) {
        // Returns the first match; the list never holds duplicates, because updateVisible refuses
        // to add a type already present.
        for (ShareItem item : shareItemList) {
            if (item.getShareType() == shareType)
                return item;
        }
        return null;
    }

    /**
     * 排序
     */
    private void reOrderMenus() {
        // Subtracting ordinals cannot overflow for three constants: SHARE_SCREEN (0) sorts before
        // SHARE_PHOTO (1), which sorts before SHARE_WHITE_BOARD (2).
        Collections.sort(shareItemList, (o1, o2) -> o1.getShareType().ordinal() - o2.getShareType().ordinal());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "newConfig: " + newConfig.orientation);
        // Storing the new configuration lets layoutByOrientation pick the matching grid and
        // constraint set without rebuilding the view.
        this.configuration = newConfig;
        layoutByOrientation();
    }

    private void layoutByOrientation() {
        // Any orientation other than portrait, including undefined, gets the landscape grid and
        // constraints.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rvShare.setLayoutManager(portGridManager);
            portConstraintSet.applyTo(rootView);
        } else {
            rvShare.setLayoutManager(landGridManager);
            landConstraintSet.applyTo(rootView);
        }
        // A new adapter makes every cell rebind under the new layout manager; it shares
        // shareItemList, so later notify calls reach it through the shareAdapter field.
        shareAdapter = new CallShareAdapter(mContext, shareItemList);
        shareAdapter.setOnItemClickListener(this);
        rvShare.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
        // Touches that reach the list itself rather than an item, such as a finger lift on empty
        // grid space, close the menu the same way the root click does.
        rvShare.setOnTouchListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // The menu closes before anything is sent, even when the listener is missing or the
        // position is out of range.
        dismiss();
        if (actionListener == null)
            return;
        // An out-of-range position is logged together with the full list instead of throwing.
        if (position < 0 || position >= shareItemList.size()) {
            L.i(TAG, "onItemClick--" + position + " menu size--" + shareItemList.size());
            for (ShareItem item : shareItemList) {
                L.i(TAG, "MoreItem:" + item.toString());
            }
            return;
        }

        ShareType shareType = shareItemList.get(position).getShareType();
        switch (shareType) {
            case SHARE_PHOTO:
                operateCallShare(ShareType.SHARE_PHOTO);
                break;
            case SHARE_SCREEN:
                operateCallShare(ShareType.SHARE_SCREEN);
                break;
            case SHARE_WHITE_BOARD: {
                // If a whiteboard share is already running, the user is asked to confirm stopping
                // it; confirming sends code 32, cancelling sends nothing.
                if (viewModel != null && viewModel.isWhiteBoardSharing()) {
                    CustomAlertDialog dialog = new CustomAlertDialog(hostActivity);

                    dialog.builder()
                            .setTitle(hostActivity.getString(R.string.button_text_whiteboard_stop))
                            .setMsg(hostActivity.getString(R.string.exit_white_board_content))
                            .setPositiveButton(hostActivity.getString(R.string.sure), v -> {
                                actionListener.onUserAction(32, null);
                            })
                            .setNegativeButton(hostActivity.getString(R.string.cancel), v -> {
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // The share is marked as this dialog's before code 31 is sent, so the
                    // whiteboard-sharing observer will not show the item as in progress.
                    if (viewModel != null) viewModel.setMineWhiteBoardSharing(true);//记录状态
                    Bundle extras = new Bundle();
                    extras.putBoolean("key_call_whiteboard_flag", true);
                    actionListener.onUserAction(31, extras);
                }
            }
            break;
            default:
                break;
        }
    }

    private void shootSound() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (shootMP == null) {
                shootMP = MediaPlayer.create(mContext, Uri.parse("/system/media/audio/ui/camera_click.ogg"));
            }
            if (shootMP != null) {
                shootMP.start();
            }
        }
    }

    /**
     * Returns false before the fragment is added or while it has no dialog, so callers can check
     * at any point in the lifecycle.
     */
    public boolean isShowing() {
        if (!isAdded()) {
            return false;
        }
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.csl_call_menu) {
            dismiss();
            if (actionListener != null) {
                actionListener.onUserAction(54, null);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside cancels the dialog and sends the same code 54 as the tap
        // paths.
        if (actionListener != null) {
            actionListener.onUserAction(54, null);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal; viewModel exists only when hosted by XyCallActivity.
        if (viewModel != null) viewModel.setCallShareDialogShowing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift closes the menu; returning true consumes it, while returning false
        // for down and move leaves those to the list.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            if (actionListener != null) {
                actionListener.onUserAction(54, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Photo sends code 27 with a flag in extras, screen sends code 41 with none, and any other
     * type is ignored; the only caller has already checked that actionListener is not null.
     */
    private void operateCallShare(ShareType shareType) {
        if (shareType == ShareType.SHARE_PHOTO) {
            Bundle extras = new Bundle();
            extras.putBoolean("key_call_share_image_flag", true);
            actionListener.onUserAction(27, extras);
        } else if (shareType == ShareType.SHARE_SCREEN) {
            actionListener.onUserAction(41, null);
        }
    }
}
