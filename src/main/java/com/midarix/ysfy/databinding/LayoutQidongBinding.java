/*
 * Binds the layout_qidong tree: a LinearLayout root holding three ConstraintLayout sections and
 * seven text views. inflate creates the tree and passes it to bind, which resolves ten child IDs
 * in a fixed order, reuses the root itself as llQx, and builds a holder with fixed fields. The
 * first ID that cannot be found stops binding and is named in a NullPointerException.
 */
package com.midarix.ysfy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.midarix.ysfy.R;

public final class LayoutQidongBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clAlbum;

  @NonNull
  public final ConstraintLayout clFile;

  @NonNull
  public final ConstraintLayout clLoc;

  /**
   * Not found by ID; bind assigns the root view itself, so llQx and getRoot refer to the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout llQx;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tvAccept;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNo;

  @NonNull
  public final TextView tvOk;

  /**
   * Arguments are positional and seven of them are TextViews, so the order here must stay aligned
   * with the call in bind or views would be swapped silently.
   */
  private LayoutQidongBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout clAlbum,
      @NonNull ConstraintLayout clFile, @NonNull ConstraintLayout clLoc, @NonNull LinearLayout llQx,
      @NonNull TextView tv1, @NonNull TextView tv2, @NonNull TextView tv3,
      @NonNull TextView tvAccept, @NonNull TextView tvName, @NonNull TextView tvNo,
      @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.clAlbum = clAlbum;
    this.clFile = clFile;
    this.clLoc = clLoc;
    this.llQx = llQx;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tvAccept = tvAccept;
    this.tvName = tvName;
    this.tvNo = tvNo;
    this.tvOk = tvOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutQidongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutQidongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attachment happens through the addView below and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_qidong, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQidongBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Example: a tree lacking tv2 passes the three section lookups and tv1, then breaks with id
    // set to tv2, so the message names tv2's resource name.
    missingId: {
      id = R.id.cl_album;
      ConstraintLayout clAlbum = rootView.findViewById(id);
      if (clAlbum == null) {
        break missingId;
      }

      id = R.id.cl_file;
      ConstraintLayout clFile = rootView.findViewById(id);
      if (clFile == null) {
        break missingId;
      }

      id = R.id.cl_loc;
      ConstraintLayout clLoc = rootView.findViewById(id);
      if (clLoc == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a LinearLayout throws
      // ClassCastException after the three section lookups and before any text view is checked.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = R.id.tv1;
      TextView tv1 = rootView.findViewById(id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = rootView.findViewById(id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = rootView.findViewById(id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_accept;
      TextView tvAccept = rootView.findViewById(id);
      if (tvAccept == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_no;
      TextView tvNo = rootView.findViewById(id);
      if (tvNo == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = rootView.findViewById(id);
      if (tvOk == null) {
        break missingId;
      }

      // llRoot and the cast rootView are the same object, passed once as the root and once as
      // llQx.
      return new LayoutQidongBinding((LinearLayout) rootView, clAlbum, clFile, clLoc, llRoot, tv1,
          tv2, tv3, tvAccept, tvName, tvNo, tvOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
