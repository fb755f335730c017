/*
 * Binds the guide_layout_two tree, exposing its RelativeLayout root, an image view and a title
 * text view. Callers either inflate through one of the two overloads, both ending in bind, or call
 * bind directly on an already inflated root; the resulting holder keeps references and does no
 * other work.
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

public final class GuideLayoutTwoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgLayout;

  @NonNull
  public final TextView tvTitle;

  private GuideLayoutTwoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgLayout,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgLayout = imgLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideLayoutTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false yields a detached root with no parent layout params, left for the
    // caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideLayoutTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_layout_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideLayoutTwoBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks to the code after the block, skipping the constructor; id then
    // holds the ID that was not found, e.g. tv_title when only img_layout exists.
    missingId: {
      id = R.id.img_layout;
      ImageView imgLayout = rootView.findViewById(id);
      if (imgLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new GuideLayoutTwoBinding((RelativeLayout) rootView, imgLayout, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
