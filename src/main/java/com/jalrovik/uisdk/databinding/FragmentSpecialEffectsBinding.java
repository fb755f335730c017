/*
 * Declares the typed view holder for fragment_special_effects, with final public fields for a
 * texture video view, tab indicators with a pager, a seek bar, two image buttons and a switch. It
 * also carries one binding variable, a SpecialEffectsFragment held in mData, which the subclass
 * sets through setData and which getData returns. Each static factory funnels into
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_special_effects. The subclass
 * supplies the located views through the protected constructor.
 */
package com.jalrovik.uisdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valvirex.sdk.otf.OpenGLTextureView;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.effect.SpecialEffectsFragment;
import com.jalrovik.uisdk.view.CustomTextSeekBar;
import com.jalrovik.uisdk.view.IndicatorTab;
import com.jalrovik.uisdk.view.ViewPagerNoSlide;

public abstract class FragmentSpecialEffectsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout cslEffectsArea;

  @NonNull
  public final ImageButton ivClose;

  @NonNull
  public final ImageButton ivEffectsCompare;

  @NonNull
  public final ConstraintLayout llAdjust;

  @NonNull
  public final IndicatorTab llTabBeauty;

  @NonNull
  public final IndicatorTab llTabFilter;

  @NonNull
  public final IndicatorTab llTabVirtualBg;

  @NonNull
  public final LinearLayout llVideoFlipping;

  @NonNull
  public final CustomTextSeekBar seekbarView;

  @NonNull
  public final Switch swVideoFlipping;

  @NonNull
  public final LinearLayout tlEffects;

  @NonNull
  public final View vDivider;

  @NonNull
  public final OpenGLTextureView videoView;

  @NonNull
  public final ViewPagerNoSlide vpEffects;

  @Bindable
  protected SpecialEffectsFragment mData;

  /**
   * _localFieldCount is the number of observable fields the binding watches, and the subclass
   * shown passes 0. The views are assigned in parameter order.
   */
  protected FragmentSpecialEffectsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout cslEffectsArea, ImageButton ivClose, ImageButton ivEffectsCompare,
      ConstraintLayout llAdjust, IndicatorTab llTabBeauty, IndicatorTab llTabFilter,
      IndicatorTab llTabVirtualBg, LinearLayout llVideoFlipping, CustomTextSeekBar seekbarView,
      Switch swVideoFlipping, LinearLayout tlEffects, View vDivider, OpenGLTextureView videoView,
      ViewPagerNoSlide vpEffects) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cslEffectsArea = cslEffectsArea;
    this.ivClose = ivClose;
    this.ivEffectsCompare = ivEffectsCompare;
    this.llAdjust = llAdjust;
    this.llTabBeauty = llTabBeauty;
    this.llTabFilter = llTabFilter;
    this.llTabVirtualBg = llTabVirtualBg;
    this.llVideoFlipping = llVideoFlipping;
    this.seekbarView = seekbarView;
    this.swVideoFlipping = swVideoFlipping;
    this.tlEffects = tlEffects;
    this.vDivider = vDivider;
    this.videoView = videoView;
    this.vpEffects = vpEffects;
  }

  /**
   * Implemented by the subclass. The parameter is nullable, so passing null clears the stored
   * fragment.
   */
  public abstract void setData(@Nullable SpecialEffectsFragment Data);

  @Nullable
  public SpecialEffectsFragment getData() {
    return mData;
  }

  /**
   * With a parent and attachToRoot true, the inflated view is added to that parent. The binding is
   * returned in both cases.
   */
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSpecialEffectsBinding>inflateInternal(inflater, R.layout.fragment_special_effects, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the layout params of the XML root are not applied until the caller
   * adds the view to a container.
   */
  @Deprecated
  @NonNull
  public static FragmentSpecialEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSpecialEffectsBinding>inflateInternal(inflater, R.layout.fragment_special_effects, null, false, component);
  }

  public static FragmentSpecialEffectsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSpecialEffectsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSpecialEffectsBinding)bind(component, view, R.layout.fragment_special_effects);
  }
}
