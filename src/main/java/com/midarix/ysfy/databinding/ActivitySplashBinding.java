/*
 * Inflates activity_splash and binds its three required children: an included layout wrapped in
 * its own LayoutQidongBinding, a RelativeLayout and a ViewPager. bind checks them in that order
 * and throws, naming the first ID it cannot find. The nested binding is created as soon as in_qd
 * is found, before rl_bg and view_pager are checked.
 */
package com.midarix.ysfy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.midarix.ysfy.R;

/**
 * Binds activity_splash; the root is a RelativeLayout holding the guide pager, the splash
 * background and the included consent panel (layout_qidong, ID in_qd).
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LayoutQidongBinding inQd;

  @NonNull
  public final RelativeLayout rlBg;

  @NonNull
  public final ViewPager viewPager;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutQidongBinding inQd, @NonNull RelativeLayout rlBg,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.inQd = inQd;
    this.rlBg = rlBg;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false keeps the view
    // detached until the optional addView below.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.in_qd;
      View inQd = rootView.findViewById(id);
      if (inQd == null) {
        break missingId;
      }
      // The view found under in_qd is the include's root, so it is handed to the child binding as
      // that layout's root.
      LayoutQidongBinding binding_inQd = LayoutQidongBinding.bind(inQd);

      id = R.id.rl_bg;
      RelativeLayout rlBg = rootView.findViewById(id);
      if (rlBg == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivitySplashBinding((RelativeLayout) rootView, binding_inQd, rlBg, viewPager);
    }
    // getResourceName turns the numeric ID left by the break into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
