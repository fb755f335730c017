/*
 * Creates a button with fixed grey styling. Each constructor calls initDefaultParams after the
 * superclass has applied the XML attributes, so the background, text colour and text size set
 * there replace any layout values for those three properties.
 */
package com.jalrovik.uisdk.dialog;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.jalrovik.uisdk.R;

public class GreyDialogButton extends AppCompatButton {
    public GreyDialogButton(Context context) {
        super(context);
        initDefaultParams();
    }

    public GreyDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultParams();
    }

    public GreyDialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultParams();
    }

    private void initDefaultParams() {
        setBackgroundResource(R.drawable.bg_grey_dialog_button);
        // The theme-aware getColorStateList exists from API 23; older versions use the overload
        // without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextColor(getResources().getColorStateList(R.color.color_grey_button_text, getContext().getTheme()));
        } else {
            setTextColor(getResources().getColorStateList(R.color.color_grey_button_text));
        }
        // The dimension is already in pixels, so the unit is PX to avoid scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_button_text));
    }

}
