/*
 * Shows a settings dialog for face features that reads and edits a FaceViewModel shared with the
 * host call activity. When the view is created, the switches and the type radio group are seeded
 * from the model. Listeners then write each change straight into the model and report it to an
 * optional listener. OK only closes, while cancel writes back the values captured at open. A reset
 * flag observed on the activity clears remote detection and selects the nameplate type, and
 * resetScanDefaultState raises that flag. On start and on configuration change, the card layout
 * and the window size and gravity follow the orientation.
 */
package com.jalrovik.uisdk.face;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;
import com.jalrovik.uisdk.databinding.DialogFaceSettingBinding;
import com.jalrovik.uisdk.utils.SizeConvert;

public class FaceAiSettingDialog extends DialogFragment {
    private static final String TAG = "FaceAiSettingDialog";

    private DialogFaceSettingBinding faceSettingBinding;
    private FaceViewModel faceViewModel;

    /**
     * Set in onAttach; the host must be an XyCallActivity or the cast throws ClassCastException.
     * It owns the view model and the reset observer's lifecycle.
     */
    private XyCallActivity xyCallActivity;
    /**
     * Optional; while null, changes only go to the model.
     */
    private OnFaceDetectListener listener;
    /**
     * Kept in a field so onDestroyView can remove the same instance it registered.
     */
    private Observer<Boolean> resetUiObserver;

    @Override
    public void onStart() {
        super.onStart();
        // If the root has no layout params yet, the layout step returns early and only the window
        // is adjusted.
        dealLayoutBaseOnOrientation();
        dealWindowBaseOnOrientation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        xyCallActivity = (XyCallActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        xyCallActivity = (XyCallActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so every dialog opened from it shares one FaceViewModel; that is
        // how a reopened dialog finds the last choices.
        faceViewModel = new ViewModelProvider(xyCallActivity, new ViewModelProvider.NewInstanceFactory()).get(FaceViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        faceSettingBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_face_setting, container, false);
        return faceSettingBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        handleListenerEvent();
        handleLiveDataObserve();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FaceSettingDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_face_setting);
        // An outside touch dismisses without restoring anything, since each change has already
        // reached the model; only cancel sets values back.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void handleLiveDataObserve() {
        // The observer is tied to the activity lifecycle, not the dialog's, so it is removed again
        // when the dialog's view goes (onDestroyView).
        resetUiObserver = reset -> {
            if (reset != null && reset) {
                dealResetUiState();
            }
        };
        faceViewModel.resetUiStateLiveData().observe(xyCallActivity, resetUiObserver);
    }

    private void handleListenerEvent() {
        // The switches start from the model before the listeners are attached, so this fires no
        // change event.
        boolean localNameplate = faceViewModel.isLocalNameplate();
        boolean remoteFace = faceViewModel.isRemoteFaceDetect();
        int faceType = faceViewModel.getRemoteFaceType();
        faceSettingBinding.switchBroadcastLocal.setChecked(localNameplate);
        faceSettingBinding.switchShowRemote.setChecked(remoteFace);
        faceSettingBinding.layoutRemoteFace.setVisibility(remoteFace ? View.VISIBLE : View.GONE);
        // Each switch writes the model first, then tells the listener with a fixed key, here
        // "localNameplate".
        faceSettingBinding.switchBroadcastLocal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            faceViewModel.setBroadcastLocalNameplate(isChecked);
            if (listener != null) {
                listener.onFaceDetectChanged("localNameplate", isChecked);
            }
        });

        faceSettingBinding.switchShowRemote.setOnCheckedChangeListener((buttonView, isChecked) -> {
            faceViewModel.setRemoteFaceDetect(isChecked);
            faceSettingBinding.layoutRemoteFace.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Must follow setRemoteFaceDetect, because the spacer logic reads the detect flag from
            // the model, not from the switch.
            dealRemoteTypeViewVisibility();
            if (listener != null) {
                listener.onFaceDetectChanged("remoteFace", isChecked);
            }
        });

