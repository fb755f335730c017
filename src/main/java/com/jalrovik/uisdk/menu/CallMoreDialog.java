/*
 * Shows a bottom-anchored dialog with a grid of extra in-call menu entries, whose flags follow
 * LiveData from the host activity's MenuBarViewModel and whose taps become integer action codes
 * sent to a MeetingMenuActionListener. One list of MoreItem is shared by the grid's adapter and
 * every observer: enable and progress changes redraw one row, while visibility changes add or
 * remove entries and redraw everything. The grid switches between a 4-column portrait and a
 * 6-column landscape layout, each with its own constraint set, and a new adapter is built on each
 * switch. Calls must run in order: onAttach obtains the view model, onCreate builds the list,
 * onCreateView captures both constraint sets, then onViewCreated creates the adapter before
 * registering observers that use it. The dialog acts as its own LifecycleOwner, so the observers
 * live only from onViewCreated to onDestroyView.
 */
package com.jalrovik.uisdk.menu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.log.L;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.menu.adapter.CallMoreAdapter;
import com.jalrovik.uisdk.viewmodel.MenuBarViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallMoreDialog extends DialogFragment implements
    CallMoreAdapter.onItemClickListener, View.OnClickListener, View.OnTouchListener, LifecycleOwner {

  private static final String TAG = "CallMoreDialog";
  private RecyclerView rvMenu;
  private ConstraintLayout rootView;
  private ConstraintSet portConstraintSet;
  private ConstraintSet landConstraintSet;
  /**
   * Orientation source for layoutByOrientation: taken from resources in onCreate and replaced on
   * each configuration change.
   */
  private Configuration configuration;
  private GridLayoutManager landGridManager;
  private GridLayoutManager portGridManager;
  /**
   * Kept sorted by MoreType ordinal; the adapter draws this same list, so its indexes are the grid
   * positions passed to onItemClick.
   */
  private List<MoreItem> moreItems;
  /**
   * Replaced on every layoutByOrientation call; the update methods always use the current
   * instance.
   */
  private CallMoreAdapter moreAdapter;
  private MeetingMenuActionListener actionListener;
  private TextView tvMenuTitle;

  private Context mContext;
  private MenuBarViewModel viewModel;


  /**
   * Set only when the host activity is an XyCallActivity; viewModel is obtained from it at the
   * same time.
   */
  private XyCallActivity hostActivity;
  // The observers' owner: resumed while the view exists and destroyed with it, which removes them.
  private final LifecycleRegistry viewLifecycle = new LifecycleRegistry(this);

  @Override
  public Lifecycle getLifecycle() {
    return viewLifecycle;
  }

  public void setMeetingActionListener(
      MeetingMenuActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public enum MoreType{
    MORE_RECORD,
    MORE_AUDIO_ONLY,
    MORE_SPECIAL_EFFECTS,
    MORE_PIP,
    MORE_KEYBOARD,
    MORE_FACE,
    MORE_ANNOTATION,
    MORE_FECC,
    MORE_SETTING
  }

  /**
   * Non-static, so each item holds a reference to its dialog. New items start enabled, not
   * progressing and without the red tip.
   */
  public class MoreItem {
    private CallMoreDialog.MoreType moreType;
    private boolean progressing = false;
    private boolean enabled = true;
    private boolean showRedTip = false;

    public MoreItem() {

    }

    public MoreItem(CallMoreDialog.MoreType moreType) {
      this.moreType = moreType;
    }

    public boolean isShowRedTip() {
      return showRedTip;
    }

    public void setShowRedTip(boolean showRedTip) {
      this.showRedTip = showRedTip;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    public boolean isProgressing() {
      return progressing;
    }

    public void setProgressing(boolean progressing) {
      this.progressing = progressing;
    }

    public CallMoreDialog.MoreType getMoreType() {
      return moreType;
    }

    public void setMoreType(CallMoreDialog.MoreType moreType) {
      this.moreType = moreType;
    }

    @Override
    public String toString() {
      return "MoreItem{" +
          "moreType=" + moreType +
          ", progressing=" + progressing +
          ", enabled=" + enabled +
          ", showRedTip=" + showRedTip +
          '}';
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    moreItems = new ArrayList<>();

    // MORE_SPECIAL_EFFECTS, MORE_FACE and MORE_FECC are not added here. They appear only when
    // their visibility LiveData reports true, through updateVisible().
    moreItems.add(new MoreItem(CallMoreDialog.MoreType.MORE_RECORD));
    moreItems.add(new MoreItem(CallMoreDialog.MoreType.MORE_AUDIO_ONLY));
    moreItems.add(new MoreItem(CallMoreDialog.MoreType.MORE_PIP));
    moreItems.add(new MoreItem(CallMoreDialog.MoreType.MORE_KEYBOARD));
    moreItems.add(new MoreItem(CallMoreDialog.MoreType.MORE_ANNOTATION));
    moreItems.add(new MoreItem(CallMoreDialog.MoreType.MORE_SETTING));
    reOrderMenus();
    // mContext is already set here because onAttach runs before onCreate.
    portGridManager = new GridLayoutManager(mContext,4,GridLayoutManager.VERTICAL,false);
    landGridManager = new GridLayoutManager(mContext,6,GridLayoutManager.VERTICAL,false);
    configuration = getResources().getConfiguration();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Window attributes are set on every start so the dialog spans the screen width, wraps its
    // content height and sits at the bottom.
    Window window = getDialog().getWindow();
    if (window != null) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      lp.gravity = Gravity.BOTTOM;
      window.setAttributes(lp);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.mContext = context;
    Activity activity = getActivity();
    if (activity instanceof XyCallActivity) {
      hostActivity = (XyCallActivity) activity;
      // The view model is scoped to the host activity, so this dialog and the activity's menu bar
      // read the same instance.
      viewModel = new ViewModelProvider(hostActivity,new ViewModelProvider.AndroidViewModelFactory(
          hostActivity.getApplication()))
          .get(MenuBarViewModel.class);
    }
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    mContext = context;
    Activity activity = getActivity();
    if (activity instanceof XyCallActivity) {
      hostActivity = (XyCallActivity) activity;
      viewModel = new ViewModelProvider(hostActivity,new ViewModelProvider.AndroidViewModelFactory(
          hostActivity.getApplication()))
          .get(MenuBarViewModel.class);
    }
  }


  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.dialog_call_menu, container);
    // the landscape layout is inflated only to take its constraints
    View landRoot = inflater.inflate(R.layout.dialog_call_menu_land,null);
    // The portrait constraints come from the inflated layout itself, so they can be applied again
    // after landscape constraints have replaced them.
    rootView = root.findViewById(R.id.csl_call_menu);
    portConstraintSet = new ConstraintSet();
    portConstraintSet.clone(rootView);
    landConstraintSet = new ConstraintSet();
    ConstraintLayout rootLand = landRoot.findViewById(R.id.csl_call_menu);
    landConstraintSet.clone(rootLand);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    rvMenu = view.findViewById(R.id.rv_call_menu);
    tvMenuTitle = view.findViewById(R.id.tv_menu_title);
    tvMenuTitle.setText(R.string.str_call_more_title);
    rootView.setOnClickListener(this);

    // This must run before any observer is registered, because the update methods call moreAdapter
    // and it is created here.
    layoutByOrientation();
    viewLifecycle.setCurrentState(Lifecycle.State.RESUMED);

    // Without an XyCallActivity host, the default items stay as built in onCreate: all enabled and
    // none progressing.
    if (viewModel == null || hostActivity == null) {
      return;
    }

    // Each observer is bound to this dialog's view (viewLifecycle), so onDestroyView removes it. A
    // null value is treated as false.
    viewModel.keyBoardBtnEnabledLiveData()
        .observe(this, aBoolean -> {
          boolean isEnabled = aBoolean != null && aBoolean;
          updateEnabled(CallMoreDialog.MoreType.MORE_KEYBOARD,isEnabled);
        });

    viewModel.pipOpeningLiveData()
        .observe(this, aBoolean -> {
          boolean isPipOpen = aBoolean != null && aBoolean;
          updateProgressing(CallMoreDialog.MoreType.MORE_PIP,isPipOpen);
        });

    viewModel.pipBtnEnabledLiveData()
        .observe(this, aBoolean -> {
          boolean isPipBtnEnabled = aBoolean != null && aBoolean;
          updateEnabled(CallMoreDialog.MoreType.MORE_PIP,isPipBtnEnabled);
        });

    viewModel.faceInfoVisibleLiveData()
        .observe(this, aBoolean -> {
          boolean visible = aBoolean != null && aBoolean;
          updateVisible(CallMoreDialog.MoreType.MORE_FACE,visible);
        });

    viewModel.faceInfoOpeningLiveData()
        .observe(this, aBoolean -> {
          boolean isFaceOpen = aBoolean != null && aBoolean;
          updateProgressing(CallMoreDialog.MoreType.MORE_FACE,isFaceOpen);
        });

    viewModel.specialEffectsVisibleLiveData()
        .observe(this, aBoolean -> updateVisible(CallMoreDialog.MoreType.MORE_SPECIAL_EFFECTS,
            aBoolean != null && aBoolean));

    viewModel.recordingLiveData()
        .observe(this, aBoolean -> {
          boolean isOpen = aBoolean != null && aBoolean;
          updateProgressing(CallMoreDialog.MoreType.MORE_RECORD,isOpen);
        });

    viewModel.recordBtnEnabledLiveData()
        .observe(this, aBoolean -> {
          boolean isEnabled = aBoolean != null && aBoolean;
          updateEnabled(CallMoreDialog.MoreType.MORE_RECORD,isEnabled);
        });

    viewModel.audioOnlyBtnEnabledLiveData()
            .observe(this, aBoolean -> {
                boolean isEnabled = aBoolean != null && aBoolean;
                updateEnabled(CallMoreDialog.MoreType.MORE_AUDIO_ONLY,isEnabled);
            });
    viewModel.audioOnlyLiveData()
            .observe(this, aBoolean -> {
                boolean isOpen = aBoolean != null && aBoolean;
                updateProgressing(CallMoreDialog.MoreType.MORE_AUDIO_ONLY,isOpen);
            });

    viewModel.annotationBtnEnabledLiveData()
        .observe(this, aBoolean -> {
          boolean isEnabled = aBoolean != null && aBoolean;
          updateEnabled(CallMoreDialog.MoreType.MORE_ANNOTATION,isEnabled);
        });

    viewModel.annotationLiveData()
        .observe(this, aBoolean -> {
          boolean isOpen = aBoolean != null && aBoolean;
          updateProgressing(CallMoreDialog.MoreType.MORE_ANNOTATION,isOpen);
        });

    // A false value removes MORE_ANNOTATION, which is one of the default items, and a later true
    // value adds it back in order.
    viewModel.annotationButtonVisibleLiveData().observe(this, aBoolean -> {
      boolean visible = aBoolean != null && aBoolean;
      updateVisible(CallMoreDialog.MoreType.MORE_ANNOTATION,visible);
    });

    // The value is inverted: true hides MORE_FECC and false or null shows it.
    viewModel.feccDisableLiveData().observe(this,aBoolean -> {
      boolean disableFecc = aBoolean != null && aBoolean;
      updateVisible(CallMoreDialog.MoreType.MORE_FECC,!disableFecc);
    });

    viewModel.feccEnableVisibleLiveData()
        .observe(this, aBoolean -> {
          boolean feccOpening = aBoolean != null && aBoolean;
          updateProgressing(CallMoreDialog.MoreType.MORE_FECC,feccOpening);
        });
  }

  private void reOrderMenus() {
    // The comparator subtracts ordinals. For example, MORE_FACE (5) is placed after MORE_KEYBOARD
    // (4) and before MORE_ANNOTATION (6).
    Collections.sort(moreItems, (o1, o2) -> o1.getMoreType().ordinal() - o2.getMoreType().ordinal());
  }

  /**
   * Returns the first item of that type, or null when the type is not currently in the list, for
   * example MORE_FECC before it is shown.
   */
  private CallMoreDialog.MoreItem getItemByMoreType(CallMoreDialog.MoreType moreType) {
    for (CallMoreDialog.MoreItem item : moreItems) {
      if (item.getMoreType() == moreType) {
        return item;
      }
    }
    return null;
  }

  /**
   * Nothing happens when the type is absent or already has that flag, so repeated LiveData values
   * do not redraw anything. A real change redraws only that item's position.
   */
  private void updateEnabled(CallMoreDialog.MoreType moreType, boolean enabled) {
    CallMoreDialog.MoreItem item = getItemByMoreType(moreType);
    if (item != null) {
      if (enabled != item.isEnabled()) {
        item.setEnabled(enabled);
        moreAdapter.notifyItemChanged(moreItems.indexOf(item));
      }
    }
  }

  /**
   * Works like updateEnabled: absent types and unchanged values are ignored, and a change redraws
   * only that item's position.
   */
  private void updateProgressing(CallMoreDialog.MoreType moreType, boolean progressing) {
    CallMoreDialog.MoreItem item = getItemByMoreType(moreType);
    if (item != null) {
      if (progressing != item.isProgressing()) {
        item.setProgressing(progressing);
        moreAdapter.notifyItemChanged(moreItems.indexOf(item));
      }
    }
  }

  /**
   * Showing a type that is already present returns at once. Hiding a type that is absent still
   * redraws the whole grid, because the position shift caused by an add or remove needs a full
   * redraw.
   */
  private synchronized void updateVisible(CallMoreDialog.MoreType moreType, boolean visible) {
    CallMoreDialog.MoreItem item = getItemByMoreType(moreType);
    if (visible) {
      if (item == null) {
        // add the missing item, then restore the type order
        item = new CallMoreDialog.MoreItem(moreType);
        moreItems.add(item);
        reOrderMenus();
      } else {
        return;
      }
    } else {
      if (item != null) {
        moreItems.remove(item);
      }
    }
    moreAdapter.notifyDataSetChanged();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return super.onCreateDialog(savedInstanceState);
  }

  /**
   *  切换横竖屏，使用不同的布局
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Log.v(TAG, "newConfig: " + newConfig.orientation);
    configuration = newConfig;
    layoutByOrientation();
  }

  /**
   * rvMenu and rootView must already be set, so this runs only after onViewCreated. A new adapter
   * is created each time, so the item-click and touch listeners are attached again on every
   * orientation switch.
   */
  private void layoutByOrientation() {
    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      rvMenu.setLayoutManager(portGridManager);
      portConstraintSet.applyTo(rootView);
    } else {
      rvMenu.setLayoutManager(landGridManager);
      landConstraintSet.applyTo(rootView);
    }
    moreAdapter = new CallMoreAdapter(mContext, moreItems);
    moreAdapter.setOnItemClickListener(this);
    rvMenu.setAdapter(moreAdapter);
    moreAdapter.notifyDataSetChanged();
    rvMenu.setOnTouchListener(this);
  }

  @Override
  public void onItemClick(int position) {
    // The dialog closes on every tap, even when no listener is set or the position is out of
    // range.
    dismiss();
    if (actionListener == null) {
      return;
    }
    // A stale position can arrive when the list has changed since the touch. It is logged together
    // with the current items and then ignored.
    if (position < 0 || position >= moreItems.size()) {
      L.i(TAG, "onItemClick--" + position + " menu size--" + moreItems.size());
      for (MoreItem moreItem : moreItems) {
        L.i(TAG, "MoreItem:" + moreItem.toString());
      }
      return;
    }

    CallMoreDialog.MoreItem item = moreItems.get(position);
    // Each type sends its own fixed integer code. Some branches first update the view model so
    // that it reflects the action.
    switch (item.getMoreType()) {
      case MORE_SPECIAL_EFFECTS:
        actionListener.onUserAction(62,null);
        break;
      case MORE_KEYBOARD:
        actionListener.onUserAction(39, null);
        break;
      case MORE_PIP:
        actionListener.onUserAction(53, null);
        break;
      case MORE_FACE:
        actionListener.onUserAction(59, null);
        break;
      case MORE_RECORD:
        // Both branches disable the record button through the view model. When already recording,
        // code 5 is sent with key_disableRecord set to true; otherwise code 4 is sent with no
        // bundle.
        if (viewModel != null && viewModel.isRecording()) {
          viewModel.setRecordButtonEnabled(false);
          Bundle bundle = new Bundle();
          bundle.putBoolean("key_disableRecord",true);
          actionListener.onUserAction(5,bundle);
        } else {
          if (viewModel != null) viewModel.setRecordButtonEnabled(false);
          actionListener.onUserAction(4, null);
        }
        break;
        case MORE_AUDIO_ONLY:
            Bundle audioBundle = new Bundle();
            // The flag asks for the opposite of the current mode. For example, if
            // isAudioOnlyMode() is true the flag is false, and with no view model the flag is
            // true.
            audioBundle.putBoolean("key_call_audio_only_flag", viewModel == null || !viewModel.isAudioOnlyMode());
            actionListener.onUserAction(25, audioBundle);
            break;
      case MORE_ANNOTATION:
        // The annotation flag is toggled before the code is sent, so the listener sees the new
        // value.
        if (viewModel != null) viewModel.setAnnotation(!viewModel.isAnnotation());
        actionListener.onUserAction(49, null);
        break;
      case MORE_SETTING:
        actionListener.onUserAction(222, null);
        break;
      case MORE_FECC:
        // Toggles feccEnableVisible, which feccEnableVisibleLiveData reflects back as the item's
        // progressing state.
        if (viewModel != null) viewModel.setFeccEnableVisible(!viewModel.feccEnableVisible());
        actionListener.onUserAction(227, null);
        break;
      default:
        break;
    }

  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // viewModel exists only when the host is an XyCallActivity.
    if (viewModel != null) viewModel.setCallMoreDialogShowing(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Moving the registry to DESTROYED removes every observer registered in onViewCreated, so they
    // cannot call into an adapter whose view is gone.
    viewLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
  }

  /**
   * Returns false when the fragment is not added or has no dialog yet, instead of calling a method
   * on a missing dialog.
   */
  public boolean isShowing() {
    if (!isAdded()) {
      return false;
    }
    if (null == getDialog()) {
      return false;
    }
    return getDialog().isShowing();
  }

  @Override
  public void onClick(View v) {
    // Only a click on the root layout itself counts; it closes the dialog and sends code 54, the
    // same code used on cancel and on touch release.
    if (v.getId() == R.id.csl_call_menu) {
      dismiss();
      if (actionListener != null) {
        actionListener.onUserAction(54, null);
      }
    }
  }

  /**
   * Static helper with no dialog state: it is true only when RECORD_AUDIO is granted to the given
   * activity.
   */
  public static boolean isAudioPermission(FragmentActivity context) {
    return (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling, for example with back or an outside tap, sends code 54 just like the other ways
    // of closing the menu.
    super.onCancel(dialog);
    if (actionListener != null) {
      actionListener.onUserAction(54, null);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // An ACTION_UP anywhere over the grid closes the dialog, sends code 54 and consumes the event.
    // Other touch actions return false and pass through to the RecyclerView.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      dismiss();
      if (actionListener != null) {
        actionListener.onUserAction(54, null);
      }
      return true;
    }
    return false;
  }
}
