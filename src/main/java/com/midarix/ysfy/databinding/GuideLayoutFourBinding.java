/*
 * Binds the guide_layout_four tree, a RelativeLayout root with an image view and two text views
 * for jump and title. inflate creates the views with the parent's layout params and hands the root
 * to bind, which resolves three IDs in order and either builds a holder with fixed fields or
 * throws naming the first missing view.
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

public final class GuideLayoutFourBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgLayout;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvTitle;

  private GuideLayoutFourBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgLayout,
      @NonNull TextView tvJump, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgLayout = imgLayout;
    this.tvJump = tvJump;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideLayoutFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideLayoutFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the explicit addView is the only attach, so the parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.guide_layout_four, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideLayoutFourBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Example: if the tree has img_layout and tv_jump but no tv_title, id ends as tv_title when
    // the break fires, so the exception carries tv_title's resource name.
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

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new GuideLayoutFourBinding((RelativeLayout) rootView, imgLayout, tvJump, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
