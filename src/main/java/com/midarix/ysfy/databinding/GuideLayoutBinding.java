/*
 * Gives typed access to the guide_layout view tree, a RelativeLayout root holding one image view
 * and one text view. Either inflate overload creates the tree and then calls bind, and bind can
 * also be used on a tree inflated elsewhere; all fields are set once in the constructor and never
 * change.
 */
package com.midarix.ysfy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midarix.ysfy.R;

public final class GuideLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgLayout;

  @NonNull
  public final TextView tvJump;

  private GuideLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgLayout,
      @NonNull TextView tvJump) {
    this.rootView = rootView;
    this.imgLayout = imgLayout;
    this.tvJump = tvJump;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root from the parent's layout
    // params, while addView below performs the attach; a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.guide_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Lookups run in order img_layout then tv_jump; if both are missing, only img_layout is
    // reported because the first break ends the search.
    missingId: {
      id = R.id.img_layout;
      ImageView imgLayout = rootView.findViewById(id);
      if (imgLayout == null) {
        break missingId;
      }

      id = R.id.tv_jump;
      TextView tvJump = rootView.findViewById(id);
      if (tvJump == null) {
        break missingId;
      }

      return new GuideLayoutBinding((RelativeLayout) rootView, imgLayout, tvJump);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
