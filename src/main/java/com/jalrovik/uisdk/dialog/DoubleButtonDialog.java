/*
 * Shows a two-button dialog fragment whose title, content, button labels, content gravity and
 * button backgrounds come from a Builder that the fragment keeps by reference. Callers can chain
 * Builder setters, then call build and show. Or they can use a static showDialog helper, which
 * removes any fragment with the same tag before adding a new non-cancelable dialog. When the view
 * is created, each non-null builder value goes into the layout, and both buttons get listeners
 * that dismiss the dialog and then report to the registered OnDialogCallback. onStart sets the
 * window background and width once the dialog window exists.
 */
package com.jalrovik.uisdk.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.OnSingleClickListener;
import com.jalrovik.uisdk.utils.SizeConvert;

public class DoubleButtonDialog extends DialogFragment {

    private Button secondBtn;
    private Button primaryBtn;
    /**
     * Optional. When it is null, a button tap still dismisses the dialog but nothing is notified.
     * It is kept only in memory, so a recreated instance has none.
     */
    private OnDialogCallback callback;
    /**
     * Held by reference, not rebuilt: setter calls made on the builder after build, but before
     * onViewCreated, still reach the view.
     */
    private Builder builder;

    public void setOnDialogCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before the view is created. A dialog recreated without it (after a restore)
     * is dismissed in onViewCreated.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return this.builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_double_button_dialog, container, true);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored instance comes back through the no-arg constructor without its builder and
        // callback, so it is dismissed instead of shown.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        TextView titleTv = view.findViewById(R.id.dialog_title_tv);
        TextView contentTv = view.findViewById(R.id.dialog_content_tv);
        primaryBtn = view.findViewById(R.id.dialog_primary_button);
        secondBtn = view.findViewById(R.id.dialog_second_button);

        // A null label leaves the text that the layout defines, so the builder overrides only what
        // was set. The same rule applies to the second button, the title and the content below.
        if (builder.getPrimaryButton() != null) {
            primaryBtn.setText(builder.primaryButton);
        }

        if (builder.getSecondButton() != null) {
            secondBtn.setText(builder.secondButton);
        }

        if (builder.title != null) {
            titleTv.setText(builder.title);
        }

        if (builder.content != null) {
            contentTv.setText(builder.content);
        }

        // Applied even when content is null. The Builder default is CENTER_HORIZONTAL, so the
        // content is centred horizontally unless setContentGravity was called.
        contentTv.setGravity(builder.contentGravity);

        primaryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismissal is requested before the callback runs, so a tap on either button
                // closes the dialog whether or not a callback is set.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onPrimaryButtonClicked(primaryBtn);
                }
            }
        });
        secondBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onSecondButtonClicked(secondBtn);
                }
            }
        });



        // Zero is the int field default and means no background was chosen, so the layout's own
        // background stays. Any non-zero value is used as a drawable resource id. The second
        // button follows the same rule.
        if (builder.sureButtonBg != 0){
            primaryBtn.setBackgroundResource(builder.sureButtonBg);
        }

        if (builder.cancelButtonBg != 0){
            secondBtn.setBackgroundResource(builder.cancelButtonBg);
        }


    }

    /**
     * Replaces any fragment already added under tag: the removal is committed in its own
     * transaction first, and the new dialog is added in a second one. commitAllowingStateLoss
     * keeps both from throwing after the host has saved its state, but such a change is not
     * restored. setCancelable(false) leaves the two buttons as the only way to close the dialog.
     */
    public static void showDialog(FragmentManager fragmentManager, String title,
                                  String content, String primaryButton, String secondButton, OnDialogCallback callback, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }

        DoubleButtonDialog dialog = new Builder().setTitle(title).setContent(content)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton).build();
        dialog.setOnDialogCallback(callback);
        dialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same flow as the overload above, plus content gravity. It also applies DialogStyle through
     * setStyle before the fragment is added, while the dialog has not yet been created.
     */
    public static void showDialog(FragmentManager fragmentManager, String title, String content, int contentGravity,
                                  String primaryButton, String secondButton, OnDialogCallback callback, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }

        DoubleButtonDialog dialog = new Builder().setTitle(title).setContent(content)
                .setContentGravity(contentGravity)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton).build();
        dialog.setOnDialogCallback(callback);
        dialog.setCancelable(false);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds this fragment under the builder's tag, which is null unless setTag was called. Unlike
     * showDialog, it does not remove an existing fragment with that tag and does not make the
     * dialog non-cancelable.
     */
    public void show(FragmentActivity fragmentActivity) {
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(this, builder.tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is only available once the dialog has started, so its background and width
        // are set here. The width is 288dp converted to pixels by SizeConvert; the height keeps
        // its existing attribute.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = SizeConvert.dp2px(getContext(), 288F);
            window.setAttributes(params);
        }
    }

    /**
     * Each method receives the tapped button after the dialog has been asked to dismiss.
     */
    public interface OnDialogCallback {
        /**
         * 主要按钮事件
         */
        void onPrimaryButtonClicked(Button button);

        /**
         * 取消按钮事件
         */
        void onSecondButtonClicked(Button button);
    }

    /**
     * Collects display values. build hands this same instance to the new dialog, so the builder
     * and the dialog share the values.
     */
    public static class Builder {

        private int cancelButtonBg;
        private int sureButtonBg;

        public Builder setSureButtonBg(int sureButtonBg) {
            this.sureButtonBg = sureButtonBg;
            return this;
        }

        public Builder setCancelButtonBg(int cancelButtonBg) {
            this.cancelButtonBg = cancelButtonBg;
            return this;
        }

        private String title;

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        private CharSequence content;

        public CharSequence getContent() {
            return content;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        private String primaryButton;

        public String getPrimaryButton() {
            return primaryButton;
        }

        public Builder setPrimaryButton(String primaryButton) {
            this.primaryButton = primaryButton;
            return this;
        }

        private int contentGravity = Gravity.CENTER_HORIZONTAL;

        public Builder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public int getContentGravity() {
            return contentGravity;
        }

        private String secondButton;

        public String getSecondButton() {
            return secondButton;
        }

        public Builder setSecondButton(String secondButton) {
            this.secondButton = secondButton;
            return this;
        }

        /**
         * Read only by show. The static showDialog helpers take their tag as a parameter instead.
         */
        private String tag;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public DoubleButtonDialog build() {
            DoubleButtonDialog dialog = new DoubleButtonDialog();
            dialog.setBuilder(this);
            return dialog;
        }
    }
}
