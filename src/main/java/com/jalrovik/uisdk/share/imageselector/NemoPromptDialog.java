package com.jalrovik.uisdk.share.imageselector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrovik.uisdk.R;

/**
 * Prompt dialog with a fixed title and content and one or two buttons, which can't be dismissed
 * with back or an outside touch.
 */
public class NemoPromptDialog extends DialogFragment {
  public interface DialogCallback {
    /**
     * Will call when clicked button.
     */
    void onButtonClicked();
  }

  public final static String FLAG = "dialog_prompt";

  private String title;
  private String content;
  private int okButtonText;
  private int cancelButtonText;

  private TextView contentText;

  private DialogCallback okCallback;
  private DialogCallback cancelCallback;

  /**
   * @param fragmentManager get FragmentManager by getFragmentManager();
   * @param okCallback maybe given null if no need callback;
   * @param cancelCallback maybe given null if no need callback;
   * @param title the title information of prompt dialog;
   * @param content the content information of prompt dialog;
   * @param okButtonText The text display on the confirm button; the dialog is not shown if it is zero;
   * @param cancelButtonText No need to show cancel button if the arguments is not greater than zero;
   */
  public static DialogFragment newInstance(FragmentManager fragmentManager,
                                           DialogCallback okCallback, DialogCallback cancelCallback,
                                           String title, String content,
                                           int okButtonText, int cancelButtonText) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Remove if already added a dialog
    Fragment old = fragmentManager.findFragmentByTag(FLAG);
    if (old != null) {
      transaction.remove(old);
    }
    NemoPromptDialog dialogFragment = new NemoPromptDialog();
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    bundle.putString("content", content);
    bundle.putInt("okButtonText", okButtonText);
    bundle.putInt("cancelButtonText", cancelButtonText);
    dialogFragment.setArguments(bundle);
    // Callbacks are plain fields, not arguments, so they are lost if the fragment is recreated.
    dialogFragment.setOkCallback(okCallback);
    dialogFragment.setCancelCallback(cancelCallback);
    // With zero ok text the fragment is returned without being added, and the removal of the old
    // prompt is never committed.
    if (okButtonText == 0) {
      return dialogFragment;
    }
    transaction.add(dialogFragment, FLAG);
    // Allowing state loss lets the prompt be posted after the activity saved its state, at the
    // cost of losing it on restore.
    transaction.commitAllowingStateLoss();
    return dialogFragment;
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
    title = args.getString("title");
    content = args.getString("content");
    okButtonText = args.getInt("okButtonText");
    cancelButtonText = args.getInt("cancelButtonText");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View dialogView = inflater.inflate(R.layout.dialog_prompt, null);

    TextView titleText = dialogView.findViewById(R.id.title_text);
    titleText.setText(title);
    contentText = dialogView
        .findViewById(R.id.input_dialog_prompt_content);

    contentText.setText(content);
    Dialog dialog = null;

    // A cancel button is added only for positive text ids; zero or -1 gives an ok-only dialog.
    if (cancelButtonText > 0) {
      dialog = new NemoAlertDialogBuilder(getActivity())
          .setView(dialogView)
          .setPositiveButton(okButtonText,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  // The dialog is dismissed before the callback runs, so the callback may open
                  // another prompt.
                  dialog.dismiss();
                  if (okCallback != null) {
                    okCallback.onButtonClicked();
                  }
                }
              }).setNegativeButton(cancelButtonText,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  dialog.dismiss();
                  if (cancelCallback != null) {
                    cancelCallback.onButtonClicked();
                  }
                }
              }).create();

    } else {
      dialog = new NemoAlertDialogBuilder(getActivity())
          .setView(dialogView)
          .setPositiveButton(okButtonText,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                    int whichButton) {
                  dialog.dismiss();
                  if (okCallback != null) {
                    okCallback.onButtonClicked();
                  }
                }
              }).create();
    }

    // This replaces the builder's cancelable defaults, so the prompt closes only through its
    // buttons.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {
        // swallow the back key so the prompt cannot be dismissed with it
        if (keyCode == KeyEvent.KEYCODE_BACK) {

          return true;
        }
        return false;
      }
    });
    // Requested before the dialog is shown, since the window feature cannot change after the
    // content is set.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  /**
   * @param okCallback
   *            the okCallback to set
   */
  public void setOkCallback(DialogCallback okCallback) {
    this.okCallback = okCallback;
  }

  /**
   * @param cancelCallback
   *            the cancelCallback to set
   */
  public void setCancelCallback(DialogCallback cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

}
