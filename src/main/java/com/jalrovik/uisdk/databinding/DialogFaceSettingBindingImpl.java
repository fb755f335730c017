/*
 * Concrete binding for dialog_face_setting. The public constructor walks the inflated tree once
 * with mapBindings, which puts each view whose id is listed in sViewsWithIds at its listed slot.
 * The private constructor then hands those slots to the parent's fields. With no variables and no
 * observed fields, the dirty flag is its only state: invalidateAll sets it and requests a rebind,
 * and executeBindings just clears it, so a rebind changes no view.
 */
package com.jalrovik.uisdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalrovik.uisdk.R;

public class DialogFaceSettingBindingImpl extends DialogFaceSettingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array, with slot 0 kept for the root. For
     * example, tv_cacel lands in bindings[1], which is passed on as tvCacel.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_cacel, 1);
        sViewsWithIds.put(R.id.tv_sure, 2);
        sViewsWithIds.put(R.id.switch_broadcast_local, 3);
        sViewsWithIds.put(R.id.switch_show_remote, 4);
        sViewsWithIds.put(R.id.view_space, 5);
        sViewsWithIds.put(R.id.layout_remote_face, 6);
        sViewsWithIds.put(R.id.face_type_group, 7);
        sViewsWithIds.put(R.id.rb_nameplate, 8);
        sViewsWithIds.put(R.id.rb_scan, 9);
        sViewsWithIds.put(R.id.image_face_type, 10);
        sViewsWithIds.put(R.id.view_bottom, 11);
    }

    public DialogFaceSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the array size: the root at slot 0 plus the eleven mapped ids at slots 1 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DialogFaceSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.RadioGroup) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.Switch) bindings[3]
            , (android.widget.Switch) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[5]
            );
        // Clears the tag the mapper used to recognise the root, then setRootTag stores this
        // binding on the root view so it can be found from that view later.
        this.faceSettingMenu.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
