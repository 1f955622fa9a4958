/*
 * Builds the app's confirmation and info alert dialogs without showing them, so callers must call
 * show() on the returned Dialog. Every builder wraps the caller's context in App_Theme, so the
 * dialogs use that style whatever theme the calling context carries. Positive actions, and the
 * neutral quote action, go to the caller's listeners. Cancel and OK buttons mostly get an empty
 * listener and rely on the button press closing the dialog.
 */
package com.selrotix.hooha.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.selrotix.hooha.R;

public class Dialogs {
  public static Dialog createLogoutConfirmDialog(Context context, DialogInterface.OnClickListener onClick) {
    return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.App_Theme))
        .setTitle(R.string.confirm_logout_title)
        .setMessage(R.string.confirm_logout_message)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          // Does nothing; pressing the button already closes the alert dialog, so cancelling needs
          // no code of its own.
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setPositiveButton(R.string.logout, onClick)
        .create();
  }

  public static Dialog createDeleteConfirmDialog(Context context, DialogInterface.OnClickListener onClick) {
    return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.App_Theme))
        .setTitle(R.string.confirm_delete_title)
        .setMessage(R.string.confirm_delete_message)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setPositiveButton(R.string.delete, onClick)
        .create();
  }

  /**
   * Offers three choices: positive reposts, neutral quotes and negative cancels; only a message is
   * set, with no title.
   */
  public static Dialog createRepostDialog(Context context, DialogInterface.OnClickListener repostClick, DialogInterface.OnClickListener quoteClick) {
    return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.App_Theme))
        .setMessage(R.string.confirm_repost_message)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setPositiveButton(R.string.repost, repostClick)
        .setNeutralButton(R.string.quote, quoteClick)
        .create();
  }

  /**
   * Purely informational, with a single OK button that has an empty listener and the launcher icon
   * beside the title.
   */
  public static Dialog createInfoDialog(Context context) {
    return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.App_Theme))
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.more_info)
        .setMessage(R.string.auth_info_message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .create();
  }

  /**
   * Unlike the other confirmations, the cancel button here runs the caller's onCancel, so the
   * caller can react when the update is declined.
   */
  public static Dialog createAuthUpdateDialog(Context context, DialogInterface.OnClickListener onAuth, DialogInterface.OnClickListener onCancel) {
    return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.App_Theme))
        .setTitle(R.string.auth_update_title)
        .setMessage(R.string.auth_update_msg)
        .setNegativeButton(R.string.cancel, onCancel)
        .setPositiveButton(R.string.cont, onAuth)
        .create();
  }
}
