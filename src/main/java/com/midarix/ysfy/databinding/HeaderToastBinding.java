/*
 * Binds the header_toast tree, a LinearLayout root holding two RelativeLayout containers, two
 * image views and four text views. inflate creates the tree and passes it to bind, which resolves
 * eight child IDs in a fixed order and then builds the holder; the first missing ID aborts binding
 * with an exception naming it. The root is exposed twice, through getRoot and through rlRootview,
 * and both hold the same object.
 */
package com.midarix.ysfy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.midarix.ysfy.R;

public final class HeaderToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout headerToast;

  @NonNull
  public final ImageView headerToastBigimg;

  @NonNull
  public final TextView headerToastContent;

  @NonNull
  public final TextView headerToastName;

  @NonNull
  public final RelativeLayout headerToastRe;

  @NonNull
  public final ImageView headerToastSmallimg;

  @NonNull
  public final TextView headerToastTime;

  @NonNull
  public final TextView headerToastTitle;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so it is the same LinearLayout
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout rlRootview;

  /**
   * Parameter order must match the argument order in bind, since several neighbouring parameters
   * share a type and a swap would compile but bind the wrong views.
   */
  private HeaderToastBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout headerToast, @NonNull ImageView headerToastBigimg,
      @NonNull TextView headerToastContent, @NonNull TextView headerToastName,
      @NonNull RelativeLayout headerToastRe, @NonNull ImageView headerToastSmallimg,
      @NonNull TextView headerToastTime, @NonNull TextView headerToastTitle,
      @NonNull LinearLayout rlRootview) {
    this.rootView = rootView;
    this.headerToast = headerToast;
    this.headerToastBigimg = headerToastBigimg;
    this.headerToastContent = headerToastContent;
    this.headerToastName = headerToastName;
    this.headerToastRe = headerToastRe;
    this.headerToastSmallimg = headerToastSmallimg;
    this.headerToastTime = headerToastTime;
    this.headerToastTitle = headerToastTitle;
    this.rlRootview = rlRootview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root while attachment is left to addView;
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.header_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderToastBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The eight lookups run top to bottom; when several views are missing, the exception names
    // only the first, for instance header_toast_bigimg if both it and header_toast_time are
    // absent.
    missingId: {
      id = R.id.header_toast;
      RelativeLayout headerToast = rootView.findViewById(id);
      if (headerToast == null) {
        break missingId;
      }

      id = R.id.header_toast_bigimg;
      ImageView headerToastBigimg = rootView.findViewById(id);
      if (headerToastBigimg == null) {
        break missingId;
      }

      id = R.id.header_toast_content;
      TextView headerToastContent = rootView.findViewById(id);
      if (headerToastContent == null) {
        break missingId;
      }

      id = R.id.header_toast_name;
      TextView headerToastName = rootView.findViewById(id);
      if (headerToastName == null) {
        break missingId;
      }

      id = R.id.header_toast_re;
      RelativeLayout headerToastRe = rootView.findViewById(id);
      if (headerToastRe == null) {
        break missingId;
      }

      id = R.id.header_toast_smallimg;
      ImageView headerToastSmallimg = rootView.findViewById(id);
      if (headerToastSmallimg == null) {
        break missingId;
      }

      id = R.id.header_toast_time;
      TextView headerToastTime = rootView.findViewById(id);
      if (headerToastTime == null) {
        break missingId;
      }

      id = R.id.header_toast_title;
      TextView headerToastTitle = rootView.findViewById(id);
      if (headerToastTitle == null) {
        break missingId;
      }

      // The root itself is reused as rlRootview; this cast and the one below throw
      // ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout rlRootview = (LinearLayout) rootView;

      return new HeaderToastBinding((LinearLayout) rootView, headerToast, headerToastBigimg,
          headerToastContent, headerToastName, headerToastRe, headerToastSmallimg, headerToastTime,
          headerToastTitle, rlRootview);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
