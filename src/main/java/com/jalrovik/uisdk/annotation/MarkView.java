package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Toolbar icon button with a checked state. A click flips the state and tells the listener;
 * setChecked only changes the state. The state shows as the selected state (for the layout's
 * drawable), or as the drawables given to setCheckedDrawable / setUncheckDrawable.
 */
public class MarkView extends ImageView {

    private boolean checked;
    private boolean hasStateDrawables;
    private Drawable checkedDrawable;
    private Drawable uncheckDrawable;
    private OnCheckStateChangedListener onCheckStateChangedListener;

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            // The listener hears the state after the flip. Calling setChecked directly never
            // reaches the listener, so code that syncs the button does not trigger it.
            setChecked(!checked);
            if (onCheckStateChangedListener != null) {
                onCheckStateChangedListener.onCheckStateChanged(this, checked);
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        if (hasStateDrawables) {
            setImageDrawable(checked ? checkedDrawable : uncheckDrawable);
        }
    }

    public void setCheckedDrawable(Drawable drawable) {
        checkedDrawable = drawable;
        hasStateDrawables = true;
        // Reapplies the current state so the new drawable shows at once. If the other drawable was
        // never set, it is null and that state shows no image.
        setChecked(checked);
    }

    public void setUncheckDrawable(Drawable drawable) {
        uncheckDrawable = drawable;
        hasStateDrawables = true;
        setChecked(checked);
    }

    public void setOnCheckStateChangedListener(OnCheckStateChangedListener listener) {
        onCheckStateChangedListener = listener;
    }

    public interface OnCheckStateChangedListener {
        void onCheckStateChanged(MarkView view, boolean isChecked);
    }
}
