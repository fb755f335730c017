/*
 * Concrete binding for fragment_special_effects. Its public constructor maps the inflated tree
 * into a 15-slot array, and the private one casts each slot to the view type the parent field
 * expects while keeping the root ConstraintLayout privately. Its single variable, data, is reached
 * either through setData or through setVariable with BR.data. Dirty state lives in mDirtyFlags
 * under the instance lock: invalidateAll sets a bit and requests a rebind, and executeBindings
 * only clears the flags, reading nothing from mData.
 */
package com.jalrovik.uisdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalrovik.uisdk.BR;
import com.jalrovik.uisdk.R;

public class FragmentSpecialEffectsBindingImpl extends FragmentSpecialEffectsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 14 go to the listed view ids, with slot 0 left for the root. For example,
     * iv_close maps to 12, so bindings[12] becomes ivClose.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.video_view, 1);
        sViewsWithIds.put(R.id.csl_effects_area, 2);
        sViewsWithIds.put(R.id.v_divider, 3);
        sViewsWithIds.put(R.id.tl_effects, 4);
        sViewsWithIds.put(R.id.ll_tab_virtual_bg, 5);
        sViewsWithIds.put(R.id.ll_tab_beauty, 6);
        sViewsWithIds.put(R.id.ll_tab_filter, 7);
        sViewsWithIds.put(R.id.vp_effects, 8);
        sViewsWithIds.put(R.id.ll_adjust, 9);
        sViewsWithIds.put(R.id.seekbar_view, 10);
        sViewsWithIds.put(R.id.iv_effects_compare, 11);
        sViewsWithIds.put(R.id.iv_close, 12);
        sViewsWithIds.put(R.id.ll_video_flipping, 13);
        sViewsWithIds.put(R.id.sw_video_flipping, 14);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentSpecialEffectsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the root slot plus the fourteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentSpecialEffectsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.jalrovik.uisdk.view.IndicatorTab) bindings[6]
            , (com.jalrovik.uisdk.view.IndicatorTab) bindings[7]
            , (com.jalrovik.uisdk.view.IndicatorTab) bindings[5]
            , (android.widget.LinearLayout) bindings[13]
            , (com.jalrovik.uisdk.view.CustomTextSeekBar) bindings[10]
            , (android.widget.Switch) bindings[14]
            , (android.widget.LinearLayout) bindings[4]
            , (android.view.View) bindings[3]
            , (com.valvirex.sdk.otf.OpenGLTextureView) bindings[1]
            , (com.jalrovik.uisdk.view.ViewPagerNoSlide) bindings[8]
            );
        // The root has no entry in sViewsWithIds, so it is reached only through slot 0 and kept
        // here.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones value from the field initializer with the single bit 0x2.
                // That bit is enough for hasPendingBindings to report work until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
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
        // Only BR.data is recognised, and any other id returns false. A value of the wrong type
        // fails the cast with a ClassCastException.
        if (BR.data == variableId) {
            setData((com.jalrovik.uisdk.effect.SpecialEffectsFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.jalrovik.uisdk.effect.SpecialEffectsFragment Data) {
        // Stores the fragment without setting a dirty bit or requesting a rebind, and
        // executeBindings does not read mData.
        this.mData = Data;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
