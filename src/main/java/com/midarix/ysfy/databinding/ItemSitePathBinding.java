/*
 * Binds the item_site_path tree, a ConstraintLayout root with an image view and a description text
 * view. inflate creates the tree with optional attachment and delegates to bind, which looks up
 * both children and returns a holder, or throws naming the first missing ID.
 */
package com.midarix.ysfy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.midarix.ysfy.R;

public final class ItemSitePathBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSitePath;

  @NonNull
  public final TextView tvSitePathDesc;

  private ItemSitePathBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivSitePath,
      @NonNull TextView tvSitePathDesc) {
    this.rootView = rootView;
    this.ivSitePath = ivSitePath;
    this.tvSitePathDesc = tvSitePathDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSitePathBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSitePathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using the parent here only for layout params keeps the attach step in one place, the addView
    // below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_site_path, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSitePathBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Order matters only for error reporting: with both views absent, iv_site_path is named since
    // its lookup runs first.
    missingId: {
      id = R.id.iv_site_path;
      ImageView ivSitePath = rootView.findViewById(id);
      if (ivSitePath == null) {
        break missingId;
      }

      id = R.id.tv_site_path_desc;
      TextView tvSitePathDesc = rootView.findViewById(id);
      if (tvSitePathDesc == null) {
        break missingId;
      }

      // The root must be an androidx ConstraintLayout; another root type throws
      // ClassCastException.
      return new ItemSitePathBinding((ConstraintLayout) rootView, ivSitePath, tvSitePathDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
