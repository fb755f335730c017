/*
 * Builds alert dialogs whose positive and negative buttons get a shared background and text color
 * once the dialog is shown. The styling comes from the resources of the context given to the
 * constructor. Dialogs it creates are cancelable by back and by touching outside, unless the
 * caller changes this afterwards.
 */
package com.jalrovik.uisdk.share.imageselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.jalrovik.uisdk.R;

public class NemoAlertDialogBuilder extends AlertDialog.Builder {
  private final Context mContext;
  public NemoAlertDialogBuilder(Context context) {
    super(context);
    mContext = context;
  }

  public NemoAlertDialogBuilder(Context context, int theme) {
    super(context, theme);
    mContext = context;
  }

  @Override
  public AlertDialog create() {
    AlertDialog dialog = super.create();

    // The styling is done on show because getButton returns the buttons only after the dialog is
    // shown; a button that was not set is null and is skipped.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onShow(final DialogInterface dialogInterface) {

        final AlertDialog dialog = (AlertDialog) dialogInterface;

        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        if(negativeButton != null) {
          negativeButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_button_background));
          negativeButton.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
          negativeButton.invalidate();
        }
        if(positiveButton != null) {
          positiveButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_button_background));
          positiveButton.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
          positiveButton.invalidate();
        }
      }
    });

    // These are only defaults: NemoPromptDialog sets both to false after create.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }
}
