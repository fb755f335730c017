/*
 * Maps this package's three data binding layouts to their binding classes. LAYOUTS and TAGS are
 * parallel arrays, so the index found for a layout id selects both the root tag the inflated view
 * must carry and the binding class to construct. getLayoutId walks the same arrays in the other
 * direction, from tag to layout id.
 */
package com.jalrovik.uisdk;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrovik.uisdk.databinding.DialogFaceSettingBindingImpl;
import com.jalrovik.uisdk.databinding.FragmentSpecialEffectsBindingImpl;
import com.jalrovik.uisdk.databinding.FragmentWaitingRoomBindingImpl;

/**
 * Data binding's mapper for this package, as the data binding compiler would generate it: it
 * checks the tag on a layout's root view and creates the checked-in binding class of the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The order here must match TAGS and the cases of getDataBinder's switch. A new layout has to go
   * in at the same index in all three.
   */
  private static final int[] LAYOUTS = {
      R.layout.dialog_face_setting, R.layout.fragment_special_effects, R.layout.fragment_waiting_room};

  private static final String[] TAGS = {
      "layout/dialog_face_setting_0", "layout/fragment_special_effects_0", "layout/fragment_waiting_room_0"};

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that is not in LAYOUTS gives null, since the layout is not one this mapper
    // builds.
    int index = indexOf(layoutId);
    if (index < 0) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The tag must match exactly. A root tagged "layout/fragment_waiting_room_0" that is inflated
    // for dialog_face_setting throws here instead of being bound with the wrong class.
    if (!TAGS[index].equals(tag)) {
      throw new IllegalArgumentException("The tag for " + TAGS[index] + " is invalid. Received: " + tag);
    }
    switch (index) {
      case 0:
        return new DialogFaceSettingBindingImpl(component, view);
      case 1:
        return new FragmentSpecialEffectsBindingImpl(component, view);
      // Index 2 is the only value left, because indexOf returns 0 to 2 here and negatives were
      // handled above.
      default:
        return new FragmentWaitingRoomBindingImpl(component, view);
    }
  }

  /** No layout of this package has a merge root. */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    for (int i = 0; i < TAGS.length; i++) {
      if (TAGS[i].equals(tag)) {
        return LAYOUTS[i];
      }
    }
    // Returns 0 for a tag that belongs to none of the three layouts.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    if (id == BR._all) {
      return "_all";
    }
    // Ids other than the two in BR give null.
    return id == BR.data ? "data" : null;
  }

  private static int indexOf(int layoutId) {
    for (int i = 0; i < LAYOUTS.length; i++) {
      if (LAYOUTS[i] == layoutId) {
        return i;
      }
    }
    return -1;
  }
}
