/*
 * Builds a vertical tab in code: a title TextView above a small bar View. setSelect restyles both
 * children together, setting the title's colour and weight and whether the bar shows. The
 * constructor ends by putting the tab in the unselected state.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * One tab of a tab row: its title over an indicator bar. The selected tab has a bold, coloured
 * title and shows the bar.
 */
public class IndicatorTab extends LinearLayout {

    private final TextView tabText;
    private final View indicator;
    private final int selectedColor;

    public IndicatorTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Read once here; the same value colours the selected title and the bar, so the two always
        // match.
        selectedColor = context.getResources().getColor(R.color.jalrovik_main_blue);

        tabText = new TextView(context);
        tabText.setGravity(Gravity.CENTER);
        tabText.setPadding(0, SizeConvert.dp2px(context, 8), 0, SizeConvert.dp2px(context, 6));
        addView(tabText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        indicator = new View(context);
        indicator.setBackgroundColor(selectedColor);
        addView(indicator, new LayoutParams(SizeConvert.dp2px(context, 20), SizeConvert.dp2px(context, 2)));
        // A new tab starts with a grey, normal-weight title and a hidden bar.
        setSelect(false);
    }

    public void setTabText(String text) {
        tabText.setText(text);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        tabText.setTextColor(select ? selectedColor : Color.GRAY);
        tabText.setTypeface(null, select ? Typeface.BOLD : Typeface.NORMAL);
        // INVISIBLE rather than GONE keeps the bar's 2 dp of height, so selecting a tab does not
        // shift its title.
        indicator.setVisibility(select ? VISIBLE : INVISIBLE);
    }
}
