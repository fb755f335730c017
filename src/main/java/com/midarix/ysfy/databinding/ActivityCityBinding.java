/*
 * Inflates activity_city and finds its two required LinearLayouts by ID, so callers get typed
 * fields instead of findViewById calls. inflate always builds the view detached and adds it to the
 * parent afterwards only when asked. bind checks the IDs in order and throws on the first one it
 * cannot find.
 */
package com.midarix.ysfy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midarix.ysfy.R;

/**
 * Binds activity_city; the root is a LinearLayout holding the two city choices ll_hn and ll_js.
 */
public final class ActivityCityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHn;

  @NonNull
  public final LinearLayout llJs;

  private ActivityCityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llHn,
      @NonNull LinearLayout llJs) {
    this.rootView = rootView;
    this.llHn = llHn;
    this.llJs = llJs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_city, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCityBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block holds the success path. Each break leaves id set to the view that was not
    // found, and the code after the block names that view in the exception.
    missingId: {
      id = R.id.ll_hn;
      LinearLayout llHn = rootView.findViewById(id);
      if (llHn == null) {
        break missingId;
      }

      id = R.id.ll_js;
      LinearLayout llJs = rootView.findViewById(id);
      if (llJs == null) {
        break missingId;
      }

      // The cast requires the given root to be a LinearLayout.
      return new ActivityCityBinding((LinearLayout) rootView, llHn, llJs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