        // Radio ids map to model type 0 (nameplate) and 1 (scan) along with the matching demo
        // image; any other id changes nothing.
        faceSettingBinding.faceTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_nameplate) {
                faceSettingBinding.imageFaceType.setBackgroundResource(R.drawable.face_setting_demo_name);
                faceViewModel.setRemoteFaceType(0);
            }
            if (checkedId == R.id.rb_scan) {
                faceSettingBinding.imageFaceType.setBackgroundResource(R.drawable.face_setting_demo_scan);
                faceViewModel.setRemoteFaceType(1);
            }
        });
        // Any stored type other than 1 opens on nameplate, e.g. a stored 2. Because this runs
        // after the listener is attached, a change of checked button shows the demo image and
        // writes the type back into the model.
        faceSettingBinding.faceTypeGroup.check(faceType == 1 ? R.id.rb_scan : R.id.rb_nameplate);

        // A choice takes effect at once; OK keeps it and cancel sets back what the dialog opened with.
        faceSettingBinding.tvSure.setOnClickListener(v -> dismiss());
        // Restoring through setChecked and check runs the listeners above, so the model and the
        // listener get the opening values back; a control left unchanged fires nothing.
        faceSettingBinding.tvCacel.setOnClickListener(v -> {
            faceSettingBinding.switchBroadcastLocal.setChecked(localNameplate);
            faceSettingBinding.switchShowRemote.setChecked(remoteFace);
            faceSettingBinding.faceTypeGroup.check(faceType == 1 ? R.id.rb_scan : R.id.rb_nameplate);
            dismiss();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        dealLayoutBaseOnOrientation();
        dealWindowBaseOnOrientation();
    }

    private void dealLayoutBaseOnOrientation() {
        // The cast assumes the root sits in a FrameLayout; with no params, the bottom spacer is
        // not touched either.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) faceSettingBinding.getRoot().getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Landscape gives a fixed 375 dp card with all corners rounded, and portrait a full-width
        // sheet; any other orientation keeps the current width and background.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            layoutParams.width = SizeConvert.dp2px(xyCallActivity, 375);
            faceSettingBinding.getRoot().setBackgroundResource(R.drawable.dialog_bg_full_corners_style);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            faceSettingBinding.getRoot().setBackgroundResource(R.drawable.dialog_bg_style);
        }
        faceSettingBinding.getRoot().setLayoutParams(layoutParams);

        dealRemoteTypeViewVisibility();
    }

    private void dealRemoteTypeViewVisibility() {
        // The cast assumes viewBottom sits in a LinearLayout; the RelativeLayout MATCH_PARENT
        // constant has the same value, -1.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) faceSettingBinding.viewBottom.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            // In landscape the 17 dp spacer and the space view show only while remote detection is
            // on; when it is off both are GONE and the height is left as it was.
            if (faceViewModel.isRemoteFaceDetect()) {
                layoutParams.height = SizeConvert.dp2px(xyCallActivity, 17);
                faceSettingBinding.viewBottom.setLayoutParams(layoutParams);

                faceSettingBinding.viewBottom.setVisibility(View.VISIBLE);
                faceSettingBinding.viewSpace.setVisibility(View.VISIBLE);
            } else {
                faceSettingBinding.viewBottom.setVisibility(View.GONE);
                faceSettingBinding.viewSpace.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            // Portrait always shows both with a 32 dp spacer, whatever the detect flag.
            layoutParams.height = SizeConvert.dp2px(xyCallActivity, 32);
            faceSettingBinding.viewBottom.setLayoutParams(layoutParams);
            // 展开 -- 显示
            faceSettingBinding.viewBottom.setVisibility(View.VISIBLE);
            faceSettingBinding.viewSpace.setVisibility(View.VISIBLE);
        }
    }

    private void dealWindowBaseOnOrientation() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            // Landscape centres a window that wraps its content, and portrait stretches it across
            // the width and pins it to the bottom; the height always wraps.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE: // 横屏
                    windowParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    windowParams.gravity = Gravity.CENTER;
                    break;
                case Configuration.ORIENTATION_PORTRAIT: // 竖屏
                    windowParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    windowParams.gravity = Gravity.BOTTOM;
                    break;
                default:
                    break;
            }

            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer was registered against the activity, which outlives this view, so without
        // this it would still deliver resets to the dialog after its view is gone.
        faceViewModel.resetUiStateLiveData().removeObserver(resetUiObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void resetScanDefaultState() {
        // setValue dispatches to active observers at once, so raising the flag first lets a
        // showing dialog clear its controls right away. If no dialog view observes, the true value
        // stays in the LiveData, and a dialog opened later receives it when it starts observing.
        // The two model writes then hold the defaults in either case.
        faceViewModel.setResetUiState(true);
        faceViewModel.setRemoteFaceDetect(false);
        faceViewModel.setRemoteFaceType(0);
    }

    private void dealResetUiState() {
        // When the switch was on, setChecked fires its listener, which updates the model and
        // reports "remoteFace". When it was already off no event fires, hence the direct
        // visibility and image calls.
        faceSettingBinding.switchShowRemote.setChecked(false);
        faceSettingBinding.layoutRemoteFace.setVisibility(View.GONE);

        faceSettingBinding.rbNameplate.setChecked(true);
        faceSettingBinding.imageFaceType.setBackgroundResource(R.drawable.face_setting_demo_name);

        // Clearing the flag keeps the stored true from resetting the next dialog that observes.
        faceViewModel.setResetUiState(false);
    }

    /**
     * Replaces any earlier listener; set it before the user toggles so no change is missed.
     */
    public void setFaceDetectListener(OnFaceDetectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives key "localNameplate" or "remoteFace" with the new switch state; the face type
     * choice is not reported through it.
     */
    public interface OnFaceDetectListener {
        void onFaceDetectChanged(String key, boolean isChecked);
    }
}
