/*
 * Declares the typed view holder for fragment_waiting_room: two text views and a frame layout, a
 * texture video view with a plain overlay view, another text view and two image buttons. The
 * layout has no binding variables, so the class is only a set of view references plus static
 * factories. Every factory ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.fragment_waiting_room, and the short forms fill in
 * DataBindingUtil.getDefaultComponent().
 */
package com.jalrovik.uisdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valvirex.sdk.otf.OpenGLTextureView;
import com.jalrovik.uisdk.R;

public abstract class FragmentWaitingRoomBinding extends ViewDataBinding {
  @NonNull
  public final TextView dropCall;

  @NonNull
  public final FrameLayout flTopBar;

  @NonNull
  public final OpenGLTextureView glVideo;

  @NonNull
  public final ImageButton ibWaitingRoomMic;

  @NonNull
  public final ImageButton ibWaitingRoomVideo;

  @NonNull
  public final TextView tvCallNumber;

  @NonNull
  public final TextView tvWaitingReason;

  @NonNull
  public final View vVideoLayer;

  /**
   * Fields are assigned in parameter order from the views the subclass pulled out of its bindings
   * array.
   */
  protected FragmentWaitingRoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dropCall, FrameLayout flTopBar, OpenGLTextureView glVideo,
      ImageButton ibWaitingRoomMic, ImageButton ibWaitingRoomVideo, TextView tvCallNumber,
      TextView tvWaitingReason, View vVideoLayer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dropCall = dropCall;
    this.flTopBar = flTopBar;
    this.glVideo = glVideo;
    this.ibWaitingRoomMic = ibWaitingRoomMic;
    this.ibWaitingRoomVideo = ibWaitingRoomVideo;
    this.tvCallNumber = tvCallNumber;
    this.tvWaitingReason = tvWaitingReason;
    this.vVideoLayer = vVideoLayer;
  }

  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWaitingRoomBinding>inflateInternal(inflater, R.layout.fragment_waiting_room, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates detached from any parent, so the caller must add the returned root to a container
   * itself.
   */
  @Deprecated
  @NonNull
  public static FragmentWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentWaitingRoomBinding>inflateInternal(inflater, R.layout.fragment_waiting_room, null, false, component);
  }

  public static FragmentWaitingRoomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Requires the root of a view tree inflated from fragment_waiting_room, and the result is cast
   * to this type.
   */
  @Deprecated
  public static FragmentWaitingRoomBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentWaitingRoomBinding)bind(component, view, R.layout.fragment_waiting_room);
  }
}
