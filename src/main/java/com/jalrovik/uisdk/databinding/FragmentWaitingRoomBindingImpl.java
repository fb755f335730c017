/*
 * Concrete binding for fragment_waiting_room. It maps the inflated tree into a 9-slot array in one
 * pass, hands slots 1 to 8 to the parent's fields, and keeps the root ConstraintLayout from slot 0
 * privately. It declares no variables and watches no fields, so the dirty flag is its only state:
 * invalidateAll sets it and executeBindings clears it without touching any view.
 */
package com.jalrovik.uisdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalrovik.uisdk.R;

public class FragmentWaitingRoomBindingImpl extends FragmentWaitingRoomBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * drop_call maps to 3, so bindings[3] is cast to a TextView and becomes dropCall. fl_top_bar,
     * at 1, becomes flTopBar.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fl_top_bar, 1);
        sViewsWithIds.put(R.id.tv_call_number, 2);
        sViewsWithIds.put(R.id.drop_call, 3);
        sViewsWithIds.put(R.id.gl_video, 4);
        sViewsWithIds.put(R.id.v_video_layer, 5);
        sViewsWithIds.put(R.id.tv_waiting_reason, 6);
        sViewsWithIds.put(R.id.ib_waiting_room_mic, 7);
        sViewsWithIds.put(R.id.ib_waiting_room_video, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentWaitingRoomBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentWaitingRoomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (com.valvirex.sdk.otf.OpenGLTextureView) bindings[4]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[5]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the layout tag and then calling setRootTag leaves the root pointing at this
        // binding. invalidateAll then schedules the first pass, which does nothing.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field initializer runs after the parent constructor and has already set
                // every bit by now. This narrows the flag to 0x1, which hasPendingBindings reports
                // as pending until executeBindings sets it to zero.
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
        // There are no variables, yet every id is reported as set and the value is dropped.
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
