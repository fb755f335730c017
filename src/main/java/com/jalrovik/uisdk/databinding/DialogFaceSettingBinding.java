/*
 * Declares the typed view holder for the dialog_face_setting layout. It exposes each view of the
 * layout that has an id as a final public field, and offers static factories that either inflate
 * the layout or attach to a view that is already inflated. Every factory ends in ViewDataBinding's
 * inflateInternal or bind helper with R.layout.dialog_face_setting. A concrete subclass fills the
 * fields through the protected constructor. The class declares no binding variables, so callers
 * only read the views, and the short overloads pass DataBindingUtil.getDefaultComponent() as the
 * component.
 */
package com.jalrovik.uisdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalrovik.uisdk.R;

public abstract class DialogFaceSettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout faceSettingMenu;

  @NonNull
  public final RadioGroup faceTypeGroup;

  @NonNull
  public final ImageView imageFaceType;

  @NonNull
  public final RelativeLayout layoutRemoteFace;

  @NonNull
  public final RadioButton rbNameplate;

  @NonNull
  public final RadioButton rbScan;

  @NonNull
  public final Switch switchBroadcastLocal;

  @NonNull
  public final Switch switchShowRemote;

  @NonNull
  public final TextView tvCacel;

  @NonNull
  public final TextView tvSure;

  @NonNull
  public final View viewBottom;

  @NonNull
  public final View viewSpace;

  /**
   * Receives views the subclass has already located. _localFieldCount is the number of observable
   * fields the binding listens to, and the subclass shown passes 0.
   */
  protected DialogFaceSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout faceSettingMenu, RadioGroup faceTypeGroup, ImageView imageFaceType,
      RelativeLayout layoutRemoteFace, RadioButton rbNameplate, RadioButton rbScan,
      Switch switchBroadcastLocal, Switch switchShowRemote, TextView tvCacel, TextView tvSure,
      View viewBottom, View viewSpace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.faceSettingMenu = faceSettingMenu;
    this.faceTypeGroup = faceTypeGroup;
    this.imageFaceType = imageFaceType;
    this.layoutRemoteFace = layoutRemoteFace;
    this.rbNameplate = rbNameplate;
    this.rbScan = rbScan;
    this.switchBroadcastLocal = switchBroadcastLocal;
    this.switchShowRemote = switchShowRemote;
    this.tvCacel = tvCacel;
    this.tvSure = tvSure;
    this.viewBottom = viewBottom;
    this.viewSpace = viewSpace;
  }

  /**
   * Inflates a new instance. When attachToRoot is false, root only supplies layout params and the
   * returned binding's root is not yet added to it.
   */
  @NonNull
  public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFaceSettingBinding>inflateInternal(inflater, R.layout.dialog_face_setting, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFaceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFaceSettingBinding>inflateInternal(inflater, R.layout.dialog_face_setting, null, false, component);
  }

  /**
   * The view must be the root of a tree inflated from dialog_face_setting, because the library
   * lookup is keyed on that layout id and the result is cast to this type.
   */
  public static DialogFaceSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFaceSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogFaceSettingBinding)bind(component, view, R.layout.dialog_face_setting);
  }
}
