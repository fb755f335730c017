/*
 * Shows a dialog fragment with a title, two content texts, three tappable text buttons and a close
 * icon, configured through a Builder that writes every value into a Bundle. build attaches that
 * Bundle as the fragment arguments. onCreate reads them back into fields, and onViewCreated pushes
 * those fields into the layout and wires the click and key listeners. Each button tap dismisses
 * the dialog and then notifies OnDialogCallback, while the close icon only dismisses. onStart sets
 * the window background and width, and blocks screenshots when asked to. Static showDialog helpers
 * replace any fragment with the same tag and add a non-cancelable dialog.
 */
package com.jalrovik.uisdk.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.OnSingleClickListener;
import com.jalrovik.uisdk.utils.SizeConvert;

public class RecordLeaveDialog extends DialogFragment {
    /**
     * Filled only from the key that setContentSpanned writes. When it is non-null, it is shown in
     * place of content.
     */
    private Spanned contentSpanned;

    public interface OnDialogCallback {
        /**
         * 主要按钮事件
         */
        void onPrimaryButtonClicked(TextView button);

        /**
         * 次要按钮事件
         */
        void onSecondButtonClicked(TextView button);

        /**
         * 第三按钮事件
         *
         * @param textView 第三按钮
         */
        void onThirdButtonClicked(TextView textView);
    }

    private TextView secondBtn;
    private TextView primaryBtn;
    private TextView tvThirdBtn;
    /**
     * Not part of the arguments, so a recreated instance has none. When it is null, taps only
     * dismiss the dialog.
     */
    private OnDialogCallback callback;

    private String title;
    private CharSequence content;
    private CharSequence secondContent;
    private String primaryButton;
    private String secondButton;
    private String thirdButton;
    private String tag;
    private int contentColor;
    private int sureButtonBg;
    private int cancelButtonBg;
    /**
     * View visibility constants read from the arguments. By default the title and content are
     * visible, and the second content and close icon are GONE.
     */
    private int titleVisibility;
    private int contentVisibility;
    private int contentSecondVisibility;
    private int closeVisibility;
    private int contentGravity = Gravity.CENTER_HORIZONTAL;
    private boolean forbidScreenShot;
    private TextView contentTv;
    private TextView titleTv;
    private TextView contentSecondTv;
    private ImageView closeIv;
    /**
     * Sees every key event the dialog receives but cannot consume any, because the wrapping
     * listener returns false.
     */
    private OnDialogKeyListener mDialogKeyListener;

    public void setOnDialogCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the fragment is being recreated, and such an instance is
        // dismissed. The arguments are still read below, so later lifecycle calls find the fields
        // filled.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }

        // Without arguments, for example a dialog made with new instead of the Builder, every
        // field keeps its Java default. The visibilities are then 0, which equals View.VISIBLE, so
        // all four views show, and all texts are null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(Builder.TITLE);
            secondContent = bundle.getCharSequence(Builder.CONTENT_SECOND);
            content = bundle.getCharSequence(Builder.CONTENT);
            // Each default matches the case where that setter was never called. Without
            // setContentSecondVisibility(true), for example, the second text stays GONE even when
            // setContentSecond was used.
            contentGravity = bundle.getInt(Builder.CONTENT_GRAVITY, Gravity.CENTER_HORIZONTAL);
            primaryButton = bundle.getString(Builder.PRIMARY_BUTTON);
            secondButton = bundle.getString(Builder.SECOND_BUTTON);
            thirdButton = bundle.getString(Builder.THIRD_BUTTON);
            tag = bundle.getString(Builder.TAG);

