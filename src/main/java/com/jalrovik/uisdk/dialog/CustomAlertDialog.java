/*
 * Wraps an AppCompatDialog built from the double button layout. builder() inflates the layout,
 * finds the views and creates the dialog, so it must run before every setter and before show().
 * Each setter returns the same object, so the calls chain.
 */
package com.jalrovik.uisdk.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.SizeConvert;

/**
 * A plain alert with a title, a message and two buttons, set up as one chain:
 * {@code new CustomAlertDialog(activity).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show()}. Either button closes the dialog, then
 * runs its listener.
 */
public class CustomAlertDialog {

    private final Context context;
    private AppCompatDialog dialog;
    private TextView titleTv;
    private TextView msgTv;
    private Button positiveBtn;
    private Button negativeBtn;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        // Inflated with no parent, so the root's own layout size is not applied; the width is set
        // on the window below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_double_button_dialog, null);
        titleTv = view.findViewById(R.id.dialog_title_tv);
        msgTv = view.findViewById(R.id.dialog_content_tv);
        positiveBtn = view.findViewById(R.id.dialog_primary_button);
        negativeBtn = view.findViewById(R.id.dialog_second_button);
        dialog = new AppCompatDialog(context, R.style.DialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            // Fixed width of 288 dp, converted to pixels for the current density; the window's
            // other attributes are kept as they are.
            params.width = SizeConvert.dp2px(context, 288F);
            window.setAttributes(params);
        }
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        msgTv.setText(msg);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveBtn, text, listener);
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeBtn, text, listener);
    }

    private CustomAlertDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(v -> {
            // The dialog closes before the listener runs, so a listener that shows another dialog
            // finds this one already closed; with a null listener the button only closes the
            // dialog.
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Must also follow builder(); false stops the back key or a touch outside from closing the
     * dialog.
     */
    public CustomAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
