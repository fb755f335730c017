package com.jalrovik.uisdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.jalrovik.uisdk.R;

/**
 * Button that applies the blue (primary) dialog style in code, the counterpart of
 * GreyDialogButton: background, text color and size set by XML are overwritten.
 */
public class BlueDialogButton extends AppCompatButton {
    public BlueDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it overrides any background, text colour and size set in XML.
        initDefaultParams();
    }

    private void initDefaultParams() {
        setBackgroundResource(R.drawable.bg_blue_dialog_button);
        setTextColor(Color.WHITE);
        // The dimen is already in pixels. Setting it as PX avoids scaling it again as SP would.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_button_text));
    }
}