            sureButtonBg = bundle.getInt(Builder.SURE_BUTTON_BG, 0);
            cancelButtonBg = bundle.getInt(Builder.CANCEL_BUTTON_BG, 0);
            titleVisibility = bundle.getInt(Builder.TITLE_VISIBILITY, View.VISIBLE);
            contentSecondVisibility = bundle.getInt(Builder.CONTENT_SECOND_VISIBILITY, View.GONE);
            closeVisibility = bundle.getInt(Builder.CLOSE_VISIBILITY, View.GONE);
            contentVisibility = bundle.getInt(Builder.CONTENT_VISIBILITY, View.VISIBLE);
            // The only writer of this key is setContentSpanned, which takes a Spanned, so the cast
            // matches what was stored. A missing key yields null, which the cast passes through.
            contentSpanned = (Spanned) bundle.getCharSequence(Builder.CONTENT_SPANNED);
            // Zero counts as unset, and onViewCreated then leaves the layout's text colours in
            // place.
            contentColor = bundle.getInt(Builder.CONTENT_COLOR, 0);
            forbidScreenShot = bundle.getBoolean(Builder.FORBID_SCREEN_SHOT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_dialog, container, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTv = view.findViewById(R.id.dialog_title_tv);
        contentTv = view.findViewById(R.id.dialog_content_tv);
        contentSecondTv = view.findViewById(R.id.dialog_content_second);
        primaryBtn = view.findViewById(R.id.dialog_primary_button);
        secondBtn = view.findViewById(R.id.tv_stop_leave);
        tvThirdBtn = view.findViewById(R.id.tv_not_leave);
        closeIv = view.findViewById(R.id.icon_close);
        titleTv.setVisibility(titleVisibility);
        closeIv.setVisibility(closeVisibility);
        contentTv.setVisibility(contentVisibility);
        contentSecondTv.setVisibility(contentSecondVisibility);
        // With the title hidden, the content gets a 20dp top margin converted to pixels. The cast
        // needs the content view's parent in the layout to be a RelativeLayout.
        if (titleVisibility == View.GONE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
            lp.topMargin = SizeConvert.dp2px(20F); //this is in pixels
            contentTv.setLayoutParams(lp);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one keeps the label the layout
        // defines. The same holds for the other two buttons and for the second content.
        if (!TextUtils.isEmpty(primaryButton)) {
            primaryBtn.setText(primaryButton);
        }

        if (!TextUtils.isEmpty(secondButton)) {
            secondBtn.setText(secondButton);
        }

        if (!TextUtils.isEmpty(thirdButton)) {
            tvThirdBtn.setText(thirdButton);
        }

        // Set without a check, so a missing title clears any text the layout gave the title view.
        titleTv.setText(title);
        if (!TextUtils.isEmpty(secondContent)) {
            contentSecondTv.setText(secondContent);
        }
        // Spanned content takes precedence over plain content. When both are null, the text is
        // cleared.
        contentTv.setText(contentSpanned == null ? content : contentSpanned);
        contentTv.setGravity(contentGravity);
        // One colour applies to both content views; the title and buttons are left as they are.
        if (contentColor != 0) {
            contentTv.setTextColor(contentColor);
            contentSecondTv.setTextColor(contentColor);
        }

        primaryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each button requests dismissal before notifying the callback, so a tap always
                // closes the dialog, with or without a callback.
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

        tvThirdBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onThirdButtonClicked(tvThirdBtn);
                }
            }
        });

        // Closes the dialog without calling any callback method, and uses dismiss rather than the
        // state-loss variant that the buttons use.
        closeIv.setOnClickListener(v -> dismiss());

        if (sureButtonBg != 0) {
            primaryBtn.setBackgroundResource(sureButtonBg);
        }

        if (cancelButtonBg != 0) {
            secondBtn.setBackgroundResource(cancelButtonBg);
        }

        // The listener returns false for every key, so the dialog's own key handling still runs
        // after the optional listener has seen the event.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (mDialogKeyListener != null) {
                mDialogKeyListener.onKeyEvent(dialog, keyCode, event);
            }
            return false;
        });
    }

    /**
     * Removes any fragment under tag in one committed transaction, then adds the new
     * non-cancelable dialog in a second one. Only the title, content and two button labels are
     * set, so the third button keeps its layout text.
     */
    public static void showDialog(FragmentManager fragmentManager, String title,
                                  String content, String primaryButton, String secondButton,
                                  OnDialogCallback callback, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }

        RecordLeaveDialog dialog = new Builder().setTitle(title).setContent(content)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton).build();
        dialog.setOnDialogCallback(callback);
        dialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same flow as the overload above, with the content gravity also stored in the arguments.
     */
    public static void showDialog(FragmentManager fragmentManager, String title, String content, int contentGravity,
                                  String primaryButton, String secondButton, OnDialogCallback callback, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }

        RecordLeaveDialog dialog = new Builder().setTitle(title).setContent(content)
                .setContentGravity(contentGravity)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton).build();
        dialog.setOnDialogCallback(callback);
        dialog.setCancelable(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The tag is read from the arguments here, because onCreate, which fills the field, has not
     * run yet when show is called.
     */
    public void show(FragmentActivity fragmentActivity) {
        // Unlike showDialog, this neither removes an existing fragment with the same tag nor makes
        // the dialog non-cancelable.
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Bundle bundle = getArguments();
        transaction.add(this, bundle != null ? bundle.getString(Builder.TAG) : tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is only available once the dialog has started, so the flags and size are set
        // here. FLAG_SECURE keeps the window content out of screenshots.
        Window window = getDialog().getWindow();
        if (window != null) {
            if (forbidScreenShot) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            // Wider dialog on specific devices
            if ("Pixel 3 XL".equals(Build.MODEL)) {
                // Build.MODEL is compared exactly, so each model not matched here falls through to
                // the 288dp width. The two matched models get 310dp and 300dp.
                params.width = SizeConvert.dp2px(getContext(), 310F);
            } else if ("Pixel 2 XL".equals(Build.MODEL)) {
                params.width = SizeConvert.dp2px(getContext(), 300F);
            } else {
                params.width = SizeConvert.dp2px(getContext(), 288F);
            }
            window.setAttributes(params);
        }
    }

    /**
     * Can be set at any time before key events arrive, because the key listener installed in
     * onViewCreated reads this field on each event.
     */
    public void setDialogKeyListener(OnDialogKeyListener dialogKeyListener) {
        mDialogKeyListener = dialogKeyListener;
    }

    public interface OnDialogKeyListener {
        void onKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event);
    }

    public static class Builder {

        /**
         * Keys shared by the Builder setters and onCreate. A setter and the matching read in
         * onCreate must use the same constant, or the value falls back to its default.
         */
        private static final String PRIMARY_BUTTON = "primaryButton";
        private static final String SECOND_BUTTON = "secondButton";
        private static final String THIRD_BUTTON = "thirdButton";
        private static final String TAG = "tag";
        private static final String CONTENT_COLOR = "contentColor";
        private static final String SURE_BUTTON_BG = "sureButtonBg";
        private static final String CANCEL_BUTTON_BG = "cancelButtonBg";
        private static final String TITLE_VISIBILITY = "titleVisibility";
        private static final String CLOSE_VISIBILITY = "closeVisibility";
        private static final String CONTENT_VISIBILITY = "contentVisibility";
        private static final String CONTENT_SECOND_VISIBILITY = "contentSecondVisibility";
        private static final String TITLE = "title";
        private static final String CONTENT = "content";
        private static final String CONTENT_GRAVITY = "contentGravity";
        private static final String CONTENT_SECOND = "content_second";
        private static final String CONTENT_SPANNED = "contentSpanned";
        private static final String FORBID_SCREEN_SHOT = "forbid_screen_shot";
        /**
         * Every value lives in this Bundle, which build attaches as the fragment arguments, so the
         * values are kept with the fragment, unlike the callback and key listener.
         */
        private Bundle mDataBundle = new Bundle();


        public Builder setSureButtonBg(int sureButtonBg) {
            mDataBundle.putInt(SURE_BUTTON_BG, sureButtonBg);
            return this;
        }

        public Builder setCancelButtonBg(int cancelButtonBg) {
            mDataBundle.putInt(CANCEL_BUTTON_BG, cancelButtonBg);
            return this;
        }

        /**
         * The booleans are stored as View.VISIBLE or View.GONE, so onViewCreated can pass them
         * straight to setVisibility.
         */
        public Builder setTitleVisibility(boolean titleVisibility) {
            mDataBundle.putInt(TITLE_VISIBILITY, titleVisibility ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setCloseVisibility(boolean closeVisibility) {
            mDataBundle.putInt(CLOSE_VISIBILITY, closeVisibility ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setContentVisibility(boolean contentVisibility) {
            mDataBundle.putInt(CONTENT_VISIBILITY, contentVisibility ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setContentSecondVisibility(boolean contentSecondVisibility) {
            mDataBundle.putInt(CONTENT_SECOND_VISIBILITY, contentSecondVisibility ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setContentColor(int contentColor) {
            mDataBundle.putInt(CONTENT_COLOR, contentColor);
            return this;
        }

        public Builder setTitle(String title) {
            mDataBundle.putString(TITLE, title);
            return this;
        }

        public Builder setContent(CharSequence content) {
            mDataBundle.putCharSequence(CONTENT, content);
            return this;
        }

        public Builder setContentSecond(CharSequence contentSecond) {
            mDataBundle.putCharSequence(CONTENT_SECOND, contentSecond);
            return this;
        }

        public Builder setPrimaryButton(String primaryButton) {
            mDataBundle.putString(PRIMARY_BUTTON, primaryButton);
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            mDataBundle.putInt(CONTENT_GRAVITY, contentGravity);
            return this;
        }

        public Builder setSecondButton(String secondButton) {
            mDataBundle.putString(SECOND_BUTTON, secondButton);
            return this;
        }

        public Builder setThirdButton(String thirdButton) {
            mDataBundle.putString(THIRD_BUTTON, thirdButton);
            return this;
        }

        public Builder setTag(String tag) {
            mDataBundle.putString(TAG, tag);
            return this;
        }

        public Builder setContentSpanned(Spanned contentSpanned) {
            mDataBundle.putCharSequence(CONTENT_SPANNED, contentSpanned);
            return this;
        }

        public Builder setForbidScreenShot(boolean forbidScreenShot) {
            mDataBundle.putBoolean(FORBID_SCREEN_SHOT, forbidScreenShot);
            return this;
        }

        /**
         * The arguments are attached here, before the fragment is added, so onCreate can read
         * them.
         */
        public RecordLeaveDialog build() {
            RecordLeaveDialog dialog = new RecordLeaveDialog();
            dialog.setArguments(mDataBundle);
            return dialog;
        }
    }

    /**
     * Both getters return null until onViewCreated has run.
     */
    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getContentTv() {
        return contentTv;
    }
}
