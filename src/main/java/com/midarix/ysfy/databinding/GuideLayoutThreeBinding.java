/*
 * Binds the guide_layout_three tree: a RelativeLayout root with an image view and a title text
 * view. inflate builds the tree, optionally adds it to a parent, and then delegates to bind, which
 * checks that both children exist before creating the holder whose fields stay fixed.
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

public final class GuideLayoutThreeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgLayout;

  @NonNull
  public final TextView tvTitle;

  private GuideLayoutThreeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgLayout,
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
  public static GuideLayoutThreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideLayoutThreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point; the conditional addView afterwards
    // does the attaching.
    View root = inflater.inflate(R.layout.guide_layout_three, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideLayoutThreeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // findViewById searches the root and its descendants, so the IDs may sit at any depth; a
    // missing one breaks out with id still holding it for the message.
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

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new GuideLayoutThreeBinding((RelativeLayout) rootView, imgLayout, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
